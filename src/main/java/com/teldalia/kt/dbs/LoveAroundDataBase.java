/*
 * Keeps the app's local SQLite data for tracked devices and their users behind one shared object:
 * device state, steps, work mode, hit level, family numbers, quiet times, last location, the
 * user's children, areas, voice chat messages, alarms, BLE update entries, MMS records and push
 * messages. Most writers follow one pattern: look up the row by its key, update it if found or
 * insert it with the key otherwise, close the database, then report through an InotifyDBhasChange
 * callback. The instance methods are all synchronized on the single instance from getInstance; the
 * ones that touch data open the database from the static helper, and most close it again before
 * returning. After closeDB, getInstance must be called again to rebuild the helper; the two static
 * MMS methods build their own helper and run outside the lock.
 */
package com.teldalia.kt.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldalia.kt.beens.Alarm;
import com.teldalia.kt.beens.AlarmUtils;
import com.teldalia.kt.beens.Area;
import com.teldalia.kt.beens.ChatBean;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.ChildStata;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.beens.LastSteps;
import com.teldalia.kt.beens.Location;
import com.teldalia.kt.beens.MmsBean;
import com.teldalia.kt.beens.PushMessage;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.beens.TrackerWorkMode;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoveAroundDataBase {

    private final static String TAG = "LoveAroundDataBase";
    /** the key under which a chat message's id is handed on */
    public static final String IDNUMBER = "idnumber";

    /**
     * Created lazily by getInstance and cleared by closeDB, so one closeDB call ends the life of
     * the shared instance.
     */
    private static LoveAroundDataBase loveAroundDBase = null;
    /**
     * Static, so every method reaches the same helper; the constructor replaces it and closeDB
     * sets it to null.
     */
    private static LoveAroundBaseHelper databaseHelper = null;

    /**
     * Callback through which most writers report. What onChange receives depends on the caller:
     * updateInfo sends two Integers, insertChild and updateChild send the Child, the single-bean
     * insertChatBean sends the stored bean with its id, and the rest send nothing. err carries
     * CODE_ERR_REPET only from insertChild's duplicate check and no code elsewhere.
     */
    public interface InotifyDBhasChange {
        public final static int CODE_ERR_REPET = 0;

        public void onChange(Object... objs);

        public void err(int... codes);
    }

    /**
     * Shared callback that ignores both events, for callers that need no notice.
     */
    public static InotifyDBhasChange nullDBChange = new InotifyDBhasChange() {

        @Override
        public void onChange(Object... objs) {
        }

        @Override
        public void err(int... code) {
        }
    };

    /**
     * The helper is kept in a static field, so every construction replaces the helper that all
     * methods use.
     */
    private LoveAroundDataBase(Context context) {
        databaseHelper = new LoveAroundBaseHelper(context);
    }

    /**
     * Returns the shared instance, creating it on the first call. While the instance exists, the
     * context passed to later calls is ignored; a call after closeDB builds a new instance with
     * the new context.
     */
    public static LoveAroundDataBase getInstance(Context context) {
        if (loveAroundDBase == null) {
            loveAroundDBase = new LoveAroundDataBase(context);
        }
        return loveAroundDBase;
    }

    /**
     * Updates the stored state row of the given device.
     */
    public synchronized void updateStateInfo(String imei, ChildStata childStata) {
        // Update only: when the device has no row yet, the update matches nothing and no row is
        // created, unlike updateInfo, which inserts. All ten columns are overwritten from
        // childStata, and the state column takes its string form from getStringStata.
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("time", childStata.getTime());
        cv.put("power", childStata.getPower());
        cv.put("location_switch", childStata.getLocation_switch());
        cv.put("time_interval", childStata.getTime_interval());
        cv.put("crash_switch", childStata.getCrash_switch());
        cv.put("crash_level", childStata.getCrash_level());
        cv.put("step_switch", childStata.getStep_switch());
        cv.put("strap_state", childStata.getStrap_state());
        cv.put("bluetooth_state", childStata.getBluetooth_state());
        cv.put("state", childStata.getStringStata());
        writDB.update("lovearound_state", cv, "imei= ?",
                new String[]{imei});
        closeSQLDB(writDB);
    }

    /**
     * Merges a fresh device report into lovearound_state and tells the caller what changed through
     * onChange(falg, isWaringPower). The stored row's time decides whether the report is newer;
     * only a newer report can raise the strap code 3 or the power code 3. The row is written with
     * the incoming values in every case, older or not, and the state column takes the state
     * argument rather than a value from child.
     */
    public synchronized void updateInfo(final String imei, ChildStata child, String state,
                                        InotifyDBhasChange inotifyDBhasChange) {
        // 0: no row yet, 2: row exists, 3: strap newly reported as taken off
        int falg = 0;
        // 1: not newer than stored data, 2: newer data, 3: power just dropped to 20 or below
        int isWaringPower = 0;

        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_state", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        // Only the first matching row is read; this method's own choice between insert and update
        // keeps one row per imei.
        if (cursor.moveToNext()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            // Equal times count as not newer: a stored time of 5000 and an incoming 5000 give falg
            // 2 and isWaringPower 1, and neither the strap check nor the power check runs.
            if (child.getTime() <= time) {
                Log.e("tag", "老数据：" + time + ",新数据：" + child.getTime());
                falg = 2;
                isWaringPower = 1;
            } else {
                falg = 2;
                // Code 3 needs a transition: the incoming report has strap switch 1 and strap
                // state 1 while the stored strap_state is 0. If the stored value was already 1,
                // falg stays 2, so the change is reported once and not on every later report.
                if (child.getStrap_switch() == 1 && child.getStrap_state() == 1) {
                    int strapState = cursor.getInt(cursor.getColumnIndex(
                            "strap_state"));
                    if (strapState == 0) {
                        Log.e("tag", "表带问题：child.getStrap_switch()=" + child.getStrap_switch() + " ;child.getStrap_state()=" + child.getStrap_state()
                                + ";strapState=" + strapState + ";state=" + child.getStringStata());
                        falg = 3;
                    }
                }
                isWaringPower = 2;
                // The power warning fires only when the level crosses the threshold: stored 25 and
                // incoming 18 give 3; stored 20 and incoming 18 stay at 2 because 20 is not above
                // 20; stored 30 and incoming 21 stay at 2.
                if (child.getPower() <= 20) {
                    int powerOld = cursor.getInt(cursor.getColumnIndex(
                            "power"));
                    if (powerOld > 20) {
                        isWaringPower = 3;
                    }
                }
            }
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("time", child.getTime());
        cv.put("power", child.getPower());
        cv.put("location_switch", child.getLocation_switch());
        // The time interval is written only for devices whose tracker version parses above 1000:
        // "1001" is written, while "1000" or "abc" is not. When imei has no entry in
        // Utils.trackerState, getbVer throws a NullPointerException that is caught below, so the
        // interval is left out; on update the stored interval then stays as it was.
        TrackerState trackerState = Utils.trackerState.get(imei);
        try {
            Log.i(TAG, "-----getbVer==" + trackerState.getbVer());
            int bver = Integer.parseInt(trackerState.getbVer());
            if (bver > 1000) {
                Log.d(TAG, "tld db bver>>" + bver + ",IMEI>>" + imei);
                cv.put("time_interval", child.getTime_interval());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put("crash_switch", child.getCrash_switch());
        ShakeAndVibrate.isLowerTimeSet(imei);
        cv.put("crash_level", child.getCrash_level());
        cv.put("step_switch", child.getStep_switch());
        cv.put("strap_state", child.getStrap_state());
        cv.put("bluetooth_state", child.getBluetooth_state());
        cv.put("state", state);

        // falg 0 means no row was found, so the imei key is added and a row is inserted; 2 and 3
        // both update the existing row.
        if (falg == 2 || falg == 3) {
            writDB.update("lovearound_state", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_state", null, cv);
        }

        closeSQLDB(writDB);
        // The callback runs after the database is closed, so a listener that reads the database
        // again sees the written row.
        inotifyDBhasChange.onChange(falg, isWaringPower);
    }

    /**
     * Upserts the single step row of a device from Steps, storing time, power, steps and
     * all-steps. Checking for a row first keeps one row per imei; onChange gets no arguments.
     */
    public synchronized void updateStepsInfo(LastSteps Steps, String imei,
                                             InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_step", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        // querySteps later returns step_allsteps from this row.
        cv.put("step_time", Steps.getLongTime());
        cv.put("step_power", Steps.getPower());
        cv.put("step_steps", Steps.getSteps());
        cv.put("step_allsteps", Steps.getAllStrps());
        if (falg == 2) {
            writDB.update("lovearound_step", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_step", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Upserts the work mode row keyed by workMode.getImei(). The last_update value stored here is
     * what queryIsUpdateWorkModeInfo compares against, so a caller can check that first and skip
     * writing data that is not newer.
     */
    public synchronized void updateSetWorkModeInfo(TrackerWorkMode workMode,
                                                   InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_work_mode", null,
                "imei= ?", new String[]{workMode.getImei()},
                null, null, null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("id", workMode.getId());
        cv.put("interval", workMode.getInterval());
        cv.put("mode", workMode.getMode());
        cv.put("start_time", workMode.getStartTime());
        cv.put("end_time", workMode.getEndTime());
        cv.put("sleep_enable", workMode.getSleepEnable());
        cv.put("last_update", workMode.getLastUpdateTime());
        cv.put("last_update_by", workMode.getLastUpdateBy());
        if (falg == 2) {
            writDB.update("lovearound_work_mode", cv,
                    "imei= ?", new String[]{workMode.getImei()});
        } else {
            cv.put("imei", workMode.getImei());
            writDB.insert("lovearound_work_mode", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Reads the work mode of a device. A null imei returns a bare TrackerWorkMode with no imei
     * set; otherwise the imei is set even when no row exists, and every other field keeps whatever
     * the TrackerWorkMode constructor gave it.
     */
    public synchronized TrackerWorkMode queryWorkModeInfo(String imei) {
        TrackerWorkMode workMode = new TrackerWorkMode();
        if (imei == null) {
            return workMode;
        }
        workMode.setImei(imei);
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_work_mode", null,
                "imei = ?", new String[]{imei}, null, null,
                null, null);
        // Column indexes can be looked up before the cursor moves, because the cursor of a
        // full-column query knows its columns even with zero rows.
        int id = cursor.getColumnIndex("id");
        int mode = cursor.getColumnIndex("mode");
        int interval = cursor.getColumnIndex("interval");
        int startTime = cursor.getColumnIndex("start_time");
        int endTime = cursor.getColumnIndex("end_time");
        int sleepEnable = cursor.getColumnIndex("sleep_enable");
        int lastUpdateTime = cursor.getColumnIndex("last_update");
        int lastUpdateBy = cursor.getColumnIndex("last_update_by");
        if (cursor.moveToNext()) {
            workMode.setId(cursor.getLong(id));
            workMode.setMode(cursor.getInt(mode));
            workMode.setInterval(cursor.getInt(interval));
            workMode.setStartTime(cursor.getString(startTime));
            workMode.setEndTime(cursor.getString(endTime));
            workMode.setSleepEnable(cursor.getInt(sleepEnable));
            workMode.setLastUpdateTime(cursor.getLong(lastUpdateTime));
            workMode.setLastUpdateBy(cursor.getString(lastUpdateBy));
        } else {
            Log.e("tag", "工作模式没有数据：imei=" + imei);
        }
        cursor.close();
        closeSQLDB(readDB);
        return workMode;
    }

    /**
     * Answers whether new work mode data with timestamp lut should be stored. It returns true when
     * no row exists or when the stored last_update is strictly older: a stored 500 with lut 500
     * gives false, and with lut 501 gives true.
     */
    public synchronized boolean queryIsUpdateWorkModeInfo(String imei, long lut) {
        boolean isUpdate = false;
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_work_mode", null,
                "imei = ? ", new String[]{imei}, null, null, null, null);
        if (cursor.moveToNext()) {
            long time = cursor.getLong(cursor.getColumnIndex("last_update"));
            if (time >= lut) {
                isUpdate = false;
                Log.e("tag", "mode 不用更新:" + "oldlut=" + time + ",newlut=" + lut);
            } else {
                isUpdate = true;
                Log.e("tag", "mode 需要更新:" + "oldlut=" + time + ",newlut=" + lut);
            }
        } else {
            isUpdate = true;
            Log.e("tag", "mode 需要更新" + lut);
        }
        cursor.close();
        closeSQLDB(readDB);
        return isUpdate;
    }

    /**
     * Returns the stored step_allsteps of the device, or 0 when imei is null or no row exists, so
     * a result of 0 does not tell "no data" apart from a real zero.
     */
    public synchronized int querySteps(String imei) {
        if (imei == null) {
            return 0;
        }
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_step",
                new String[]{"step_allsteps", "step_time"},
                "imei= ?", new String[]{imei}, null, null, null, null);
        int allSteps = 0;
        if (cursor.moveToNext()) {
            allSteps = cursor.getInt(cursor.getColumnIndex("step_allsteps"));
        }
        cursor.close();
        closeSQLDB(readDB);
        return allSteps;
    }

    /**
     * Records only the hit time of a device. On update, hit_level keeps its value; on insert, the
     * row gets only imei and hit_time.
     */
    public synchronized void updateHitInfo(long hit_time, int wave,
                                           String imei, InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_hit", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("hit_time", hit_time);
        if (falg == 2) {
            writDB.update("lovearound_hit", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_hit", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Stores a hit level while keeping the hit time: the stored hit_time is read and written back
     * unchanged, so only hit_level really changes. With no row, lasttime stays 0 and the new row
     * gets a hit_time of 0. This form calls no callback.
     */
    public synchronized void updateHitInfo(int wave, String imei) {
        int falg = 0;
        long lasttime = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_hit", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            lasttime = cursor.getLong(cursor.getColumnIndex("hit_time"));
            falg = 1;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("hit_time", lasttime);
        cv.put("hit_level", wave);
        if (falg == 1) {
            writDB.update("lovearound_hit", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_hit", null, cv);
        }
        closeSQLDB(writDB);
    }

    /**
     * Upserts the family number string of a device, with the time and the id and name of the user
     * who changed it; queryFamliyNumbersInfo later reads fam_num back unchanged.
     */
    public synchronized void updateFamliyNumbersInfo(String imei, long time, String updateUserId,
                                                     String updateUserName, String famliyNumbers,
                                                     InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_fam", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("fam_time", time);
        cv.put("fam_num", famliyNumbers);
        cv.put("fam_uname", updateUserName);
        cv.put("fam_uid", updateUserId);
        if (falg == 2) {
            writDB.update("lovearound_fam", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_fam", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Upserts the quiet time message of a device together with its time and the changing user's id
     * and name; queryQuiteTimesInfo returns qui_mess as stored.
     */
    public synchronized void updateQuietTimesInfo(String imei, long time, String userId,
                                                  String userName, String quietTimeMessage,
                                                  InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_qui", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("qui_time", time);
        cv.put("qui_mess", quietTimeMessage);
        Log.i("tag", "收到静音时段信息并存储 " + quietTimeMessage);
        cv.put("qui_uname", userName);
        cv.put("qui_uid", userId);
        if (falg == 2) {
            writDB.update("lovearound_qui", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_qui", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Upserts the last known location of a device, one row per imei: time, coordinates, power, gps
     * type, dis, cell id and country code. queryLastLocationInfo and queryAllLastLocationInfo read
     * it back.
     */
    public synchronized void updateLastLocationInfo(LastLocation LastLocation, String imei,
                                                    InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_last", null,
                "imei= ?", new String[]{imei}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        long temp = LastLocation.getLongTime();
        cv.put("last_time", temp);
        cv.put("last_lat", LastLocation.getLat());
        cv.put("last_lon", LastLocation.getLon());
        cv.put("last_power", LastLocation.getPower());
        cv.put("last_gps", LastLocation.getGps());
        int type = LastLocation.getGps();
        Log.i("location", "--------------0-gps  type=========" + type);
        cv.put("last_dis", LastLocation.getDis());
        cv.put("last_cellid", LastLocation.getCellid());
        cv.put("last_code", LastLocation.getCountry());
        if (falg == 2) {
            writDB.update("lovearound_last", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_last", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Rebuilds a ChildStata from the stored state string of the device. Without a row, the
     * one-argument constructor gives a state for the imei with no stored data. Only the state
     * column is read, not the separate power or switch columns that updateInfo also writes.
     */
    public synchronized ChildStata queryInfo(String imei) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_state", null,
                "imei = ?", new String[]{imei}, null, null,
                null, null);
        ChildStata mChildStata = new ChildStata(imei);
        if (cursor.moveToNext()) {
            String state = cursor.getString(cursor.getColumnIndex("state"));
            mChildStata = new ChildStata(state, imei);
        }
        cursor.close();
        closeSQLDB(readDB);
        return mChildStata;
    }

    /**
     * Returns "" when the device has no row; a row whose fam_num is NULL gives null.
     */
    public synchronized String queryFamliyNumbersInfo(String imei) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_fam", null,
                "imei = ?", new String[]{imei}, null, null,
                null, null);
        int mfamN = cursor.getColumnIndex("fam_num");
        String famliyNumber = "";
        if (cursor.moveToNext()) {
            famliyNumber = cursor.getString(mfamN);
        }
        cursor.close();
        closeSQLDB(readDB);
        return famliyNumber;
    }

    /**
     * Same shape as queryFamliyNumbersInfo: "" without a row, the stored qui_mess otherwise.
     */
    public synchronized String queryQuiteTimesInfo(String imei) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_qui", null,
                "imei = ?", new String[]{imei}, null, null,
                null, null);
        String quiteTimesInfo = "";
        int quietTimes = cursor.getColumnIndex("qui_mess");
        if (cursor.moveToNext()) {
            quiteTimesInfo = cursor.getString(quietTimes);
        }
        cursor.close();
        closeSQLDB(readDB);
        return quiteTimesInfo;
    }

    /**
     * Returns the stored hit level as an int, defaulting to 4. The column is read as a String and
     * parsed, so a missing row gives 4. A value that does not parse also ends at the final return
     * of 4 after the catch; this includes NULL, because parseInt(null) throws.
     */
    public synchronized int queryHitLevel(String imei) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_hit", null,
                "imei = ?", new String[]{imei}, null, null,
                null, null);
        String hitLevel = "4";
        if (cursor.moveToNext()) {
            String hit_level = cursor.getString(
                    cursor.getColumnIndex("hit_level"));
            hitLevel = hit_level;
        }
        cursor.close();
        closeSQLDB(readDB);
        try {
            return Integer.parseInt(hitLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4;
    }

    /**
     * Reads the last location of a device into a LastLocation. A null imei returns a fresh object
     * at once, and without a row the object stays as constructed. Coordinates come back through
     * getFloat, so they carry float precision whatever was stored.
     */
    public synchronized LastLocation queryLastLocationInfo(String imei) {
        LastLocation lastLocation = new LastLocation();
        if (imei == null) {
            return lastLocation;
        }
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_last", null,
                "imei = ?", new String[]{imei}, null, null,
                null, null);
        int MyLon = cursor.getColumnIndex("last_lon");
        int MyLat = cursor.getColumnIndex("last_lat");
        int time = cursor.getColumnIndex("last_time");
        int type = cursor.getColumnIndex("last_gps");
        if (cursor.moveToNext()) {
            float mlon = cursor.getFloat(MyLon);
            float mlat = cursor.getFloat(MyLat);
            long timetime = cursor.getLong(time);
            lastLocation.setLat(mlat);
            lastLocation.setLon(mlon);
            // The time is handed on as its decimal string, so 12345 becomes "12345".
            lastLocation.setTime(timetime + "");
            Log.i("location", "time======" + timetime);
            lastLocation.setGps(cursor.getInt(type));
            Log.e("tag", "设置数据:" + mlat + "," + mlon + "," + timetime);
        } else {
            Log.e("tag", "没有数据");
        }
        cursor.close();
        closeSQLDB(readDB);
        return lastLocation;
    }

    /**
     * Fills lastLocations with one entry per child that has an imei and a stored row, in the order
     * of childs. Children with a null imei or no row are skipped, so positions in the two lists
     * need not match; each entry carries its imei for matching. Unlike queryLastLocationInfo, this
     * method does not set the gps type.
     */
    public synchronized void queryAllLastLocationInfo(List<Child> childs,
                                                      List<LastLocation> lastLocations) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        lastLocations.clear();
        for (Child c : childs) {
            if (c.getImei() == null) {
                continue;
            }
            // There is one query per child, all on the one open database, which is closed once
            // after the loop.
            Cursor cursor = readDB.query("lovearound_last", null,
                    "imei = ?", new String[]{c.getImei()},
                    null, null, null, null);
            int MyLon = 0;
            int MyLat = 0;
            int time = 0;
            if (cursor.moveToNext()) {
                LastLocation lastLocation = new LastLocation();
                MyLon = cursor.getColumnIndex("last_lon");
                MyLat = cursor.getColumnIndex("last_lat");
                time = cursor.getColumnIndex("last_time");
                float mlon = cursor.getFloat(MyLon);
                float mlat = cursor.getFloat(MyLat);
                long timetime = cursor.getLong(time);
                lastLocation.setLat(mlat);
                lastLocation.setLon(mlon);
                lastLocation.setTime(timetime + "");
                lastLocation.setImei(c.getImei());
                lastLocations.add(lastLocation);
            }
            cursor.close();
        }
        closeSQLDB(readDB);
    }

    /**
     * Adds one child row for its user and imei. If a row with the same pair exists, the insert
     * does not run and the method reports err(CODE_ERR_REPET). The birth value is stored as given
     * and famly_id is not written here, while insertAllChildByUser converts the birth value and
     * writes the family area fields.
     */
    public synchronized void insertChild(Child child, InotifyDBhasChange inotifyDBhasChange) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writeDB.query("lovearound_data", null,
                "user = ? and imei = ? ",
                new String[]{child.getUser(), child.getImei()}, null, null, null);
        boolean hasthis = false;
        if (cursor.moveToNext()) {
            hasthis = true;
        }
        if (hasthis) {
            cursor.close();
            inotifyDBhasChange.err(InotifyDBhasChange.CODE_ERR_REPET);
            closeSQLDB(writeDB);
            return;
        }
        cursor.close();
        cv.put("user", child.getUser());
        cv.put("name", child.getName());
        cv.put("birdth", child.getBirdth());
        cv.put("height", child.getHeight());
        cv.put("imageUrl", child.getImageUrl());
        cv.put("imei", child.getImei());
        cv.put("phone", child.getPhone());
        cv.put("sex", child.getSex() + "");
        cv.put("weight", child.getWeight());
        cv.put("dmpicid", child.getMarkPickID());
        cv.put("id", child.getId());
        cv.put("pro_id", child.getProductId());
        Log.i(TAG, "添加小孩child.getProductId()==" + child.getProductId());
        cv.put("relationship", child.getRelationship());
        cv.put("relationship_pic", child.getRelationshipPic());
        cv.put("userMobile", child.getUserMobile());
        // SQLiteDatabase.insert returns -1 on a failed insert instead of throwing, so the catch
        // covers only exceptions that still escape; in the -1 case onChange(child) is still sent.
        try {
            writeDB.insert("lovearound_data", null, cv);
        } catch (Exception e) {
            Log.i(TAG, "insertInfofail---------cursor---------" + child.getImei());
            inotifyDBhasChange.err();
            return;
        } finally {
            // The finally closes the database both on the normal path and on the early return from
            // the catch.
            closeSQLDB(writeDB);
        }
        inotifyDBhasChange.onChange(child);
    }

    /**
     * Replaces every stored child of a user with the given list: all rows for user are deleted,
     * then each child is inserted. The delete and the inserts are separate statements, so if an
     * insert throws midway, the rows inserted so far remain, err() is sent, and the rest of the
     * list is not written.
     */
    public synchronized void insertAllChildByUser(String user, List<Child> childs,
                                                  InotifyDBhasChange inotifyDBhasChange) {
        // One ContentValues is reused for all children. It stays correct only because every key is
        // put again for each child, so a column added here must be put on every pass, or a value
        // from an earlier child would carry into later rows.
        ContentValues cv = new ContentValues();
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        try {
            writeDB.delete("lovearound_data", "user=?", new String[]{user});
        } catch (Exception e) {
            inotifyDBhasChange.err();
            e.printStackTrace();
            closeSQLDB(writeDB);
            return;
        }
        for (Child child : childs) {
            Log.e("tag", "插入对象：" + child.toString());
            // Each row's user comes from its child, not from the user argument, so the delete and
            // the new rows cover the same rows only when each child's user equals user.
            cv.put("user", child.getUser());
            Log.i("tag", "user====" + child.getUser());
            cv.put("name", child.getName());
            // Birth is converted by Utils.getbodTime before storage here, unlike in insertChild
            // and updateChild.
            cv.put("birdth", Utils.getbodTime(child.getBirdth()));
            cv.put("height", child.getHeight());
            cv.put("imageUrl", child.getImageUrl());
            cv.put("imei", child.getImei());
            cv.put("phone", child.getPhone());
            cv.put("sex", child.getSex() + "");
            cv.put("weight", child.getWeight());
            cv.put("id", child.getId());
            cv.put("dmpicid", child.getMarkPickID());
            cv.put("famly_id", child.getFamlyAreaID());
            cv.put("famly_id_time", child.getFamlyAreaIDTime());
            cv.put("pro_id", child.getProductId());
            cv.put("relationship", child.getRelationship());
            cv.put("relationship_pic", child.getRelationshipPic());
            cv.put("userMobile", child.getUserMobile());
            try {
                writeDB.insert("lovearound_data", null, cv);
            } catch (Exception e) {
                Log.e(TAG, "insertInfofail---------cursor---------" + child.getImei());
                inotifyDBhasChange.err();
                e.printStackTrace();
                closeSQLDB(writeDB);
                return;
            }
        }
        closeSQLDB(writeDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Updates the child row found by child.getUser() and the imei argument, writing
     * child.getImei() into the imei column, so the row moves to a new imei when the two differ. No
     * row is added when none matches; tt is then 0 and onChange(child) is still sent.
     */
    public synchronized void updateChild(String imei, Child child,
                                         InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", child.getName());
        cv.put("birdth", child.getBirdth());
        cv.put("height", child.getHeight());
        cv.put("imageUrl", child.getImageUrl());
        cv.put("phone", child.getPhone());
        cv.put("sex", child.getSex() + "");
        cv.put("imei", child.getImei());
        cv.put("weight", child.getWeight());
        cv.put("dmpicid", child.getMarkPickID());
        cv.put("pro_id", child.getProductId());
        cv.put("relationship", child.getRelationship());
        cv.put("relationship_pic", child.getRelationshipPic());
        cv.put("userMobile", child.getUserMobile());
        int tt = 0;
        try {
            tt = writeDB.update("lovearound_data", cv, "user = ? and imei = ? ", new String[]{child.getUser(), imei});
        } catch (Exception e) {
            Log.i(TAG, "insertInfofail---------cursor---------" + child.getImei());
            inotifyDBhasChange.err();
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        Log.e(TAG, tt + "ge:imei=" + imei + ";user=" + child.getUser());
        inotifyDBhasChange.onChange(child);
    }

    /**
     * Loads all children of user into childs and leaves in noUsedmarkPid the mark icon ids that no
     * child uses. Both lists are cleared first, then noUsedmarkPid is filled with "0" up to the
     * icon count minus one. On a query failure both lists stay as just reset and no exception
     * reaches the caller.
     */
    public synchronized void queryAllChilds(String user, List<Child> childs,
                                            List<String> noUsedmarkPid) {
        childs.clear();
        noUsedmarkPid.clear();
        for (int i = 0; i < MarkIcon.getIconNum(); i++) {
            noUsedmarkPid.add(i + "");
        }
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readDB.query("lovearound_data", null, "user=?", new String[]{user}, null, null, null);
            Log.e("tag", "当前用户：" + user + ";对应表字段：" + "user");
        } catch (Exception e) {
            e.printStackTrace();
            closeSQLDB(readDB);
            return;
        }
        Log.e("tag", "------------chabiao 2------------------:" + cursor.getCount());
        int user_index = cursor.getColumnIndex("user");
        int name_index = cursor.getColumnIndex("name");
        int sex_index = cursor.getColumnIndex("sex");
        int height_index = cursor.getColumnIndex("height");
        int birthdth_index = cursor.getColumnIndex("birdth");
        int weight_index = cursor.getColumnIndex("weight");
        int phone_index = cursor.getColumnIndex("phone");
        int imei_index = cursor.getColumnIndex("imei");
        int iamgUrl_index = cursor.getColumnIndex("imageUrl");
        int user_id_index = cursor.getColumnIndex("id");
        int makepic_id_index = cursor.getColumnIndex("dmpicid");
        int famly_id_index = cursor.getColumnIndex("famly_id");
        int famly_id_time_index = cursor.getColumnIndex("famly_id_time");
        int produce_id_index = cursor.getColumnIndex("pro_id");
        int relation_index = cursor.getColumnIndex("relationship");
        int relation_pic_index = cursor.getColumnIndex("relationship_pic");
        int userMobile_index = cursor.getColumnIndex("userMobile");
        while (cursor.moveToNext()) {
            int markPicid = cursor.getInt(makepic_id_index);
            // The writers store sex as text, and it is parsed back with Integer.parseInt, so a
            // stored value that is not a number throws out of this method.
            Child child = new Child(cursor.getString(user_index), cursor.getString(name_index),
                    Integer.parseInt(cursor.getString(sex_index)), cursor.getString(height_index),
                    cursor.getString(birthdth_index), cursor.getString(weight_index),
                    cursor.getString(phone_index), cursor.getString(imei_index),
                    cursor.getString(iamgUrl_index), cursor.getString(user_id_index),
                    markPicid, cursor.getString(famly_id_index), cursor.getString(produce_id_index));
            child.setFamlyAreaIDTime(cursor.getLong(famly_id_time_index));
            child.setRelationship(cursor.getInt(relation_index));
            child.setRelationshipPic(cursor.getInt(relation_pic_index));
            child.setUserMobile(cursor.getString(userMobile_index));
            // The argument is a String, so List.remove(Object) removes by value, not by index.
            // With an icon count of 3 the list starts as "0","1","2", and one child with dmpicid 1
            // leaves "0","2". A second child with the same id finds nothing more to remove, and an
            // id at or above the icon count removes nothing.
            noUsedmarkPid.remove(markPicid + "");
            childs.add(child);
            Log.e("tag", "获取该用户的所有小孩信息：" + child.toString());
        }
        Log.e("tag", "------------chabiao 3------------------");
        cursor.close();
        closeSQLDB(readDB);
    }

    /**
     * Returns the child row of user and imei, or an empty Child when there is no row or the query
     * throws. Fields are parsed as in queryAllChilds.
     */
    public synchronized Child queryChild(String user, String imei) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Child child = new Child();
        Cursor cursor = null;
        try {
            cursor = readDB.query("lovearound_data", null, "user = ? and imei = ?", new String[]{user, imei}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            closeSQLDB(readDB);
            return child;
        }

        int user_index = cursor.getColumnIndex("user");
        int name_index = cursor.getColumnIndex("name");
        int sex_index = cursor.getColumnIndex("sex");
        int height_index = cursor.getColumnIndex("height");
        int birthdth_index = cursor.getColumnIndex("birdth");
        int weight_index = cursor.getColumnIndex("weight");
        int phone_index = cursor.getColumnIndex("phone");
        int imei_index = cursor.getColumnIndex("imei");
        int iamgUrl_index = cursor.getColumnIndex("imageUrl");
        int user_id_index = cursor.getColumnIndex("id");
        int makepic_id_index = cursor.getColumnIndex("dmpicid");
        int famly_id_index = cursor.getColumnIndex("famly_id");
        int famly_id_time_index = cursor.getColumnIndex("famly_id_time");
        int produce_id_index = cursor.getColumnIndex("pro_id");
        int relation_index = cursor.getColumnIndex("relationship");
        int relation_pic_index = cursor.getColumnIndex("relationship_pic");
        int userMobile_index = cursor.getColumnIndex("userMobile");
        if (cursor.moveToNext()) {
            child = new Child(cursor.getString(user_index), cursor.getString(name_index),
                    Integer.parseInt(cursor.getString(sex_index)), cursor.getString(height_index),
                    cursor.getString(birthdth_index), cursor.getString(weight_index),
                    cursor.getString(phone_index), cursor.getString(imei_index),
                    cursor.getString(iamgUrl_index), cursor.getString(user_id_index),
                    cursor.getInt(makepic_id_index), cursor.getString(famly_id_index), cursor.getString(produce_id_index));
            child.setFamlyAreaIDTime(cursor.getLong(famly_id_time_index));
            child.setRelationship(cursor.getInt(relation_index));
            child.setRelationshipPic(cursor.getInt(relation_pic_index));
            child.setUserMobile(cursor.getString(userMobile_index));
        }
        cursor.close();
        closeSQLDB(readDB);
        return child;
    }

    /**
     * Links an area to a child and then stores the area: famly_id of the row of user and imei is
     * set to areaId, and insertArea runs only if at least one row matched, so an area for an
     * unknown child is not stored. An exception in the update returns with no callback at all.
     */
    public synchronized void updataDataInsertArea(String user, String imei, String areaId, String name, String data, String shape, long time, final InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("famly_id", areaId);
        int tt = 0;
        try {
            tt = writeDB.update("lovearound_data", cv, "user = ? and imei = ? ", new String[]{user, imei});
        } catch (Exception e) {
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        Log.e(TAG, "更新新增区域表：" + tt + "ge:imei=" + imei + ";user=" + user);
        if (tt > 0) {
            // insertArea is synchronized on the same object. Java locks are reentrant, so this
            // nested call from the same thread does not block; it opens the database again, since
            // the database was closed above.
            insertArea(areaId, name, data, shape, time, inotifyDBhasChange);
        }
    }

    /**
     * Upserts an area by area_id with its time, name, data and shape, then sends onChange with no
     * arguments.
     */
    public synchronized void insertArea(String area_id, String name, String data, String shape, long area_time,
                                        InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_area", null,
                "area_id= ?", new String[]{area_id}, null, null,
                null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("area_time", area_time);
        cv.put("area_name", name);
        cv.put("area_data", data);
        cv.put("area_shape", shape);

        if (falg == 2) {
            writDB.update("lovearound_area", cv,
                    "area_id= ?", new String[]{area_id});
        } else {
            cv.put("area_id", area_id);
            writDB.insert("lovearound_area", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Reads an area by id. A null or empty id returns an Area holding only that id, and so does a
     * missing row or a failed query. The variable mlon indexes area_data and mlat indexes
     * area_name.
     */
    public synchronized Area queryAreaData(String areaId) {
        Area area = new Area(areaId);
        if (null == areaId || "".equals(areaId)) {
            return area;
        }
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readDB.query("lovearound_area", null, "area_id = ?", new String[]{areaId}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            closeSQLDB(readDB);
            return area;
        }

        int mlon = cursor.getColumnIndex("area_data");
        int mlat = cursor.getColumnIndex("area_name");
        int shape = cursor.getColumnIndex("area_shape");
        if (cursor.moveToNext()) {
            area.setData(cursor.getString(mlon));
            area.setName(cursor.getString(mlat));
            area.setShape(cursor.getString(shape));
        }
        cursor.close();
        closeSQLDB(readDB);
        return area;
    }

    public synchronized Boolean queryisDownAreaData(String areaId, long area_time) {
        boolean flag = true;
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readDB.query("lovearound_area", null, "area_id = ? ", new String[]{areaId}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            closeSQLDB(readDB);
            return false;
        }
        int area_timeInt = cursor.getColumnIndex("area_time");
        if (cursor.moveToNext()) {
            long oldtime = cursor.getLong(area_timeInt);
            if (oldtime >= area_time) {
                flag = true;
            }
        }
        cursor.close();
        closeSQLDB(readDB);
        return flag;
    }

    /**
     * Upserts the latest location of a device in lovearound_location. The send time is parsed with
     * Long.parseLong, so a null or non-numeric value throws NumberFormatException before anything
     * is written, and the callback never runs.
     */
    public synchronized void insertLocation(Location location,
                                            InotifyDBhasChange inotifyDBhasChange) {
        int falg = 0;
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_location", null,
                "imei= ?", new String[]{location.getImei()},
                null, null, null, null);
        if (cursor.moveToNext()) {
            falg = 2;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("time", Long.parseLong(location.getSendTime()));
        cv.put("lat", location.getLatitude());
        cv.put("lon", location.getLongitude());
        if (falg == 2) {
            writDB.update("lovearound_location", cv, "imei= ?", new String[]{location.getImei()});
        } else {
            cv.put("imei", location.getImei());
            writDB.insert("lovearound_location", null, cv);
        }
        closeSQLDB(writDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Deletes the rows of any table where the named column equals value. The column name goes into
     * the where clause as text, while value is bound. onChange is sent even when no row matched;
     * err is sent only when delete throws.
     */
    public synchronized void deletInfo(String imei_or_user, String value,
                                       String tableName, InotifyDBhasChange inotifyDBhasChange) {
        Log.i(TAG, "queryInfo----------database-------");
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        try {
            writeDB.delete(tableName, imei_or_user + "=?", new String[]{value});
        } catch (Exception e) {
            inotifyDBhasChange.err();
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        inotifyDBhasChange.onChange();
    }

    /**
     * Deletes one chat message, found by user, imei and its v_time. The time is put into the
     * clause as a number, and the other two are bound.
     */
    public synchronized void deletChatInfo(ChatBean bean,
                                           InotifyDBhasChange inotifyDBhasChange) {
        Log.i(TAG, "queryInfo----------database-------");
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        try {
            writeDB.delete(
                    "lovearound_voice",
                    "v_user = ? and v_imei = ? and v_time = " + bean.getTime(),
                    new String[]{bean.getUser(), bean.getImei()});
        } catch (Exception e) {
            inotifyDBhasChange.err();
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        inotifyDBhasChange.onChange();
    }

    /**
     * Sets v_del_source of the message with the bean's user, imei and time. queryChatInfo hides
     * rows whose v_del_source is 2.
     */
    public synchronized void updateChatDel(ChatBean bean,
                                           InotifyDBhasChange inotifyDBhasChange) {
        Log.i(TAG, "queryInfo----------database-------");
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("v_del_source", bean.getDelAuto());
            writeDB.update(
                    "lovearound_voice",
                    cv,
                    "v_user = ? and v_imei = ? and v_time = " + bean.getTime(),
                    new String[]{bean.getUser(), bean.getImei()});
        } catch (Exception e) {
            inotifyDBhasChange.err();
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        inotifyDBhasChange.onChange();
    }

    /**
     * Applies updateChatDel to a whole list in one transaction. If any update throws,
     * setTransactionSuccessful is not reached, endTransaction rolls back the whole batch, and
     * err() is sent; otherwise all updates are committed and onChange follows.
     */
    public synchronized void updateChatDelAll(ArrayList<ChatBean> beans,
                                              InotifyDBhasChange inotifyDBhasChange) {
        Log.i(TAG, "queryInfo----------database-------");
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        try {
            writeDB.beginTransaction();
            // Reusing cv works here because its single key is put again on each pass.
            ContentValues cv = new ContentValues();
            for (ChatBean bean : beans) {
                cv.put("v_del_source", bean.getDelAuto());
                writeDB.update(
                        "lovearound_voice",
                        cv,
                        "v_user = ? and v_imei = ? and v_time = " + bean.getTime(),
                        new String[]{bean.getUser(), bean.getImei()});
            }
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            inotifyDBhasChange.err();
            return;
        } finally {
            // endTransaction must run before the close, and the finally runs it on the error path
            // as well.
            writeDB.endTransaction();
            closeSQLDB(writeDB);
        }
        inotifyDBhasChange.onChange();
    }

    /**
     * Stores one chat message and hands the bean back with its row id through onChange(chatBean).
     * Messages are keyed by user, imei and v_time: a message with the same three values is updated
     * in place, otherwise a new row is inserted.
     */
    public synchronized void insertChatBean(Context context,
                                            final ChatBean chatBean, InotifyDBhasChange inotifyDBhasChange) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        // Rows are sorted by v_time ascending, so moveToFirst lands on the oldest message of this
        // user and device.
        Cursor delCursor = writeDB.query("lovearound_voice",
                null, "v_user = ? and v_imei = ? ",
                new String[]{chatBean.getUser(), chatBean.getImei()},
                null, null, "v_time");
        // keep at most 250 messages per user and device: drop the oldest one
        if (delCursor.getCount() > 250 && delCursor.moveToFirst()) {
            // The count is taken before the new message is added. With 251 stored rows, the trim
            // brings the count to 250 and the insert brings it back to 251; with 250 stored rows,
            // the trim is skipped and the insert makes 251. An update of an existing message can
            // also trigger the trim.
            int ID_index = delCursor.getColumnIndex("v_id");
            int Time_index = delCursor.getColumnIndex("v_time");
            int Source_index = delCursor
                    .getColumnIndex("v_source");
            int readed_index = delCursor.getColumnIndex("v_paly");
            int recordTime_index = delCursor
                    .getColumnIndex("v_recordetime");
            ChatBean delChatBean = new ChatBean(
                    delCursor.getInt(ID_index),
                    chatBean.getImei(),
                    chatBean.getUser(),
                    delCursor.getInt(Source_index),
                    delCursor.getLong(recordTime_index),
                    delCursor.getLong(Time_index),
                    delCursor.getInt(readed_index));
            delCursor.close();
            // The recorded voice file of the dropped message is deleted together with its row, so
            // no audio is left without a message.
            File delFile = delChatBean.getRecordeFile(context);
            if (delFile.exists()) {
                delFile.delete();
            }
            // Deleting by time removes every message of this user and device that shares the
            // oldest time.
            writeDB.delete(
                    "lovearound_voice",
                    "v_user = ? and v_imei = ? and v_time = " + delChatBean.getTime(),
                    new String[]{delChatBean.getUser(), delChatBean.getImei()});
        }

        // flag holds the v_id of a stored message with this user, imei and time, or stays -1 when
        // there is none.
        Cursor cursor = writeDB.query("lovearound_voice",
                new String[]{"v_id"},
                "v_user = ? and v_imei = ? and v_time = " + chatBean.getTime(),
                new String[]{chatBean.getUser(), chatBean.getImei()}, null,
                null, null);
        int flag = -1;
        if (cursor.moveToNext()) {
            flag = cursor.getInt(cursor.getColumnIndex("v_id"));
        }
        cursor.close();
        cv.put("v_paly", chatBean.getHasRead());
        cv.put("v_recordetime",
                chatBean.getRecordeTime());
        cv.put("v_source", chatBean.getSourceSend());
        // v_sourid is written only for source 0; for other sources, an update keeps the stored
        // v_sourid.
        if (chatBean.getSourceSend() == 0) {
            cv.put("v_sourid", chatBean
                    .getSourceID());
        }
        cv.put("v_sourstate",
                chatBean.getSendState());
        cv.put("v_sourtype", chatBean.getVoiceType());
        Log.e("tag", "LoveAroundBaseHelper.V_SOURCE_TYPE:" + chatBean.getVoiceType());
        cv.put("v_time", chatBean.getTime());
        cv.put("v_del_source", chatBean.getDelAuto());
        if (flag == -1) {
            cv.put("v_imei", chatBean.getImei());
            cv.put("v_user", chatBean.getUser());
            writeDB.insert("lovearound_voice", null, cv);
            // last_insert_rowid() is kept per connection, so it gives the rowid of the insert just
            // above. The FROM clause yields one row per table row, all holding that same value, so
            // reading the first row is enough; the value becomes the bean's id.
            Cursor cursorID = writeDB.rawQuery("select last_insert_rowid() from lovearound_voice", null);
            int strid = 0;
            if (cursorID.moveToFirst()) {
                strid = cursorID.getInt(0);
                chatBean.setId(strid);
                Log.e("tag", "row id:" + strid);
            }
            cursorID.close();
        } else {
            writeDB.update("lovearound_voice", cv,
                    "v_user = ? and v_imei = ? and v_time = " + chatBean.getTime(),
                    new String[]{chatBean.getUser(), chatBean.getImei()});
            // On update the bean takes the v_id of the stored row.
            chatBean.setId(flag);
        }
        closeSQLDB(writeDB);
        inotifyDBhasChange.onChange(chatBean);
    }

    /**
     * This is the batch form of insertChatBean. One ContentValues is reused across the loop and
     * cleared for each bean, so no value of an earlier bean reaches a later row. Only a single
     * onChange() is sent after the whole list is handled.
     */
    public synchronized void insertChatBean(Context context, List<ChatBean> chatBeans, InotifyDBhasChange inotifyDBhasChange) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        for (ChatBean chatBean : chatBeans) {
            cv.clear();
            Cursor delCursor = writeDB.query("lovearound_voice",
                    null, "v_user = ? and v_imei = ? ",
                    new String[]{chatBean.getUser(), chatBean.getImei()},
                    null, null, "v_time");
            // Same trim as in the single insert: when more than 250 messages of this user and
            // device are stored before this bean, the oldest one is dropped together with its
            // voice file.
            if (delCursor.getCount() > 250 && delCursor.moveToFirst()) {
                int ID_index = delCursor.getColumnIndex("v_id");
                int Time_index = delCursor.getColumnIndex("v_time");
                int Source_index = delCursor
                        .getColumnIndex("v_source");
                int readed_index = delCursor.getColumnIndex("v_paly");
                int recordTime_index = delCursor
                        .getColumnIndex("v_recordetime");
                ChatBean delChatBean = new ChatBean(
                        delCursor.getInt(ID_index),
                        chatBean.getImei(),
                        chatBean.getUser(),
                        delCursor.getInt(Source_index),
                        delCursor.getLong(recordTime_index),
                        delCursor.getLong(Time_index),
                        delCursor.getInt(readed_index));
                delCursor.close();
                File delFile = delChatBean.getRecordeFile(context);
                if (delFile.exists()) {
                    delFile.delete();
                }
                writeDB.delete(
                        "lovearound_voice",
                        "v_user = ? and v_imei = ? and v_time = " + delChatBean.getTime(),
                        new String[]{delChatBean.getUser(), delChatBean.getImei()});
            }
            Cursor cursor = writeDB.query("lovearound_voice",
                    new String[]{"v_id"},
                    "v_user = ? and v_imei = ? and v_time = "
                            + chatBean.getTime(),
                    new String[]{chatBean.getUser(), chatBean.getImei()}, null,
                    null, null);
            int flag = -1;
            if (cursor.moveToNext()) {
                flag = cursor.getInt(cursor.getColumnIndex("v_id"));
            }
            cursor.close();
            // Unlike the single insert, v_sourstate and v_del_source are not written here, so an
            // updated row keeps its stored values for both, and a new row does not get them from
            // this call.
            cv.put("v_paly", chatBean.getHasRead());
            cv.put("v_recordetime",
                    chatBean.getRecordeTime());
            cv.put("v_source", chatBean.getSourceSend());
            if (chatBean.getSourceSend() == 0) {
                cv.put("v_sourid", chatBean
                        .getSourceID());
            }
            cv.put("v_sourtype", chatBean.getVoiceType());
            cv.put("v_time", chatBean.getTime());
            if (flag == -1) {
                cv.put("v_imei", chatBean.getImei());
                cv.put("v_user", chatBean.getUser());
                writeDB.insert("lovearound_voice", null, cv);

                // Ids are written back into the beans of the passed list, since onChange receives
                // no arguments in this form.
                Cursor cursorID = writeDB.rawQuery(
                        "select last_insert_rowid() from lovearound_voice", null);
                int strid = 0;
                if (cursorID.moveToFirst()) {
                    strid = cursorID.getInt(0);
                    chatBean.setId(strid);
                    Log.e("tag", "row id:" + strid);
                }
                cursorID.close();
            } else {
                writeDB.update(
                        "lovearound_voice",
                        cv,
                        "v_user = ? and v_imei = ? and v_time = " + chatBean.getTime(),
                        new String[]{chatBean.getUser(), chatBean.getImei()});
                chatBean.setId(flag);
            }
        }
        closeSQLDB(writeDB);
        inotifyDBhasChange.onChange();
    }

    /**
     * Lists a user's chat messages over all devices, oldest first, keeping rows with v_source 0 or
     * v_sourtype 2. Each bean takes its imei from its row. Unlike queryChatInfo, this method does
     * not filter rows by v_del_source and does not set the del flag on the beans.
     */
    public synchronized ArrayList<ChatBean> queryChatGroupInfo(String user) {
        ArrayList<ChatBean> list = new ArrayList<ChatBean>();
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_voice", null,
                "v_user = ? and (v_source = 0 or v_sourtype = 2 )",
                new String[]{user}, null, null,
                "v_time", null);
        if (null == cursor) {
            return list;
        }
        int IMEI_index = cursor.getColumnIndex("v_imei");
        int Time_index = cursor.getColumnIndex("v_time");
        int Source_index = cursor
                .getColumnIndex("v_source");
        int readed_index = cursor.getColumnIndex("v_paly");
        int recordTime_index = cursor
                .getColumnIndex("v_recordetime");
        int id_index = cursor.getColumnIndex("v_id");
        int sourceid_index = cursor
                .getColumnIndex("v_sourid");
        int voicetype_index = cursor.getColumnIndex("v_sourtype");
        int voiceState_index = cursor.getColumnIndex("v_sourstate");
        while (cursor.moveToNext()) {
            ChatBean bean = new ChatBean(cursor.getInt(id_index),
                    cursor.getString(IMEI_index), user, cursor.getInt(Source_index),
                    cursor.getLong(recordTime_index), cursor.getLong(Time_index),
                    cursor.getInt(readed_index));
            bean.setSourceID(cursor.getString(sourceid_index));
            bean.setVoiceType(cursor.getInt(voicetype_index));
            Log.e("tag", "bean.getVoiceType=" + bean.getVoiceType());
            bean.setSendState(cursor.getInt(voiceState_index));
            list.add(bean);
        }
        cursor.close();
        closeSQLDB(readDB);
        return list;
    }

    /**
     * Counts the unread messages with v_source 0 of one user and device: rows are scanned and
     * counted where v_paly is 0, a column that updateChatVoiceReaded sets to 1. Any exception
     * yields 0. The read runs inside a transaction that endTransaction closes in the finally; this
     * method does not call closeSQLDB.
     */
    public synchronized int queryChatNeverReadCount(String user, String imei) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        try {
            readDB.beginTransaction();
            Cursor cursor = readDB.query("lovearound_voice", null,
                    "v_user = ? and v_source = 0 and v_imei = ? "
                    , new String[]{user, imei}, null, null,
                    "v_time", null);
            int count = 0;
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int readed_index = cursor.getColumnIndex("v_paly");
                    if (cursor.getInt(readed_index) == 0) {
                        count++;
                    }
                }
            }

            readDB.setTransactionSuccessful();
            return count;
        } catch (Exception e) {
            return 0;
        } finally {
            readDB.endTransaction();
        }
    }

    /**
     * Appends the alarms of a device to alarms without clearing the list first; each row's vl_id,
     * vl_alarm and vl_source strings are handed to AlarmUtils.getAlarms. The writers store the
     * open message in vl_id and the close message in vl_alarm, which matches the index names here.
     */
    public synchronized void queryAlarmInfo(String imei, List<Alarm> alarms) {
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_alarm", null,
                "imei = ? ", new String[]{imei}, null, null, null, null);
        int open_index = cursor.getColumnIndex("vl_id");
        int close_index = cursor.getColumnIndex("vl_alarm");
        int source_index = cursor.getColumnIndex("vl_source");
        while (cursor.moveToNext()) {
            AlarmUtils.getAlarms(alarms, cursor.getString(open_index),
                    cursor.getString(close_index), cursor.getString(source_index));
        }
        cursor.close();
        closeSQLDB(readDB);
    }

    /**
     * Upserts both alarm messages of a device, plus vl_source when source is not null. On update,
     * a null source leaves the stored vl_source as it was; on insert, a null source leaves the
     * column unset. onChange is sent before the database is closed.
     */
    public synchronized void updataAlarmAllInfo(String imei, String openMessage,
                                                String closeMessage, String source,
                                                InotifyDBhasChange inotifyDBhasChange) {
        Log.e("tag", imei + ";openMessage" + openMessage + ";closeMessage" + closeMessage + ";source" + source);
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_alarm", null,
                "imei= ?", new String[]{imei}, null, null, null, null);

        int falg = -1;
        if (cursor.moveToNext()) {
            falg = 1;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("vl_id", openMessage);
        cv.put("vl_alarm", closeMessage);
        if (source != null) {
            cv.put("vl_source", source);
        }
        if (falg == 1) {
            writDB.update("lovearound_alarm", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_alarm", null, cv);
        }
        inotifyDBhasChange.onChange();
        closeSQLDB(writDB);
    }

    /**
     * Upserts BLE update entries keyed by imeitype and sends at most one onChange after the loop,
     * and only if some row was inserted or changed.
     */
    public synchronized void updataBleUpdataMessage(List<UpdataBleFile> bleFiles,
                                                    InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        boolean isHasChange = false;
        for (UpdataBleFile blef : bleFiles) {
            int falg = -1;
            Cursor cursor = writDB.query("lovearound_ble", null,
                    "imeitype = ?", new String[]{blef.getImeiType()}, null, null, null, null);
            if (cursor.moveToNext()) {
                falg = 1;
            }
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("imei", blef.getImei());
            cv.put("message", blef.getMessage());
            cv.put("productId", blef.getProductId());
            cv.put("timestamp", blef.getTimestamp());
            cv.put("type", blef.getType());
            cv.put("url", blef.getUrl());
            cv.put("version", blef.getVersion());
            if (falg == 1) {
                // only overwrite an entry with an older timestamp
                int count = writDB.update("lovearound_ble", cv,
                        "imeitype= ? and timestamp < " + blef.getTimestamp(), new String[]{blef.getImeiType()});
                // With a stored timestamp of 100, an incoming 100 updates 0 rows, while 101
                // replaces every field, including type, so an entry that updataBleMessageSuccess
                // marked as applied becomes pending again.
                if (count > 0) {
                    isHasChange = true;
                }
            } else {
                cv.put("imeitype", blef.getImeiType());
                // insert returns -1 on failure, and that case is not counted as a change.
                long id = writDB.insert("lovearound_ble", null, cv);
                if (id != -1) {
                    isHasChange = true;
                }
            }
        }
        if (isHasChange) {
            inotifyDBhasChange.onChange();
        }
        closeSQLDB(writDB);
    }

    /**
     * Replaces the contents of bleFiles with every stored entry not yet applied, in the table's
     * row order, then always sends onChange before closing.
     */
    public synchronized void queryBleUpdataMessage(List<UpdataBleFile> bleFiles,
                                                   InotifyDBhasChange inotifyDBhasChange) {
        bleFiles.clear();
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_ble", null,
                null, null, null, null, null, null);
        int version = cursor.getColumnIndex("version");
        int type = cursor.getColumnIndex("type");
        int imei = cursor.getColumnIndex("imei");
        int message = cursor.getColumnIndex("message");
        int productid = cursor.getColumnIndex("productId");
        int timestamp = cursor.getColumnIndex("timestamp");
        int url = cursor.getColumnIndex("url");
        while (cursor.moveToNext()) {
            int ty = cursor.getInt(type);
            // type 9 marks an update that has already been applied
            if (ty != 9) {
                bleFiles.add(new UpdataBleFile(cursor.getString(version),
                        ty, cursor.getString(imei), cursor.getString(message),
                        cursor.getString(productid), cursor.getLong(timestamp),
                        cursor.getString(url)));
            }
        }
        inotifyDBhasChange.onChange();
        closeSQLDB(readDB);
    }

    /**
     * Marks the entry of bleFile's imeitype as applied by setting type 9, so queryBleUpdataMessage
     * leaves it out; onChange is sent only when a row matched.
     */
    public synchronized void updataBleMessageSuccess(UpdataBleFile bleFile,
                                                     InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type", 9);
        int rows = writDB.update("lovearound_ble", cv,
                "imeitype = ? ", new String[]{bleFile.getImeiType()});
        if (rows > 0) {
            inotifyDBhasChange.onChange();
        }
        closeSQLDB(writDB);
    }

    /**
     * Removes the entry of bleFile's imeitype; onChange is sent only when a row was deleted.
     */
    public synchronized void delBleUpdataMessage(UpdataBleFile bleFile,
                                                 InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        int rows = writDB.delete("lovearound_ble",
                "imeitype = ? ",
                new String[]{bleFile.getImeiType()});
        if (rows > 0) {
            inotifyDBhasChange.onChange();
        }
        closeSQLDB(writDB);
    }

    /**
     * Upserts only vl_id, the open message; vl_alarm and vl_source of an existing row stay
     * untouched.
     */
    public synchronized void updataAlarmMessageInfo(String imei,
                                                    String message, InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_alarm", null,
                "imei= ?", new String[]{imei}, null, null, null, null);
        int falg = -1;
        if (cursor.moveToNext()) {
            falg = 1;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("vl_id", message);
        if (falg == 1) {
            writDB.update("lovearound_alarm", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_alarm", null, cv);
        }
        inotifyDBhasChange.onChange();
        closeSQLDB(writDB);
    }

    /**
     * Upserts only vl_source and leaves both alarm messages of an existing row as they were.
     */
    public synchronized void updataAlarmSourceInfo(String imei,
                                                   String source, InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writDB = databaseHelper.getWritableDatabase();
        Cursor cursor = writDB.query("lovearound_alarm", null,
                "imei= ?", new String[]{imei}, null, null, null, null);

        int falg = -1;
        if (cursor.moveToNext()) {
            falg = 1;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("vl_source", source);
        if (falg == 1) {
            writDB.update("lovearound_alarm", cv,
                    "imei= ?", new String[]{imei});
        } else {
            cv.put("imei", imei);
            writDB.insert("lovearound_alarm", null, cv);
        }
        inotifyDBhasChange.onChange();
        closeSQLDB(writDB);
    }

    /**
     * Marks one voice message as played by setting v_paly to 1, which takes it out of
     * queryChatNeverReadCount. onChange is sent only when a row changed.
     */
    public synchronized void updateChatVoiceReaded(String user, String imei,
                                                   String id, InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("v_paly", 1);
        int tt = 0;
        try {
            // ids starting with "SG" carry the message time instead of the row id
            if (id.startsWith("SG")) {
                // The id "SG12345" becomes v_time 12345. replace drops every "SG" in the id, not
                // only the prefix, and a remainder that does not parse throws
                // NumberFormatException, which the catch below turns into err().
                tt = writeDB.update(
                        "lovearound_voice",
                        cv,
                        "v_user = ? and v_imei = ? and v_time = " + Long.parseLong(id.replace("SG", "")),
                        new String[]{user, imei});
            } else {
                // Other ids are bound as text and compared with the stored v_id.
                tt = writeDB
                        .update("lovearound_voice",
                                cv,
                                "v_user = ? and v_imei = ? and v_id = ? ",
                                new String[]{user, imei, id});
            }
        } catch (Exception e) {
            inotifyDBhasChange.err();
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        Log.e("tag", "更新语音已播放信息的条数：" + tt);
        if (tt > 0) {
            inotifyDBhasChange.onChange();
        }
    }

    /**
     * Sets the send state v_sourstate of one message, found the same way as in
     * updateChatVoiceReaded, and sends onChange only when a row changed.
     */
    public synchronized void updateChatVoiceSendState(String user, String imei,
                                                      String id, int state, InotifyDBhasChange inotifyDBhasChange) {
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("v_sourstate", state);
        int tt = 0;
        try {
            if (id.startsWith("SG")) {
                // This branch matches user and time only, without imei, so every message of that
                // user with that time gets the state, whatever its device.
                tt = writeDB.update(
                        "lovearound_voice",
                        cv,
                        "v_user = ? and v_time = " + Long.parseLong(id.replace("SG", "")),
                        new String[]{user});
                Log.e("tag", "V_time：" + id.replace("SG", ""));
            } else {
                Log.e("tag", "更新语音已播放信息的条数：" + user + ";" + imei + ";" + id);
                tt = writeDB
                        .update("lovearound_voice",
                                cv,
                                "v_user = ? and v_imei = ? and v_id = ? ",
                                new String[]{user, imei, id});
            }
        } catch (Exception e) {
            inotifyDBhasChange.err();
            return;
        } finally {
            closeSQLDB(writeDB);
        }
        Log.e("tag", "更新语音已播放信息的条数：" + tt);
        if (tt > 0) {
            inotifyDBhasChange.onChange();
        }
    }

    /*mms 彩信*/

    public static boolean saveMmsToMyDB(Context context, String num,
                                        String time, String content, String type, String chi) {
        // Inserts one MMS record statically, building its own LoveAroundBaseHelper on each call,
        // outside the singleton and its lock. The result tells only whether an exception was
        // thrown, since insert reports failure by returning -1.
        boolean b = false;
        try {
            LoveAroundBaseHelper helper = new LoveAroundBaseHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("mes_st", type);
            values.put("mes_time", time);
            values.put("mes_con", content);
            values.put("mes_phone", num);
            values.put("mes_chi", chi);
            db.insert("lovearound_mes", null, values);
            b = true;
            db.close();
        } catch (Exception e) {
            b = false;
        }
        System.out.println("save to mms_table_ok?--->" + b);
        return b;
    }

    /**
     * Reads the newest 100 MMS records statically, ordered by mes_time descending, copying each
     * row into an MmsBean field by field. Like saveMmsToMyDB, it uses its own helper.
     */
    public static ArrayList<MmsBean> getMmsFromMyDB(Context context) {
        LoveAroundBaseHelper helper = new LoveAroundBaseHelper(context);
        ArrayList<MmsBean> beans = new ArrayList<MmsBean>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
                "lovearound_mes",
                new String[]{"mes_time",
                        "mes_con", "mes_st", "mes_phone", "mes_chi"},
                null, null, null, null, "mes_time DESC", "100");
        if (cursor != null) {
            MmsBean bean;
            while (cursor.moveToNext()) {
                bean = new MmsBean();
                bean.type = cursor.getString(cursor
                        .getColumnIndex("mes_st"));
                bean.time = cursor.getString(cursor
                        .getColumnIndex("mes_time"));
                bean.info = cursor.getString(cursor
                        .getColumnIndex("mes_con"));
                bean.name = cursor.getString(cursor
                        .getColumnIndex("mes_phone"));
                bean.chi = cursor.getString(cursor
                        .getColumnIndex("mes_chi"));
                beans.add(bean);
            }
            db.close();
            return beans;
        }
        return beans;
    }

    /**
     * Lists the messages of one user and device, oldest first, leaving out rows whose v_del_source
     * is 2. Under SQL rules NULL != '2' is not true, so rows whose v_del_source is NULL are left
     * out as well.
     */
    public synchronized ArrayList<ChatBean> queryChatInfo(String user, String imei) {
        ArrayList<ChatBean> list = new ArrayList<ChatBean>();
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_voice", null,
                "v_user = ? and v_imei = ? and v_del_source != ? ", new String[]{user, imei, "2"},
                null, null, "v_time", null);
        if (null == cursor) {
            return list;
        }
        int Time_index = cursor.getColumnIndex("v_time");
        int Source_index = cursor
                .getColumnIndex("v_source");
        int readed_index = cursor.getColumnIndex("v_paly");
        int recordTime_index = cursor
                .getColumnIndex("v_recordetime");
        int id_index = cursor.getColumnIndex("v_id");
        int sourceid_index = cursor
                .getColumnIndex("v_sourid");
        int voicetype_index = cursor.getColumnIndex("v_sourtype");
        int voiceState_index = cursor.getColumnIndex(
                "v_sourstate");
        int delAuto = cursor
                .getColumnIndex("v_del_source");
        ChatBean bean;
        while (cursor.moveToNext()) {
            bean = new ChatBean(cursor.getInt(id_index), imei, user,
                    cursor.getInt(Source_index), cursor.getLong(recordTime_index),
                    cursor.getLong(Time_index), cursor.getInt(readed_index));
            bean.setSourceID(cursor.getString(sourceid_index));
            bean.setVoiceType(cursor.getInt(voicetype_index));
            bean.setSendState(cursor.getInt(voiceState_index));
            bean.setDelAuto(cursor.getInt(delAuto));
            list.add(bean);
        }
        cursor.close();
        closeSQLDB(readDB);
        return list;
    }

    /**
     * Reads all push messages of a user in table order, copying each column into the public fields
     * of a new PushMessage.
     */
    public synchronized List<PushMessage> queryAllPushMessageTextbyUser(String username) {
        List<PushMessage> texts = new ArrayList<>();
        SQLiteDatabase readDB = databaseHelper.getReadableDatabase();
        Cursor cursor = readDB.query("lovearound_push_msg", null, "user = ?", new String[]{username}, null, null, null);
        if (cursor == null) {
            cursor.close();
            return texts;
        }
        int userInt = cursor.getColumnIndex("user");
        int contentInt = cursor.getColumnIndex("content");
        int typInt = cursor.getColumnIndex("type");
        int timeStempInt = cursor.getColumnIndex("timestamp");
        int dataInt = cursor.getColumnIndex("data");
        int hasreadInt = cursor.getColumnIndex("hasread");
        PushMessage text;
        while (cursor.moveToNext()) {
            text = new PushMessage() {
            };
            text.user = cursor.getString(userInt);
            text.content = cursor.getString(contentInt);
            text.type = cursor.getInt(typInt);
            text.timestamp = cursor.getString(timeStempInt);
            Log.i("LoveAroundDataBase", "query all push message timeStempInt>>" + text.timestamp);
            text.data = cursor.getString(dataInt);
            text.hasRead = cursor.getInt(hasreadInt);
            texts.add(text);
        }
        cursor.close();
        closeSQLDB(readDB);
        return texts;
    }

    /**
     * Deletes the push messages of a user whose timestamp equals timeStamp, compared as the bound
     * string, and returns how many were deleted.
     */
    public synchronized int deletePushMessageTextbyTimeStemp(String username, String timeStamp) {
        SQLiteDatabase writeDb = databaseHelper.getWritableDatabase();
        int result = writeDb.delete("lovearound_push_msg", "user = ? and timestamp = ?", new String[]{username, timeStamp});
        Log.i(TAG, "user" + " = " + username + " and " + "timestamp" + " = " + timeStamp);
        Log.i(TAG, "timestemp>>" + timeStamp + "," + "deletePushMessageTextbyTimeStamp result>>>" + result);
        closeSQLDB(writeDb);
        return result;
    }

    /**
     * Deletes all push messages of a user and returns the number of rows removed.
     */
    public synchronized int deletePushMessageTextbyUser(String user) {
        SQLiteDatabase writeDb = databaseHelper.getWritableDatabase();
        int result = writeDb.delete("lovearound_push_msg", "user=?", new String[]{user});
        closeSQLDB(writeDb);
        return result;
    }

    /**
     * Inserts one push message and returns the new rowid, or -1. A null content is replaced by ""
     * on the passed message object itself, not only in the row.
     */
    public synchronized long insertOnePushMessage2Db(PushMessage message) {
        SQLiteDatabase writeDb = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user", message.user);
        if (message.content == null) {
            message.content = "";
        }
        cv.put("content", message.content);
        cv.put("type", message.type);
        cv.put("timestamp", message.timestamp);
        cv.put("data", message.data);
        cv.put("hasread", message.hasRead);
        long result = writeDb.insert("lovearound_push_msg", null, cv);
        closeSQLDB(writeDb);
        return result;
    }


    // SQLite has no TRUNCATE, so the table is emptied with DELETE FROM
    public synchronized void clearTable(String tableName) throws SQLException, Exception {
        Log.i(TAG, "clear all data in the tables");
        // The table name goes into the statement as text, and exceptions from execSQL propagate to
        // the caller as declared.
        SQLiteDatabase writeDB = databaseHelper.getWritableDatabase();
        writeDB.execSQL("DELETE FROM " + tableName);
        closeSQLDB(writeDB);
    }


    /**
     * close the SQLiteDatabase
     */
    synchronized void closeSQLDB(SQLiteDatabase db) {
        // Frees SQLite cache memory and closes db if it is open. SQLiteOpenHelper hands out one
        // cached database object, so closing it here makes the next get call open a new
        // connection, and any cursor still open on the closed database can no longer be used.
        SQLiteDatabase.releaseMemory();
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
    }


    /**
     * close the DataBase
     */
    public synchronized void closeDB() {
        SQLiteDatabase.releaseMemory();
        // The singleton goes too, so the next getInstance opens a new helper.
        if (databaseHelper != null) {
            databaseHelper.close();
            // Once the helper is null, instance methods fail with NullPointerException at
            // databaseHelper until getInstance builds a new instance and helper.
            databaseHelper = null;
        }
        loveAroundDBase = null;
        Log.i(TAG, "close the databasehelper---------");
    }

}
