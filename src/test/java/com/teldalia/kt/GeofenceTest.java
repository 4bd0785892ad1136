package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


import host.Host;

/** the geofence, the alerts of what the watch reports, and the server's pushes */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends RunningApp {

	static final String AMY = "860860000000001";

	@Override
	protected String watchData() throws Exception {
		// One watch with one stored position, so the fence test sees only this watch.
		return "watch 860860000000001 demo Amy 13800000001 1 1\n"
				+ "pos 860860000000001 261213080000 39.915000 116.404000 0 80 1200 0 -\n";
	}


	static void draw(View v, int[][] points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last UP and the rest MOVE, with one shared down time
			// and 20 ms between events. A single point yields only DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
		}
	}

	/**
	 * A 150-px square from (60,60) to (210,210). The last point, (62,62), lands near the first and
	 * closes the shape.
	 */
	static final int[][] SQUARE = {{60, 60}, {110, 60}, {160, 60}, {210, 60}, {210, 110}, {210, 160}, {210, 210}, {160, 210},
			{110, 210}, {60, 210}, {60, 160}, {60, 110}, {62, 62}};

	static String shown() {
		return HomeTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dcon_message);
	}

	@Test
	public void aDrawnAreaIsStoredShownAgainDownloadedOnANewPhoneAndWarnsWhenLeft() throws Exception {
		Activity home = HomeTest.home();
		Activity area = SettingsTest.open(R.id.sild_area, ActivitySetAreaBaidu.class);
		area.findViewById(R.id.line_bas_draw).performClick();
		RelativeLayout frame = (RelativeLayout) area.findViewById(R.id.bas_relativeLayout1);
		// The drawing view is the top child of the frame.
		draw(frame.getChildAt(frame.getChildCount() - 1), SQUARE);
		area.findViewById(R.id.bas_ok).performClick();
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("C_ALERT_AREA&") && r.contains("\"shape\":\"PG\"")), 10000));
		// The area id stored on the phone must be the key that the server saved the area under.
		assertTrue(Host.waitFor(() -> server.areas.containsKey(LoveAroundDataBase.getInstance(app).queryChild("demo", AMY).getFamlyAreaID()), 10000));
		String areaId = LoveAroundDataBase.getInstance(app).queryChild("demo", AMY).getFamlyAreaID();
		SettingsTest.back(area, home);
		Activity again = SettingsTest.open(R.id.sild_area, ActivitySetAreaBaidu.class);
		assertEquals(app.getString(R.string.area_have_set), HomeTest.text(again.getWindow().getDecorView(), R.id.bas_is_set_area));
		// "again" drops a drawn polygon: nothing is left to save
		again.findViewById(R.id.line_bas_draw).performClick();
		frame = (RelativeLayout) again.findViewById(R.id.bas_relativeLayout1);
		draw(frame.getChildAt(frame.getChildCount() - 1), SQUARE);
		// "again" runs before "ok", so the polygon is gone when saving.
		again.findViewById(R.id.bas_again).performClick();
		again.findViewById(R.id.bas_ok).performClick();
		assertEquals(app.getString(R.string.set_area_first), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		SettingsTest.back(again, home);

		// on a new phone the area is downloaded
		LoveAroundDataBase.getInstance(app).deletInfo("area_id", areaId, "lovearound_area", LoveAroundDataBase.nullDBChange);
		assertTrue(LoveAroundDataBase.getInstance(app).queryAreaData(areaId).getGeoPointListForListLatlngList().isEmpty());
		home.finish();
		Host.waitFor(() -> Host.top() == null, 5000);
		// Home is closed and services are stopped so that the next home() logs in and syncs again.
		Host.stopServices();
		home = HomeTest.home();
		assertTrue(Host.waitFor(() -> !LoveAroundDataBase.getInstance(app).queryAreaData(areaId).getGeoPointListForListLatlngList().isEmpty(), 10000));

		// with the alarm on, a report from outside warns
		HomeTest.press(R.id.ib_map_love);
		Child amy = ActivityPager.listChild.get(0);
		assertTrue(Host.waitFor(() -> com.teldalia.kt.utils.Utils.getSwitchArea(app, amy) == 1, 3000));
		// A report far outside the drawn square.
		report("pos 860860000000001 991231235959 10.000000 10.000000 0 80 1300 0 -");
		server.pushLatest("demo", AMY);
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& String.format(app.getString(R.string.out_of_areas), "Amy").equals(shown()), 10000));
	}

	static boolean notified(Application app, String text) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
			CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			// Only the exact notification text counts; notifications with no text are skipped.
			if (t != null && text.equals(t.toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void reportsInTheBackgroundNotifyAndPushesChangeTheWatchState() throws Exception {
		HomeTest.home();
		HomeTest.press(R.id.ib_map_fall);
		// The strap alarm must be on before the watch's reports are pushed.
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryInfo(AMY).getStrap_switch() == 1, 10000));
		Host.background();
		// collisions: the first is taken as settling down
		report("pos 860860000000001 991231235900 39.915000 116.404000 0 80 1300 0 2");
		server.pushLatest("demo", AMY);
		Host.waitFor(() -> false, 500);
		// The same report is pushed a second time, and the second push brings the notice.
		server.pushLatest("demo", AMY);
		assertTrue(Host.waitFor(() -> notified(app, String.format(app.getString(R.string.hit_notify_level), "Amy")), 10000));
		report("pos 860860000000001 991231235958 39.915000 116.404000 0 80 1300 1 -");
		server.pushLatest("demo", AMY);
		assertTrue(Host.waitFor(() -> notified(app, String.format(app.getString(R.string.watch_taken_off), "Amy")), 10000));
		report("pos 860860000000001 991231235959 39.915000 116.404000 0 15 1300 0 -");
		server.pushLatest("demo", AMY);
		assertTrue(Host.waitFor(() -> notified(app, String.format(app.getString(R.string.power_notify_power), "Amy", 15)), 10000));

		server.push("demo", "MFL&T" + AMY);
		assertTrue(Host.waitFor(() -> !ShakeAndVibrate.isOnLine(AMY), 5000));
		server.push("demo", "MOL&T" + AMY);
		assertTrue(Host.waitFor(() -> ShakeAndVibrate.isOnLine(AMY), 5000));
		// Unlike the other pushes, this one has no "T" before the IMEI.
		server.push("demo", "DISIABLE_FUNCTION&" + AMY);
		assertTrue(Host.waitFor(() -> !ShakeAndVibrate.isSetEnable(AMY), 5000));
		server.push("demo", "ENABLE_FUNCTION&T" + AMY);
		assertTrue(Host.waitFor(() -> ShakeAndVibrate.isSetEnable(AMY), 5000));
		// lut is a second past the current time in milliseconds.
		server.push("demo", "P_WORK_MODE&[{\"imei\":\"" + AMY + "\",\"id\":5,\"mode\":1,\"interval\":600,\"sleepStartTime\":\"2200\","
				+ "\"sleepEndTime\":\"0700\",\"sleepEnabled\":true,\"lut\":\"" + (System.currentTimeMillis() + 1000) + "\",\"lastUpdatedBy\":\"dad\"}]");
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryWorkModeInfo(AMY).getInterval() == 600, 5000));
		// The pushed mode is 1, so the stored mode must not be 2.
		assertFalse(LoveAroundDataBase.getInstance(app).queryWorkModeInfo(AMY).getMode() == 2);
	}
}
