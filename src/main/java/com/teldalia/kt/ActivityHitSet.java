/*
 * Lets the user pick one of four collision-detection levels for the device named by the "imei"
 * extra, and sends that level as a text command. On create it loads the stored level from the
 * local database, places the seek bar there, and updates the label whenever the bar reports a
 * change. Both confirm buttons build the command from the bar value and queue it. A receiver
 * registered in onCreate and removed in onDestroy reports the outcome, and only a success reply
 * for the collision command writes the chosen level back to the database.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.LongSocketCmd;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.TimeSeekBar;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendMessage;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

/**
 * 碰撞检测设置
 */
public class ActivityHitSet extends BaseActivity {

    TimeSeekBar bar;
    LinearLayout lineBack;
    TextView btnSure;
    TextView tvShowMin;
    private String phone;
    private String imei;
    /**
     * Maps bar positions 0 to 3 to stored level values; they are identical here, so position i
     * means value i.
     */
    private int[] arrLevel = {0, 1, 2, 3};
    /**
     * Level words placed into the command, indexed by level.
     */
    private String[] arrLevelStr = {"one", "two", "three", "four"};
    /**
     * Holds the loaded level until confirm overwrites it with the bar value; the database sees it
     * only when a success broadcast arrives, so it saves whatever the latest confirm chose.
     */
    private int currentDbValue;
    private static final String ACTION_SEND_WZ_TIME = "com.example.load.wztime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_hit_level);
        int local = Utils.getLanguageLocale(this);
        if (local == 2) {
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setTextSize(17);
        }

        phone = getIntent().getStringExtra("phone");
        imei = getIntent().getStringExtra("imei");
        lineBack = (LinearLayout) findViewById(R.id.line_hit_setting);
        lineBack.setOnClickListener(onClickListener);
        tvShowMin = (TextView) findViewById(R.id.tv_dialog_show_min);
        // Starts on the level 1 text whatever level was stored; it changes only when the bar calls
        // back through the change listener.
        tvShowMin.setText(String.format(getString(R.string.hit_current_level), 1, getString(R.string.hit_level_1)));
        bar = (TimeSeekBar) findViewById(R.id.bar);
        currentDbValue = LoveAroundDataBase.getInstance(this).queryHitLevel(imei);
        // A stored 2 gives position 2, while a value outside 0 to 3, such as 7, falls back to
        // position 3.
        final int position = getDefaultlevel(currentDbValue);
        Log.e("tag", "默认位置：" + position + ",value:" + currentDbValue);
        bar.setPosition(position);
        // Queued on the view's message queue, so it runs after onCreate returns rather than inside
        // it.
        bar.post(new Runnable() {

            @Override
            public void run() {
                bar.initWebit(position);

            }
        });
        bar.setIchange(new TimeSeekBar.Ichange() {

            @Override
            public void change(int press) {
                setText(press);
            }
        });
        btnSure = (TextView) findViewById(R.id.btn_dialog_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickSure();
            }
        });
        findViewById(R.id.btn_set_hit_act_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickSure();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SEND_WZ_TIME);
        filter.addAction("com.example.utils.sendcmdRespone");
        filter.addAction("com.example.utils.sendcmdResponeSuccess");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @SuppressLint("HandlerLeak")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // 发送位置间隔
            if (ACTION_SEND_WZ_TIME.equals(intent.getAction())) {
                // Location-interval broadcasts are passed on whole to the shared message helper.
                SendMessage.receiverRegister(this, intent, context);
            } else if ("com.example.utils.sendcmdRespone".equals(intent.getAction())) {
                String cmdTile = intent.getStringExtra("cmdTile");
                // Replies for other commands are ignored on this screen.
                if (LongSocketCmd.CMD_PZJC_DJ.equals(cmdTile)) {
                    String imei = intent.getStringExtra("imei");
                    /** 指令未上线 */
                    Toast.makeText(context, String.format(getString(R.string.cmd_not_line_respone), imei), Toast.LENGTH_SHORT).show();
                }
            } else if ("com.example.utils.sendcmdResponeSuccess".equals(intent.getAction())) {
                String cmdTile = intent.getStringExtra("cmdTile");
                if (LongSocketCmd.CMD_PZJC_DJ.equals(cmdTile)) {
                    // Uses this screen's imei field, not the one carried by the intent.
                    LoveAroundDataBase.getInstance(ActivityHitSet.this).updateHitInfo(currentDbValue, imei);
                    Toast.makeText(context, getString(R.string.cmd_respone_success), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Shows the level one-based, so level 2 displays 3 with the level 3 text; values outside 0 to
     * 3 leave the label as it is.
     */
    private void setText(int level) {

        switch (level) {
            case 0:
                tvShowMin.setText(String.format(getString(R.string.hit_current_level), arrLevel[level] + 1, getString(R.string.hit_level_1)));
                break;
            case 1:
                tvShowMin.setText(String.format(getString(R.string.hit_current_level), arrLevel[level] + 1, getString(R.string.hit_level_2)));
                break;
            case 2:
                tvShowMin.setText(String.format(getString(R.string.hit_current_level), arrLevel[level] + 1, getString(R.string.hit_level_3)));
                break;
            case 3:
                tvShowMin.setText(String.format(getString(R.string.hit_current_level), arrLevel[level] + 1, getString(R.string.hit_level_4)));
                break;

            default:
                break;
        }

    }

    private String getMessageText(int level) {
        int minPosition = 0;
        // Out-of-range levels fall back to index 0, so 5 gives "one" while 2 gives "three".
        if (level >= 0 && level < arrLevelStr.length) {
            minPosition = level;
        }

        return arrLevelStr[minPosition];
    }

    private void onClickSure() {
        currentDbValue = bar.getValue();
        // For a bar value of 1 this builds "kt*pzjc*dj*two*" followed by the imei and a closing
        // asterisk.
        String message = "kt*pzjc*dj*" + getMessageText(currentDbValue) + "*" + imei + "*";
        ShakeAndVibrate.addSmsSendPackage(LongSocketCmd.CMD_PZJC_DJ, imei, message);
        // The toast only means the command was queued; success or failure arrives later through
        // the receiver.
        Toast.makeText(ActivityHitSet.this, getString(R.string.setting_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * 默认等级所在位置，找不到时取最后一个
     */
    private int getDefaultlevel(int value) {
        // A stored -1 matches no entry and returns 3, the last position.
        for (int i = 0; i < arrLevel.length; i++) {
            if (arrLevel[i] == value) {
                return i;
            }
        }
        return arrLevel.length - 1;
    }
}
