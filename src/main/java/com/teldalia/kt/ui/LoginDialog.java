/*
 * Collects a login name and password and posts them with AQuery to the authentication endpoint
 * while a progress dialog spins. Network, name and password checks run first. The callback shows a
 * success or failure toast, scans the response headers, stores the first Set-Cookie value in
 * shared preferences under Cookie, and then posts to myHandler, which closes the progress dialog.
 * Only the constructor that takes an AQuery gives load something to send with.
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
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginDialog extends Dialog {

	private Context context;

	private AQuery aq;

	public LoginDialog(Context context, AQuery aq) {
		// The style constructor inflates the view; this one also stores the AQuery that load
		// needs.
		this(context, R.style.CustomProgressDialog);
		this.aq = aq;
	}

	public LoginDialog(Context context, int style) {
		super(context, style);
		this.context = context;
		this.setContentView(R.layout.logindialog);

		WindowManager.LayoutParams lay = getWindow().getAttributes();
		Utils.setParams(lay, context, 0.6, 0.8);

		ed_name = (EditText) findViewById(R.id.rd_name);
		ed_pass = (EditText) findViewById(R.id.rd_pass);
		findViewById(R.id.rd_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return true;
	}

	private EditText ed_name;
	private EditText ed_pass;
	private String name;
	private String pass;

	private CustomProgressDialog dialog;

	private void load() {
		// Each failed check returns with a toast before any request, so no progress dialog appears
		// for bad input. Both fields are trimmed first, so input of only spaces counts as empty.
		if (Utils.hasNoActiveNetwork(context)) {
			Toast.makeText(context, context.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		name = ed_name.getText().toString().trim();
		if ("".equals(name)) {
			Toast.makeText(context, context.getResources().getString(R.string.account_cannot_null), Toast.LENGTH_SHORT).show();
			return;
		}
		pass = ed_pass.getText().toString().trim();
		if ("".equals(pass)) {
			Toast.makeText(context, context.getResources().getString(R.string.password_cannot_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", name);
		params.put("password", pass);
		// Kept in a field so myHandler can dismiss it once the request finishes.
		dialog = new CustomProgressDialog(context).createDialog(R.drawable.refresh_normal);
		dialog.show();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object != null) {
					Toast.makeText(context, context.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
					Log.e("tag", object.toString());
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
					Log.e("tag", status.getCode() + ":" + status.getError());
				}
				status.invalidate();
				StringBuffer sb = new StringBuffer();
				// The loop stops at the first Set-Cookie header, so later cookies are not saved
				// and the logged header string ends there.
				List<Header> list = status.getHeaders();
				for (Header h : list) {
					// 不记录cookie内容
					sb.append(h.getName() + "=" + ("Set-Cookie".equals(h.getName()) ? "***" : h.getValue()) + "&");
					if (h.getName().equals("Set-Cookie")) {
						Utils.setSharedPreferencesAll(context, h.getValue(), "Cookie");
						Log.e("tag3", "***");
						break;
					}
				}
				Log.e("tag2", sb.toString());
				// The progress dialog is closed through the handler with no delay, on both the
				// success and failure paths.
				myHandler.sendEmptyMessageDelayed(0, 0);
			}
		};
		cb.header("Accept", "application/json");
		aq.ajax(Utils.getRootUrlStr(context)+"/api/authentication", params, JSONObject.class, cb);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Only code 0 is handled. load sets dialog before sending the request, so it is
				// not null here.
				case 0:
					dialog.dismiss();
					break;
			}
		}
	};

}
