package com.daldario.kt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teldalia.kt.ActivityPager;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.SavService;
import com.teldalia.kt.services.LoveRoundService;
import com.teldalia.kt.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;
import server.StandInServer;
import start.SdkExample;

/** what a host app calls */
@RunWith(RobolectricTestRunner.class)
public class LoveSdkTest {

	StandInServer server;
	Activity app;

	@Before
	public void setUp() throws Exception {
		Host.install(RuntimeEnvironment.getApplication());
		server = StandInServer.get();
		server.reset();
		app = Host.launch(Activity.class, new Intent());
		// setUrl comes before init. The host given here is what the app's server URLs are built
		// from.
		LoveSdk.setUrl(app, "127.0.0.1");
		LoveSdk.init(app);
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	@Test
	public void aUserRegistersLogsInOpensTheHomeAndEndsTheSocket() {
		// the URL setting is what the app's servers are made of
		assertEquals("http://127.0.0.1:8680/wuzhou", PreferenceUtil.getUrl3(app));
		final AtomicReference<String> answer = new AtomicReference<String>();
		LoveSdk.register(app, "demo", SdkExample.listener(answer));
		// Waits up to 10 s for any answer, then requires it to be "ok".
		assertTrue(Host.waitFor(() -> answer.get() != null, 10000));
		assertEquals("ok", answer.get());
		assertTrue(server.received.contains("POST /sportlive/api/registration") && server.knows("demo"));

		answer.set(null);
		LoveSdk.login(app, "demo", SdkExample.listener(answer));
		// Waits for "ok" itself rather than any answer, for up to 30 s.
		assertTrue(Host.waitFor(() -> "ok".equals(answer.get()), 30000));
		ArrayList<com.teldalia.kt.beens.Child> stored = new ArrayList<com.teldalia.kt.beens.Child>();
		LoveAroundDataBase.getInstance(app).queryAllChilds("demo", stored, new ArrayList<String>());
		// After login, demo must have two children stored on the device.
		assertEquals(2, stored.size());

		LoveSdk.startLove(app);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityPager, 10000));
		// The pager is opened with the extra sdk=true.
		assertTrue(Host.top().getIntent().getBooleanExtra("sdk", false));
		assertTrue(Host.waitFor(() -> Host.service(LoveRoundService.class) != null, 10000));
		LoveSdk.endSocket(app);
		// Runs the service stops that endSocket queued, so the null checks below can see them.
		Host.pumpServices(RuntimeEnvironment.getApplication());
		assertNull(Host.service(SavService.class));
		assertNull(Host.service(LoveRoundService.class));
	}

	@Test
	public void anUnknownUserIsRefused() {
		final AtomicReference<String> answer = new AtomicReference<String>();
		LoveSdk.login(app, "nobody", SdkExample.listener(answer));
		assertTrue(Host.waitFor(() -> answer.get() != null, 30000));
		// A refusal starts with the code 105 and a space. The full answer is the failure message.
		assertTrue(answer.get(), answer.get().startsWith("105 "));
	}
}
