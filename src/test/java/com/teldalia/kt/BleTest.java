package com.teldalia.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.e1858.wuye.R;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.ble.BleUtils;
import com.teldalia.kt.ble.OtaUpdataActiviyt;
import com.teldalia.kt.dbs.LoveAroundDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import host.Host;

/** BLE proximity (anti-loss) and the watch's firmware update */
@RunWith(RobolectricTestRunner.class)
public class BleTest extends RunningApp {

	static final String AMY = "860860000000001";
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/** the watch advertising over BLE */
	void advertise(int rssi) {
		// The app finds the watch by this name: the watch's IMEI hashed with EncoderByMd5, passed
		// through getUartName, then "-KT".
		BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		Shadows.shadowOf(watch).setName(BleUtils.getUartName(BleUtils.EncoderByMd5(AMY)) + "-KT");
		// The advert goes to every scan callback registered at this moment; if there are none,
		// nothing happens.
		for (BluetoothAdapter.LeScanCallback c : Shadows.shadowOf(adapter).getLeScanCallbacks()) {
			c.onLeScan(watch, rssi, new byte[0]);
		}
	}

	static int meter(Activity a) throws Exception {
		// The meter value is a private field and is read by reflection, so renaming "meter" breaks
		// this test.
		java.lang.reflect.Field f = com.teldalia.kt.utils.BleRssiMetterView.class.getDeclaredField("meter");
		f.setAccessible(true);
		return f.getInt(a.findViewById(R.id.blerssi));
	}

	@Test
	public void theWatchNearbyShowsOnTheMeterAndItsSilenceWarns() throws Exception {
		// Bluetooth starts off, so pressing the button must first ask the system to enable it.
		Shadows.shadowOf(adapter).setEnabled(false);
		HomeTest.home();
		HomeTest.press(R.id.ib_map_parent);
		assertTrue(Host.waitFor(() -> !Host.external.isEmpty(), 5000));
		// Host.external holds the intents sent outside the app.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, Host.external.get(0).getAction());
		// the user turns Bluetooth on
		Shadows.shadowOf(adapter).setEnabled(true);
		// The app reacts to this state-change broadcast, not to the adapter flag alone.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertTrue(Host.waitFor(() -> Host.top() instanceof ActivityShowBleInfo, 5000));
		final Activity ble = Host.top();
		// Adverts count only once a scan callback is registered.
		assertTrue(Host.waitFor(() -> !Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000));
		advertise(-60);
		assertTrue(meter(ble) > 0);
		// ten seconds with no advert
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertEquals(app.getString(R.string.blu_notify_dis), GeofenceTest.shown());
		// Either form of vibration counts: vibrating now, or a pattern set.
		assertTrue(Shadows.shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating()
				|| Shadows.shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getPattern() != null);
		// leaving the screen ends the search for good
		ble.finish();
		assertTrue(Host.waitFor(() -> Host.top() != ble, 5000));
		// The condition never holds, so three seconds pass for any late restart of the scan.
		Host.waitFor(() -> false, 3000);
		// After those three seconds, no scan is running again.
		assertTrue(Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aPhoneWithoutBleSaysSoAndBluetoothTurnedOnChangesNothing() {
		// The phone reports no BLE feature.
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
		ScreensTest.storedChild(app);
		com.teldalia.kt.beens.Child c = LoveAroundDataBase.getInstance(app).queryChild("u", ScreensTest.IMEI);
		Activity ble = Host.launch(ActivityShowBleInfo.class, new Intent(app, ActivityShowBleInfo.class).putExtra("child", c));
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		// With no BLE, turning Bluetooth on neither starts a scan nor leaves the screen.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertTrue(Host.top() == ble);
	}

	@Test
	public void noWatchFoundIsSaid() {
		Shadows.shadowOf(adapter).setEnabled(true);
		ScreensTest.storedChild(app);
		com.teldalia.kt.beens.Child c = LoveAroundDataBase.getInstance(app).queryChild("u", ScreensTest.IMEI);
		Host.launch(ActivityShowBleInfo.class, new Intent(app, ActivityShowBleInfo.class).putExtra("child", c));
		// Up to 20 s may pass before the no-watch toast shows.
		assertTrue(Host.waitFor(() -> app.getString(R.string.text_not_find_tracker).equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	@Test
	public void aFirmwareOfferIsUpdatedFromTheManagerAndFromTheUpdateList() throws Exception {
		Shadows.shadowOf(adapter).setEnabled(true);
		UpdataBleFile offer = new UpdataBleFile("2.0", 0, AMY, "Faster GPS", "kt01", 1700000000000L, "http://track.vendor-a.example/f.zip");
		LoveAroundDataBase.getInstance(app).updataBleUpdataMessage(Collections.singletonList(offer), LoveAroundDataBase.nullDBChange);
		// The arguments match the offer's "kt01" and 1700000000000, so the file is the one the
		// offer points to.
		File firmware = UpdataBleFile.getSrcFile(app, "kt01", "1700000000000");
		// 2048 zero bytes stand in as the downloaded file.
		Files.write(firmware.toPath(), new byte[2048]);
		Activity m = ManagerTest.manager();
		ManagerTest.operate(m, 0, R.id.od_ota_updata);
		assertTrue(Host.waitFor(() -> Host.top() instanceof OtaUpdataActiviyt, 5000));
		final Activity ota = Host.top();
		ota.findViewById(R.id.btn_ota_start).performClick();
		// The update runs only after the watch is seen advertising.
		advertise(-50);
		assertTrue(Host.waitFor(() -> app.getString(R.string.ota_success).equals(HomeTest.text(ota.getWindow().getDecorView(), R.id.tv_ota_state)), 10000));
		SettingsTest.back(ota, m);

		// the update list that the home screen shows when offers have come
		app.sendBroadcast(new Intent("com.example.utils.BleFileDownloadAll").setPackage(app.getPackageName()));
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dbu_list) != null, 5000));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dbu_list);
		list.performItemClick(null, 0, 0);
		// A second update screen, not the one closed above.
		assertTrue(Host.waitFor(() -> Host.top() instanceof OtaUpdataActiviyt && Host.top() != ota, 5000));
	}
}
