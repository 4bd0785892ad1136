package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.e1858.wuye.R;
import com.teldalia.kt.longsocket.ShakeAndVibrate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AddChildTest extends RunningApp {

	static final String IMEI = "860860000000003";

	/**
	 * Runs before every test, so the account exists for both the login test and the empty-name
	 * test.
	 */
	@Before
	public void newUser() throws Exception {
		server.register("alice", "secret12");
	}

	static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	@Test
	public void aNewUserAddsAWatchWithItsBindingCode() {
		LoginTest.typeAndLogIn("alice", "secret12");
		// no watch yet: the watch manager asks to add one
		assertTrue(Host.waitFor(() -> Host.top() instanceof ObjectManagementActivity && ShadowDialog.getLatestDialog() != null, 120000));
		// Confirms the prompt that the watch manager shows when the account has no watch, which
		// opens the add-watch form.
		tap(ShadowDialog.getLatestDialog(), R.id.dcon_ok);
		add("Cat", IMEI);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ObjectManagementActivity && ActivityPager.listChild.size() == 1, 10000));
		assertEquals(IMEI, ActivityPager.listChild.get(0).getImei());
		assertEquals("Cat", ActivityPager.listChild.get(0).getName());
		// deleted and added again, the watch is still online for the app
		final Activity m = Host.top();
		// Deletes the watch in row 0, the only one at this point.
		ManagerTest.operate(m, 0, R.id.od_del);
		ManagerTest.ok();
		assertTrue(Host.waitFor(() -> ActivityPager.listChild.isEmpty(), 10000));
		m.findViewById(R.id.line_manager_obj_right).performClick();
		add("Cat", IMEI);
		// Adding from the manager comes back to the same manager instance, not a new one.
		assertTrue(Host.waitFor(() -> Host.top() == m && ActivityPager.listChild.size() == 1, 10000));
		assertTrue(ShakeAndVibrate.isOnLine(IMEI));
		// from the home screen's side list, a watch that another family has too; then it is selected
		Host.top().findViewById(R.id.line_manager_obj).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager, 10000));
		final ListView side = (ListView) Host.top().findViewById(R.id.side_bar_list);
		// Row 1 is just past the only watch, and clicking it leads to the add-watch form.
		side.performItemClick(null, 1, 1);
		add("Amy", "860860000000001");
		// With two watches there are three rows in the side list.
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager && side.getChildCount() == 3, 10000));
		// The row clicked to add a watch now holds the new watch, so selecting it makes that watch
		// the map's child.
		side.performItemClick(side.getChildAt(1), 1, 1);
		assertEquals("860860000000001", BaseMapFragment.child.getImei());
	}

	/** fills in the add-watch form and binds the watch with the code that it shows */
	void add(String name, final String imei) {
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityAddChild, 5000));
		ActivityAddChild add = (ActivityAddChild) Host.top();
		((EditText) add.findViewById(R.id.et_add_child_name)).setText(name);
		((EditText) add.findViewById(R.id.et_add_child_imei)).setText(imei);
		((EditText) add.findViewById(R.id.et_add_child_phone)).setText("13800000003");
		add.findViewById(R.id.btn_add_child_save).performClick();
		// Confirming this first dialog makes the server send a code to the watch; the input dialog
		// only comes after that.
		tap(ShadowDialog.getLatestDialog(), R.id.btn_dialog_validation_code_ok);
		// the watch shows the code the server sent it, and the user types it in
		assertTrue(Host.waitFor(() -> server.codeShownBy(imei) != null && ShadowDialog.getLatestDialog().findViewById(R.id.target_input_view) != null, 10000));
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.target_input_view)).setText(server.codeShownBy(imei));
		tap(input, R.id.btn_ok);
	}

	@Test
	public void anEmptyNameIsRefused() {
		// Started without logging in, with the name field left empty.
		ActivityAddChild add = Host.launch(ActivityAddChild.class, new android.content.Intent());
		((EditText) add.findViewById(R.id.et_add_child_imei)).setText(IMEI);
		add.findViewById(R.id.btn_add_child_save).performClick();
		assertEquals(add.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
		// No request at all reaches the server when the name is empty.
		assertEquals(0, server.received.size());
	}
}
