package com.teldalia.kt.longsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldalia.kt.utils.Utils;

/**
 * Forwards alarms and connectivity broadcasts only while Utils.thread_flag is set.
 */
public class SavReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("tag", "当前的service:" + Utils.thread_flag);
        if (Utils.thread_flag) {
            SocketUtils.onReceive(context, intent);
        }
    }

}
