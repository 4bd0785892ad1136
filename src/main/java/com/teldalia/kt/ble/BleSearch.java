/*
 * Searches over Bluetooth LE for one target at a time, described by a BleChange whose imeiMd5 is
 * the device-name prefix to match. startSearchBle stops any running search, stores the target in a
 * shared field, and schedules a Timer task that keeps restarting the adapter's LE scan. The scan
 * callback reports each matching result's RSSI to the target's ichange. A separate Handler timeout
 * calls hasNoFindBle if nothing matched within 15 s.
 */
package com.teldalia.kt.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.teldalia.kt.beens.BleChange;
import com.e1858.wuye.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleSearch {
    private static BleSearch bleSearch;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Timeout in milliseconds before bleDelay reports that no device was found.
     */
    private static int BLE_OVER_TIME = 15000;
    private BleChange ble;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the first
     * getInstance call must come from a thread that has one, such as the main thread.
     */
    private Handler myHandle = new Handler();
    public static AtomicBoolean mScanning;
    /**
     * One Timer thread serves the instance's lifetime. Stopping cancels only the current task,
     * never the Timer itself.
     */
    private Timer timer = new Timer();
    private TimerTask scanTask;

    private BleSearch() {
        mScanning = new AtomicBoolean(false);
    }

    public static BleSearch getInstance() {
        if (bleSearch == null) {
            bleSearch = new BleSearch();
        }
        return bleSearch;
    }


    /**
     * Posts its timeout only when the target's isHaseDelay is false and then sets the flag. A
     * BleChange reused later therefore gets no new timeout. Stopping the scan does not remove a
     * timeout that is already posted.
     */
    private void bleDelay(final BleChange changelisten) {
        changelisten.deviceFound = false;
        changelisten.isHaseDelay = true;
        myHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!changelisten.deviceFound) {
                    changelisten.ichange.hasNoFindBle();
                }
            }
        }, BLE_OVER_TIME);
    }

    /**
     * 开始搜索蓝牙
     *
     * @param context
     * @param startble 需要搜索的蓝牙
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startSearchBle(Context context, BleChange startble) {

        // Stopping first clears the flag, cancels the previous repeating task and stops the
        // adapter scan, so a new target replaces the old one.
        scanLeDevice(false);

        if (!mScanning.get()) {
            ble = startble;
            Log.e("tag", "开始搜索：" + ble.imeiMd5);
            Log.e("tag", "startSearchBle:" + !mScanning.get());

            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter == null) {
                // Returns with the flag still false and no scan started, although ble already
                // points at the new target.
                Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                return;
            }

            scanLeDevice(true);
        }
    }

    /**
     * 停止搜索蓝牙
     */
    public void stopSearchBle() {
        scanLeDevice(false);
    }

    /**
     * 扫描设备
     *
     * @param enable
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (!ble.isHaseDelay) {//延迟自定执行，判断是否找到UART
                bleDelay(ble);
            }
            // Set before the first scan actually runs, because the task starts after its delay.
            mScanning.set(true);
            Log.d("zdk", "mBluetoothAdapter.startLeScan(mLeScanCallback)");
            // Restarts the LE scan every 2.5 s after a 0.5 s delay, until disabling cancels the
            // task.
            timer.schedule(scanTask = new TimerTask() {
                @Override
                public void run() {
                    // Stopping before starting avoids stacking a second scan on the same callback.
                    // An exception escaping run() would end the Timer thread and every later task,
                    // so the catch keeps it alive.
                    try {
                        Log.d("zdk","------停止扫描");
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 500, 2500);
        } else {
            mScanning.set(false);
            // Both null checks cover a stop that comes before any start, such as the first
            // startSearchBle call.
            if (scanTask != null) {
                scanTask.cancel();
            }
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no name are skipped. Every matching scan result calls change again, so
            // the listener can receive many RSSI values during one search.
            if (device.getName() != null && device.getName().startsWith(ble.imeiMd5)) {
                ble.deviceFound = true;
                ble.ichange.change(rssi);
            }
        }
    };

    /**
     * Only clears the flag; scanTask is not cancelled here.
     */
    public void bleNotEnable() {
        mScanning.set(false);
    }
}
