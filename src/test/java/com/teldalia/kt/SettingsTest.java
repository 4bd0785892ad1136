package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.e1858.wuye.R;
import com.teldalia.kt.dbs.LoveAroundDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import host.Host;

/** report interval and work mode, collision sensitivity, quiet periods, family numbers */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RunningApp {

	/**
	 * Amy's IMEI
	 */
	static final String AMY = "860860000000001";

	@Override
	protected String watchData() throws Exception {
		// the last number on a watch line is 1001 for Amy and 1000 for Ben, so Amy opens the work
		// mode screen and Ben the older interval screen
		return "watch 860860000000001 demo Amy 13800000001 1 1 1001\n"
				+ "watch 860860000000002 demo Ben 13800000002 1 1 1000\n"
				+ "pos 860860000000001 261213080000 39.915000 116.404000 0 80 1200 0 -\n"
				+ "pos 860860000000002 261213080000 31.230000 121.473000 0 55 4000 0 -\n";
	}

	/**
	 * presses a home entry and waits up to 5 s for that screen class on top, with the class name
	 * as the failure message
	 */
	static Activity open(int entry, Class<?> screen) {
		HomeTest.press(entry);
		assertTrue(screen.getName(), Host.waitFor(() -> screen.isInstance(Host.top()), 5000));
		return Host.top();
	}

	/**
	 * waits up to 10 s for a toast with exactly this text
	 */
	static boolean toasted(String text) {
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/**
	 * finishes a screen and waits until the given activity is back on top
	 */
	static void back(Activity screen, Activity home) {
		screen.finish();
		assertTrue(Host.waitFor(() -> Host.top() == home, 5000));
	}

	@Test
	public void theWorkModeOfANewerWatchAndTheIntervalOfAnOlderOne() {
		Activity home = HomeTest.home();
		Activity set = open(R.id.sild_time_set, ActivityTimeSet.class);
		set.findViewById(R.id.line_updata_location_3).performClick();
		// a report every 20 minutes
		((com.teldalia.kt.ui.TimeSeekBar) set.findViewById(R.id.bar)).setPosition(3);
		((Button) set.findViewById(R.id.dul_time_start)).setText("22:00");
		((Button) set.findViewById(R.id.dul_time_end)).setText("22:00");
		// the same start and end time is refused with an error toast
		set.findViewById(R.id.btn_set_sheng_act_save).performClick();
		assertEquals(app.getString(R.string.text_set_time_err), ShadowToast.getTextOfLatestToast());
		((Button) set.findViewById(R.id.dul_time_end)).setText("07:00");
		set.findViewById(R.id.btn_set_sheng_act_save).performClick();
		assertTrue(toasted(app.getString(R.string.cmd_respone_success)));
		// the third mode line is kept as mode 2
		assertEquals(2, LoveAroundDataBase.getInstance(app).queryWorkModeInfo(AMY).getMode());
		back(set, home);
		// the watch's next status keeps the interval that was set (the map takes a tap 500 ms after the last)
		Host.waitFor(() -> false, 600);
		home.findViewById(R.id.ib_map_location).performClick();
		// bar position 3 is 20 minutes, and the next status keeps it
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryInfo(AMY).getTime_interval() == 20, 10000));

		// Ben's firmware is older: the interval goes as a watch command
		((android.widget.ListView) home.findViewById(R.id.side_bar_list)).performItemClick(null, 1, 1);
		// row 1 of the side bar is Ben, and the home title then starts with his name
		assertTrue(Host.waitFor(() -> HomeTest.text(Host.top().getWindow().getDecorView(), R.id.is_time).startsWith("Ben"), 5000));
		HomeTest.press(R.id.ib_map_location);
		// Ben starts at a 10 minute interval
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryInfo("860860000000002").getTime_interval() == 10, 10000));
		Activity lower = open(R.id.sild_time_set, ActivityTimeSetLower.class);
		((EditText) lower.findViewById(R.id.et_dialog_updata_location_time)).setText("7");
		lower.findViewById(R.id.btn_dialog_sure).performClick();
		// the interval command text goes inside a CMD request
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("CMD&KT*wzgzjg_") && r.contains("&kt*wzgz*jg*")), 10000));
		// the typed interval is also the one kept
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryInfo("860860000000002").getTime_interval() == 7, 10000));
	}

	@Test
	public void theCollisionSensitivityIsSentAsAWatchCommand() {
		HomeTest.home();
		Activity hit = open(R.id.sild_hit_level, ActivityHitSet.class);
		// saved with the default level
		hit.findViewById(R.id.btn_set_hit_act_save).performClick();
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.contains("&kt*pzjc*dj*")), 10000));
		assertTrue(toasted(app.getString(R.string.cmd_respone_success)));
	}

	@Test
	public void quietPeriodsAreSavedAndComeBack() throws Exception {
		Activity home = HomeTest.home();
		Activity q = open(R.id.sild_night_trouble, ActivitySetQuietTime1.class);
		// two presses give two period rows
		q.findViewById(R.id.ib_set_quiet_time_jia).performClick();
		q.findViewById(R.id.ib_set_quiet_time_jia).performClick();
		LinearLayout rows = (LinearLayout) q.findViewById(R.id.sqt_lin_root);
		((Button) rows.getChildAt(0).findViewById(R.id.sqt_one_start)).setText("08:00");
		((Button) rows.getChildAt(0).findViewById(R.id.sqt_one_end)).setText("11:30");
		// a period that ends before it starts is not sent
		((Button) rows.getChildAt(1).findViewById(R.id.sqt_one_start)).setText("14:00");
		((Button) rows.getChildAt(1).findViewById(R.id.sqt_one_end)).setText("13:00");
		// saving asks for confirmation first
		q.findViewById(R.id.line_silence_time_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
		assertTrue(toasted(app.getString(R.string.cmd_respone_success)));
		// 08:00 to 11:30 goes as range 08001130, and the 14:00 row is left out
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("S_MUTE_RANGE&") && r.contains("\"range\":\"08001130\"") && !r.contains("1400")));
		back(q, home);
		Activity again = open(R.id.sild_night_trouble, ActivitySetQuietTime1.class);
		LinearLayout back = (LinearLayout) again.findViewById(R.id.sqt_lin_root);
		// reopened, the screen shows only the one saved period
		assertEquals(1, back.getChildCount());
		assertEquals("11:30", ((Button) back.getChildAt(0).findViewById(R.id.sqt_one_end)).getText().toString());

		// another user of the watch changes them
		server.push("demo", "P_MUTE_RANGE&[{\"imei\":\"" + AMY + "\",\"lut\":\"" + (System.currentTimeMillis() + 1000)
				+ "\",\"userId\":\"9\",\"userName\":\"dad\",\"mrs\":[{\"no\":1,\"enable\":true,\"range\":\"09001000\"},{\"no\":2,\"enable\":false,\"range\":\"15001600\"}]}]");
		// lut is a millisecond time ahead of now; both pushed periods are shown, the disabled one
		// too, and the first now ends at 10:00
		assertTrue(Host.waitFor(() -> back.getChildCount() == 2
				&& "10:00".equals(((Button) back.getChildAt(0).findViewById(R.id.sqt_one_end)).getText().toString()), 10000));
		// a change with no list of periods leaves none
		server.push("demo", "P_MUTE_RANGE&[{\"imei\":\"" + AMY + "\",\"lut\":\"" + (System.currentTimeMillis() + 2000)
				+ "\",\"userId\":\"9\",\"userName\":\"dad\"}]");
		// with no mrs list the stored periods are the text []
		assertTrue(Host.waitFor(() -> "[]".equals(LoveAroundDataBase.getInstance(app).queryQuiteTimesInfo(AMY)), 10000));
	}

	@Test
	public void familyNumbersAreSavedClearedAndComeBack() {
		Activity home = HomeTest.home();
		Activity f = open(R.id.sild_set_famliy, SetFamilyNumActivity.class);
		((EditText) f.findViewById(R.id.num_view1)).setText("138-0000-1111");
		((EditText) f.findViewById(R.id.num_view3)).setText("call mum");
		((SetFamilyNumActivity) f).btn_set_family_save(null);
		// the save method is called directly with a null view; the dashes are dropped, so
		// 138-0000-1111 is sent as 13800001111
		assertTrue(toasted(app.getString(R.string.cmd_respone_success)));
		// an invalid number is left out
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("S_FN&") && r.contains("\"mobile\":\"13800001111\"") && !r.contains("mum")));
		back(f, home);
		Activity again = open(R.id.sild_set_famliy, SetFamilyNumActivity.class);
		assertEquals("13800001111", ((EditText) again.findViewById(R.id.num_view1)).getText().toString());

		server.push("demo", "P_FN&[{\"imei\":\"" + AMY + "\",\"lut\":\"" + (System.currentTimeMillis() + 1000)
				+ "\",\"userId\":\"9\",\"userName\":\"dad\",\"fns\":[{\"no\":2,\"mobile\":\"13922223333\"}]}]");
		// another user's P_FN with number 2 fills the second field
		assertTrue(Host.waitFor(() -> "13922223333".equals(((EditText) again.findViewById(R.id.num_view2)).getText().toString()), 10000));

		((SetFamilyNumActivity) again).delFamilyNum(null);
		// deleting all asks for confirmation, then sends an empty fns list and empties the fields
		ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("S_FN&") && r.contains("\"fns\":[]")), 10000));
		assertTrue(Host.waitFor(() -> "".equals(((EditText) again.findViewById(R.id.num_view2)).getText().toString()), 10000));
	}
}
