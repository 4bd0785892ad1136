/*
 * Edits up to eight family phone numbers for the device whose IMEI arrives in the launching
 * intent. onCreate reads the handset's own line number, binds eight edit fields with their paired
 * icons, and registers a receiver for result broadcasts. It then fills the fields from the stored
 * record through initValues. Touching a field shows only that field's icon, and tapping the icon
 * copies the handset number into the field. Saving cleans and filters the entries and passes a
 * set-family message to ShakeAndVibrate; success and update broadcasts reload the fields from the
 * database.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.beens.FamliyNumber;
import com.teldalia.kt.beens.FamliyNumberAllMessage;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.img.util.SmartImageView;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

//设置亲情号码
@SuppressLint("CutPasteId")
public class SetFamilyNumActivity extends BaseActivity{
	
	private EditText mNumView1;
	private EditText mNumView2;
	private EditText mNumView3;
	private EditText mNumView4;
	private EditText mNumView5;
	private EditText mNumView6;
	private EditText mNumView7;
	private EditText mNumView8;
	
	/**
	 * Cleaned text of each field, written by saveFamilyNum just before the entries are filtered,
	 * or by the addFamilyNum handlers.
	 */
	private String mNum1 = null; 
	private String mNum2 = null;
	private String mNum3 = null;
	private String mNum4 = null;
	private String mNum5 = null;
	private String mNum6 = null;
	private String mNum7 = null;
	private String mNum8 = null;
	
	private String mLocalPhoneNum = null;
	private String mPhoneNum;
	private String mImei;
	
	PendingIntent sentPI = null;

	private ImageView ivIcon1;
	private ImageView ivIcon2;
	private ImageView ivIcon3;
	private ImageView ivIcon4;
	private ImageView ivIcon5;
	private ImageView ivIcon6;
	private ImageView ivIcon7;
	private ImageView ivIcon8;

	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;
	private ImageView iv8;
	/**
	 * Holds the same views as ivIcon1..ivIcon8 because initView looks up the same ids, so index 0
	 * is slot 1 and index 7 is slot 8.
	 */
	ImageView[] ivs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.set_family_num_layout);
		
		list = new ArrayList<FamliyNumber>();

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string when the SIM does not expose a number,
		// so every later use checks both cases.
		mLocalPhoneNum = tm.getLine1Number();

		initView();

		// With no known local number there is nothing for icon 1 to insert, so it starts hidden.
		if (mLocalPhoneNum == null || mLocalPhoneNum.equals("")) {
			ivIcon1.setVisibility(View.INVISIBLE);
		}

		Intent intent = getIntent();
		mPhoneNum = intent.getStringExtra("num");
		mImei = intent.getStringExtra("imei");
		Log.i("tag", "mmNum==" + mPhoneNum + "   imei==" + mImei);

		// These five actions are the outcomes reported for a set-family request; the registration
		// here is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.utils.setFamilySuccess");
		filter.addAction("com.example.utils.setFamilyNotLine");
		filter.addAction("com.example.utils.setFamilySetErr");
		filter.addAction("com.example.utils.setFamilyOverTime");
		filter.addAction("com.example.utils.setFamilyUpdate");
		registerReceiver(mReceiver, filter);
		
		findViewById(R.id.sfnl_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs after initView because it writes into the edit fields that initView binds.
		initValues();
		
		if(Utils.getLanguageLocale(this) == 2){
			TextView tvTitle = (TextView) findViewById(R.id.tv_set_family_num_title);
			tvTitle.setTextSize(15);
		}
		
		// The preference defaults to false, so the guide overlay is attached on every launch until
		// the user taps it and guideViewClickListener stores true.
		if ( ! getGuideSharePrefrence()){
			
			LinearLayout lineGuide = (LinearLayout)findViewById(R.id.line_guide_qinqing);
			ViewParent vParent = lineGuide.getParent();
			if (vParent instanceof FrameLayout){
				flGuide = (FrameLayout)vParent;
				
				// Removes an overlay left by an earlier pass so the frame never holds two copies.
				if (intro != null){
					flGuide.removeView(intro);
				}
				
				int locale = Utils.getLanguageLocale(this);
				// The overlay is inflated only for locale 1; for other locales intro stays null
				// and nothing is added below.
				if (locale == 1){
					intro = (LinearLayout)getLayoutInflater().inflate(R.layout.introduce_set_family, null);
				}

				
				// Two different literals never compare equal, so the else branch runs and the
				// guide is added whenever intro is non-null.
				if ("sdk".equals("Mongolia")) {
					//蒙语不显示
				} else {
					if (null != intro){
						intro.setOnClickListener(guideViewClickListener);
						flGuide.addView(intro);
					}
				}
				
			}
				
		}

	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String toast = "";
			// Only success and update reload from the database; the other outcomes just toast and
			// leave the user's unsaved input in the fields.
			if ("com.example.utils.setFamilySuccess".equals(intent.getAction())) {
				toast = getString(R.string.cmd_respone_success);
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
				initValues();
			} else if ("com.example.utils.setFamilyNotLine".equals(intent.getAction())) {
				String imei = intent.getStringExtra("imei");
				// The not-online and error messages are format strings filled with the imei and
				// message extras of the broadcast.
				toast = String.format(getString(R.string.cmd_not_line_respone), imei);
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
			} else if ("com.example.utils.setFamilySetErr".equals(intent.getAction())) {
				String message = intent.getStringExtra("message");
				toast = String.format(getString(R.string.set_err), message);
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
			} else if ("com.example.utils.setFamilyUpdate".equals(intent.getAction())) {
				toast = getString(R.string.famliy_update_success);
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
				initValues();
			} else if ("com.example.utils.setFamilyOverTime".equals(intent.getAction())) {
				toast = getString(R.string.set_over_time);
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Raw stored record for mImei, parsed into list by FamliyNumberAllMessage.getList.
	 */
	private String currentDbValue;
	public List<FamliyNumber> list;
	private void initValues() {
		// Clearing first ensures that a slot missing from the stored record shows empty instead of
		// keeping older text.
		clearAllNumbers();
		currentDbValue = LoveAroundDataBase.getInstance(SetFamilyNumActivity.this).queryFamliyNumbersInfo(mImei);
		FamliyNumberAllMessage.getList(currentDbValue, list);
		
		for (FamliyNumber famliyNumber : list) {
			String mobile = famliyNumber.getMobile();
			// Slot numbers 1 to 8 map to the matching field and any other number is ignored; if
			// two entries share a slot, the later one in the list wins because setText overwrites.
			switch (famliyNumber.getNo()) {
			case 1:
				mNumView1.setText(mobile);
				break;
			case 2:
				mNumView2.setText(mobile);
				break;
			case 3:
				mNumView3.setText(mobile);
				break;
			case 4:
				mNumView4.setText(mobile);
				break;
			case 5:
				mNumView5.setText(mobile);
				break;
			case 6:
				mNumView6.setText(mobile);
				break;
			case 7:
				mNumView7.setText(mobile);
				break;
			case 8:
				mNumView8.setText(mobile);
				break;
			default:
				break;
			}
			
		}
	}

	LinearLayout intro;
	SmartImageView smartImageView;
	FrameLayout flGuide;
	
	private void setGuideSharePrefrence(boolean isFirst){
		
		// Both the setter and getter use the same preference file and key; commit writes
		// synchronously, so the flag is on disk before the next launch reads it.
		SharedPreferences sp = getSharedPreferences("guideqinqing", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("firstqinqing", isFirst);
		editor.commit();
					
	}
	
	private boolean getGuideSharePrefrence(){
		SharedPreferences sp = getSharedPreferences("guideqinqing", 0);
		return sp.getBoolean("firstqinqing", false);
	}
	
	View.OnClickListener guideViewClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Drops the overlay and records the dismissal so later launches skip the guide.
			if (null != intro)
				flGuide.removeView(intro);
			flGuide = null;
			
			setGuideSharePrefrence(true);
			
		}
		
	};
	
	
	@SuppressLint("CutPasteId")
	public void initView() {
		ivIcon1 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon1);
		ivIcon2 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon2);
		ivIcon3 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon3);
		ivIcon4 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon4);
		ivIcon5 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon5);
		ivIcon6 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon6);
		ivIcon7 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon7);
		ivIcon8 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon8);

		ivIcon1.setOnClickListener(iconClickListener);
		ivIcon2.setOnClickListener(iconClickListener);
		ivIcon3.setOnClickListener(iconClickListener);
		ivIcon4.setOnClickListener(iconClickListener);
		ivIcon5.setOnClickListener(iconClickListener);
		ivIcon6.setOnClickListener(iconClickListener);
		ivIcon7.setOnClickListener(iconClickListener);
		ivIcon8.setOnClickListener(iconClickListener);

		mNumView1 = (EditText) findViewById(R.id.num_view1);
		mNumView2 = (EditText) findViewById(R.id.num_view2);
		mNumView3 = (EditText) findViewById(R.id.num_view3);
		mNumView4 = (EditText) findViewById(R.id.num_view4);
		mNumView5 = (EditText) findViewById(R.id.num_view5);
		mNumView6 = (EditText) findViewById(R.id.num_view6);
		mNumView7 = (EditText) findViewById(R.id.num_view7);
		mNumView8 = (EditText) findViewById(R.id.num_view8);

		mNumView1.setOnTouchListener(onTouchListener);
		mNumView2.setOnTouchListener(onTouchListener);
		mNumView3.setOnTouchListener(onTouchListener);
		mNumView4.setOnTouchListener(onTouchListener);
		mNumView5.setOnTouchListener(onTouchListener);
		mNumView6.setOnTouchListener(onTouchListener);
		mNumView7.setOnTouchListener(onTouchListener);
		mNumView8.setOnTouchListener(onTouchListener);

		// These lookups reuse the icon ids, so iv1 is the same view as ivIcon1; the array lets the
		// touch handler switch visibility by index.
		iv1 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon1);
		iv2 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon2);
		iv3 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon3);
		iv4 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon4);
		iv5 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon5);
		iv6 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon6);
		iv7 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon7);
		iv8 = (ImageView) this.findViewById(R.id.iv_set_family_num_icon8);

		ivs = new ImageView[]{ iv1, iv2,iv3, iv4, iv5, iv6, iv7, iv8 };
	}
	
	/**
	 * Accepts only digits, plus, hyphen and space, and returns true for an empty string; a null
	 * argument throws on length(). Example: "12 34-56" passes, while "138a" fails at the letter.
	 */
	public static boolean isMobileNumber(String num){
		
		int  N = num.length();
		for ( int i=0; i < N; i++){
			char ch = num.charAt(i);
			if (ch == '+' || ch == '-' || (ch >= '0' && ch <= '9') || ch == ' ')
				continue;
			else 
				return false;
		}
		
		return true;
		
	}

	View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Each icon writes into its own field; addLocalNumber returns an empty string when no
			// number is known, so a tap in that case clears the field.
			int id = view.getId();
			if (id == R.id.iv_set_family_num_icon1) {
				mNumView1.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon2) {
				mNumView2.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon3) {
				mNumView3.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon4) {
				mNumView4.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon5) {
				mNumView5.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon6) {
				mNumView6.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon7) {
				mNumView7.setText(addLocalNumber());
			} else if (id == R.id.iv_set_family_num_icon8) {
				mNumView8.setText(addLocalNumber());
			}

		}
	};
	
	/**
	 * Runs after the touch handler has shown one icon, so when there is no local number the icons
	 * end up hidden.
	 */
	private void localNumNull() {
		if (mLocalPhoneNum == null || mLocalPhoneNum.equals("")) {
			for (int j = 0; j < ivs.length; j++) {
				ivs[j].setVisibility(View.INVISIBLE);
			}
		}
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on the finger-up event and returns false in every case, so the EditText
			// still handles the touch itself (cursor, keyboard).
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			int id = v.getId();
			// Example: lifting a finger on num_view3 makes ivs[2] visible, hides the other seven
			// icons and focuses field 3.
			if (id == R.id.num_view1) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 0) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView1.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view2) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 1) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView2.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view3) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 2) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView3.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view4) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 3) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView4.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view5) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 4) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView5.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view6) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 5) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView6.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view7) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 6) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView7.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			} else if (id == R.id.num_view8) {
				for (int i = 0; i < ivs.length; i++) {
					if (i == 7) {
						ivs[i].setVisibility(View.VISIBLE);
						mNumView8.requestFocus();
					} else {
						ivs[i].setVisibility(View.INVISIBLE);
					}
				}
				localNumNull();
			}

			return false;
		}
	};

	public void addFamilyNum1(View view) {

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The number is read again on each call and stored in mLocalPhoneNum; the field is changed
		// only when a number is known, otherwise its text stays.
		mLocalPhoneNum = tm.getLine1Number();
		if (mLocalPhoneNum != null && !mLocalPhoneNum.equals("")) {
			mNum1 = mLocalPhoneNum;
			mNumView1.setText(mNum1);
		}
	}
	
	/**
	 * Returns the handset's line number, or an empty string when it is null or empty, and
	 * refreshes mLocalPhoneNum as a side effect.
	 */
	public String addLocalNumber(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mLocalPhoneNum = tm.getLine1Number();
		if (mLocalPhoneNum != null && !mLocalPhoneNum.equals("")) {
			return mLocalPhoneNum;
		}
		return "";
	}

	public void addFamilyNum2(View view) {
		Log.i("tag", "addFamilyNum");

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mLocalPhoneNum = tm.getLine1Number();

		if (mLocalPhoneNum != null && !mLocalPhoneNum.equals("")) {
			mNum2 = mLocalPhoneNum;
			mNumView2.setText(mNum2);

		}
	}

	public void addFamilyNum3(View view) {
		Log.i("tag", "addFamilyNum");

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mLocalPhoneNum = tm.getLine1Number();

		if (mLocalPhoneNum != null && !mLocalPhoneNum.equals("")) {
			mNum3 = mLocalPhoneNum;
			mNumView3.setText(mNum3);

		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, so no broadcasts reach this activity after it
		// is destroyed.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 保存亲情号码信息
	 */
	public void saveFamilyNum(){
		// Spaces and hyphens are stripped before isMobileNumber runs, so in effect only digits and
		// plus signs survive; "12 34-56" becomes "123456".
		mNum1 = mNumView1.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum2 = mNumView2.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum3 = mNumView3.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum4 = mNumView4.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum5 = mNumView5.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum6 = mNumView6.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum7 = mNumView7.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		mNum8 = mNumView8.getText().toString().trim().replaceAll(" ","").replaceAll("-", "");
		
		// Each entry keeps its field's slot number, so gaps are allowed: filling only fields 1 and
		// 3 gives entries numbered 1 and 3. It is final so the dialog callback below can use it.
		final List<FamliyNumber> newListMessage = new ArrayList<FamliyNumber>();
		// A blank field, or one holding any other character, is dropped without warning, so a slot
		// can vanish from the request on a typo.
		if (StringUtils.isNotBlank(mNum1) && isMobileNumber(mNum1)) {
			newListMessage.add(new FamliyNumber(1, mNum1));
		}
		if (StringUtils.isNotBlank(mNum2) && isMobileNumber(mNum2)) {
			newListMessage.add(new FamliyNumber(2, mNum2));
		}
		if (StringUtils.isNotBlank(mNum3) && isMobileNumber(mNum3)) {
			newListMessage.add(new FamliyNumber(3, mNum3));
		}
		if (StringUtils.isNotBlank(mNum4) && isMobileNumber(mNum4)) {
			newListMessage.add(new FamliyNumber(4, mNum4));
		}
		if (StringUtils.isNotBlank(mNum5) && isMobileNumber(mNum5)) {
			newListMessage.add(new FamliyNumber(5, mNum5));
		}
		if (StringUtils.isNotBlank(mNum6) && isMobileNumber(mNum6)) {
			newListMessage.add(new FamliyNumber(6, mNum6));
		}
		if (StringUtils.isNotBlank(mNum7) && isMobileNumber(mNum7)) {
			newListMessage.add(new FamliyNumber(7, mNum7));
		}
		if (StringUtils.isNotBlank(mNum8) && isMobileNumber(mNum8)) {
			newListMessage.add(new FamliyNumber(8, mNum8));
		}
		// With at least one valid entry the message is sent at once; otherwise the user must
		// confirm, because the message then carries an empty list.
		if (newListMessage.size() > 0) {
			//正常发送指令
			ShakeAndVibrate.addSetFamliyNumberPackage(
					mImei, 
					FamliyNumberAllMessage.getSetFamliyMessageForLongsocket(mImei, newListMessage));
			// This toast only reports that the request was handed off; the actual outcome arrives
			// later through mReceiver.
			Toast.makeText(SetFamilyNumActivity.this, getString(R.string.setting_message), Toast.LENGTH_SHORT).show();

		} else {
			//提醒是否清除亲情号码
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog
			.createDialog(getString(R.string.dialog_confirm_send_mess_clear_family_or), getString(R.string.del_family_num), new ConfirmDialog.OnBttonClick() {
				@Override
				public void clickcan() {
				}

				@Override
				public void clickOK() {
					// Sends the message built from the empty list, the same as delFamilyNum.
					ShakeAndVibrate.addSetFamliyNumberPackage(
							mImei, 
							FamliyNumberAllMessage.getSetFamliyMessageForLongsocket(mImei, newListMessage));
					Toast.makeText(SetFamilyNumActivity.this, getString(R.string.setting_message), Toast.LENGTH_SHORT).show();
				}
			}).show();
		}
	}
	
	public void btn_set_family_save(View view){
		saveFamilyNum();
	}

	/**
	 * Asks for confirmation, then sends a message built from an empty list regardless of what the
	 * fields contain; the fields are refreshed only when a success or update broadcast arrives.
	 */
	public void delFamilyNum(View view) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog
		.createDialog(getString(R.string.dialog_confirm_send_mess_clear_family_or), getString(R.string.del_family_num), new ConfirmDialog.OnBttonClick() {
			@Override
			public void clickcan() {
			}

			@Override
			public void clickOK() {
				ShakeAndVibrate.addSetFamliyNumberPackage(
						mImei, 
						FamliyNumberAllMessage.getSetFamliyMessageForLongsocket(mImei, new ArrayList<FamliyNumber>()));
				Toast.makeText(SetFamilyNumActivity.this, getString(R.string.setting_message), Toast.LENGTH_SHORT).show();
			}
		}).show();
	}
	//清空所有数字
	private void clearAllNumbers() {
		// Used only by initValues before it refills the fields from the stored record.
		mNumView1.setText("");
		mNumView2.setText("");
		mNumView3.setText("");
		mNumView4.setText("");
		mNumView5.setText("");
		mNumView6.setText("");
		mNumView7.setText("");
		mNumView8.setText("");
	}
}
