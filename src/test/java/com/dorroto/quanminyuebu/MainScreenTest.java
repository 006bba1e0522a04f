/*
 * Robolectric tests of MainActivity against the API replacement: the profile header and the name
 * and money it stores, the step count, the step timer's life, the location permission and settings
 * flow, the red packet dialog when a fix lands on a packet, drawer entries gated by the login
 * flag, logout, the service broadcast and the crash handler. Packets are placed through api so
 * that the app's location upload (bushu) finds them. Replies the screen does not show are observed
 * through ShadowLog lines and ShadowToast.
 */
package com.dorroto.quanminyuebu;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.dorroto.quanminyuebu.activitys.BalanceActivity;
import com.dorroto.quanminyuebu.activitys.FaHongBaoActivity;
import com.dorroto.quanminyuebu.activitys.HongBaoRecordActivity;
import com.dorroto.quanminyuebu.activitys.KaiHongBaoActivity;
import com.dorroto.quanminyuebu.activitys.SplashActivity;
import com.dorroto.quanminyuebu.activitys.TiXianActivity;
import com.dorroto.quanminyuebu.activitys.TiXianRecordActivity;
import com.dorroto.quanminyuebu.activitys.TntApplication;
import com.dorroto.quanminyuebu.activitys.WhoYueBuActivity;
import com.dorroto.quanminyuebu.service.BackgroundService;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.MyOrientationListener;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {
    /**
     * Packets and fixes are placed here; a packet 0.0001 degrees of latitude further north is
     * reported at juli 11, which opens no dialog.
     */
    private static final double LON = 2.2945, LAT = 48.8584;

    /**
     * Saves the token and sets the login flag, and also passes the token as the extra MainActivity
     * reads.
     */
    private Intent mainIntent() {
        loggedIn(WALKER);
        return new Intent(app, MainActivity.class).putExtra("token", WALKER);
    }

    private MainActivity openMain() {
        return open(MainActivity.class, mainIntent());
    }

    private static NavigationView nav(MainActivity a) {
        return a.findViewById(R.id.navigation_view);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static String headerText(MainActivity a, int id) {
        return text(nav(a).getHeaderView(0).findViewById(id));
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Robolectric's sensor manager has no sensors until a test adds them, so each case adds only
     * the ones it needs.
     */
    private Sensor addSensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(s);
        return s;
    }

    private List<SensorEventListener> listenersOf(Sensor s) {
        // getListeners returns every listener; only those registered for sensor s are kept.
        return shadowOf(sensors()).getListeners().stream().filter(l -> shadowOf(sensors()).hasListener(l, s)).collect(Collectors.toList());
    }

    private void walk(MainActivity a, int steps) {
        Sensor counter = sensors().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // A step counter event carries the count in values[0]; the wait ends once run_num shows it
        // followed by 步.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{steps}).build(), counter);
        waitUntil(() -> text(a.findViewById(R.id.run_num)).equals(steps + "步"));
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Advances the main looper's clock in 1 s steps, letting workers answer, until cond. */
    private static void tickUntil(BooleanSupplier cond) throws InterruptedException {
        // Up to 40 rounds, each moving the looper clock 1 s and sleeping 250 ms of real time so
        // that workers can answer, then asserts.
        for (int i = 0; i < 40 && !cond.getAsBoolean(); i++) {
            idleFor(1000);
            Thread.sleep(250);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** A GPS fix at the packet: the map uploads it, and a new bushu reply (logged) holds text. */
    private void standAtThePacket(String reply) throws InterruptedException {
        // Counts matching log lines before the fix so the wait needs a new reply, not one logged
        // by an earlier fix.
        long before = logCount(reply);
        Location l = new Location(GPS_PROVIDER);
        l.setLongitude(LON);
        l.setLatitude(LAT);
        l.setTime(System.currentTimeMillis());
        // Both times are set to now so the simulated fix is complete and current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations().simulateLocation(l);
        tickUntil(() -> logCount(reply) > before);
    }

    private static void packetAt(double lat) throws Exception {
        // The friend's packet of 2.00 in one share, so whoever opens it gets the whole 2.00.
        api("hongbao/hongbao_add", "token=token_friend&title=早安&money=2.00&num=1&x=" + LON + "&y=" + lat + "&address=塔下");
    }

    private static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
    }

    private static boolean logged(String text) {
        return logCount(text) > 0;
    }

    @Test
    public void headerShowsProfileAndStoresNameAndMoney() {
        MainActivity a = openMain();
        // The profile reply comes from a worker thread, so the header is awaited before the other
        // checks.
        waitUntil(() -> headerText(a, R.id.name).equals("小步"));
        assertEquals("12.50元", headerText(a, R.id.balance));
        ShaPreUtils prefs = new ShaPreUtils(app, Contant.CONFIG_FILE_NAME);
        assertEquals("小步", prefs.getString(Contant.Name));
        // Money is stored without the 元 suffix shown in the header.
        assertEquals("12.50", prefs.getString(Contant.Money));
    }

    @Test
    public void stepCounterIsShownInSteps() {
        addSensor(Sensor.TYPE_STEP_COUNTER);
        walk(openMain(), 1234);
    }

    @Test
    public void destroyingTheMapStopsTheStepTimer() throws InterruptedException {
        // Snapshot of the threads before the activity starts, so the new step timer thread can be
        // told apart.
        Set<Thread> timers = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        // java.util.Timer names its threads Timer-N.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !timers.contains(t)).findFirst().get();
        c.pause().stop().destroy();
        // join waits up to 2 s for the timer thread to end after destroy.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void withoutATokenExtraItUsesTheSavedOneAndBackOnlyHidesIt() {
        loggedIn(WALKER);
        MainActivity a = open(MainActivity.class);
        waitUntil(() -> headerText(a, R.id.name).equals("小步"));
        // A full press, down then up; the activity must not be finishing afterwards.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aNearPacketOpensTheRedDialogAndTheFlipOpensIt() throws Exception {
        packetAt(LAT);
        addSensor(Sensor.TYPE_STEP_COUNTER);
        locationAllowed();
        MainActivity a = openMain();
        // Steps are walked first so the upload that follows the fix carries 321, which login
        // reports back at the end.
        walk(a, 321);
        // Two fixes on the packet each get a juli 0 reply, yet only one dialog is shown: the
        // second fix while the dialog is up opens no new one.
        standAtThePacket("\"juli\":0");
        standAtThePacket("\"juli\":0");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("早安", text(d.findViewById(R.id.style_red_page)));
        d.findViewById(R.id.red_page_button).performClick();
        // idleFor lets the flip run; tickUntil then gives the open request and its toast time.
        idleFor(5000);
        tickUntil(() -> "恭喜您抢到2.00元".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(d.isShowing());
        // 12.50 at the start plus the 2.00 packet gives 14.50.
        assertEquals("14.50", api("money/money_info", "token=" + WALKER).getJSONObject("result").getString("money"));
        click(a, R.id.maihongbao);
        Intent send = nextStarted();
        // The send screen is started with the coordinates of the last fix.
        assertEquals(LON, send.getDoubleExtra("lon", 0), 1e-9);
        assertEquals(LAT, send.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(321, api("login/login", "type=1&unionid=union_walker").getJSONObject("data").getInt("walking_num"));
    }

    @Test
    public void orientationListenerRunsOnlyWhileResumed() {
        Sensor compass = addSensor(Sensor.TYPE_ORIENTATION);
        locationAllowed();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        List<SensorEventListener> listeners = listenersOf(compass);
        // Exactly one listener, the app's MyOrientationListener, is registered while resumed.
        assertTrue(listeners.size() == 1 && listeners.get(0) instanceof MyOrientationListener);
        // The angle goes to AMap's native engine, absent here: there is no turn to see.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90, 0, 0}).build(), compass);
        c.pause();
        // Pausing unregisters the listener; resuming registers it again.
        assertTrue(listenersOf(compass).isEmpty());
        c.resume();
        assertEquals(1, listenersOf(compass).size());
    }

    @Test
    public void withoutPermissionItAsksAndOpensLocationSettings() {
        // Both providers off and no permissions granted, so the screen asks for them and sends the
        // user to the settings.
        locations().setProviderEnabled(GPS_PROVIDER, false);
        locations().setProviderEnabled(NETWORK_PROVIDER, false);
        MainActivity a = openMain();
        assertEquals("没有权限,请手动开启定位权限", ShadowToast.getTextOfLatestToast());
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Coarse location, fine location and phone state are requested together.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, r.requestedPermissions);
        nextStarted(); // the permission dialog
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED; a denial toasts and starts no GPS
        // requests.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals("获取位置权限失败，请手动开启", ShadowToast.getTextOfLatestToast());
        assertTrue(locations().getLocationRequests(GPS_PROVIDER).isEmpty());
        locationAllowed();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, 0, 0});
        // After locationAllowed, a grant starts GPS location requests.
        waitUntil(() -> !locations().getLocationRequests(GPS_PROVIDER).isEmpty());
        locations().setProviderEnabled(GPS_PROVIDER, false);
        locations().setProviderEnabled(NETWORK_PROVIDER, true);
        // With only the network provider on, location counts as on, so no settings screen is
        // started.
        openMain();
        assertNull(nextStarted()); // network location is enough
    }

    @Test
    public void drawerItemsOpenTheirScreensOnlyWhenLoggedIn() {
        locationAllowed();
        MainActivity a = openMain();
        click(a, R.id.avator);
        // The drawer slides open over time; computeScroll drives the slide until isDrawerOpen is
        // true.
        idleFor(1000);
        DrawerLayout drawer = a.findViewById(R.id.drawerlayout);
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        Menu menu = nav(a).getMenu();
        // Seven entry points, each paired by index with the screen it must start.
        Runnable[] taps = {() -> menu.performIdentifierAction(R.id.menu_feed, 0),
                () -> menu.performIdentifierAction(R.id.menu_mark, 0),
                () -> menu.performIdentifierAction(R.id.menu_tixian, 0),
                () -> menu.performIdentifierAction(R.id.menu_banlance, 0),
                () -> nav(a).getHeaderView(0).findViewById(R.id.btn_tixian).performClick(),
                () -> click(a, R.id.kaihongbao), () -> click(a, R.id.maihongbao)};
        Class<?>[] screens = {WhoYueBuActivity.class, HongBaoRecordActivity.class, TiXianRecordActivity.class,
                BalanceActivity.class, TiXianActivity.class, KaiHongBaoActivity.class, FaHongBaoActivity.class};
        for (int i = 0; i < taps.length; i++) {
            taps[i].run();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // With the flag cleared, each entry shows one 请登录 toast and starts nothing.
        SplashActivity.isLogin = false;
        int toasts = ShadowToast.shownToastCount();
        for (Runnable tap : taps) {
            tap.run();
        }
        assertEquals(toasts + taps.length, ShadowToast.shownToastCount());
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void logOutClearsTokenHeaderAndWechatAuthorization() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(null);
        wechat.showUser(null);
        MainActivity a = openMain();
        waitUntil(() -> headerText(a, R.id.name).equals("小步"));
        // isAuthValid is true before the exit item and false after it, so logout removes the
        // WeChat authorization set up above.
        assertTrue(wechat.isAuthValid());
        nav(a).getMenu().performIdentifierAction(R.id.menu_exit, 0);
        // The token is overwritten with an empty string rather than removed.
        assertEquals("", new ShaPreUtils(app, Contant.CONFIG_FILE_NAME).getString(Contant.Token));
        assertEquals("请登录", headerText(a, R.id.name));
        assertEquals("", headerText(a, R.id.balance));
        assertFalse(SplashActivity.isLogin);
        assertFalse(wechat.isAuthValid());
    }

    @Test
    public void startServiceBroadcastStartsTheBackgroundService() {
        MainActivity a = openMain();
        app.sendBroadcast(new Intent(a.ACTION_STARTSERVICE));
        // idleFor(0) runs the pending broadcast delivery, after which the service start is
        // recorded.
        idleFor(0);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A service built separately shows isOpenService set on create and cleared on destroy.
        ServiceController<BackgroundService> s = Robolectric.buildService(BackgroundService.class).create();
        assertTrue(TntApplication.isOpenService);
        s.destroy();
        assertFalse(TntApplication.isOpenService);
    }

    @Test
    public void aCrashIsLoggedAndClosesTheActivities() {
        MainActivity a = openMain();
        // The crash path ends with a process exit; this manager turns the exit into an exception
        // the test can catch and allows every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            fail("did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, the crash path finished the open activity and logged the throwable with
        // its message.
        assertTrue(a.isFinishing());
        assertTrue(logged("java.lang.RuntimeException: boom"));
    }

    @Test
    public void aFarPacketOpensNoDialog() throws Exception {
        // About 11 m north of the fix; the reply reports juli 11 and no dialog opens.
        packetAt(LAT + 0.0001);
        locationAllowed();
        MainActivity a = openMain();
        standAtThePacket("\"juli\":11,");
        assertNull(ShadowDialog.getLatestDialog());
        // A null location passed straight in must not throw.
        a.onLocationChanged(null);
    }

    @Test
    public void aFailedProfileReplyLeavesTheHeader() {
        // With the server stopped the profile request fails; the failure shows only as a log line
        // containing setPersonData.
        server.stop();
        MainActivity a = openMain();
        waitUntil(() -> logged("setPersonData"));
        assertEquals("请登录", headerText(a, R.id.name));
        assertEquals("", headerText(a, R.id.balance));
        assertNull(new ShaPreUtils(app, Contant.CONFIG_FILE_NAME).getString(Contant.Name));
    }
}
