/*
 * Base for Robolectric tests that run the app against a local API replacement. Before each test it
 * starts the server and calls proxyThisJvm on it, sets the WeChat identity as system properties
 * and resets static login state; after each test it stops the server. Subclasses set up a user
 * with loggedIn and locationAllowed, build screens with open, and use waitUntil, idleFor and tap
 * so that replies from worker threads reach the main looper; api queries the server as a separate
 * client would.
 */
package com.dorroto.quanminyuebu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorroto.quanminyuebu.activitys.SplashActivity;
import com.dorroto.quanminyuebu.activitys.TntApplication;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import example.api.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the API replacement, with WeChat installed for 小步. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.HostApplication.class)
public abstract class AppTestBase {
    /** Robolectric ends every test with onTerminate, which Android never calls: it must not exit the JVM. */
    public static class HostApplication extends TntApplication {
        /**
         * No body and no super call, so the app's own termination code is not run.
         */
        @Override
        public void onTerminate() {
        }
    }

    protected static final String WALKER = "token_walker";
    protected ApiServer server;
    protected Application app;

    @Before
    public void startHost() {
        // A new server for every test; several tests start from a balance of 12.50, so they expect
        // nothing carried over from a previous test.
        server = ApiServer.start(null).proxyThisJvm();
        System.setProperty("wechat.openid", "open_walker");
        System.setProperty("wechat.unionid", "union_walker");
        System.setProperty("wechat.nickname", "小步");
        // Static fields outlive a test in the same JVM, so the WeChat account, the login flag and
        // headimgurl are cleared here.
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        SplashActivity.isLogin = false;
        TntApplication.headimgurl = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** A user who logged in earlier: the token is saved. */
    protected void loggedIn(String token) {
        // Same preferences file and key that MainActivity falls back to when it is started without
        // a token extra.
        new ShaPreUtils(app, Contant.CONFIG_FILE_NAME).putString(Contant.Token, token);
        SplashActivity.isLogin = true;
    }

    /** The user allowed location and the phone's GPS is on. */
    protected void locationAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives create, start, resume and visible, so the returned activity is laid out and
        // shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** Runs the main looper, letting worker threads answer, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 200 rounds of idle, check and 50 ms sleep, about 10 s, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static void waitForToast(String text) {
        // String.valueOf gives the text "null" before any toast, which matches no expected text.
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, running the messages that fall due, with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent nextStarted() {
        // Removes and returns the oldest recorded start not read yet; null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** A finger's tap at the middle of the view, through whatever its window shows there. */
    protected static void tap(View root, View target) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(t);
        // Point relative to root: a root at (0,0) and a 100x40 target at (20,300) give x=70,
        // y=320.
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down 50 ms later at the same point, well inside the long-press delay.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the replacement directly, as another client would. */
    protected static JSONObject api(String path, String params) throws Exception {
        // Posts params to the given path and parses the reply as one JSON object; a reply that is
        // not a JSON object throws.
        return new JSONObject(new HttpClient().post(params, "https://api.example/api/" + path));
    }
}
