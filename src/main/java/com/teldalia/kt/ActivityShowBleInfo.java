/*
 * Shows the live distance to a child's tracker over Bluetooth LE and warns when readings stop.
 * onCreate builds the search name from the child's IMEI. It then either starts the search through
 * startBtServer or asks the user to enable Bluetooth, and a state-change receiver restarts or
 * stops the search as the adapter turns on or off. Each reading passed to the BleChange callback
 * resets a one-second Timer in checkConnect and updates the meter with a rolling average; after
 * ten ticks with no reading the phone vibrates and a warning dialog appears. onDestroy unregisters
 * the receiver, stops the search and cancels the timer.
 */
package com.teldalia.kt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teldalia.kt.beens.BleChange;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.ble.BleSearch;
import com.teldalia.kt.ble.BleUtils;
import com.teldalia.kt.ble.Iblechange;
import com.teldalia.kt.ui.CircularImage;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.WaveView;
import com.teldalia.kt.utils.BleRssiMetterView;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityShowBleInfo extends BaseActivity {

    /**
     * Tracker owner passed in the launching Intent under the key "child"; its IMEI drives both the
     * Bluetooth search name and the avatar lookup.
     */
    Child child;

    WaveView waveView;

    CircularImage cirImg;

    BluetoothAdapter btAdapter;

    BleChange bleChange;

    BleRssiMetterView brmView;

    /**
     * Most recent readings, at most 20, averaged for the meter; only touched from the BleChange
     * callback.
     */
    List<Integer> list;

    String btName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_connect_act);
        // The launching Intent must carry extras holding a Child under "child", or onCreate cannot
        // continue past this line.
        child = (Child) getIntent().getExtras().getSerializable("child");
        // The receiver is registered before the BLE feature check, so it is live even on devices
        // that return early below; onDestroy unregisters it in every case.
        initFilter();
        // The search name comes from BleUtils applied to an MD5 encoding of the IMEI, not from the
        // IMEI itself.
        btName = BleUtils.getUartName(BleUtils.EncoderByMd5(child.getImei()));
        Log.e("tag", "搜索的蓝牙名字：" + btName);
        list = new ArrayList<Integer>();
        waveView = (WaveView) findViewById(R.id.wv_ble_connect_act_ic);
        // Without the BLE feature onCreate stops here, so btAdapter, brmView and cirImg stay
        // unset.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 手机不支持
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            Log.d("zdk", "hasSystemFeature--false");
            return;
        }
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            Log.d("zdk", "btAdapter != null");
            if (btAdapter.isEnabled()) {
                Log.d("zdk", "btAdapter is enabled");

                // The search starts from onCreate only when Bluetooth is already on; otherwise it
                // starts from the receiver once the adapter reports STATE_ON.
                startBtServer();
            } else {
                Log.d("zdk", "btAdapter is not enabled,跳转到设置蓝牙界面");
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 3 marks this enable request; the wave stays hidden until a reading
                // arrives and change() shows it again.
                startActivityForResult(enableIntent, 3);
                waveView.setVisibility(View.GONE);
            }
        }

        brmView = (BleRssiMetterView) findViewById(R.id.blerssi);
        findViewById(R.id.line_ble_connect_act_back).setOnClickListener(onClickListener);
        waveView.startAnima();
        cirImg = (CircularImage) findViewById(R.id.ci_ble_coon_ic_bt_right);
        // Avatar cached by ActivityPager under the child's IMEI; without one the default drawable
        // is shown.
        Bitmap bm = ActivityPager.bitmapsMap.get(child.getImei());
        if (bm != null) {
            cirImg.setImageBitmap(bm);
        } else {
            cirImg.setImageResource(R.drawable.defualt_img);
        }

    }

    private void initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, filter);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_ble_connect_act_back:
                    ActivityShowBleInfo.this.finish();
                    break;
            }
        }
    };

    /**
     * Builds the BleChange callback only on the first call and reuses it afterwards, then asks the
     * BleSearch singleton to search again with it, so a Bluetooth off/on cycle restarts the same
     * listener.
     */
    private void startBtServer() {
        if (bleChange == null) {
            Log.d("zdk", "每次都重置bleChange");
            bleChange = new BleChange(btName, new Iblechange() {
                // Called by the search when the named device is not found; hides the wave and
                // tells the user.
                @Override
                public void hasNoFindBle() {
                    Log.d("zdk", "找不到蓝牙设备");
                    waveView.setVisibility(View.GONE);
                    Toast.makeText(ActivityShowBleInfo.this, getString(R.string.text_not_find_tracker), Toast.LENGTH_SHORT).show();
                }

                // Each reading first resets the no-signal watchdog, then feeds a rolling average:
                // readings 3, 5 and 7 sum to 15 over 3 entries and show 5, and integer division
                // drops any remainder, so 3 and 4 show 3.
                @Override
                public void change(int meter) {
                    checkConnect();
                    if (waveView.getVisibility() != View.VISIBLE) {
                        waveView.setVisibility(View.VISIBLE);
                    }
                    if (brmView != null) {
                        list.add(meter);
                        // Removing index 0 drops the oldest reading once a 21st arrives, keeping
                        // the window at 20.
                        if (list.size() > 20) {
                            list.remove(0);
                        }
                        for (int i : list) {
                            sum += i;
                        }
                        brmView.updateMeter(sum / list.size());
                        // sum is a field, so it must go back to 0 here or the next average would
                        // include this total.
                        sum = 0;
                    }
                }
            });
        }
        BleSearch.getInstance().startSearchBle(ActivityShowBleInfo.this, bleChange);
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without BLE, onCreate returned before the adapter and the meter were set.
            if (btAdapter == null) {
                return;
            }
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.d("zdk", "接收到广播");
                // Adapter fully on: restart the search and show the meter again, on the UI thread
                // because both steps touch views.
                if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    Log.d("zdk", "蓝牙完全开启的广播");
                    ActivityShowBleInfo.this.runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   startBtServer();
                                                                   brmView.setVisibility(View.VISIBLE);
                                                               }
                                                           }
                    );
                } else if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    // Adapter off: hide the wave and meter and tell BleSearch that Bluetooth is
                    // disabled.
                    Log.d("zdk", "蓝牙关闭状态");
                    waveView.setVisibility(View.GONE);
                    BleSearch.getInstance().bleNotEnable();
                    brmView.setVisibility(View.GONE);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        waveView.stopAnima();

        // Ends the search started in startBtServer; cancelling the watchdog below keeps the
        // warning dialog from firing for a closed screen.
        BleSearch.getInstance().stopSearchBle();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Watchdog created once by checkConnect; ticks every second after a one-second delay until
     * onDestroy cancels it.
     */
    Timer timer;
    /**
     * Seconds since the last reading; zeroed by each checkConnect call and incremented on the
     * timer thread.
     */
    long timernum = 0;

    /**
     * Scratch accumulator for the rolling average in change().
     */
    private int sum;

    /**
     * Called for each reading: dismisses any open warning dialog because the signal is back, and
     * restarts the count.
     */
    private void checkConnect() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
        timernum = 0;
        // The timer is created only once; later calls only zero timernum, so the same task keeps
        // counting from 0.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    timernum++;
                    // Fires on exactly the tenth tick, about ten seconds with no reading; the
                    // count keeps rising past 10, so the alert does not repeat until a new reading
                    // resets it.
                    if (timernum == 10) {//超过10秒，推送提示
                        if (ActivityShowBleInfo.this != null) {
                            // Vibration and dialog are posted to the UI thread because the
                            // TimerTask runs on the Timer's own thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        // Durations in milliseconds, alternating wait and vibrate
                                        // and starting at once; repeat index -1 plays the pattern
                                        // a single time.
                                        long[] pattern = {0, 250, 200, 250, 150, 150, 75, 150, 75, 150};
                                        vibrator.vibrate(pattern, -1);
                                        // An existing dialog is shown again rather than a second
                                        // one being built.
                                        if (confirmDialog != null) {
                                            if (!confirmDialog.isShowing()) {
                                                confirmDialog.show();
                                            }
                                        } else {
                                            // Both button callbacks are empty, so tapping them
                                            // runs no code here.
                                            confirmDialog = new ConfirmDialog(ActivityShowBleInfo.this).createOkDialog(getString(R.string.blu_notify_dis), getString(R.string.title_warning),
                                                    new ConfirmDialog.OnBttonClick() {
                                                        @Override
                                                        public void clickOK() {

                                                        }

                                                        @Override
                                                        public void clickcan() {
                                                        }
                                                    });
                                            confirmDialog.show();
                                        }
                                    } catch (Throwable e) {

                                    }
                                }
                            });
                        }
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Warning shown after ten silent seconds; checkConnect nulls it after dismissing it, so a
     * fresh one is built next time.
     */
    ConfirmDialog confirmDialog;
}
