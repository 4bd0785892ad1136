package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.e1858.wuye.R;
import com.teldalia.kt.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

	@Before
	public void setUp() {
		// Host must be installed on this run's application before anything is launched or waited
		// on
		Host.install(RuntimeEnvironment.getApplication());
	}

	@Test
	public void launcherShowsTheLoginForm() {
		Utils.setSharedPreferencesAll(RuntimeEnvironment.getApplication(), true, "lovearound_help");
		final LogInActivity a = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		// the button can appear only after launch returns, so wait up to 5 s for it before
		// checking what is visible
		assertTrue(Host.waitFor(() -> a.findViewById(R.id.am_btn_load) != null, 5000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.am_name).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.am_pass).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.am_btn_load).getVisibility());
	}
}
