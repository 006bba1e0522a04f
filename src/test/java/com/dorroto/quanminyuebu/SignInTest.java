/*
 * Tests sign-in through SplashActivity under Robolectric along these paths: a saved token, a
 * WeChat authorization that logs in to the API server, a missing or cancelled WeChat app, a
 * nickname with a quote and a backslash, a stopped server, and the drawer photo on MainActivity
 * when logged out. Each successful path ends in the same check: MainActivity starts, the token it
 * carries fetches the expected nick_name from user/userinfo, and SplashActivity.isLogin is set.
 * The WeChat account is controlled through system properties such as wechat.openid and
 * wechat.nickname, which Platform reads.
 */
package com.dorroto.quanminyuebu;

import android.content.Intent;

import com.dorroto.quanminyuebu.activitys.SplashActivity;
import com.dorroto.quanminyuebu.view.Contant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestBase {

    /**
     * setup() drives the activity through create, start, resume and visible, so anything it begins
     * in those callbacks is already under way when this returns.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Checks a sign-in from the server's side: the token passed in the "token" extra must be one
     * user/userinfo accepts and whose nick_name matches.
     */
    private void assertMapOpenedFor(String nickName) throws Exception {
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = next.getStringExtra("token");
        assertEquals(nickName, api("user/userinfo", "token=" + token).getJSONObject("result").getString("nick_name"));
        assertTrue(SplashActivity.isLogin);
    }

    @Test
    public void savedTokenGoesStraightToTheMap() {
        loggedIn(WALKER);
        // isLogin is static, so it is cleared first; a value left over from an earlier test would
        // make the check below pass on its own.
        SplashActivity.isLogin = false;
        SplashActivity splash = splash();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WALKER, next.getStringExtra("token"));
        assertTrue(SplashActivity.isLogin);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wechatSignInLogsInToTheServerAndOpensTheMap() throws Exception {
        SplashActivity splash = splash();
        // Platform answers showUser in a later main-looper message, so the test waits for the
        // activity to finish instead of asserting right after setup.
        waitUntil(splash::isFinishing);
        assertMapOpenedFor("小步");
    }

    @Test
    public void withoutWechatOrWhenCancelledItToastsAndStays() {
        // Without wechat.openid, Platform.isClientValid is false and showUser reports
        // WechatClientNotExistException.
        System.clearProperty("wechat.openid");
        SplashActivity splash = splash();
        waitForToast("请安装微信客户端");
        assertTrue(ShadowToast.showedToast("微信未安装,请先安装微信"));
        assertTrue(ShadowToast.showedToast("失败"));
        // Platform itself never reports a cancel, so onCancel is called directly.
        splash.onCancel(ShareSDK.getPlatform(Wechat.NAME), Platform.ACTION_USER_INFOR);
        waitForToast("取消····");
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aNicknameWithQuotesSignsInToo() throws Exception {
        // A double quote, 小步 and a trailing backslash; sign-in must still complete and reach the
        // account named 小步.
        System.setProperty("wechat.nickname", "\"小步\\");
        SplashActivity splash = splash();
        waitUntil(splash::isFinishing);
        assertMapOpenedFor("小步");
    }

    /**
     * Counts login requests by their log lines, so it depends on each post being logged as "post:
     * " followed by the URL.
     */
    private static long loginPosts() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("post: " + Contant.LOGIN)).count();
    }

    @Test
    public void aBadLoginReplyAuthorizesAgainOnceThenShowsTheFailure() throws Exception {
        // With the server stopped, every login post fails.
        server.stop();
        SplashActivity splash = splash();
        // Each login post follows its own WeChat authorization.
        waitUntil(() -> loginPosts() == 2 && ShadowToast.shownToastCount() == 2);
        // Runs the main looper, lets real time pass for background threads, and runs it again, so
        // a third post that was still pending would show up in the count.
        idleFor(2000);
        Thread.sleep(500);
        idleFor(2000);
        assertEquals(2, loginPosts());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void theDrawerPhotoSignsInWhenLoggedOut() throws Exception {
        MainActivity main = open(MainActivity.class);
        waitUntil(() -> true);
        click(main, R.id.ivMenuUserProfilePhoto);
        assertEquals("正在登录，请稍后", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent login = nextStarted();
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        // Robolectric only records started activities, so the recorded intent is opened by hand.
        SplashActivity splash = open(SplashActivity.class, login);
        waitUntil(splash::isFinishing);
        assertMapOpenedFor("小步");
    }
}
