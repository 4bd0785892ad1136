package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.e1858.wuye.R;
import com.teldalia.kt.utils.AdressSharePreferences;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** the history track and all watches on one map */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest extends RunningApp {


	/**
	 * twelve points for Amy ten minutes apart, and one for Ben
	 */
	@Override
	protected String watchData() throws Exception {
		StringBuilder sb = new StringBuilder("watch 860860000000001 demo Amy 13800000001 1 1\nwatch 860860000000002 demo Ben 13800000002 1 1\n");
		for (int i = 0; i < 12; i++) {
			// i = 0 gives time 261213070000 at 39.900000, i = 6 gives 261213080000 at 39.906000,
			// and i = 11 gives 261213085000 at 39.911000, the newest
			sb.append(String.format("pos 860860000000001 2612130%d%02d00 39.%03d000 116.400000 0 80 100 0 -\n", 7 + i / 6, (i % 6) * 10, 900 + i));
		}
		return sb.append("pos 860860000000002 261213075000 31.230000 121.473000 1 55 4000 0 -\n").toString();
	}

	static String time(Activity a, int id) {
		return HomeTest.text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void theHistoryGoesPointByPointAndPageByPageAndIsCleared() throws Exception {
		HomeTest.home();
		HomeTest.press(R.id.sild_history_location);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityHistoryLocationBaidu, 5000));
		final Activity h = Host.top();
		// the newest point first
		assertTrue(Host.waitFor(() -> Utils.getSendTime("261213085000").equals(time(h, R.id.bhl_time)), 10000));
		// right goes to the next older point, i = 10
		h.findViewById(R.id.line_bhl_time_right).performClick();
		assertEquals(Utils.getSendTime("261213084000"), time(h, R.id.bhl_time));
		// each point's address is kept under that point
		Host.waitFor(() -> false, 300);
		// the key is the latitude and longitude digits without dots: 39.911000 and 116.400000 make
		// 39911000116400000
		assertEquals("39.91100\u00b0N, 116.40000\u00b0E", AdressSharePreferences.getValue(app, "39911000116400000", ""));
		assertEquals("39.91000\u00b0N, 116.40000\u00b0E", AdressSharePreferences.getValue(app, "39910000116400000", ""));
		h.findViewById(R.id.line_bhl_data_right).performClick();
		// the next page starts at 261213071000, i = 1, so the first page held the ten newest
		// points, i = 2 to 11
		assertTrue(Host.waitFor(() -> Utils.getSendTime("261213071000").equals(time(h, R.id.bhl_time)), 10000));
		// back from a page's first point: the page before, on its last point
		h.findViewById(R.id.line_bhl_time_left).performClick();
		assertTrue(Host.waitFor(() -> Utils.getSendTime("261213072000").equals(time(h, R.id.bhl_time)), 10000));

		// clearing asks for confirmation and closes the screen; a reopened screen shows the
		// no-history message
		h.findViewById(R.id.tv_clear_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
		assertTrue(Host.waitFor(() -> h.isFinishing(), 10000));
		HomeTest.press(R.id.sild_history_location);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityHistoryLocationBaidu && Host.top() != h, 5000));
		final Activity again = Host.top();
		assertTrue(Host.waitFor(() -> app.getString(R.string.message_no_history).equals(time(again, R.id.bhl_time)), 10000));

		// a page whose newest report has no position opens on the next one
		report("pos 860860000000001 261213090000 39.950000 116.400000 0 80 100 0 -");
		// the newer report at 0,0 has no position, so the screen opens on 261213090000
		report("pos 860860000000001 261213091000 0.000000 0.000000 0 80 100 0 -");
		// the old screen must be gone before reopening, so the new reports are read by a fresh one
		again.finish();
		assertTrue(Host.waitFor(() -> !(Host.top() instanceof ActivityHistoryLocationBaidu), 5000));
		HomeTest.press(R.id.sild_history_location);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityHistoryLocationBaidu && Host.top() != again, 5000));
		final Activity third = Host.top();
		assertTrue(Host.waitFor(() -> Utils.getSendTime("261213090000").equals(time(third, R.id.bhl_time)), 10000));
	}

	/**
	 * taps 5 pixels above the point, down and then up 50 ms later
	 */
	static void tap(MapView map, GeoPoint at) {
		Point p = map.getProjection().toPixels(at, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
	}

	@Test
	public void allWatchesShowATappedWatchAndRefresh() throws Exception {
		HomeTest.home();
		HomeTest.press(R.id.sild_all_location);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityAllTrackerLocationBaidu, 5000));
		final Activity all = Host.top();
		final MapView map = (MapView) all.findViewById(R.id.batl_bmapsView);
		// one overlay at first, showing Amy's newest point at 39.911
		assertTrue(Host.waitFor(() -> map.getOverlays().size() == 1 && time(all, R.id.batl_address).startsWith("39.91100°N"), 10000));
		// 31230000, 121473000 are Ben's 31.23 and 121.473 in millionths of a degree
		tap(map, new GeoPoint(31230000, 121473000));
		assertTrue(Host.waitFor(() -> time(all, R.id.batl_address).startsWith("31.23000°N"), 5000));
		assertEquals(Utils.getSendTime("261213075000"), time(all, R.id.batl_time));

		// Ben reports a new position; refresh asks the server and redraws
		report("pos 860860000000002 261213090000 31.240000 121.480000 0 50 4100 0 -");
		all.findViewById(R.id.batl_updata_all_tracker).performClick();
		assertTrue(Host.waitFor(() -> time(all, R.id.batl_time).equals(Utils.getSendTime("261213090000")), 10000));
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("Q_TLL&")));
	}
}
