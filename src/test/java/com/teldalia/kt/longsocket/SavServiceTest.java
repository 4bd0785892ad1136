package com.teldalia.kt.longsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teldalia.kt.RunningApp;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SavServiceTest extends RunningApp {

	@Before
	public void setUp() {
		// The stored login that the service reads: the user "demo" and the password in the form
		// the login stores it.
		Utils.setSharedPreferencesAll(app, new String[]{"demo", new DES().authcode("secret12", "DECODE", DES.getCodeKey())},
				new String[]{"key_user", "socket_pass"});
	}

	@Test
	public void aServiceRestartedWithNoScreenLogsIn() {
		// as after START_STICKY: no screen has given the socket its handler
		ShakeAndVibrate.addResponHandler(null);
		ShakeAndVibrate.loopState = true;
		SocketUtils.startSavService(app);
		// A Q_TLL request arriving at the server shows that the service logged in on its own.
		assertTrue(Host.waitFor(() -> Utils.thread_flag && server.received.stream().anyMatch(r -> r.startsWith("Q_TLL")), 15000));
		// the user unlocks the phone during the session: the keep-alive alarm is armed
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Runs the broadcast receivers that the intent reaches.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 15 minutes is 900000 ms.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		assertEquals("cn.stkj.friend.alarm", shadowOf(alarm.operation).getSavedIntent().getAction());
	}
}
