package com.teldalia.kt.longsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Host;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SavServiceTest {

	Application app;
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.install(app);
		server = StandInServer.get();
		server.reset();
		server.register("demo", "secret12");
		Utils.setSharedPreferencesAll(app, new String[]{"demo", new DES().authcode("secret12", "DECODE", DES.getCodeKey())},
				new String[]{"key_user", "socket_pass"});
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	@Test
	public void aServiceRestartedWithNoScreenLogsIn() {
		// as after START_STICKY: no screen has given the socket its handler
		ShakeAndVibrate.addResponHandler(null);
		ShakeAndVibrate.loopState = true;
		SocketUtils.startSavService(app);
		assertTrue(Host.waitFor(() -> Utils.thread_flag && server.received.stream().anyMatch(r -> r.startsWith("Q_TLL")), 15000));
		// the user unlocks the phone during the session: the keep-alive alarm is armed
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		assertEquals("cn.stkj.friend.alarm", shadowOf(alarm.operation).getSavedIntent().getAction());
	}
}
