/*
 * Keeps TntApplication.isOpenService equal to true from this service's onCreate to its onDestroy.
 * It does no other work, and onBind returns null, so clients cannot bind to it.
 */
package com.dorroto.quanminyuebu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorroto.quanminyuebu.activitys.TntApplication;

/**
 * 后台服务，运行时 TntApplication.isOpenService 为 true
 */
public class BackgroundService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        TntApplication.isOpenService = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TntApplication.isOpenService = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
