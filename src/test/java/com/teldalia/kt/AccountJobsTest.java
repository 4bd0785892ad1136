package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.e1858.wuye.R;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** first run, login checks, remembered password, register, forgot and change password */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends RunningApp {



	/**
	 * Reads the text shown by a TextView or EditText.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aFirstRunShowsTheHelpThenTheLoginForm() {
		final LogInActivity a = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		// Waits up to 5 s for the help view to appear on a first run.
		assertTrue(Host.waitFor(() -> a.findViewById(R.id.help_linear) != null, 5000));
		a.findViewById(R.id.help_linear).performClick();
		assertTrue(a.findViewById(R.id.am_btn_load) != null);
		// Dismissing the help saves lovearound_help, so later runs go straight to the form.
		assertTrue(Utils.isBooleanSharedPreferences(app, "lovearound_help"));
	}

	@Test
	public void theLoginFormAsksForAName() {
		LoginTest.typeAndLogIn("", "secret12");
		assertEquals(app.getString(R.string.hint_input_name), ShadowToast.getTextOfLatestToast());
		// The empty name is caught before anything is sent. No "REQ" line may reach the server.
		assertTrue(server.received.stream().noneMatch(r -> r.startsWith("REQ")));
	}

	static LogInActivity logInWith(boolean remember) {
		// Marks the help as seen so the login form shows at once.
		Utils.setSharedPreferencesAll(RuntimeEnvironment.getApplication(), true, "lovearound_help");
		final LogInActivity a = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.waitFor(() -> a.findViewById(R.id.am_radio) != null, 5000);
		if (remember) {
			// This click turns password remembering on.
			a.findViewById(R.id.am_radio).performClick();
		}
		type(a, R.id.am_name, "demo");
		type(a, R.id.am_pass, "secret12");
		a.findViewById(R.id.am_btn_load).performClick();
		// Login can be slow, so the pager gets up to 120 s.
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager, 120000));
		// A fresh login screen shows only what the last login saved.
		final LogInActivity again = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.waitFor(() -> again.findViewById(R.id.am_radio) != null, 5000);
		return again;
	}

	@Test
	public void aRememberedPasswordFillsTheFormAgain() {
		LogInActivity again = logInWith(true);
		assertEquals("demo", text(again, R.id.am_name));
		assertEquals("secret12", text(again, R.id.am_pass));
	}

	@Test
	public void otherwiseOnlyTheNameIsFilledIn() {
		LogInActivity again = logInWith(false);
		assertEquals("demo", text(again, R.id.am_name));
		assertEquals("", text(again, R.id.am_pass));
	}

	@Test
	public void registeringChecksTheFormAndFillsTheLoginForm() {
		Utils.setSharedPreferencesAll(app, true, "lovearound_help");
		final LogInActivity login = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.waitFor(() -> login.findViewById(R.id.am_reg) != null, 5000);
		login.findViewById(R.id.am_reg).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof RegisterActivity, 5000));
		RegisterActivity reg = (RegisterActivity) Host.top();
		// Each row holds name, password, confirm, email and the expected toast. Each row has one
		// mistake so that its toast names that check. The last row's text comes from the server,
		// ending in CRLF.
		String[][] mistakes = {
				{"bob@x", "secret12", "secret12", "bob@mail.example", app.getString(R.string.name_not_content)},
				{"bob", "short", "short", "bob@mail.example", app.getString(R.string.password_length_err)},
				{"bob", "secret12", "secret13", "bob@mail.example", app.getString(R.string.password_not_equals_confrim)},
				{"bob", "secret12", "secret12", "not-an-address", app.getString(R.string.email_err)},
				{"demo", "secret12", "secret12", "demo@mail.example", "The name demo is taken\r\n"},
		};
		for (String[] m : mistakes) {
			type(reg, R.id.rl_name, m[0]);
			type(reg, R.id.rl_pass, m[1]);
			type(reg, R.id.rl_confirm_passcon, m[2]);
			type(reg, R.id.rl_email, m[3]);
			reg.findViewById(R.id.rl_reg_).performClick();
			// Waits, because the server's answer to the last row arrives later.
			assertTrue(m[4], Host.waitFor(() -> m[4].equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
		// The first click disables registering and the second enables it again.
		reg.findViewById(R.id.rl_radio).performClick();
		assertFalse(reg.findViewById(R.id.rl_reg_).isEnabled());
		reg.findViewById(R.id.rl_radio).performClick();
		// The passwords stay secret12 from the last row, so only the name and email change.
		type(reg, R.id.rl_name, "bob");
		type(reg, R.id.rl_email, "bob@mail.example");
		reg.findViewById(R.id.rl_reg_).performClick();
		// Success returns to the same login screen, filled in with the new account.
		assertTrue(Host.waitFor(() -> Host.top() == login, 10000));
		assertEquals("bob", text(login, R.id.am_name));
		assertEquals("secret12", text(login, R.id.am_pass));
		assertTrue(server.knows("bob"));
	}

	@Test
	public void forgotPasswordOpensTheResetPage() {
		Utils.setSharedPreferencesAll(app, true, "lovearound_help");
		LogInActivity a = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.waitFor(() -> a.findViewById(R.id.am_findpass) != null, 5000);
		type(a, R.id.am_name, "demo");
		a.findViewById(R.id.am_findpass).performClick();
		// Forgot password opens an outside VIEW intent, with the typed name in the query.
		assertTrue(Host.waitFor(() -> !Host.external.isEmpty(), 5000));
		assertEquals(Intent.ACTION_VIEW, Host.external.get(0).getAction());
		assertEquals("http://track.vendor-a.example/sportlive/forgot_password?loginName=demo", Host.external.get(0).getDataString());
	}

	@Test
	public void aChangedPasswordLogsIn() {
		LoginTest.typeAndLogIn("demo", "secret12");
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager, 120000));
		Host.top().findViewById(R.id.sild_password_change).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof ChangePasswordActivity, 5000));
		ChangePasswordActivity c = (ChangePasswordActivity) Host.top();
		type(c, R.id.et_old_password, "secret12");
		type(c, R.id.et_new_password, "secret12");
		type(c, R.id.et_confirm_password, "secret12");
		c.findViewById(R.id.bt_change_password).performClick();
		// An unchanged password is refused at once, with no server round trip.
		assertEquals(app.getString(R.string.password_is_same), ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_new_password, "newpass34");
		type(c, R.id.et_confirm_password, "newpass34");
		c.findViewById(R.id.bt_change_password).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof LogInActivity, 120000));
		// Changing the password clears the stored one, so it must be typed again.
		assertEquals("", Utils.getStringSharedPreferences(app, "password"));
		final LogInActivity login = (LogInActivity) Host.top();
		Host.waitFor(() -> login.findViewById(R.id.am_btn_load) != null, 5000);
		type(login, R.id.am_name, "demo");
		type(login, R.id.am_pass, "newpass34");
		login.findViewById(R.id.am_btn_load).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager, 120000));
	}
}
