package com.dorroto.quanminyuebu;

import android.content.Intent;

import com.dorroto.quanminyuebu.activitys.SplashActivity;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestBase {

    @Test
    public void savedTokenGoesStraightToTheMap() {
        loggedIn(WALKER);
        SplashActivity.isLogin = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WALKER, next.getStringExtra("token"));
        assertTrue(SplashActivity.isLogin);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wechatSignInLogsInToTheServerAndOpensTheMap() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = next.getStringExtra("token");
        assertEquals("小步", api("user/userinfo", "token=" + token).getJSONObject("result").getString("nick_name"));
        assertTrue(SplashActivity.isLogin);
    }
}
