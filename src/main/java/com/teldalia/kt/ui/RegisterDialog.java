/*
 * Registration dialog. regsiter checks the four fields in order and stops with a toast at the
 * first problem. It then posts the fields with AQuery to the registration endpoint while a
 * progress dialog is shown. The callback maps the returned ret code to a toast; on success it also
 * passes name and password to the SetNameandPass listener and closes this dialog. Whatever the
 * outcome, the callback sends message 0 to myHandler, which dismisses the progress dialog. dialog,
 * name and pass are fields that regsiter and the callback share.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterDialog extends Dialog{
	private EditText ed_name,ed_pass,ed_passcon, ed_email;
	private CustomProgressDialog dialog;
	private Context context;
	private AQuery aq;
	private String name,pass,passcon, email;
	private int ret;
	SetNameandPass setNamePass;
	public RegisterDialog(Context context,AQuery aq,SetNameandPass setNamePass) {
		// aq and setNamePass are assigned only here, and regsiter and its callback use both, so a
		// dialog that registers must be built through this constructor.
		this(context,R.style.CustomProgressDialog);
		this.aq =aq;
		this.setNamePass=setNamePass;
	}
	public RegisterDialog(Context context,int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.regdialog);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.4,0.8);
		ed_name = (EditText)findViewById(R.id.rd_name);
		ed_pass = (EditText)findViewById(R.id.rd_pass);
		ed_passcon = (EditText)findViewById(R.id.rd_passcon);
		ed_email = (EditText)findViewById(R.id.rd_email);
		findViewById(R.id.rd_reg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regsiter();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.dismiss();
		}
		// Returns true for every key, so this dialog consumes all key presses; only Back has any
		// effect.
		return true;
	}
	private void regsiter() {
		name = ed_name.getText().toString().trim();
		if("".equals(name)){
			Toast.makeText(context, context.getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		pass = ed_pass.getText().toString().trim();
		if("".equals(pass)){
			Toast.makeText(context, context.getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		passcon = ed_passcon.getText().toString().trim();
		if("".equals(passcon)){
			Toast.makeText(context, context.getString(R.string.password_confrim_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both passwords are trimmed before they are compared, so " abc" and "abc" count as equal.
		if(!pass.equals(passcon)){
			Toast.makeText(context, context.getString(R.string.password_not_equals_confrim), Toast.LENGTH_SHORT).show();
			return;
		}
		email = ed_email.getText().toString().trim();
		if("".equals(email)){
			Toast.makeText(context, context.getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("loginName", name);
		params.put("password", pass);
		// The confirmation is sent as well, even though it has just been checked to equal
		// password.
		params.put("confirmPassword", passcon);
		params.put("email", email);
		
		// Kept in a field so that myHandler can dismiss it after the callback.
		dialog = new CustomProgressDialog(context).createDialog(R.drawable.refresh_normal);
		dialog.setMessage(context.getString(R.string.dialog_message_signing));
		dialog.show();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {  
	        
			@Override
	        public void callback(String url, JSONObject object, AjaxStatus status) {  
	        	if(null!=object){
	        		Log.e("tag", object.toString());
	        		try {
						ret = object.getInt("ret");
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing or non-integer ret falls back to 257, which then goes through
						// the switch like any other code.
						ret=257;
					}
					// Codes not listed here show no toast, but the progress dialog is still closed
					// below.
					switch(ret){
					case NetWork.CODE_SUCCEED:
						Toast.makeText(context, context.getString(R.string.sign_success), Toast.LENGTH_SHORT).show();
						// Hands the credentials to the caller before this dialog closes.
						setNamePass.set(name, pass);
						dismiss();
						break;
					case NetWork.CODE_FILE_ERR_20000:
						StringBuffer sb = new StringBuffer();
						try {
							// fieldErrors maps each field to a message; each value read with
							// getString becomes its own line of the toast.
							JSONObject js = object.getJSONObject("fieldErrors");
							Iterator<String> it = js.keys();
							while(it.hasNext()){
								sb.append(js.getString(it.next())+"\r\n");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Leaves the switch without a toast; the handler below still closes
							// the progress dialog.
							break;
						}
						Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
						break;
					case 10401:
						Toast.makeText(context,context.getString(R.string.net_overdute), Toast.LENGTH_SHORT).show();
						break;
					}
	        		
	        	}else{
	        		Toast.makeText(context, context.getString(R.string.net_request_err), Toast.LENGTH_SHORT).show();
	        		// Logs the status code and error text of the failed request.
	        		Log.e("tag", status.getCode()+":"+status.getError());
	        	}
	            status.invalidate();
	            // A delay of 0 still queues the message, so the progress dialog is dismissed after
	            // this callback returns.
	            myHandler.sendEmptyMessageDelayed(0, 0);
	        }    
	    };
	    // Asks the server for a JSON reply, which AQuery parses into the JSONObject given to the
	    // callback.
	    cb.header("Accept", "application/json");
		aq.ajax(Utils.getRootUrlStr(context)+"/api/registration", params , JSONObject.class,  cb);
	}
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the registered name and password after a success code.
	 */
	public interface SetNameandPass{
		public void set(String name,String pass);
	}
}
