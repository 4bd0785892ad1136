/*
 * Posts status-bar alerts for the watch app. Each public notify method picks a target activity,
 * builds the title and text from string resources, and passes them to a notifiAll overload that
 * adds sound, vibration and flags before posting. Every method except notifyVoice uses the
 * overload that posts with id 0, so each such alert replaces the previous one; notifyVoice
 * supplies its own id. The manager is fetched again on every post and kept in a static field.
 */
package com.teldalia.kt.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.ActivityPager;
import com.teldalia.kt.LogInActivity;
import com.e1858.wuye.R;

public class NotifiMessage {
	public static NotificationManager mNotificationManager;

	public static int getIcon(){
		int icon = 0;
		// Each test compares the literal "sdk" with a different literal, so none is true and the
		// method always returns icon_huaxia.
		if("sdk".equals("zhuhaiyunxun")||
				"sdk".equals("fushikang")||
				"sdk".equals("lebanon")||
				"sdk".equals("nologo")||
				"sdk".equals("romania")||
				"sdk".equals("tailand")||"sdk".equals("Mongolia")){
			
		}else{
			icon = R.drawable.icon_huaxia;
		}
		
		return icon;
	}
	
	
	
	
	
	
	
	/*
	 * Be prompted off-line
	 */
	public static void notifyKotOffLine(Context context) {
		// Tapping this alert opens the login screen; the other alerts open ActivityPager.
		Intent notificationIntent = new Intent(context, LogInActivity.class);
		notifiAll(context, NotifiMessage.getIcon(), context
				.getString(R.string.dialog_err_more_user_login), context
				.getString(R.string.dialog_err_title), context
				.getString(R.string.dialog_err_more_user_login),
				notificationIntent);
	}

	/*
	 * watch prompt electricity
	 */
	public static void notifyPower(Context context, int val, String name) {
		Intent notificationIntent = new Intent(context, ActivityPager.class);
		// The power_notify_power pattern gets name first and val second as its arguments.
		notifiAll(context, NotifiMessage.getIcon(), String.format(context
				.getString(R.string.power_notify_power), name, val), context
				.getString(R.string.title_warning), String.format(context
				.getString(R.string.power_notify_power), name, val),
				notificationIntent);
	}

	/*
	 * Fall off prompt
	 */
	public static void notifyHit(Context context, int type, String name) {
		Intent notificationIntent = new Intent(context, ActivityPager.class);
		notifiAll(context, NotifiMessage.getIcon(), String.format(context
				.getString(R.string.hit_notify_level), name), context
				.getString(R.string.title_warning), String.format(context
				.getString(R.string.hit_notify_level), name),
				notificationIntent);
	}

	/*
	 * Bluetooth connection is broken
	 */
	public static void notifyBluDisconnect(Context context) {
		Intent notificationIntent = new Intent(context, ActivityPager.class);
		notifiAll(context, NotifiMessage.getIcon(), context
				.getString(R.string.blu_notify_dis), context
				.getString(R.string.title_warning), context
				.getString(R.string.blu_notify_dis), notificationIntent);
	}

	/*
	 * Watch disconnects,
	 */
	public static void notifyWatchDisconnect(Context context, String devIMEI,
			String name) {
		Intent notificationIntent = new Intent(context, ActivityPager.class);
		// Extras carry a fixed marker string and the device IMEI to the screen that opens.
		notificationIntent.putExtra("disconnect", "The watch disconnect");
		notificationIntent.putExtra("disconnect_num", devIMEI);
		notifiAll(context, NotifiMessage.getIcon(), String.format(context
				.getString(R.string.watch_taken_off), name), context
				.getString(R.string.title_warning), String.format(context
				.getString(R.string.watch_taken_off), name),
				notificationIntent);
	}

	public static void notifiOutOfArea(Context context, String devIMEI,
			String name) {
		Intent notificationIntent = new Intent(context, ActivityPager.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Hands devIMEI and "key_out_area" to Utils.setSharedPreferencesAll before the alert is
		// posted.
		Utils.setSharedPreferencesAll(context, devIMEI, "key_out_area");

		notifiAll(context, NotifiMessage.getIcon(), String.format(context
				.getString(R.string.out_of_areas), name), context
				.getString(R.string.title_warning), String.format(context
				.getString(R.string.out_of_areas), name), notificationIntent);
	}

	/*
	 * Notification voice
	 */
	public static void notifyVoice(Context context, int id) {
		Intent notificationIntent = new Intent(context, ActivityPager.class);

		notifiAll(context, NotifiMessage.getIcon(), // icon
				context.getString(R.string.notify_new_voice), // Moving words
				context.getString(R.string.notify_new_voice), // Title
				context.getString(R.string.notify_new_voice_msg), // Text
				notificationIntent, id); // Intent
	}

	private static void notifiAll(Context context, int icon,
			CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, Intent notificationIntent) {
		// Fetched again on each call, so the static field holds whatever the last caller's context
		// returned.
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		notification.defaults |= Notification.DEFAULT_SOUND;

		// The pattern is delay, on, off, on in milliseconds: wait 1 s, vibrate 1 s, pause 1 s,
		// vibrate 1 s.
		long[] vibreate = { 1000, 1000, 1000, 1000 };
		notification.vibrate = vibreate;

		// Auto-cancel removes the alert when tapped, while the ongoing flag keeps it from being
		// swiped away.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// Fixed id 0: a new alert from this overload replaces the one already shown.
		mNotificationManager.notify(0, notification);
	}

	/**
	 * Same as the overload above except that it uses the caller's id, so alerts with different ids
	 * are shown side by side.
	 */
	private static void notifiAll(Context context, int icon,
			CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, Intent notificationIntent, int id) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		// Play the default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Vibration pattern of the notification
		long[] vibreate = { 1000, 1000, 1000, 1000 };
		notification.vibrate = vibreate;

		// Once you click cleared the notification bar
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Indicates that the information is ongoing
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		mNotificationManager.notify(id, notification);
	}

	private static void useNotiFiBuilder() {

	}
}
