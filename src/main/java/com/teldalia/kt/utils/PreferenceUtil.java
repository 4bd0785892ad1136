/*
 * Thin getters and setters over private SharedPreferences files. Each setter opens its file,
 * writes through an Editor and commits synchronously. Each getter reads the same file and key,
 * with a default for when nothing was stored. The server addresses share one file under three
 * keys, while the sport target, its start time and the environment readings each use their own
 * file.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Calendar;

public class PreferenceUtil {
	/**
	 * Kept in its own file; reads give false until this is called.
	 */
	public static void setDialogValidationCodePref(Context context, boolean b) {
		SharedPreferences sharePreference = context.getSharedPreferences(
				"dialog_validation_code_pre", Context.MODE_PRIVATE);
		Editor editor = sharePreference.edit();
		editor.putBoolean("validation_code_boolean", b);
		// commit() writes synchronously, and its boolean success result is not checked.
		editor.commit();
	}

	public static boolean getDialogValidationCodePref(Context context) {
		SharedPreferences sharePreference = context.getSharedPreferences(
				"dialog_validation_code_pre", Context.MODE_PRIVATE);
		boolean bool = sharePreference.getBoolean("validation_code_boolean",
				false);
		return bool;
	}

	/**
	 * setUrl, setUrl2 and setUrl3 write different keys of the same server_url_pre file, so none
	 * overwrites another.
	 */
	public static void setUrl(Context context, String set_url) {
		SharedPreferences nameData = context.getSharedPreferences(
				"server_url_pre", Context.MODE_PRIVATE);
		Editor editor = nameData.edit();
		editor.putString("server_url", set_url);
		editor.commit();
		Log.i("tag", "setUrl");
	}

	public static String getUrl(Context context) {
		SharedPreferences nameData = context.getSharedPreferences(
				"server_url_pre", Context.MODE_PRIVATE);
		Log.i("tag", "-- server_url ="+nameData.getString("server_url", ""));
		return nameData.getString("server_url", "");
	}

	public static void setUrl2(Context context, String server_url2) {
		SharedPreferences nameData = context.getSharedPreferences(
				"server_url_pre", Context.MODE_PRIVATE);
		Editor editor = nameData.edit();
		editor.putString("server_url2", server_url2);
		editor.commit();
		Log.i("tag", "setUrl2");
	}

	public static String getUrl2(Context context) {
		SharedPreferences nameData = context.getSharedPreferences(
				"server_url_pre", Context.MODE_PRIVATE);
		Log.i("tag", "-- server_url2=="+nameData.getString("server_url2", ""));
		return nameData.getString("server_url2", "");
	}
	
	
	public static void setUrl3(Context context, String server_url3) {
		SharedPreferences nameData = context.getSharedPreferences(
				"server_url_pre", Context.MODE_PRIVATE);
		Editor editor = nameData.edit();
		editor.putString("server_url3", server_url3);
		editor.commit();
		Log.i("tag", "setUrl3");
	}

	public static String getUrl3(Context context) {
		SharedPreferences nameData = context.getSharedPreferences(
				"server_url_pre", Context.MODE_PRIVATE);
		Log.i("tag", "-- server_url3=="+nameData.getString("server_url3", ""));
		// When the key is unset, the log shows an empty value while the method returns the
		// four-letter text "null", unlike getUrl and getUrl2.
		return nameData.getString("server_url3", "null");
	}
	
	public static void setSportTarget(Context context, int sport_target) {
		SharedPreferences targetPre = context.getSharedPreferences(
				"sport_target_pre", Context.MODE_PRIVATE);
		Editor editor = targetPre.edit();
		editor.putInt("sport_target", sport_target);
		editor.commit();
	}

	public static int getSportTarget(Context context) {
		SharedPreferences targetPre = context.getSharedPreferences(
				"sport_target_pre", Context.MODE_PRIVATE);
		// Defaults to 1 when no target has been stored.
		return targetPre.getInt("sport_target", 1);
	}

	public static void setTargetBeginTime(Context context, long sport_begin_time) {
		SharedPreferences targetPre = context.getSharedPreferences(
				"sport_begin_time_pre", Context.MODE_PRIVATE);
		Editor editor = targetPre.edit();
		editor.putLong("sport_begin_time", sport_begin_time);
		editor.commit();
	}

	public static long getTargetBeginTime(Context context) {
		SharedPreferences targetPre = context.getSharedPreferences(
				"sport_begin_time_pre", Context.MODE_PRIVATE);
		// With nothing stored, the default is the current time, so repeated calls return different
		// values until setTargetBeginTime runs.
		return targetPre.getLong("sport_begin_time",
				Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Both readings go into one commit, so they are saved together, as strings.
	 */
	public static void setEnviromentValue(Context context,
			String temprature_value, String pressure_value) {
		SharedPreferences environments = context.getSharedPreferences(
				"environment_pre", Context.MODE_PRIVATE);
		Editor editor = environments.edit();
		editor.putString("temprature", temprature_value);
		editor.putString("pressure", pressure_value);
		editor.commit();
	}

	public static String getEnvironmentTmp(Context context) {
		SharedPreferences environmentPrefer = context.getSharedPreferences(
				"environment_pre", Context.MODE_PRIVATE);
		// The defaults are the strings "0" for temperature and "1000" for pressure; both readings
		// come back as strings.
		return environmentPrefer.getString("temprature", "0");
	}

	public static String getEnvironmentPressure(Context context) {
		SharedPreferences environmentPrefer = context.getSharedPreferences(
				"environment_pre", Context.MODE_PRIVATE);
		return environmentPrefer.getString("pressure", "1000");
	}
}
