/*
 * Base screen that tracks every live subclass instance in a static list and, while a screen is in
 * the foreground, turns app-wide broadcasts into warning dialogs. The receiver is registered in
 * onResume and removed in onPause, and the isActivityPager flags on LoveRoundService and
 * ShakeAndVibrate follow the same window. Device alerts are looked up by imei in
 * ActivityPager.listChild; events for unknown devices produce no out-of-area dialog and are
 * dropped from BLE update lists. A "kicked" broadcast offers either restarting the services or
 * closing every tracked screen and returning to login.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.services.LoveRoundService;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.utils.Log;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
	/**
	 * Added in onCreate and removed in onDestroy; removeAllActivitys finishes every entry still
	 * present.
	 */
	public static final List<Activity> listActivity = new ArrayList<Activity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listActivity.add(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.utils.outofarea");
		filter.addAction("com.example.utils.bluDisconnectnotify");
		filter.addAction("com.example.utils.hitnotify");
		filter.addAction("com.example.utils.powernotify");
		filter.addAction("com.example.utils.watchnotify");
		filter.addAction("com.example.utils.BleFileDownloadAll");
		filter.addAction("com.example.utils.SocketKot");
		
		// Registering only between onResume and onPause means just the screen in front shows these
		// dialogs, so a broadcast is not answered once per open screen.
		registerReceiver(receiver, filter);
		LoveRoundService.isActivityPager = true;
		ShakeAndVibrate.isActivityPager = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		ShakeAndVibrate.isActivityPager = false;
		LoveRoundService.isActivityPager = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listActivity.remove(this);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		public void onReceive(android.content.Context context, Intent intent) {
			if("com.example.utils.outofarea".equals(intent.getAction())){
				String imei = intent.getStringExtra("imei");
				showOutOfArea(imei);
			}else if("com.example.utils.bluDisconnectnotify".equals(intent.getAction())){
				showBluDisconnect();
			}else if("com.example.utils.hitnotify".equals(intent.getAction())){
				int hitGrade = intent.getIntExtra("level", 0);
				String phone = intent.getStringExtra("name");
				showHit(hitGrade,phone);
			}else if("com.example.utils.powernotify".equals(intent.getAction())){
				int powerValue = intent.getIntExtra("power", 0);
				String phone = intent.getStringExtra("name");
				showPower(powerValue,phone);
			}else if("com.example.utils.watchnotify".equals(intent.getAction())){
				String phone = intent.getStringExtra("name");
				showWatch(phone);
			}else if("com.example.utils.BleFileDownloadAll".equals(intent.getAction())){
				showBleUpdata();
			}else if("com.example.utils.SocketKot".equals(intent.getAction())){
				String msg = intent.getStringExtra("msg");
				showKot(msg);
			}
		}
	};
	
	private void showOutOfArea(final String imei) {
		String phone = getNameByImei(imei);
		// An empty name means the imei is not one of the user's children, so no alert is shown.
		if("".equals(phone))
			return;
		String warnning = String.format(getString(R.string.out_of_areas), phone);
		showWarnning(warnning, 0);
	}

	private void showBluDisconnect() {
		String warnning = getString(R.string.blu_notify_dis);
		showWarnning(warnning, 0);
	}

	private void showHit(int hitGrade,String phone) {
		String warnning = String.format(getString(R.string.hit_notify_level), phone,hitGrade);
		showWarnning(warnning, 0);
	}

	private void showPower(int powerValue,String phone) {
		String warnning = String.format(getString(R.string.power_notify_power), phone,powerValue);
		showWarnning(warnning, 0);
	}

	private void showWatch(String phone) {
		String warnning = String.format(getString(R.string.watch_taken_off), phone);
		showWarnning(warnning, 0);
	}

	private void showWarnning(String msg, int alertType) {
		Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Android vibration pattern in milliseconds: index 0 is the delay before starting (left at
		// 0), then on and off durations alternate; repeat index -1 plays it once.
		long []ls = new long[10];
		ls[1] = 250;
		ls[2] = 200;
		ls[3] = 250;
		ls[4] = 150;
		ls[5] = 150;
		ls[6] = 75;
		ls[7] = 150;
		ls[8] = 75;
		ls[9] = 150;
		v.vibrate(ls, -1);
		// Both button callbacks are empty; the dialog only informs.
		new ConfirmDialog(this).createOkDialog(msg, getString(R.string.title_warning),new ConfirmDialog.OnBttonClick() {
					@Override
					public void clickcan() {

					}

					@Override
					public void clickOK() {

					}
				}).show();
	}

	/**
	 * Linear search of ActivityPager.listChild; returns "" when no child has this imei, which
	 * callers treat as not found.
	 */
	public static String getNameByImei(String imei) {
		for(Child c : ActivityPager.listChild){
			if(c.getImei().equals(imei))
				return c.getName();
		}
		return "";
	}
	
	public static void delNotMyImeis(List<UpdataBleFile> list) {
		// Collected first and removed afterwards, since removing from list inside its for-each
		// loop would throw ConcurrentModificationException. Entries that match get their name
		// filled in.
		List<UpdataBleFile> delList = new ArrayList<UpdataBleFile>();
		for(UpdataBleFile ble : list){
			String pn = getNameByImei(ble.getImei());
			if(!"".equals(pn))
				ble.setName(pn);
			else
				delList.add(ble);
		}
		for(UpdataBleFile ble : delList){
			list.remove(ble);
		}
	}
	
	private void showBleUpdata() {
		// Reloads ActivityPager.listBleFile from the database before filtering it to the user's
		// own devices and showing it.
		LoveAroundDataBase.getInstance(this).queryBleUpdataMessage(
				ActivityPager.listBleFile,LoveAroundDataBase.nullDBChange);
		delNotMyImeis(ActivityPager.listBleFile);
		new ConfirmDialog(this).createBleUpdataDialog(ActivityPager.listBleFile).show();
	}
	
	private void showKot(String msg) {
		// With no text from the broadcast a localized default message is shown; otherwise the
		// broadcast's own text. Exit closes all tracked screens, login restarts the services.
		if (TextUtils.isEmpty(msg)) {
			Log.i("tag", "被踢 msg is null");
			new ConfirmDialog(this).createDialog(
					getString(R.string.dialog_err_more_user_login),
					getString(R.string.dialog_err_title),
					getString(R.string.dialog_err_login),
					getString(R.string.dialog_err_exit),
					new ConfirmDialog.OnBttonClick() {

						@Override
						public void clickcan() {
							removeAllActivitys();
						}

						@Override
						public void clickOK() {
							ServiceUtils.startLoveRoundService(BaseActivity.this);
							SocketUtils.startSavService(BaseActivity.this);
						}
					}).show();
		} else {
			Log.i("tag", "被踢 msg == " + msg);
			new ConfirmDialog(this).createDialog(
					msg,
					getString(R.string.dialog_err_title),
					getString(R.string.dialog_err_login),
					getString(R.string.dialog_err_exit),
					new ConfirmDialog.OnBttonClick() {

						@Override
						public void clickcan() {
							removeAllActivitys();
						}

						@Override
						public void clickOK() {
							ServiceUtils.startLoveRoundService(BaseActivity.this);
							SocketUtils.startSavService(BaseActivity.this);
						}
					}).show();
		}
	}
	
	/**
	 * 全部退出（在对话框中的退出按钮点击后调用）
	 */
	public void removeAllActivitys() {
		for (Activity ac : listActivity) {
			ac.finish();
		}
		// After finishing every tracked screen, login is started from this one.
		Intent intent = new Intent(this,LogInActivity.class);
		startActivity(intent);
	}
}
