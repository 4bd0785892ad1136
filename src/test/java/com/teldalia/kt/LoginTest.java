package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.e1858.wuye.R;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends RunningApp {



	/**
	 * launches the login screen, fills both fields and clicks login; it returns without waiting
	 * for any outcome, so each caller waits for its own condition
	 */
	static LogInActivity typeAndLogIn(String name, String pass) {
		Utils.setSharedPreferencesAll(RuntimeEnvironment.getApplication(), true, "lovearound_help");
		final LogInActivity a = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(Host.waitFor(() -> a.findViewById(R.id.am_btn_load) != null, 5000));
		((EditText) a.findViewById(R.id.am_name)).setText(name);
		((EditText) a.findViewById(R.id.am_pass)).setText(pass);
		a.findViewById(R.id.am_btn_load).performClick();
		return a;
	}

	@Test
	public void aRegisteredUserLogsInAndReachesHome() {
		typeAndLogIn("demo", "secret12");
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager, 120000));
		// the run's default watch data gives demo two watches
		assertEquals(2, ActivityPager.listChild.size());
		// the request carries REQ, 1, 1.0.2, the name and the password in that order, joined by &
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("REQ&1&1.0.2&demo&secret12&")));
	}

	@Test
	public void aLoginWhileTheLastSessionStillRunsReachesHomeAgain() {
		typeAndLogIn("demo", "secret12");
		// wait until the first session's thread flag is up, so the second login really overlaps a
		// running session
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager && Utils.thread_flag, 120000));
		final android.app.Activity first = Host.top();
		typeAndLogIn("demo", "secret12");
		// a second REQ& line shows the second login went to the server instead of reusing the
		// first session
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager && Host.top() != first
				&& server.received.stream().filter(r -> r.startsWith("REQ&")).count() == 2, 60000));
	}

	@Test
	public void aWrongPasswordShowsTheServersError() {
		typeAndLogIn("demo", "wrong123");
		assertTrue(Host.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 120000));
		assertTrue(Host.top() instanceof LogInActivity);
	}
}
