package com.teldalia.kt;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import host.Host;
import server.StandInServer;

/** a run of the app on the host, with the stand-in server knowing the user demo */
public abstract class RunningApp {

	protected Application app;
	protected StandInServer server;
	protected File watches;

	/** the watches' data file of this run, or null for stubs/watches.txt */
	protected String watchData() throws Exception {
		return null;
	}

	/**
	 * the watch file property is set before the server is fetched and reset, and only user demo is
	 * registered
	 */
	@Before
	public void startRun() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.install(app);
		String data = watchData();
		if (data != null) {
			watches = File.createTempFile("watches", ".txt");
			Files.write(watches.toPath(), data.getBytes(StandardCharsets.UTF_8));
			System.setProperty("stub.watches", watches.getPath());
		}
		server = StandInServer.get();
		server.reset();
		server.register("demo", "secret12");
	}

	@After
	public void endRun() {
		// services stop before the data file is deleted, and the property is cleared so the next
		// run falls back to the default file
		Host.stopServices();
		if (watches != null) {
			System.clearProperty("stub.watches");
			watches.delete();
		}
	}

	/** what a watch reports next, added to this run's data file */
	protected void report(String line) throws Exception {
		// only for runs that override watchData, because watches is null otherwise
		Files.write(watches.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}
}
