package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import host.Host;

/** watch info, the watch manager and avatars */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest extends RunningApp {



	/**
	 * confirms the latest dialog with its OK button once it is showing; fails if no dialog shows
	 * within 5 s
	 */
	static void ok() {
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.dcon_ok).performClick();
	}

	/**
	 * opens the watch manager from the home screen's side menu and returns it
	 */
	static Activity manager() {
		HomeTest.home();
		HomeTest.press(R.id.sild_object);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ObjectManagementActivity, 5000));
		return Host.top();
	}

	/**
	 * clicks list row position, using the position as its id too, then the entry with this view id
	 * in the dialog the click opens
	 */
	static void operate(Activity m, int position, int entry) {
		ListView list = (ListView) m.findViewById(R.id.is_list);
		list.performItemClick(null, position, position);
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(entry) != null, 3000));
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	@Test
	public void watchInfoShowsTheWatchAndItsEditReachesTheServer() throws Exception {
		HomeTest.home();
		HomeTest.press(R.id.sild_name);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityCheckChild, 5000));
		final Activity info = Host.top();
		assertEquals("Amy", HomeTest.text(info.getWindow().getDecorView(), R.id.cc_name));
		// Amy is a girl, and her picture says so
		assertEquals(R.drawable.girl, sexImage(info));
		info.findViewById(R.id.cdif_edit).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityAddChild, 5000));
		Activity edit = Host.top();
		((EditText) edit.findViewById(R.id.et_add_child_name)).setText("Amelia");
		edit.findViewById(R.id.btn_add_child_save).performClick();
		assertTrue(Host.waitFor(() -> Host.top() == info && "Amelia".equals(HomeTest.text(info.getWindow().getDecorView(), R.id.cc_name)), 10000));
		// the edit goes out as U_WEARER with the new name in its JSON, and is also stored under
		// user demo and the watch's IMEI
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("U_WEARER&") && r.contains("\"name\":\"Amelia\"")));
		assertEquals("Amelia", LoveAroundDataBase.getInstance(app).queryChild("demo", "860860000000001").getName());
		// renaming must leave the sex picture as it was
		assertEquals(R.drawable.girl, sexImage(info));
	}

	/**
	 * the drawable resource id the sex image was created from, so it can be compared with
	 * R.drawable.girl
	 */
	static int sexImage(Activity info) {
		return Shadows.shadowOf(((ImageView) info.findViewById(R.id.cc_sex_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theManagerRefusesANinthWatchDeletesResetsAndSetsTheClock() {
		final Activity m = manager();
		// eight watches at most
		for (int i = 0; i < 6; i++) {
			// demo's two watches plus six blank ones make eight, so adding must be refused
			ActivityPager.listChild.add(new Child());
		}
		m.findViewById(R.id.line_manager_obj_right).performClick();
		assertEquals(app.getString(R.string.not_add_child), ShadowToast.getTextOfLatestToast());
		// take the six back off so rows 0 and 1 are the two real watches again
		for (int i = 0; i < 6; i++) {
			ActivityPager.listChild.remove(ActivityPager.listChild.size() - 1);
		}

		// row 1 is the second watch, and the reset request ends with its IMEI
		operate(m, 1, R.id.od_reset_factory);
		ok();
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("RESET_TRACKER&") && r.endsWith("&860860000000002")), 5000));

		operate(m, 0, R.id.od_set_time);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivitySetTime, 5000));
		Host.top().findViewById(R.id.btn_set_time_act_save).performClick();
		ok();
		// wait for the success toast, then check that S_DATETIME went out
		assertTrue(Host.waitFor(() -> app.getString(R.string.cmd_respone_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("S_DATETIME&")));
		// the clock screen must close and the manager be back on top before the next row click
		Host.top().finish();
		assertTrue(Host.waitFor(() -> Host.top() == m, 5000));

		operate(m, 1, R.id.od_del);
		ok();
		// deleting row 1 leaves Amy alone in the list, and no name is stored any more for the
		// second IMEI
		assertTrue(Host.waitFor(() -> ActivityPager.listChild.size() == 1, 10000));
		assertEquals("Amy", ActivityPager.listChild.get(0).getName());
		assertEquals(null, LoveAroundDataBase.getInstance(app).queryChild("demo", "860860000000002").getName());

		// a wearer the server no longer has: its error is shown
		server.push("demo", "MOL&T860860000000001");
		Child amy = ActivityPager.listChild.get(0);
		// with a changed id the delete names a wearer the server lacks, and the server's error
		// text comes back as the toast
		amy.setId("gone");
		operate(m, 0, R.id.od_del);
		ok();
		assertTrue(Host.waitFor(() -> "No such wearer".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/**
	 * an 8 by 8 ARGB bitmap encoded as PNG, a small picture for the gallery stream
	 */
	static byte[] png() {
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void anAvatarGoesUpAndComesBackDown() throws Exception {
		Activity m = manager();
		operate(m, 0, R.id.od_edit);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityAddChild, 5000));
		ActivityAddChild edit = (ActivityAddChild) Host.top();
		// a picture picked from the gallery
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// the content resolver answers the picked uri with these bytes
		Shadows.shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		edit.findViewById(R.id.iv_add_child_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sid_location).performClick();
		// the photo entry starts an outside activity; wait until Host records it, then answer it
		// as if a picture was picked
		assertTrue(Host.waitFor(() -> !Host.external.isEmpty(), 3000));
		Shadows.shadowOf(edit).receiveResult(Host.external.get(0), Activity.RESULT_OK, new Intent().setData(picked));
		edit.findViewById(R.id.btn_add_child_save).performClick();
		assertTrue(Host.waitFor(() -> Host.top() == m, 10000));
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("C_WEARER_AVATAR&")));
		Child amy = LoveAroundDataBase.getInstance(app).queryChild("demo", "860860000000001");
		// the stored child's image url is a local file path, written once the upload is saved
		File image = new File(amy.getImageUrl());
		assertTrue(image.exists());

		// on another phone, the avatar is downloaded where the home screen asks for it
		image.delete();
		// services stop before the reinstall; the home screen then asks for the missing avatar
		// with G_WEARER_AVATAR and writes it back to the same path
		Host.stopServices();
		Host.install(app);
		HomeTest.home();
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("G_WEARER_AVATAR&")) && image.exists(), 10000));
		// the loaded avatar is kept under the watch's IMEI
		assertTrue(ActivityPager.bitmapsMap.containsKey("860860000000001"));
	}
}
