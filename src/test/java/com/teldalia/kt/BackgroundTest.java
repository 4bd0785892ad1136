package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.SavService;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.utils.Test62;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import host.Host;

/** the socket keeper and its receiver, the watch's SMS, the agreement */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends RunningApp {

	static final String AMY = "860860000000001";


	/**
	 * Each message starting with "REQ&" counts as one login.
	 */
	long logins() {
		return server.received.stream().filter(r -> r.startsWith("REQ&")).count();
	}

	@Test
	public void theSocketKeepsAliveReconnectsAndFollowsTheNetwork() {
		HomeTest.home();
		// a heartbeat when nothing else is sent for 45 s
		assertTrue(Host.waitFor(() -> server.received.contains(""), 70000));
		// the server drops the connection: the app logs in again
		long before = logins();
		server.drop("demo");
		assertTrue(Host.waitFor(() -> logins() > before && Utils.thread_flag, 90000));
		// no network: the socket stops; back: it connects again
		Intent off = new Intent(app, SavService.class).putExtra("noNetwork", "n");
		app.startService(off);
		assertTrue(Host.waitFor(() -> !ShakeAndVibrate.isConnected.get(), 10000));
		long again = logins();
		// Turning the network back on must bring a new login, not just a reconnect flag.
		app.startService(new Intent(app, SavService.class).putExtra("noNetwork", "y"));
		assertTrue(Host.waitFor(() -> logins() > again, 90000));
	}

	@Test
	public void theReceiverRestartsTheSocketWhenTheNetworkChanges() {
		// This flag is static and outlives the test, so it is reset at the end.
		Utils.thread_flag = true;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches the receiver only when the main looper runs.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(SavService.class.getName(), started.getComponent().getClassName());
		Utils.thread_flag = false;
	}

	/** an SMS as the network delivers it (SMS-DELIVER, UCS2 text) */
	static byte[] pdu(String from, String text) {
		// Layout of an SMS-DELIVER PDU: no SMSC, first octet, sender, protocol id, coding scheme,
		// timestamp, user data.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0x04);
		// The address length counts digits, not octets: 11 for "13800000001".
		out.write(from.length());
		out.write(0x81);
		// Digits are packed two per octet with each pair swapped, and an odd count is padded with
		// F. "13800000001" gives 31 08 00 00 00 F1. Only digits are allowed, or parseInt fails.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0);
		// 0x08 marks the user data as UCS2.
		out.write(0x08);
		// A fixed seven-octet timestamp.
		out.write(new byte[]{0x62, 0x21, 0x31, (byte) 0x80, 0, 0, 0}, 0, 7);
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS2 the length is in octets: "kt*" gives 6. Only one byte is kept, so the text must
		// stay under 128 chars.
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}

	static void sms(Application app, String text) {
		// The default sender is the number used for the watch's own reports below.
		sms(app, "13800000001", text);
	}

	static void sms(Application app, String from, String text) {
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, text)}).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(i, null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void theWatchsSmsGivesItsPositionAndItsState() {
		HomeTest.home();
		// the status poll has brought the watch's own last report
		assertTrue(Host.waitFor(() -> "261213080000".equals(LoveAroundDataBase.getInstance(app).queryLastLocationInfo(AMY).getTime()), 10000));
		String lbs = Test62.to62Slb("860860-460-000000001-1cc-0-27bd");
		sms(app, "tr.tracker.example/l?x=" + lbs + "&m=1&261213091500-66");
		// The SMS position is passed on to the server as an upload request before it is stored.
		assertTrue(Host.waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("GET /tracker/tracker/kt01/upload")), 10000));
		assertTrue(Host.waitFor(() -> "261213091500".equals(LoveAroundDataBase.getInstance(app).queryLastLocationInfo(AMY).getTime()), 10000));
		LastLocation at = LoveAroundDataBase.getInstance(app).queryLastLocationInfo(AMY);
		// The latitude is compared to within 1e-4.
		assertEquals(39.915, at.getLat(), 1e-4);

		sms(app, "kt*zt*" + AMY + "*2612130920000151100000000*");
		assertTrue(Host.waitFor(() -> LoveAroundDataBase.getInstance(app).queryInfo(AMY).getPower() == 15, 10000));
		// Both texts from the watch are kept, so there are at least two.
		int saved = LoveAroundDataBase.getMmsFromMyDB(app).size();
		assertTrue(saved >= 2);
		// the same text from a number that is no watch's is not the watch's report
		sms(app, "13900000009", "kt*zt*" + AMY + "*2612130925000141100000000*");
		// The condition never holds, so this only lets a second pass for the text to be handled.
		Host.waitFor(() -> false, 1000);
		assertEquals(15, LoveAroundDataBase.getInstance(app).queryInfo(AMY).getPower());
		assertEquals(saved, LoveAroundDataBase.getMmsFromMyDB(app).size());
		// a text from the watch with no command in it is kept and read as nothing
		sms(app, "kt*");
		// Checked without waiting: sms() has already run the main looper, which stores the text.
		assertTrue(LoveAroundDataBase.getMmsFromMyDB(app).size() > saved);
	}

	@Test
	public void theAgreementOpensFromTheRegisterScreen() {
		Utils.setSharedPreferencesAll(app, true, "lovearound_help");
		LogInActivity login = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.waitFor(() -> login.findViewById(R.id.am_reg) != null, 5000);
		login.findViewById(R.id.am_reg).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof RegisterActivity, 5000));
		Host.top().findViewById(R.id.rl_agreement).performClick();
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityUserAgreement, 5000));
		android.webkit.WebView page = (android.webkit.WebView) Host.top().findViewById(R.id.user_agreenment);
		// The URL is checked against the module's assets folder, so the test must run from the
		// module root.
		assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/agreement_"));
		String asset = Shadows.shadowOf(page).getLastLoadedUrl().substring("file:///android_asset/".length());
		assertTrue(new java.io.File("src/main/assets/" + asset).isFile());
	}
}
