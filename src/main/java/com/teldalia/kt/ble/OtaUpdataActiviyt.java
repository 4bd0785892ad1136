package com.teldalia.kt.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.UpdataBleFile;
import com.e1858.wuye.R;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级: shows the firmware offer given as "updata"; Update finds the watch over BLE (its
 * name starts with getUartName of its IMEI's MD5) and runs DfuService with the downloaded file,
 * showing the progress and the end.
 */
@SuppressLint("NewApi")
public class OtaUpdataActiviyt extends Activity {

	/**
	 * Taken from the "updata" extra; onCreate reads it without a null check.
	 */
	private UpdataBleFile ble;
	private ProgressBar pb;
	private TextView tvState;
	private Button btnStart;
	private BluetoothAdapter adapter;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The name prefix comes from the MD5 of the offer's IMEI.
			String uart = BleUtils.getUartName(BleUtils.EncoderByMd5(ble.getImei()));
			// Devices without a name are skipped; scanning stops at the first match.
			if (device.getName() != null && device.getName().startsWith(uart)) {
				adapter.stopLeScan(this);
				// startDfu is run on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startDfu(device.getAddress());
					}
				});
			}
		}
	};

	private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// At 100 or more the button is enabled again; below that it stays off.
			if (DfuBaseService.BROADCAST_PROGRESS.equals(intent.getAction())) {
				int progress = intent.getIntExtra(DfuBaseService.EXTRA_PROGRESS, 0);
				pb.setProgress(progress);
				tvState.setText(progress >= 100 ? getString(R.string.ota_success)
						: String.format(getString(R.string.ota_updating), progress));
				btnStart.setEnabled(progress >= 100);
			} else {
				tvState.setText(String.format(getString(R.string.ota_failure), intent.getStringExtra(DfuBaseService.EXTRA_DATA)));
				btnStart.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ota_updata);
		ble = (UpdataBleFile) getIntent().getSerializableExtra("updata");
		pb = (ProgressBar) findViewById(R.id.pb_ota);
		tvState = (TextView) findViewById(R.id.tv_ota_state);
		btnStart = (Button) findViewById(R.id.btn_ota_start);
		((TextView) findViewById(R.id.tv_ota_message)).setText(ble.getImei() + "\r\n" + ble.getVersion() + "\r\n" + ble.getMessage());
		findViewById(R.id.line_ota_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each tap; with Bluetooth absent or off, no scan starts.
				adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
				if (adapter == null || !adapter.isEnabled()) {
					Toast.makeText(OtaUpdataActiviyt.this, getString(R.string.not_run_blu), Toast.LENGTH_SHORT).show();
					return;
				}
				btnStart.setEnabled(false);
				tvState.setText(getString(R.string.text_query_location));
				adapter.startLeScan(scanCallback);
			}
		});
		// Registered here and unregistered in onDestroy, so progress reaches this screen while it
		// exists.
		IntentFilter filter = new IntentFilter(DfuBaseService.BROADCAST_PROGRESS);
		filter.addAction(DfuBaseService.BROADCAST_ERROR);
		registerReceiver(dfuReceiver, filter);
	}

	private void startDfu(String address) {
		Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address);
		// Must be the path the download used: getSrcFile with the same product and timestamp as
		// text.
		service.putExtra(DfuBaseService.EXTRA_FILE_PATH,
				UpdataBleFile.getSrcFile(this, ble.getProductId(), ble.getTimestamp() + "").getPath());
		startService(service);
	}

	@Override
	protected void onDestroy() {
		// The adapter is null when Update was never pressed.
		if (adapter != null) {
			adapter.stopLeScan(scanCallback);
		}
		unregisterReceiver(dfuReceiver);
		super.onDestroy();
	}
}
