/*
 * Edits a tracker's work settings for the IMEI passed in the Intent. The settings are one of three
 * modes picked by radio rows, an upload interval chosen from five steps on a TimeSeekBar, a sleep
 * period with start and end times and an on/off switch, and an optional typed value. initValues
 * loads the stored TrackerWorkMode from LoveAroundDataBase into the widgets. onClickSure queues
 * either a command built from the typed value or the whole new mode through ShakeAndVibrate.
 * Results come back as broadcasts that the receiver turns into toasts, and an update broadcast
 * reloads the stored values.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.beens.TrackerWorkMode;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.LongSocketCmd;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.SlipButton;
import com.teldalia.kt.ui.TimeSeekBar;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改远程上传时间间隔
 *
 */
public class ActivityTimeSet extends BaseActivity {

    TextView tvShowMin;

    TimeSeekBar bar;

    LinearLayout lineBack;

    private Button btnStartTime, btnEndTime;

    private TrackerWorkMode mode;

    private String imei;

    private SlipButton slipBar;

    /**
     * Interval steps in minutes; bar.getValue() is used as an index into this array, so it must
     * stay within 0 to 4.
     */
    private int[] arr = new int[]{3, 5, 10, 20, 30};// 共五个值

    /**
     * Selected mode, 0 to 2; it stays -1 until initValues applies the stored mode, so the first
     * setBackgroundResource call always redraws.
     */
    private int currentMode = -1;// 当前选中的模式 正常、省电、关机模式


