package com.teldalia.kt.longsocket;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

/**
 * Keeps the long connection alive on a background task and reacts to network on/off extras.
 */
public class SavService extends Service {

    private SavTask task;
    private ShakeAndVibrate sav;
    private Handler handler;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShakeAndVibrate.loopState = true;
        Log.e("onCreate", "SavService。onCreate（）");

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        createTask();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // Recreates the task if an earlier no-network intent dropped it.
        createTask();
        if (task != null) {
            // An AsyncTask can execute only once; a FINISHED task would throw here.
            if (task.getStatus() != AsyncTask.Status.RUNNING) {
                task.execute();
            }
        }

        // The network extra is only acted on while the connection loop is running.
        if (sav != null && intent != null && intent.hasExtra("noNetwork")
                && sav.isruning()) {

            if ("n".equals(intent.getStringExtra("noNetwork"))) {// 没网络的时候
                sav.onDisconnected();
                try {
                    Log.e("stopNetwork", "stopnetwork");
                    // Stopped before the task is cancelled so the loop can end.
                    sav.stop();// 停止长链接
                    sav = null;
                } catch (InterruptedException e) {
                }
                if (task != null) {
                    task.cancel(true);
                    task = null;
                }
            } else if ("y".equals(intent.getStringExtra("noNetwork"))) {// 有网络的时候
                // Reconnects only when not already connected, to avoid a second connection.
                if (!ShakeAndVibrate.isConnected.get()) {
                    // 重新连接长链接
                    sav.onConnected(null);

                }

            }
        }
        // Asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    private void createTask() {
        final String user = "user";
        Log.e("SavService_user", user);
        // Never recreates while a task exists, so one connection per service.
        if ("".equals(user) || task != null) {
            return;
        }
        final String passwd = "123456";
        sav = new ShakeAndVibrate(this, handler, user, passwd);
        task = new SavTask(this, sav);
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            // A task that was created but never started is kept, not cancelled.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
                task = null;
            }
        }
        if (sav != null) {
            try {
                sav.stop();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            sav = null;
        }
        super.onDestroy();
    }
}
