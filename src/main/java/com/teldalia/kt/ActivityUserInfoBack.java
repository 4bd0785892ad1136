/*
 * Feedback screen with a message field and a contact field. Pressing submit shows a progress
 * dialog, and a handler registered with ShakeAndVibrate dismisses it when a message with what == 1
 * arrives.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.e1858.wuye.R;

public class ActivityUserInfoBack extends Activity implements View.OnClickListener{
	
	private EditText mBackInfoView;
	private EditText mContactInfoView;
	private CustomProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_back);
		// Registered before any submit so a response can close the dialog created later in
		// onClick.
		ShakeAndVibrate.addResponHandler(rspHandler);
		mBackInfoView = (EditText) findViewById(R.id.back_info_view);
		mContactInfoView = (EditText) findViewById(R.id.user_contact_info);
		
		findViewById(R.id.line_user_info_back).setOnClickListener(this);
		findViewById(R.id.user_back_info_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.line_user_info_back){
			finish();
		}else if(v.getId() == R.id.user_back_info_submit){
			// A new dialog replaces the field on each submit, so the handler can only dismiss the
			// latest one.
			dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
			dialog.setMessage("正在提交信息");
			dialog.show();
			String info = mBackInfoView.getText().toString();
			String contact = mContactInfoView.getText().toString();
		}
	}
	
	private Handler rspHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			}
		}
	};
}
