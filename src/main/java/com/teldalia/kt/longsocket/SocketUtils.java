package com.teldalia.kt.longsocket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wake/Wi-Fi lock and alarm helpers for keeping the long connection alive.
 */
public class SocketUtils {
    /**
     * Both locks are created once, lazily, on the application context and shared by all callers.
     */
    private static volatile PowerManager.WakeLock WAKE_LOCK = null;
    private static final String PERMISSION_WAKE_LOCK = "android.permission.WAKE_LOCK";
    private static final String WAKE_LOCK_NAME = "cn.stkj.friend.wake_lock";
    private static volatile WifiManager.WifiLock WIFI_LOCK = null;
    private static final String WIFI_LOCK_NAME = "cn.stkj.friend.wifi_lock";

    private static final String ALARM_ACTION = "cn.stkj.friend.alarm";
    private static final AtomicBoolean isRegisterAlarm = new AtomicBoolean(false);

    static void lock(final Context context) {
        // Without WAKE_LOCK permission nothing is held and the getters would return null.
        if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            final PowerManager.WakeLock wakeLock = getWakeLock(context.getApplicationContext());

            // Reference counted, so acquiring only when not held keeps the count at one and a
            // single release frees it.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            // The Wi-Fi lock is only taken while the active network is Wi-Fi.
            if (!isWifi(context)) {
                return;
            }

            final WifiManager.WifiLock wifiLock = getWifiLock(context.getApplicationContext());
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }
    }

    static void unlock(final Context context) {
        if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            final PowerManager.WakeLock wakeLock = getWakeLock(context.getApplicationContext());

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Released regardless of network type, since it may have been taken while on Wi-Fi.
            final WifiManager.WifiLock wifiLock = getWifiLock(context.getApplicationContext());
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    private static void registerAlarm(final Context context) {
        // Once set, the alarm is never registered again in this process, even if cancelled
        // elsewhere.
        if (isRegisterAlarm.get()) {
            return;
        }
        isRegisterAlarm.set(true);
        final Intent intent = new Intent(context, SavReceiver.class);
        intent.setAction(ALARM_ACTION);
        final PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first replaces any alarm left from an earlier process.
        alarm.cancel(pending);
        // Fires at once, then every 15 minutes (900000 ms), waking the device.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 15 * 60 * 1000, pending);
    }

    private static final synchronized WifiManager.WifiLock getWifiLock(final Context context) {
        if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (WIFI_LOCK == null) {
            final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WIFI_LOCK = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_NAME);
            WIFI_LOCK.setReferenceCounted(true);
        }
        return WIFI_LOCK;
    }

    static boolean isWifi(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private static final synchronized PowerManager.WakeLock getWakeLock(final Context context) {
        if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (WAKE_LOCK == null) {
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            WAKE_LOCK = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
            WAKE_LOCK.setReferenceCounted(true);
        }
        return WAKE_LOCK;
    }

    static boolean hasNetwork(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isAvailable()) {
            return true;
        }
        return false;
    }

    public static void startSavService(final Context context) {
        final Intent i = new Intent(context, SavService.class);
        if (!hasNetwork(context)) {
            i.putExtra("noNetwork", "n");
        } else {
            i.putExtra("noNetwork", "y");
        }
        context.startService(i);
    }

    public static void stopSavService(final Context context) {
        final Intent i = new Intent(context, SavService.class);
        context.stopService(i);
    }

    static void onReceive(final Context context, final Intent intent) {
        // Connectivity changes restart the service with the current network state; every other
        // broadcast only ensures the alarm.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            startSavService(context);
        } else {
            registerAlarm(context);
        }
    }
}
