/*
 * Sets the clock of the child's device passed in the "child" extra. The user picks a time in a
 * 24-hour picker or copies the phone's current time. After a confirmation, saveTime queues both an
 * SMS command package and a tracker-time package through ShakeAndVibrate. A receiver registered in
 * onCreate and removed in onDestroy turns response broadcasts for the CMD_SZSJ command into toasts
 * and ignores responses for other commands.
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.longsocket.LongSocketCmd;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ActivitySetTime extends BaseActivity {
	/**
	 * sdf gives the eight-digit date and sdfTime the button text. sdfSecond gives two-digit
	 * seconds, and sdfZone gives the zone offset in a form such as "+0800".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat sdfSecond = new SimpleDateFormat("ss");
	private SimpleDateFormat sdfZone = new SimpleDateFormat("Z");
	private Child child;
	private Button btnTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time_act);
		child = (Child)getIntent().getSerializableExtra("child");
		
		findViewById(R.id.line_set_time_act_back).setOnClickListener(onClickListener);
		findViewById(R.id.btn_set_time_act_save).setOnClickListener(onClickListener);
		findViewById(R.id.btn_set_time_get_os_time).setOnClickListener(onClickListener);
		
		btnTime = (Button)findViewById(R.id.sta_time);
		btnTime.setOnClickListener(onClickListener);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.utils.sendcmdRespone");
		filter.addAction("com.example.utils.sendcmdResponeSuccess");
		registerReceiver(broadcastReceiver, filter);
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first action means the device could not be reached, and the toast names it from
			// the broadcast's imei extra. The second action means the command succeeded.
			if(intent.getAction().equals("com.example.utils.sendcmdRespone")){
				String cmdTile = intent.getStringExtra("cmdTile");
				String imei = intent.getStringExtra("imei");
				if (LongSocketCmd.CMD_SZSJ.equals(cmdTile)) {
					Toast.makeText(ActivitySetTime.this,
							String.format(getString(R.string.cmd_not_line_respone),imei),
							Toast.LENGTH_LONG).show();
				}
			}else if("com.example.utils.sendcmdResponeSuccess".equals(intent.getAction())){
				String cmdTile = intent.getStringExtra("cmdTile");
				if (LongSocketCmd.CMD_SZSJ.equals(cmdTile)) {
					Toast.makeText(ActivitySetTime.this,
							getString(R.string.cmd_respone_success),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.line_set_time_act_back){
				finish();
			}else if(id == R.id.btn_set_time_act_save){
				saveTime();
			}else if(id == R.id.btn_set_time_get_os_time){
				// Copies the phone's current hour and minute into the button; nothing is sent
				// until save is pressed.
				btnTime.setText(sdfTime.format(new Date()));
			}else if(id == R.id.sta_time){
				setTime(v);
			}
		}
	};
	
	private void saveTime() {
		final String timeStr = btnTime.getText().toString();
		new ConfirmDialog(this)
		.createDialog(
				String.format(getString(R.string.confirm_set_time),child.getName(),timeStr),
				getString(R.string.title_hint),
				new ConfirmDialog.OnBttonClick() {

					@Override
					public void clickOK() {
						// Only the hour and minute come from the button; the date and the seconds
						// are taken from the phone when OK is pressed. A chosen "07:30" gives the
						// eight date digits, then "0730", then two second digits, fourteen digits
						// in all.
						Date date = new Date();
						String ymd = sdf.format(date);
						String time = timeStr.replace(":", "").trim();
						String second = sdfSecond.format(date);
						// The package text is "kt*szsj*" followed by those digits, then "*", the
						// imei and a final "*". The same digits and the phone's zone offset are
						// also passed to addSetTrackerTime.
						String packgeInfo = "kt*"+"szsj"+"*"+ymd+time+""+second+"*"+child.getImei()+"*";
						ShakeAndVibrate
								.addSmsSendPackage(LongSocketCmd.CMD_SZSJ,child.getImei(),packgeInfo);
						ShakeAndVibrate.addSetTrackerTime(child.getImei(),
								ymd + time + second, getTimeZone());
					}
					
					@Override
					public void clickcan() {
						
					}
				}).show();
	}

	private void setTime(final View v) {
		int hourDefaule = 0;
		int minDefaule = 0;
		// "07:30" opens the picker at 7:30; any other text opens it at 00:00.
		String time = ((Button) v).getText().toString().trim().replace(":", "");
		if (!"".equals(time) && time.length() == 4) {
			hourDefaule = Integer.parseInt(time.substring(0, 2));
			minDefaule = Integer.parseInt(time.substring(2, 4));
		}
		
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				((Button) v).setText(Utils.getFormartTime(hourOfDay,minute));
			}
		}, hourDefaule, minDefaule, true).show();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	/***
	 * 时区
	 */
	private String getTimeZone() {
		// Offset of the phone's default time zone at the current moment, in the "Z" pattern form
		// such as "+0800".
		return sdfZone.format(new Date());
	}
}
