/*
 * Turns a broadcast whose action equals ACTION_PAY_RESULT into launching FaHongBaoActivity. Every
 * broadcast is logged, and other actions are ignored.
 */
package com.dorroto.quanminyuebu.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorroto.quanminyuebu.activitys.FaHongBaoActivity;

public class WeChatPayReceiver extends BroadcastReceiver {
    private static final String TAG = "WeChatPayReceiver";
    public static String ACTION_PAY_RESULT = "com.dorroto.quanminyuebu.BroadcastReceiver";



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: 收到广播");
        if(ACTION_PAY_RESULT.equals(intent.getAction())){
            Intent intent2 = new Intent(context,FaHongBaoActivity.class);
            // Starting an activity from a receiver's context, which is not an activity, needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }


}