    private EditText etTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updata_location);
        // All loading and every command sent from this screen use this IMEI.
        imei = getIntent().getStringExtra("imei");
        initWidgets();
        initValues();
        // Order matters: the widgets must be looked up before initValues fills them.
        initFilters();
    }

    private void initWidgets() {
        // 把Title字体调小
        if (Utils.getLanguageLocale(this) == 2) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextSize(17);
        }
        lineBack = (LinearLayout) findViewById(R.id.line_follow_time_setting);
        lineBack.setOnClickListener(onClickListener);
        tvShowMin = (TextView) findViewById(R.id.tv_dialog_show_min);
        bar = (TimeSeekBar) findViewById(R.id.bar);
        bar.setIchange(new TimeSeekBar.Ichange() {
            // Shows the minutes for the bar position, e.g. position 2 shows 10.
            public void change(int press) {
                tvShowMin.setText(String.format(getString(R.string.follow_time_text), arr[press]));
            }
        });
        findViewById(R.id.btn_set_sheng_act_save).setOnClickListener(lineOnClickListener);
        lineRadio1 = (RelativeLayout) findViewById(R.id.line_updata_location_1);
        lineRadio2 = (RelativeLayout) findViewById(R.id.line_updata_location_2);
        lineRadio3 = (RelativeLayout) findViewById(R.id.line_updata_location_3);
        radioBtn1 = (ImageView) findViewById(R.id.radiobtn_set_hit_1);
        radioBtn2 = (ImageView) findViewById(R.id.radiobtn_set_hit_2);
        radioBtn3 = (ImageView) findViewById(R.id.radiobtn_set_hit_3);
        /** 给ImageView添加背景 **/
        radioBtn1.setBackgroundResource(R.drawable.radio_btn_red);
        radioBtn2.setBackgroundResource(R.drawable.radio_btn_green);
        radioBtn3.setBackgroundResource(R.drawable.radio_btn_green);
        lineRadio1.setOnClickListener(lineOnClickListener);// 正常模式
        lineRadio2.setOnClickListener(lineOnClickListener);// 省电模式
        lineRadio3.setOnClickListener(lineOnClickListener);// 关机模式
        btnStartTime = (Button) findViewById(R.id.dul_time_start);
        btnEndTime = (Button) findViewById(R.id.dul_time_end);

        btnStartTime.setOnClickListener(lineOnClickListener);
        btnEndTime.setOnClickListener(lineOnClickListener);

        // Its checked state is saved as the sleep-enable flag; onClickSure also reads its
        // clickable state before comparing the times.
        slipBar = (SlipButton) findViewById(R.id.dul_sleep_enble);

        etTime = (EditText) findViewById(R.id.et_dialog_updata_location_time);
    }

    private RelativeLayout lineRadio1;
    private RelativeLayout lineRadio2;
    private RelativeLayout lineRadio3;
    private ImageView radioBtn1;
    private ImageView radioBtn2;
    private ImageView radioBtn3;

    /**
     * 初始化数据
     */
    private void initValues() {
        mode = LoveAroundDataBase.getInstance(this).queryWorkModeInfo(imei);

        // The stored interval is in seconds: 600 becomes 10 minutes, which getDefaultlevel maps to
        // position 2.
        currentDbValue = mode.getInterval() / 60;
        final int position = getDefaultlevel(currentDbValue);
        bar.setPosition(position);

        // initWebit is deferred with post so it runs later on the UI thread, after the current
        // layout pass, while setPosition takes effect at once.
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.initWebit(position);
            }
        });
        setBackgroundResource(mode.getMode());
        // Start and end times are passed joined into one string, e.g. "2200" and "0700" give
        // "22000700".
        Utils.setDefaultValue(btnStartTime, btnEndTime, mode.getStartTime() + "" + mode.getEndTime());
        slipBar.setChecked(mode.getSleepEnable() == 1 ? true : false);
    }

    private void initFilters() {
        IntentFilter filter = new IntentFilter();
        // Five possible results of a work-mode request, each handled in receiver; onDestroy
        // unregisters it.
        filter.addAction("com.example.utils.setWorkModeSuccess");// 成功
        filter.addAction("com.example.utils.setWorkModeNotLine");// 不在线

        filter.addAction("com.example.utils.setWorkModeSetErr");// 设置错误
        filter.addAction("com.example.utils.setWorkModeOverTime");// 设置超时
        filter.addAction("com.example.utils.setWorkModeUpdate");// 模式更新
        registerReceiver(receiver, filter);
    }

    /**
     * Shared by the three mode rows, both time buttons and the save button; tapping a row only
     * changes the highlighted mode, and nothing is sent until save.
     */
    View.OnClickListener lineOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.line_updata_location_1) {
                setBackgroundResource(0);
            } else if (v.getId() == R.id.line_updata_location_2) {
                setBackgroundResource(1);
            } else if (v.getId() == R.id.line_updata_location_3) {
                setBackgroundResource(2);
            } else if (v.getId() == R.id.dul_time_start) {
                setTime(v);
            } else if (v.getId() == R.id.dul_time_end) {
                setTime(v);
            } else if (v.getId() == R.id.btn_set_sheng_act_save) {
                onClickSure();
            }
        }
    };

    private void setTime(final View v) {
        // Colons are stripped, so "07:30" becomes "0730" and the picker starts at 7 and 30; text
        // that is not exactly four characters starts it at 00:00.
        String time = ((Button) v).getText().toString().trim().replace(":", "");
        int hourDefaule = 0;
        int minDefaule = 0;
        if (!"".equals(time) && time.length() == 4) {
            hourDefaule = Integer.parseInt(time.substring(0, 2));
            minDefaule = Integer.parseInt(time.substring(2, 4));
        }
        // 24-hour picker; the chosen time is written back to the same button, formatted by Utils,
        // and is only read again on save.
        new TimePickerDialog(ActivityTimeSet.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ((Button) v).setText(Utils.getFormartTime(hourOfDay, minute));
            }
        }, hourDefaule, minDefaule, true).show();
    }

    /**
     * Highlights the chosen row in red and the others in green; a repeated tap on the same row
     * returns early, and a type outside 0 to 2 is stored but changes no image.
     */
    private void setBackgroundResource(int type) {
        if (currentMode == type) {
            return;
        }
        currentMode = type;
        if (type == 0) {
            radioBtn1.setBackgroundResource(R.drawable.radio_btn_red);
            radioBtn2.setBackgroundResource(R.drawable.radio_btn_green);
            radioBtn3.setBackgroundResource(R.drawable.radio_btn_green);
        } else if (type == 1) {
            radioBtn1.setBackgroundResource(R.drawable.radio_btn_green);
            radioBtn2.setBackgroundResource(R.drawable.radio_btn_red);
            radioBtn3.setBackgroundResource(R.drawable.radio_btn_green);
        } else if (type == 2) {
            radioBtn1.setBackgroundResource(R.drawable.radio_btn_green);
            radioBtn2.setBackgroundResource(R.drawable.radio_btn_green);
            radioBtn3.setBackgroundResource(R.drawable.radio_btn_red);
        }
    }

    /**
     * 保存
     */
    private void onClickSure() {
        // While the switch is clickable, identical start and end times such as 22:00 to 22:00 are
        // refused before anything is sent.
        if (slipBar.isClickable()) {
            String time1 = btnStartTime.getText().toString().replace(":", "");
            String time2 = btnEndTime.getText().toString().replace(":", "");
            if (time1.equals(time2)) {
                Toast.makeText(this, getString(R.string.text_set_time_err), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The bar index picks the minutes, and the new mode stores them as seconds: index 3 gives
        // 20, saved as 1200.
        currentDbValue = arr[bar.getValue()];
        TrackerWorkMode newMode = new TrackerWorkMode(imei, currentMode, currentDbValue * 60, btnStartTime.getText().toString().replace(":", ""), btnEndTime.getText().toString().replace(":", ""), slipBar.isChecked() ? 1 : 0);
        // A typed value takes precedence: only its command is queued and newMode goes unused; with
        // the field blank the full mode is queued instead.
        if (StringUtils.isNotBlank(etTime.getText().toString())) {
            try {
                // Non-numeric text throws here and shows the error toast, yet the "setting" toast
                // below still appears.
                int time = Integer.parseInt(etTime.getText().toString());
                if (time < Integer.MAX_VALUE) {
                    // The command text embeds the padded value and the IMEI, e.g. 5 gives
                    // "kt*wzgz*jg*05*" followed by the IMEI and a final "*".
                    ShakeAndVibrate.addSmsSendPackage(LongSocketCmd.CMD_WZGZ_JG, imei, "kt*wzgz*jg*" + getFormatValue(time) + "*" + imei + "*");
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "err。。。", Toast.LENGTH_SHORT).show();
            }
        } else {
            ShakeAndVibrate.addSetWorkModePackage(newMode);// 使用异步提交方式
        }
        // Shown at once, before any reply; the real outcome arrives later through receiver.
        Toast.makeText(this, getString(R.string.setting_message), Toast.LENGTH_SHORT).show();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Maps each result action to a toast; the not-online and error cases fill in the "imei" and
     * "message" extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("HandlerLeak")
        public void onReceive(final Context con, Intent intent) {
            if (("com.example.utils.setWorkModeSuccess").equals(intent.getAction())) {
                Toast.makeText(con, getString(R.string.cmd_respone_success), Toast.LENGTH_LONG).show();
            } else if (("com.example.utils.setWorkModeNotLine").equals(intent.getAction())) {
                String imei = intent.getStringExtra("imei");
                Toast.makeText(con, String.format(getString(R.string.cmd_not_line_respone), imei), Toast.LENGTH_LONG).show();
            } else if (("com.example.utils.setWorkModeSetErr").equals(intent.getAction())) {
                String message = intent.getStringExtra("message");
                Toast.makeText(con, String.format(getString(R.string.set_err), message), Toast.LENGTH_LONG).show();
            } else if (("com.example.utils.setWorkModeUpdate").equals(intent.getAction())) {
                Toast.makeText(con, getString(R.string.power_saving_mode_update), Toast.LENGTH_LONG).show();
                // An update reloads the bar, mode, times and switch from the database, overwriting
                // unsaved changes to them on screen.
                initValues();
            } else if (("com.example.utils.setWorkModeOverTime").equals(intent.getAction())) {
                Toast.makeText(con, getString(R.string.set_over_time), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped so a failure only prints a stack trace instead of interrupting
        // the close.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interval in minutes: loaded from the database in initValues and replaced by the bar's choice
     * on save.
     */
    private int currentDbValue;// 数据库中的值

    /**
     * Maps minutes to the smallest step at or above them: up to 3 gives 0, 4 to 5 gives 1, 6 to 10
     * gives 2, 11 to 20 gives 3 and anything above 20 gives 4, so 12 minutes shows as 20.
     */
    private int getDefaultlevel(int value) {
        if (value <= arr[0]) {
            return 0;
        }
        // The loop stops before the last pair because values above arr[3] are caught by the check
        // below.
        for (int i = 0; i < arr.length - 2; i++) {
            if (value > arr[i] & value <= arr[i + 1]) {
                return (i + 1);
            }
        }
        if (value > arr[arr.length - 2]) {
            return arr.length - 1;
        }
        return 0;
    }

    /**
     * Pads any value below 10 with a leading zero, so 5 becomes "05", sends 30 as "29" and leaves
     * other values as they are, e.g. 45 stays "45".
     */
    private String getFormatValue(int value) {
        if (value < 10) {
            return "0" + value;
        } else if (value == 30) {
            return "29";
        }
        return value + "";
    }
}
