/*
 * Lets the user set the time interval for the device named by the "imei" extra, either with a
 * five-step slider or a typed number of minutes, and queues the matching text command through
 * ShakeAndVibrate. The slider starts at the step matching the interval stored in
 * LoveAroundDataBase. The chosen value waits in currentDbValue until a success broadcast for
 * CMD_WZGZ_JG arrives, and only then is it written back; a failure broadcast only shows a toast.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.ChildStata;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.LongSocketCmd;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.TimeSeekBar;
import com.teldalia.kt.utils.SendMessage;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import org.apache.commons.lang3.StringUtils;

public class ActivityTimeSetLower extends BaseActivity {
	TimeSeekBar bar;
	/**
	 * Minutes for each slider step: the bar's position is used directly as an index into this
	 * array, both for the label and when sending.
	 */
	private int arr[] = { 3, 5, 10, 20,30 };
	private String phone;
	private String imei;
	LinearLayout lineBack;/* 返回按钮 */
	Button btnSure;
	TextView tvShowMin;
	ChildStata stata;
	EditText etTime; // 用于输入任意时间间隔
	private final static String ACTION_SEND_WZ_TIME = "com.example.load.wztime";

	private int currentDbValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updata_location_lower);
		if (Utils.getLanguageLocale(this) == 2)
			((TextView) findViewById(R.id.title)).setTextSize(17);
		this.phone = getIntent().getStringExtra("phone");
		this.imei = getIntent().getStringExtra("imei");
		lineBack = (LinearLayout) findViewById(R.id.line_follow_time_setting);
		lineBack.setOnClickListener(onClickListener);

		tvShowMin = (TextView) findViewById(R.id.tv_dialog_show_min);

		bar = (TimeSeekBar) findViewById(R.id.bar);

		stata = LoveAroundDataBase.getInstance(this).queryInfo(imei);
		this.currentDbValue = stata.getTime_interval();

		// Map the stored minutes to the slider step at or above them, e.g. 7 falls in 5 < 7 <= 10
		// and gives position 2 (10 minutes).
		int position = getDefaultlevel(currentDbValue);
		bar.setPosition(position);
		// initWebit is deferred with post so it runs on the UI thread after onCreate has returned
		// and the bar is attached.
		bar.post(new Runnable() {
			@Override
			public void run() {
				bar.initWebit(position);
			}
		});

		bar.setIchange(new TimeSeekBar.Ichange() {
			@Override
			public void change(int press) {
				tvShowMin.setText(String.format(
						getString(R.string.follow_time_text), arr[press]));
			}
		});

		btnSure = (Button) findViewById(R.id.btn_dialog_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSure();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SEND_WZ_TIME);
		filter.addAction("com.example.utils.sendcmdRespone");
		filter.addAction("com.example.utils.sendcmdResponeSuccess");
		// Registered here and unregistered in onDestroy, so responses arrive for the whole life of
		// the screen, not only while it is in front.
		registerReceiver(receiver, filter);
		
		etTime = (EditText)findViewById(R.id.et_dialog_updata_location_time);
	}

	private void onClickSure() {
		int value = arr[bar.getValue()];
		currentDbValue = value;
		// A non-blank text field wins over the slider: typing 7 sends "kt*wzgz*jg*07*<imei>*",
		// while text such as "abc" makes parseInt throw, shows the error toast and sends nothing,
		// leaving currentDbValue at the slider value.
		if (StringUtils.isNotBlank(etTime.getText().toString())) {
			try {
				int time = Integer.parseInt(etTime.getText().toString());
				currentDbValue = time;
				if(time < Integer.MAX_VALUE)
					ShakeAndVibrate.addSmsSendPackage(LongSocketCmd.CMD_WZGZ_JG, imei, "kt*wzgz*jg*" + getFormatValue(time) + "*" + imei + "*");
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "error。。。", 2000).show();
			}
		} else {
			ShakeAndVibrate.addSmsSendPackage(LongSocketCmd.CMD_WZGZ_JG, imei,"kt*wzgz*jg*" + getFormatValue(value) + "*" + imei + "*");
		}
		// Shown after every press, the parse-error case included; real success is reported later
		// by the receiver.
		Toast.makeText(this, getString(R.string.setting_message), 0).show();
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
		public void onReceive(Context con, Intent intent) {
			if (ACTION_SEND_WZ_TIME.equals(intent.getAction())) {
				SendMessage.receiverRegister(this, intent, con);
			} else if ("com.example.utils.sendcmdRespone".equals(intent
					.getAction())) {
				String cmdTile = intent
						.getStringExtra("cmdTile");

				if (LongSocketCmd.CMD_WZGZ_JG.equals(cmdTile)) {
					String imei = intent
							.getStringExtra("imei");
					Toast.makeText(
							con,
							String.format(
									getString(R.string.cmd_not_line_respone),
									imei), Toast.LENGTH_LONG).show();
				}
			} else if ("com.example.utils.sendcmdResponeSuccess".equals(intent
					.getAction())) {
				String cmdTile = intent
						.getStringExtra("cmdTile");
				if (LongSocketCmd.CMD_WZGZ_JG.equals(cmdTile)) {
					// 设置成功后，若间隔与已保存的不同则写入数据库
					if (stata != null && stata.getTime_interval() != currentDbValue) {
						stata.setTime_interval(currentDbValue);
						LoveAroundDataBase.getInstance(ActivityTimeSetLower.this).updateStateInfo(imei, stata);
					}
					Toast.makeText(con,
							ActivityTimeSetLower.this.getString(R.string.cmd_respone_success),Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Values up to 3 give 0, each later step takes values above the previous entry up to its own,
	 * and anything above 20 gives the last index 4. E.g. 15 matches 10 < 15 <= 20 and returns 3;
	 * 45 returns 4.
	 */
	private int getDefaultlevel(int value) {
		if (value <= arr[0])
			return 0;
		else {
			for (int i = 0; i < arr.length - 2; i++) {
				if (value > arr[i] && value <= arr[i + 1]) {
					return i + 1;
				}

			}
			if (value > arr[arr.length - 2]) {
				return arr.length - 1;
			}
		}

		return 0;
	}
	
	/**
	 * 将时间间隔格式化为十进制字符串：小于10时补前导0，30 以 29 表示。
	 * @param value
	 * @return String
	 */
	private String getFormatValue(int value) {
		String result = null;
		if (value < 10)
			result = "0" + value;
		else
			if(value == 30)
				result = "29";
			else
				result = value+"";
		return result;
	}

}
