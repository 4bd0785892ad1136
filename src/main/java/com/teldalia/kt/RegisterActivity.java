/*
 * Registration screen that collects a login name, password, confirmation and email, and checks
 * them one by one on the UI thread. When every check passes, it sends them with a client id to the
 * "/api/registration" path under the root URL from Utils, showing a progress dialog. On success it
 * returns the name and password to the caller with result code 1000 and finishes. An agreement
 * toggle image enables or disables the register button.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterActivity extends Activity{

	private EditText ed_name;
	private EditText ed_pass;
	private EditText ed_passcon;
	private EditText ed_email;
	private CustomProgressDialog dialog;
	
	private String name;
	private String pass;
	private String passcon;
	private String email;
	private Button but;
	 
	/**
	 * Agreement state, set to true in onCreate. The register button is enabled only while it is
	 * true.
	 */
	private boolean flag;
	
	LinearLayout lineBack;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		ed_name = (EditText) findViewById(R.id.rl_name);
		if ("sdk".equals("zhuhaiyunxun")) { //只支持输入电话号码
			ed_name.setInputType(InputType.TYPE_CLASS_PHONE);
		} 
		ed_pass = (EditText) findViewById(R.id.rl_pass);
		// Setting the typeface keeps the password fields in the same font as the other inputs.
		ed_pass.setTypeface(Typeface.SANS_SERIF);
		ed_passcon = (EditText) findViewById(R.id.rl_confirm_passcon);
		ed_passcon.setTypeface(Typeface.SANS_SERIF);
		ed_email = (EditText) findViewById(R.id.rl_email);
		findViewById(R.id.rl_title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.rl_agreement);
		// The underline marks the agreement text as tappable; a tap opens ActivityUserAgreement.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//服务协议
				Intent intent = new Intent(RegisterActivity.this
						, ActivityUserAgreement.class);
				startActivity(intent);
			}
		});
		but = (Button) findViewById(R.id.rl_reg_);
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regsiter();
			}
		});
		flag = true;
		final ImageView radio = (ImageView) findViewById(R.id.rl_radio);
		radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag and updates the button's enabled state, its background
				// and the toggle image together, so all three always match.
				flag = !flag;
				but.setEnabled(flag);
				if (flag) {
					but.setBackgroundResource(R.drawable.common_btn_bg_selector);
					radio.setImageResource(R.drawable.login_sign_pwd_off_on);
				} else {
					but.setBackgroundResource(R.drawable.common_btn_gray_bg);
					radio.setImageResource(R.drawable.login_sign_pwd_off);
				}					
			}
		});
		findViewById(R.id.rl_title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if ("sdk".equals("nologo") || "sdk".equals("fushikang")) {
			findViewById(R.id.line_regist_agree).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The checks run in a fixed order, and the first failure shows a toast and returns. The
	 * request is sent only when all pass. For example, the name "a@b" is rejected for containing
	 * "@" before the password is read.
	 */
	private void regsiter() {
		// Connectivity is checked first, so nothing is validated while offline.
		if (Utils.hasNoActiveNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_net_no_register), Toast.LENGTH_SHORT).show();
			return ;
		}
		// Input is trimmed, so a field of only spaces counts as empty.
		name = ed_name.getText().toString().trim();
		if ("".equals(name)) {
			Toast.makeText(this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
			return ;
		}
		if (name.contains("@")) {
			Toast.makeText(this, getString(R.string.name_not_content), Toast.LENGTH_SHORT).show();
			return ;
		}
		pass = ed_pass.getText().toString().trim();
		if ("".equals(pass)) {
			Toast.makeText(this, getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
			return ;
		}
		// The length and format rule for passwords lives in Utils.checkPassWord.
		if (!Utils.checkPassWord(pass)) {
			Toast.makeText(this, getString(R.string.password_length_err), Toast.LENGTH_SHORT).show();
			return ;
		}
		passcon = ed_passcon.getText().toString().trim();
		if ("".equals(passcon)) {
			Toast.makeText(this, getString(R.string.password_confrim_not_null), Toast.LENGTH_SHORT).show();
			return ;
		}
		// Both values are trimmed before comparing, so "abc " and "abc" count as equal.
		if (!(pass.equals(passcon))) {
			Toast.makeText(this, getString(R.string.password_not_equals_confrim), Toast.LENGTH_SHORT).show();
			return ;
		}
		email = ed_email.getText().toString().trim();
		if ("".equals(email)) {
			Toast.makeText(this, getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
			return ;
		}
		if (!Utils.checkEmail(email)) {
			Toast.makeText(this, getString(R.string.email_err), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// The client id from Utils.getRegisterId is sent with the form fields under the key
		// "clientId".
		String clientId = Utils.getRegisterId();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", name);
	    params.put("password", pass);
	    params.put("confirmPassword", passcon);
	    params.put("email", email);
	    params.put("clientId", clientId);
	    // The dialog is shown before the request and passed into registerNetWork; the success
	    // callback below dismisses it.
	    dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
		dialog.setMessage(getString(R.string.dialog_message_signing));
		
		dialog.show();
		
		String url = Utils.getRootUrlStr(this) + "/api/registration";
		if ("sdk".equals("zhuhaiyunxun")) {
			url = "http://203.0.113.10/tracker-site/api/registration";
		}
		NetWork.registerNetWork(url, params, this, dialog, new NetWork.INetWork() {

			@Override
			public void getNetSucceed(Object ob) {
				// On success the entered name and password go back to the calling activity in the
				// result intent under "user" and "pass", with result code 1000.
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, getString(R.string.sign_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("user", name);
				intent.putExtra("pass", pass);
				RegisterActivity.this.setResult(1000, intent);
				RegisterActivity.this.finish();
			}
		});
	}
	
	/**
	 * 点击物理按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isZh(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.e("tag","当前的语言："+language);
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	
}
