/*
 * Stores string values in one private SharedPreferences file that is wiped as a whole once its
 * timestamp is more than ten days old. The timestamp lives under the "time" key in the same file.
 * The first write into an empty file stamps the current time. Each later write first compares that
 * stamp with the clock and clears everything, stamp included, when the limit has passed. Reads
 * never check age, so old values stay readable until the next putValue.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AdressSharePreferences {
    private static final String SHARED_PREFERENCES_ADDRESS = "com.example.load.utils.adress";
    /**
     * The timestamp shares the file with caller strings, so a caller must not use "time" as its
     * own key; getString on the stored long throws ClassCastException.
     */
    private static final String KEY_TIME = "time";

    public static String getValue(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_ADDRESS, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // Expiry runs before the write, so after a wipe the new value lands in an empty file, and
        // the next putValue starts a fresh ten-day window.
        clearExpiredData(context);
        SharedPreferences.Editor sp = context.getSharedPreferences(SHARED_PREFERENCES_ADDRESS, Context.MODE_PRIVATE).edit();
        sp.putString(key, value);
        // commit writes synchronously and returns only once the change has been stored.
        sp.commit();
    }

    private static long getValue(Context context, long defValue) {
        if (context == null) {
            Log.i("tag", "context == null ");
            return -1;
        }
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_ADDRESS, Context.MODE_PRIVATE);
        return sp.getLong(KEY_TIME, defValue);
    }

    /**
     * 保存Long类型值
     */
    private static void putValue(Context context, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sp = context.getSharedPreferences(SHARED_PREFERENCES_ADDRESS, Context.MODE_PRIVATE).edit();
        sp.putLong(KEY_TIME, value);
        sp.commit();
    }

    private static void delValue(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sp = context.getSharedPreferences(SHARED_PREFERENCES_ADDRESS, Context.MODE_PRIVATE).edit();
        sp.clear();
        sp.commit();
    }

    /**
     * 10*24*60*60*1000 = 864,000,000 ms, which still fits in an int, so the int arithmetic does
     * not overflow before it is widened to long.
     */
    private static final long DEFAULT_SAVE_TIME = 10 * 24 * 60 * 60 * 1000;// 10天

    private static void clearExpiredData(Context context) {
        long time = getValue(context, 0);
        long currentTime = System.currentTimeMillis();
        // A zero means no stamp exists yet, because 0 is the default passed in, so the first write
        // starts the window instead of clearing.
        if (time == 0) {
            if (context == null) {
                return;
            }
            putValue(context, currentTime);
        } else if (currentTime - time > DEFAULT_SAVE_TIME) {
            // Clears every key, including the stamp; for example, a stamp from day 0 and a write
            // on day 11 gives 11 days > 10 and wipes the file.
            delValue(context);
        }
    }

}
