/*
 * Keeps app-wide static state that other screens read, such as the location fields and headimgurl,
 * which the record fragments use for the avatar. onCreate registers CrashHandler with the
 * application context. addActivity collects activities without duplicates, and finish closes each
 * collected activity before ending the process.
 */
package com.dorroto.quanminyuebu.activitys;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import utils.CrashHandler;

public class TntApplication extends Application {
    public static List<Activity> activitys = new ArrayList<>();
    public static TntApplication instance = null;

    public static boolean isOpenService = false;
    public static double lon = 0.0;
    public static double lat = 0.0;
    public static String locationAddress; //当前位置全称
    public static SplashActivity splashActivity = null;

    public static String headimgurl = null;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();// 注册crashHandler
        crashHandler.init(getApplicationContext(), this);
        getInstance();

    }
    //    单例模式
    public static TntApplication getInstance() {
        // Double check under the class lock, so concurrent first callers build one object; the
        // first creation also creates the static splashActivity if none is set.
        if (instance == null) {
            synchronized (TntApplication.class) {
                if (instance == null) {
                    instance = new TntApplication();
                    if (splashActivity == null) {
                        splashActivity = new SplashActivity();
                    }
                }
            }

        }


        return instance;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        System.exit(0);
    }


    public void addActivity(Activity activity) {
        // contains is checked first, so adding the same activity twice keeps one entry.
        if (!activitys.contains(activity)) {
            activitys.add(activity);

        }
    }

    public void finish() {
        for (Activity activity : activitys) {
            activity.finish();
        }
        // Exits the process after finishing every collected activity.
        System.exit(0);

    }

}
