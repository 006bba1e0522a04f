/*
 * Singleton that init installs as the default handler for uncaught exceptions; on a crash it logs
 * the full stack trace and then calls finish on the application stored by init.
 */
package utils;

import android.content.Context;
import android.util.Log;

import com.dorroto.quanminyuebu.activitys.TntApplication;

/**
 * 全局异常处理：记录崩溃日志并关闭应用
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Context context;
    private TntApplication application;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context, TntApplication application) {
        this.context = context;
        this.application = application;
        // Registered only after both fields are set, so a crash from here on finds application
        // set.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaughtException: " + Log.getStackTraceString(e));
        application.finish();
    }
}
