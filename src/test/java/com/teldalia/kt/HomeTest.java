package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.e1858.wuye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Host;

/** the map home screen and its watch commands */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends RunningApp {


	@Override
	protected String watchData() throws Exception {
		// Read relative to the working directory. Edits to the copy in `watches` change what the
		// server serves.
		return new String(Files.readAllBytes(new File("stubs/watches.txt").toPath()), StandardCharsets.UTF_8);
	}


	static ActivityPager home() {
		LoginTest.typeAndLogIn("demo", "secret12");
		// The long wait covers login and the first load of the map screen.
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager && Host.top().findViewById(R.id.is_address) != null, 120000));
		return (ActivityPager) Host.top();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theSelectedWatchIsShownAndTheSideListSwitchesIt() throws Exception {
		// an unread message of this user, and one of another
		for (String user : new String[]{"demo", "other"}) {
			com.teldalia.kt.beens.PushMessageText m = (com.teldalia.kt.beens.PushMessageText) com.teldalia.kt.beens.PushMessageText.parsePushMessageText(app,
					"{\"type\":0,\"timestamp\":\"1\",\"data\":\"[{\\\"id\\\":1,\\\"title\\\":\\\"t\\\",\\\"message\\\":\\\"m\\\",\\\"timestamp\\\":\\\"1\\\"}]\"}");
			m.user = user;
			com.teldalia.kt.dbs.LoveAroundDataBase.getInstance(app).insertOnePushMessage2Db(m);
		}
		final ActivityPager a = home();
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.msg_new_counter));
		// The address shows the coordinate with five decimals until a place name is known.
		assertTrue(Host.waitFor(() -> text(a.getWindow().getDecorView(), R.id.is_address).startsWith("39.91500°N"), 5000));
		// the status poll brings the steps
		assertTrue(Host.waitFor(() -> "Steps: 1200".equals(text(a.getWindow().getDecorView(), R.id.tv_map_show_pedometer)), 10000));
		assertTrue(text(a.getWindow().getDecorView(), R.id.is_time).startsWith("Amy"));
		assertTrue(((MapView) a.findViewById(R.id.is_bmapsView)).getOverlays().size() > 0);
		android.widget.ListView side = (android.widget.ListView) a.findViewById(R.id.side_bar_list);
		// Row 1 is the second watch.
		side.performItemClick(null, 1, 1);
		assertTrue(Host.waitFor(() -> Host.top().findViewById(R.id.is_address) != null
				&& text(Host.top().getWindow().getDecorView(), R.id.is_time).startsWith("Ben"), 5000));
	}

	@Test
	public void locateNowMovesTheMarkerOnlineAndTextsAnOfflineWatch() throws Exception {
		final ActivityPager a = home();
		// The new position is stored first, so locating has something new to move the marker to.
		report("pos 860860000000001 991231235959 39.950000 116.450000 0 79 1300 0 -");
		a.findViewById(R.id.ib_map_location).performClick();
		assertTrue(Host.waitFor(() -> text(a.getWindow().getDecorView(), R.id.is_address).startsWith("39.95000°N"), 10000));
		// Amy is online, so the command goes over the socket and no SMS is sent.
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("CMD&KT*cxwz_") && r.endsWith("&kt*cxwz*860860000000001*")));

		// Ben is offline: the app offers to text the watch
		((android.widget.ListView) a.findViewById(R.id.side_bar_list)).performItemClick(null, 1, 1);
		assertTrue(Host.waitFor(() -> text(Host.top().getWindow().getDecorView(), R.id.is_time).startsWith("Ben"), 5000));
		// Same 600 ms pause as press().
		Host.waitFor(() -> false, 600);
		Host.top().findViewById(R.id.ib_map_location).performClick();
		assertTrue(Host.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000002", sms.getDestinationAddress());
		// The SMS carries the same command text that the socket command ends with, here with Ben's
		// IMEI.
		assertEquals("kt*cxwz*860860000000002*", sms.getText());
		// its result intent does not cancel the one of an earlier text
		assertEquals(0, org.robolectric.Shadows.shadowOf(sms.getDeliveryIntent()).getFlags() & android.app.PendingIntent.FLAG_CANCEL_CURRENT);
	}

	static void press(final int id) {
		// Every press is preceded by 600 ms of waiting, so consecutive presses are at least that
		// far apart.
		Host.waitFor(() -> false, 600);
		Host.top().findViewById(id).performClick();
	}

	@Test
	public void theWatchCommandsSetTheirState() {
		final ActivityPager a = home();
		final com.teldalia.kt.dbs.LoveAroundDataBase db = com.teldalia.kt.dbs.LoveAroundDataBase.getInstance(app);
		final String imei = "860860000000001";
		// A time above zero means the status poll has filled in the watch's info.
		assertTrue(Host.waitFor(() -> db.queryInfo(imei).getTime() > 0, 10000));
		press(R.id.ib_map_history);
		assertTrue(Host.waitFor(() -> db.queryInfo(imei).getLocation_switch() == 1, 10000));
		press(R.id.ib_map_fall);
		assertTrue(Host.waitFor(() -> db.queryInfo(imei).getStrap_switch() == 1, 10000));
		press(R.id.ib_map_hit_sos);
		assertTrue(Host.waitFor(() -> db.queryInfo(imei).getCrash_switch() == 1, 10000));
		assertTrue(server.received.stream().anyMatch(r -> r.endsWith("&kt*pzjc*kq*" + imei + "*")));
		// no phone number of the user's own to call back
		press(R.id.ib_map_recall);
		assertTrue(Host.waitFor(() -> app.getString(R.string.re_call_phone_null).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 3000));
		// the geofence alarm is the app's own switch
		int fence = com.teldalia.kt.utils.Utils.getSwitchArea(app, ActivityPager.listChild.get(0));
		press(R.id.ib_map_love);
		assertTrue(Host.waitFor(() -> com.teldalia.kt.utils.Utils.getSwitchArea(app, ActivityPager.listChild.get(0)) == 1 - fence, 3000));
	}

	@Test
	public void aWatchTheServerDisabledRefusesItsButtons() throws Exception {
		// The watch line's last field is set to 0. This is done before home() logs in.
		String text = new String(Files.readAllBytes(watches.toPath()), StandardCharsets.UTF_8)
				.replace("watch 860860000000001 demo Amy 13800000001 1 1", "watch 860860000000001 demo Amy 13800000001 1 0");
		Files.write(watches.toPath(), text.getBytes(StandardCharsets.UTF_8));
		home();
		int sent = server.received.size();
		press(R.id.ib_map_history);
		assertTrue(Host.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 5000));
		// The text is compared literally, not taken from resources.
		assertEquals("该功能已被服务器禁止使用!", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dcon_message));
		// Only messages after the press are checked; commands sent before it do not count.
		assertTrue(server.received.subList(sent, server.received.size()).stream().noneMatch(r -> r.startsWith("CMD")));
	}

	@Test
	public void theMenuKeyTogglesTheSidebarWhoseEntriesOpenTheirScreensAndBackTwiceExits() {
		final ActivityPager a = home();
		// as after the first-run guide
		app.getSharedPreferences("guide", android.content.Context.MODE_PRIVATE).edit().putBoolean("first", true).commit();
		a.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		final com.teldalia.kt.ui.RightSideBar bar = (com.teldalia.kt.ui.RightSideBar) a.findViewById(R.id.righet_sidebar);
		assertTrue(Host.waitFor(bar::isShow, 3000));
		Object[][] entries = {
				{R.id.sild_history_location, ActivityHistoryLocationBaidu.class},
				{R.id.sild_all_location, ActivityAllTrackerLocationBaidu.class},
				{R.id.sild_time_set, ActivityTimeSet.class},
				{R.id.sild_hit_level, ActivityHitSet.class},
				{R.id.sild_area, ActivitySetAreaBaidu.class},
				{R.id.sild_night_trouble, ActivitySetQuietTime1.class},
				{R.id.sild_set_famliy, SetFamilyNumActivity.class},
				{R.id.set_time_baidu, ActivitySetTime.class},
				{R.id.sild_object, ObjectManagementActivity.class},
				{R.id.sild_my_message, MyMessageActivity.class},
				{R.id.sild_password_change, ChangePasswordActivity.class},
				{R.id.sild_name, ActivityCheckChild.class},
		};
		for (Object[] e : entries) {
			press((Integer) e[0]);
			// On failure, the message names the screen that did not open.
			assertTrue(e[1].toString(), Host.waitFor(() -> ((Class<?>) e[1]).isInstance(Host.top()), 5000));
			Host.top().finish();
			// Each screen is closed and home is back on top before the next entry is pressed.
			assertTrue(Host.waitFor(() -> Host.top() == a, 5000));
		}
		a.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		assertTrue(Host.waitFor(() -> !bar.isShow(), 3000));
		// The first back press only shows a toast; the second finishes the activity.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.again_click_exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
