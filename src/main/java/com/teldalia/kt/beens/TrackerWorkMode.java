/*
 * Holds a tracker's work-mode settings (positioning mode, interval, sleep window and whether sleep
 * is on) plus a record id and last-update details. getMessage turns the settings into a JSON
 * string, and getInstance builds an object back from a JSON object. Both use the same key names
 * for the settings, which differ from the field names. Fields not set by a constructor or by
 * getInstance keep the defaults declared below.
 */
package com.teldalia.kt.beens;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerWorkMode {
    /**
     * Values for mode. The field's own initializer uses 1, the same as MODE_NORMAL.
     */
    public static final int MODE_EXACT = 0;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_POWER_SAVE = 2;

    /**
     * Default sleep window, stored as four-character strings. getInstance also falls back to these
     * when the sleep keys are missing.
     */
    public static final String DEFAULT_START_TIME = "0000";
    public static final String DEFAULT_END_TIME = "0600";
    /**
     * Values for sleepEnable. getMessage reports any nonzero value as sleep enabled, so
     * SLEEP_ENABLE (0) means off and SLEEP_ABLE (1) means on.
     */
    public static final int SLEEP_ENABLE = 0;
    public static final int SLEEP_ABLE = 1;
    public static final int DEFAULT_INTERVAL = 300;
    private String imei;
    private long id;
    // 0-精准模式  1-普通定位  2-省电定位
    private int mode = 1;
    private int interval = DEFAULT_INTERVAL;
    private String startTime = DEFAULT_START_TIME;
    private String endTime = DEFAULT_END_TIME;
    /**
     * Left at 0 (sleep off) by the no-argument constructor, while mode starts at 1.
     */
    private int sleepEnable;
    private long lastUpdateTime;
    private String lastUpdateBy;

    /**
     * Keeps every field initializer default: mode 1, interval 300, window "0000" to "0600", sleep
     * off, id 0 and null imei.
     */
    public TrackerWorkMode() {
        super();
    }

    /**
     * Leaves id and lastUpdateTime at 0 and lastUpdateBy null, which suits a setting that has not
     * been stored yet.
     */
    public TrackerWorkMode(String imei, int mode, int interval, String startTime, String endTime, int sleepEnable) {
        this.imei = imei;
        this.mode = mode;
        this.interval = interval;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sleepEnable = sleepEnable;
    }
    public TrackerWorkMode(String imei, long id, int mode, int interval, String startTime, String endTime, int sleepEnable, long lastUpdateTime, String lastUpdateBy){
            this.imei = imei;
            this.id = id;
            this.mode = mode;
            this.interval = interval;
            this.startTime = startTime;
            this.endTime = endTime;
            this.sleepEnable = sleepEnable;
            this.lastUpdateTime = lastUpdateTime;
            this.lastUpdateBy = lastUpdateBy;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getSleepEnable() {
        return sleepEnable;
    }

    public void setSleepEnable(int sleepEnable) {
        this.sleepEnable = sleepEnable;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateBy() {
        return lastUpdateBy;
    }

    public void setLastUpdateBy(String lastUpdateBy) {
        this.lastUpdateBy = lastUpdateBy;
    }

    /**
     * Sends only the five settings plus imei; id and the last-update fields are not included. If a
     * put throws, the exception is printed and the JSON built up to that point is returned.
     */
    public String getMessage()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("imei",imei);
            json.put("mode",mode);
            json.put("interval",interval);
            json.put("sleepStartTime",startTime);
            json.put("sleepEndTime",endTime);
            // Converts the int flag to a JSON boolean. For example, 1 becomes true and 0 becomes
            // false.
            json.put("sleepEnabled",this.sleepEnable!=0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    //解析数据
    public static TrackerWorkMode getInstance(JSONObject json)
    {
        Log.i("tag","mode插入数据库："+json.toString());
       // Each missing key falls back: imei becomes "", id becomes 0, mode becomes MODE_NORMAL, and
       // so on. For example, {"sleepEnabled":true} yields sleepEnable 1 with every other setting
       // at its default. "lut" is read as a string and then parsed, so a numeric value works but
       // non-numeric text throws NumberFormatException.
       return new TrackerWorkMode(
                json.optString("imei"),
                json.optLong("id"),
                json.optInt("mode",MODE_NORMAL),
                json.optInt("interval",DEFAULT_INTERVAL),
                json.optString("sleepStartTime",DEFAULT_START_TIME),
                json.optString("sleepEndTime",DEFAULT_END_TIME),
                json.optBoolean("sleepEnabled",false)?SLEEP_ABLE:SLEEP_ENABLE,
                Long.parseLong(json.optString("lut","0")),
                json.optString("lastUpdatedBy","")
        );
    }

}
