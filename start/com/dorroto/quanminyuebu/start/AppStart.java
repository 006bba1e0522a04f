/*
 * Runs the app inside a single JUnit test so that Robolectric supplies Android: main turns the
 * arguments into system properties and runs that test through JUnitCore. The test starts the API
 * server and routes this JVM's HTTP and HTTPS through it, supplies a default WeChat account,
 * grants permissions, and fakes GPS and a step sensor before launching the launcher activity. For
 * start.seconds it feeds a location fix and a rising step count every 250 ms, advances the main
 * looper by the same amount, and opens any activity the app started, so the app itself decides
 * which screens follow. At the end it prints the last screen's texts, saves a PNG of it and exits
 * the JVM.
 */
package com.dorroto.quanminyuebu.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.FileOutputStream;
import java.time.Duration;

import example.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: it does the host's part (Android under Robolectric, the phone's GPS,
 * step counter and WeChat app, the API server's replacement) and follows the screens the app opens.
 * Options, as key=value arguments: api.state (state file), wechat.openid/unionid/nickname/icon,
 * start.seconds, start.lat/start.lon, start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // The arguments are joined and split on whitespace, so several options may share one
        // argument, but a value cannot contain spaces; tokens without '=' are skipped, and only
        // the first '=' splits, so x=a=b sets x to a=b.
        for (String option : String.join(" ", args).trim().split("\\s+")) {
            if (option.contains("=")) {
                System.setProperty(option.substring(0, option.indexOf('=')), option.substring(option.indexOf('=') + 1));
            }
        }
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Reached only when run() did not exit by itself, that is when it failed; the traces are
        // printed and the exit code is 1.
        System.exit(1);
    }

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(System.getProperty("api.state")).proxyThisJvm();
        // When no openid is given, all three values are overwritten, so a unionid or nickname
        // passed alone is replaced too.
        if (System.getProperty("wechat.openid") == null) {
            System.setProperty("wechat.openid", "open_walker");
            System.setProperty("wechat.unionid", "union_walker");
            System.setProperty("wechat.nickname", "小步");
        }
        Application app = RuntimeEnvironment.getApplication();
        // 用户安装时允许定位与电话权限，打开 GPS；手机有计步传感器
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The step counter must be registered with the SensorManager shadow for the app to find
        // one.
        Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(stepSensor);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        // Four 250 ms ticks per second; the default of 8 gives 32 ticks.
        int seconds = Integer.getInteger("start.seconds", 8);
        for (int i = 0; i < seconds * 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("start.lat", "39.9087")));
            fix.setLongitude(Double.parseDouble(System.getProperty("start.lon", "116.3975")));
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // With provider, accuracy, time and elapsed realtime set, the fix counts as complete
            // for Location.isComplete.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(stepSensor).setValues(new float[]{1000 + i}).build());
            // Real time lets background threads such as HTTP calls finish, then the looper's clock
            // advances 250 ms and runs what they posted.
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // At most one started activity is taken per tick; the previous one is left as it is,
            // and the loop carries on with the new one.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
        }
        System.out.println("== 当前页面: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects zero, which a view never laid out
        // reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== 截图: " + png);
        server.stop();
        // Robolectric would end with the application's onTerminate, which exits with 0 whatever happened
        System.exit(0);
    }

    /**
     * Needs an intent with an explicit component; the activity is built with that intent, so its
     * getIntent() returns it.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== 打开页面: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first: each TextView with text is printed, including subclasses such as Button, and a
     * TextView's children are not visited.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
