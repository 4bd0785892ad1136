/*
 * Starts or stops LoveRoundService, setting Utils.thread_flag first so the service's polling loop
 * runs after a start and ends after a stop.
 */
package com.teldalia.kt.services;

import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.utils.Utils;

public class ServiceUtils  {

	public static void startLoveRoundService(Context con) {
		Utils.thread_flag=true;
		Intent i=new Intent(con, LoveRoundService.class);
		con.startService(i);
	}
	public static void stopLoveRoundService(Context con) {
		Utils.thread_flag=false;
		Intent i=new Intent(con, LoveRoundService.class);
		con.stopService(i);
	}
}
