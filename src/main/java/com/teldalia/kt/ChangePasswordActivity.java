/*
 * Lets a user change their password. changePassword checks the input, shows a progress dialog and
 * passes the old and new password to ShakeAndVibrate.addChangeWorkPackage. The result arrives
 * later as a broadcast on the passwordChangeResult action. The inner receiver then dismisses the
 * dialog and toasts the result text. On success it rewrites the stored credentials, stops the
 * socket service, finishes each activity in listActivity and opens LogInActivity. The user field
 * is filled by changePassword and read by the receiver, so a submission must happen before a
 * success broadcast can store the right account.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

/**
 * 类名称：ChangePasswordActivity
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText et_user;//当前账号

    private EditText et_oldPwd;//旧密码

    private EditText et_newPwd;//新密码

    private EditText et_confirmPwd;//重复新密码

    private Button bt_changePwd;//修改按钮

    /**
     * Set on each submit attempt that gets past the network check; the receiver later passes it to
     * recordPP.
     */
    private String user;//账号

    private String oldPwd;//旧密码

    private String newPwd;//新密码

    private String confirmPwd;//确认密码

    /**
     * Created once per accepted submission; every dismiss path also sets it to null, so the
     * isShowing checks skip it afterwards.
     */
    private CustomProgressDialog dialog;

    private PasswordChangeResReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password_layout);
        // The receiver is registered before the views exist and unregistered in onDestroy, so
        // results can arrive for as long as the activity lives.
        receiver = new PasswordChangeResReceiver();
        registerReceiver(receiver, new IntentFilter("com.example.utils.passwordChangeResult"));
		setView();
		setLisenter();
	}
	/**
     * 方法名称：setView
     * 功能描述：获取各个view对象
     */
	private void setView(){
	    et_user = (EditText) findViewById(R.id.et_current_account);
        // The account field stays empty when no "key_user" value is stored.
        setValue("key_user",et_user);

	    et_oldPwd = (EditText) findViewById(R.id.et_old_password);
	    // All three password fields share one static listener, which hides the hint while a field
	    // has focus.
	    et_oldPwd.setOnFocusChangeListener(onFocusChangeListener);

	    et_newPwd = (EditText) findViewById(R.id.et_new_password);
	    et_newPwd.setOnFocusChangeListener(onFocusChangeListener);

	    et_confirmPwd = (EditText) findViewById(R.id.et_confirm_password);
	    et_confirmPwd.setOnFocusChangeListener(onFocusChangeListener);

	    bt_changePwd = (Button) findViewById(R.id.bt_change_password);

    }
	/**
     * 方法名称：setLisenter
     */
	private void setLisenter(){
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed before finish so it does not outlive the activity window.
				if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
				finish();
			}
		});

		bt_changePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	/**验证密码*/
    private void changePassword() {
    	// 如果当前网络是否可用,给出提示
        if(Utils.hasNoActiveNetwork(this)){
            Toast.makeText(this, getString(R.string.no_net_no_register), Toast.LENGTH_SHORT).show();;
            return;
        }

        user = et_user.getText().toString().trim();
        if("".equals(user)){
            Toast.makeText(this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
            return;
        }

        oldPwd = et_oldPwd.getText().toString().trim();
        if("".equals(oldPwd)){
            Toast.makeText(this, getString(R.string.hint_old_password), Toast.LENGTH_SHORT).show();
            return;
        }
        DES des = new DES();
        // The typed old password goes through the same authcode DECODE transform and key that
        // recordPP uses when storing "password", so the two strings can be compared directly.
        String pwdOfdes = des.authcode(oldPwd, "DECODE",DES.getCodeKey());
        //比较旧密码输入是否正确
        if(!TextUtils.isEmpty(Utils.getStringSharedPreferences(this, "password"))){
        	// This check runs only when a "password" value is stored; with none stored, any
        	// non-empty old password passes.
        	if(!Utils.getStringSharedPreferences(this, "password").equals(pwdOfdes)){
        		Toast.makeText(this, getString(R.string.old_password_incorrect), Toast.LENGTH_SHORT).show();
                et_oldPwd.setText("");
                return;
        	}
        }

        newPwd = et_newPwd.getText().toString().trim();
        if("".equals(newPwd)){
            Toast.makeText(this, getString(R.string.hint_new_password), Toast.LENGTH_SHORT).show();
            return;
        }
        //校验新密码格式
        if(!Utils.checkPassWord(newPwd)){
            // The format rule lives in Utils.checkPassWord; on failure both new fields are cleared
            // so the pair is typed again.
            Toast.makeText(this, getString(R.string.password_length_err), Toast.LENGTH_SHORT).show();
            et_newPwd.setText("");
            et_confirmPwd.setText("");
            return;
        }

        confirmPwd = et_confirmPwd.getText().toString().trim();
        if("".equals(confirmPwd)){
            Toast.makeText(this, getString(R.string.password_confrim_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断密码和确认密码是否一致
        if(!newPwd.equals(confirmPwd)){
            Toast.makeText(this, getString(R.string.password_not_equals_confrim), Toast.LENGTH_SHORT).show();
            et_newPwd.setText("");
            et_confirmPwd.setText("");
            return;
        }

       // All comparisons use trimmed values, so an old and new password that differ only in outer
       // spaces are treated as the same.
       if(oldPwd.equals(newPwd)){
    	   Toast.makeText(this, getString(R.string.password_is_same), Toast.LENGTH_SHORT).show();
           et_newPwd.setText("");
           et_confirmPwd.setText("");
    	   return;
       }
       //修改密码
       dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
       dialog.setMessage(getString(R.string.changing_password));
       dialog.show();

       // Nothing comes back from this call; the dialog stays up until the result broadcast arrives
       // or the user goes back.
       ShakeAndVibrate.addChangeWorkPackage(newPwd, oldPwd);
    }

    /**
	  * 方法名称：setValue
	  * 功能描述：将本地保存的值设置给对应控件
	  *@param defValue key
	  *@param et 控件
	 */
	private void setValue(String defValue,EditText et){
		String value = Utils.getStringSharedPreferences(this, defValue);
		if (value == null || value.equals("")) {
			return;
		}
		et.setText(value);
	}

    /**
     * 方法名称：onFocusChangeListener
     * 功能描述：设置焦点变化监听器
     */
	public static View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			if (hasFocus) {
				// The hint is stored in the view tag on focus gain and read back on focus loss, so
				// a field must gain focus before it loses it.
				String hint = et.getHint().toString();
				et.setTag(hint);
				et.setHint("");
			} else {
				String hint = et.getTag().toString();
				et.setHint(hint);
			}
		}
	};

    /**
     * 方法名称：onKeyDown
     * 功能描述：监听按键
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After dismissing and finishing, the key event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

	/**
	 * 方法名称：recordPP 功能描述：记录密码
	 *
	 * @param user
	 *            用户
	 * @param password
	 *            密码
	 */
	private void recordPP(String user, String password) {
		DES des = new DES();
		String pwdOfdes = des.authcode(password, "DECODE", DES.getCodeKey());
		//在已保存密码的基础上，更新 最新的密码值，使用原来配置的 使用密码的方式
		if(Utils.isBooleanSharedPreferences(this,"key_record")){
			Utils.setSharedPreferencesAll(this, new String[] { user,
					pwdOfdes, pwdOfdes },
					new String[] { "key_user",
							"password", "socket_pass" });
		} else {//不记住密码的情况
			Utils.setSharedPreferencesAll(this, new String[] { user, "",
					pwdOfdes },
					new String[] { "key_user",
							"password", "socket_pass" });
		}
	}

    /**
     * 接收密码修改结果广播
     */
    public class PasswordChangeResReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            String result = intent.getStringExtra("result");
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            // Success is detected only by matching the result text against the
            // change_password_success string; any other text is just shown as a toast.
            if(context.getString(R.string.change_password_success).equals(result)){
                //更新本地保存的账号密码
                recordPP(user,"");
                //停止循环连接
                ShakeAndVibrate.loopState = false;
                SocketUtils.stopSavService(context);
                //结束所有界面
                for (Activity activity : listActivity){
                    activity.finish();
                }
                //跳到登录从新登录
                Intent intent1 = new Intent(context, LogInActivity.class);
                startActivity(intent1);
            }
        }
    }

}
