/*
 * Login screen that, about two seconds after start (later if the service check runs longer), shows
 * either a one-time help page or the login form. Sign-in runs through the background service
 * started by SocketUtils, not through a request made here. onCreate registers rspHandler with
 * ShakeAndVibrate, checks off the main thread whether SavService is running, and posts SHOW_HELPS
 * and UPDATE to myHandler. load() checks the fields, saves credentials with recordPP and starts
 * the service. rspHandler then gets the login result, asks for the wearer list and stores it
 * through LoveAroundDataBase, and dbChange opens ActivityPager. The fields user, pass and dialog
 * carry state between these steps.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldario.kt.sdk.LoveSdk;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.ForceDownload;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends Activity implements View.OnClickListener{
	class LoadingData extends AsyncTask<String, String, Integer>{
		@Override
		protected Integer doInBackground(String... args) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginName", user);
			params.put("password", pass);
			NetWork.loadMessage(Utils.getRootUrlStr(LogInActivity.this)+"/api/authentication", params, LogInActivity.this, dialog, 
					new NetWork.INetWork() {
						@Override
						public void getNetSucceed(Object ob) {
							recordPP();
							myHandler.sendEmptyMessageDelayed(DIALOG_MESSAGE_CHANGE, 0);
							getAllWearer();
						}
					});
			return null;
		}
	}

	/**
	 * Log tag; the static isServiceRuning reads it, which is why it is static.
	 */
	private static String TAG = "LogInActivity";
	/**
	 * What-codes handled by myHandler; DIALOG_DISMISS is also posted to the separate handler
	 * field, which finishes the activity whatever the code.
	 */
	private static final int DIALOG_DISMISS = 0 ; 
	private static final int SHOW_HELPS = 1;
	private static final int DIALOG_MESSAGE_CHANGE = 2 ; 
	private static final int UPDATE  = 3 ;
	/**
	 * Request code passed when RegisterActivity is started and matched again in onActivityResult.
	 */
	public static final int RESULT_ACTIVITY=1000;
	/**
	 * Trimmed form input captured by load(); recordPP and updataAllWearerMsgInDb read them later,
	 * so they hold the values from the last login attempt.
	 */
	private String user , pass ; 
	private EditText ed_name,ed_pass;
	private ImageView image;
	private Button btn_load;
	private TextView tv_find,tv_reg;
	/**
	 * 1 when SavService was found among running services, else 0; written by the background thread
	 * in onCreate.
	 */
	protected int serviceRunning = 0;
	/**
	 * Progress dialog created in load() and shown for the whole login; the handlers update its
	 * text and dismiss it.
	 */
	private CustomProgressDialog dialog;
	final int RQS_GooglePlayServices = 1;

	// Implemented in the native mydeskey library
	public native String getCodeKey();
	static{
		// Runs once when the class is initialized; if the library cannot be loaded, an
		// UnsatisfiedLinkError stops the activity from starting.
		System.loadLibrary("mydeskey");
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before anything else so that login and wearer-query replies from the service
		// reach rspHandler.
		ShakeAndVibrate.addResponHandler(rspHandler);
		// Start time for measuring how long the service lookup takes; the help or login screen is
		// timed from this.
		time = System.currentTimeMillis();
		// getRunningServices is queried on a worker thread; the result goes back to the main
		// thread through myHandler.
		new Thread() {
			@Override
			public void run() {
				serviceRunning = isServiceRuning(LogInActivity.this);
				long timec = System.currentTimeMillis() - time;
				Log.e("tag", "当前的服务是否开启："+(serviceRunning == 1 ? "true":"false")+"检索后台服务的毫秒数："+timec);
				Message mes = myHandler.obtainMessage();
				mes.what = SHOW_HELPS;
				mes.arg1 = serviceRunning ;
				// Keeps the screen change about two seconds after onCreate: if the lookup took 300
				// ms, the message waits 1700 ms. If it took longer than 2000 ms, the negative
				// delay is treated as zero by Handler and the message is delivered at once.
				myHandler.sendMessageDelayed(mes, 2000-timec);
				// Sent with no delay, so the update check starts before the help or login layout
				// appears.
				myHandler.sendEmptyMessage(UPDATE);
			}
		}.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns an int, not a boolean, so it can travel directly in Message.arg1. Only the first 100
	 * running services are scanned, matched by exact class name.
	 */
	public static int isServiceRuning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : infos) {
			Log.i(TAG, info.service.getClassName());
			if (info.service.getClassName().equals("com.teldalia.kt.longsocket.SavService")) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Inflates the login form and fills the name and password fields from preferences through
	 * setValue. It sets the remember-password icon from the stored flag and wires the click
	 * listeners. Both SHOW_HELPS and the help page's tap call it, so it may run after the help
	 * layout was shown.
	 */
	private void showLoad(){
		setContentView(R.layout.log_in_layout);
		/***************实例化控件**********/
		ed_name = (EditText) findViewById(R.id.am_name);
		// For this build flavor the user name is entered as a phone number
		if("sdk".equals("examplepartner")){
			ed_name.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// Leaves the field untouched when nothing is stored under key_user.
		setValue("key_user",ed_name);
		ed_pass = (EditText) findViewById(R.id.am_pass);
		// The stored password goes through DES before it is shown; see setValue.
		setValue("password",ed_pass);
		image = (ImageView) findViewById(R.id.am_radio);
		// The icon must match the key_record flag before any tap, because setRadiou toggles from
		// the stored value and not from the icon.
		setInitRadiou();
		image.setOnClickListener(this);
		tv_find = (TextView) findViewById(R.id.am_findpass);
		tv_find.setText(Html.fromHtml("<u>"+getString(R.string.find_password)+"?"+"</u>"));
		tv_find.setOnClickListener(this);
		tv_reg = (TextView) findViewById(R.id.am_reg);
		tv_reg.setText(Html.fromHtml("<u>"+getString(R.string.sign_in)+"></u>"));
		tv_reg.setOnClickListener(this);
		btn_load = (Button) findViewById(R.id.am_btn_load);
		btn_load.setOnClickListener(this);
		String version = android.os.Build.VERSION.SDK;  
        String release = android.os.Build.VERSION.RELEASE;
        Log.e("version", "version"+version+",release:"+release);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// View ids come from log_in_layout; the help layout's tap is handled separately in init().
		switch (v.getId()) {
		case R.id.am_btn_load:
			// Quick availability check; load() repeats a network check through
			// Utils.hasNoActiveNetwork before doing anything.
			if(isNetworkConnected(LogInActivity.this)){
				load();
			}else{
				Toast.makeText(LogInActivity.this, getString(R.string.net_request_err),Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.am_radio:
			setRadiou();
			break;
		case R.id.am_findpass:
			if(!isNetworkConnected(this)){
				Toast.makeText(this, getString(R.string.no_net_no_load), Toast.LENGTH_LONG).show();
			}else{
				if("sdk".equals("lebanon")){
					final String url = Utils.getRootUrlStr(this) +"/api/password_reset_request";
					customProgressDialog = new CustomProgressDialog(LogInActivity.this);
					ConfirmDialog mConfirmDialog = new ConfirmDialog(LogInActivity.this);
					mConfirmDialog.createDialog(getString(R.string.reset_psw), getString(R.string.find_pass), 
							new ConfirmDialog.OnBttonClick() {
								@Override
								public void clickOK() {
									customProgressDialog.createDialog(R.drawable.refresh_normal);
									customProgressDialog.setMessage(getString(R.string.sending_email));
									customProgressDialog.show();
									new Thread(new Runnable() {
										@Override
										public void run() {
											post(url,ed_name.getText().toString().trim());
										}
									}).start();
								}
								
								@Override
								public void clickcan() {
																
								}
							}).show();
				}else{
					// Opens the password-reset page in a browser, with the typed login name
					// URL-encoded: "a b" becomes "a%20b". An empty field still opens the page with
					// an empty loginName.
					String qu = Utils.getRootUrlStr(this)+"/forgot_password?loginName="+Uri.encode(ed_name.getText().toString().trim());
					Log.e("tag", "请求的验证："+qu);
					Uri uri = Uri.parse(qu);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it); 
				}
			}
			break;
		case R.id.am_reg:
			Intent intent = new Intent(this,RegisterActivity.class);
			// The result comes back in onActivityResult, which prefills the form with the new
			// account.
			startActivityForResult(intent, RESULT_ACTIVITY);
			break;
		default:
			break;
		}
	}
	CustomProgressDialog customProgressDialog; 
	
	private void post(String url,String name){
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", name));
		HttpResponse httpResponse = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			httpResponse = new DefaultHttpClient().execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = new JSONObject(result);
				final String msg = jsonObject.optString("msg","");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(customProgressDialog.isShowing() && customProgressDialog != null){
							customProgressDialog.dismiss();
						}
						Toast.makeText(LogInActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				});
				
				Log.i("tag", "result>>"+result);
			}else{
				Log.e("tag", "post error");
			}
		} catch (Exception e) {
			Log.e("tag", "post Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("tag","onActivityResult out");
		// Any result with data is applied, whatever resultCode is. If either user or pass is
		// missing or empty, both fields are cleared instead of keeping old text.
		if(requestCode==RESULT_ACTIVITY&&data!=null){
			Log.i("tag","onActivityResult in");
			String name=data.getStringExtra("user");
			String pass=data.getStringExtra("pass");
			if(name==null||pass==null||name.equals("")||pass.equals("")){
				Log.i("tag","onActivityResult null");
				ed_name.setText("");
				ed_pass.setText("");
			}else{
				ed_name.setText(name);
				ed_pass.setText(pass);
			}
		}
	}
	/**
	 * Starts sign-in. It returns early with a toast on no network, an empty name or an empty
	 * password. user is assigned before pass is checked, so an empty password still leaves user
	 * updated. The params map built here is not sent anywhere in this method; the service started
	 * at the end performs the login.
	 */
	private void load(){
		if( Utils.hasNoActiveNetwork(LogInActivity.this)){
			Toast.makeText(this, getString(R.string.no_net_no_load), Toast.LENGTH_SHORT).show();
			return;
		}
		user = ed_name.getText().toString().trim();
		if ("".equals(user)) {
			Toast.makeText(LogInActivity.this, getString(R.string.hint_input_name),
					Toast.LENGTH_SHORT).show();
			return;
		} 
		pass = ed_pass.getText().toString().trim();
		if ("".equals(pass)) {
			Toast.makeText(LogInActivity.this, getString(R.string.password_not_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", user);
		params.put("password", pass);
		// Must exist before the service starts, because rspHandler and myHandler update and
		// dismiss this dialog when replies arrive.
		dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
		dialog.show();
		LoveSdk.endSocket(getApplicationContext());
		// Writes user and socket_pass to preferences before the service is started at the end of
		// this method.
		recordPP();
		// Set true for the login session; onBackPressed sets it false again.
		ShakeAndVibrate.loopState = true;
		SocketUtils.startSavService(getApplicationContext());
	}
	
	/**
	 * Main-thread handler for the startup sequence: SHOW_HELPS picks the help page or the login
	 * form, UPDATE runs the update check, and the dialog codes change or close the login progress
	 * dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DIALOG_DISMISS:
				dialog.dismiss();
				break;

			case SHOW_HELPS :
				// When the service is already running, the help page is skipped and the login form
				// is shown directly.
				if(msg.arg1 == 1){
					showLoad();
				}else{
					if(Utils.isBooleanSharedPreferences(LogInActivity.this, "lovearound_help")){
						showLoad();
					}else{
						// The flag is saved before the help page is shown, so the help page
						// appears only on the first launch without a running service.
						Utils.setSharedPreferencesAll(LogInActivity.this, true, "lovearound_help");
						setContentView(R.layout.help);
						init();
					}
				}
				
				break;
			case UPDATE:
				// false is passed as isNoForce to ForceDownload.
				forceUpdate(false);
				break;
			case DIALOG_MESSAGE_CHANGE:
				dialog.setMessage(getString(R.string.load_success_load_all_tarcker));
				dialog.setTextSize(20);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toggles the key_record preference and swaps the icon to match. It reads the stored flag, so
	 * the icon and preference stay in step only if setInitRadiou set the icon first.
	 */
	private void setRadiou(){
		Log.i(TAG, "onClick");
		if(Utils.isBooleanSharedPreferences(this, "key_record")){
			Log.i(TAG, "onClick isRecord"+Utils.isBooleanSharedPreferences(this, "key_record"));
			image.setImageResource(R.drawable.login_sign_pwd_off);
			Utils.setSharedPreferencesAll(this, false, "key_record");
		}else{
			Log.i(TAG, "onClick isRecord"+Utils.isBooleanSharedPreferences(this, "key_record"));
			image.setImageResource(R.drawable.login_sign_pwd_off_on);
			Utils.setSharedPreferencesAll(this, true, "key_record");
		}
	}

	private void setInitRadiou(){
		if(Utils.isBooleanSharedPreferences(this, "key_record")){
			image.setImageResource(R.drawable.login_sign_pwd_off_on);
			
		}else{
			image.setImageResource(R.drawable.login_sign_pwd_off);
		}
	}
	
	/**
	 * Stores the login name and a DES-transformed password (authcode in "DECODE" mode with
	 * DES.getCodeKey()). socket_pass always gets the transformed password, while the password key
	 * gets it only when key_record is on; otherwise it is blanked.
	 */
	private void recordPP(){
		 DES des = new DES();
		 String pwdOfdes = des.authcode(pass, "DECODE", DES.getCodeKey());
		if(Utils.isBooleanSharedPreferences(this, "key_record")){
			//如果记住密码，就把数据存储到对应的key当中	
			Utils.setSharedPreferencesAll(this, new String[]{user,pwdOfdes,pwdOfdes}, new String[]{"key_user","password","socket_pass"});
		}else{
			Utils.setSharedPreferencesAll(this, new String[]{user,"",pwdOfdes}, new String[]{"key_user","password","socket_pass"});
		}
	}
	
	/**
	 * Prefills a field from preferences. For the password key the stored value is run back through
	 * authcode in "ENCODE" mode, the opposite mode to recordPP. A null or empty result leaves the
	 * field as it is.
	 */
	private void setValue(String key,EditText v){
		String value = "";
		if("password".equals(key)){
			value = Utils.getStringSharedPreferences(this, key);
			DES des = new DES();				
			value = des.authcode(value, "ENCODE", DES.getCodeKey());
		}else{
			value = Utils.getStringSharedPreferences(this, key);
		}
		
		if(value != null && !value.equals(""))
		v.setText(value);	
	}
	
	/*****************下面是帮助界面的初始化的数据******************/
	private int[] imageArrays;
	private RelativeLayout relativeImage;
	private RelativeLayout[] images;
	private ImageView image_point;
	private ImageView[] image_points;

	/**
	 * Sets the locale through Utils and makes a tap on help_linear leave the help page for the
	 * login form.
	 */
	public void init() {
		Utils.getLanguageLocale(this);
		findViewById(R.id.help_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoad();
			}
		});
	}
	 class GuidePageChangeListener_help implements ViewPager.OnPageChangeListener{
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg1) {
				for(int i=0; i<image_points.length;i++){
					if(i==arg1){
						image_points[i].setImageResource(R.drawable.guide_gellay_change_1);
					}else{
						image_points[i].setImageResource(R.drawable.guide_gellay_change_0);
					}
				}
				if(arg1 == image_points.length){
					findViewById(R.id.help_linear).setVisibility(View.INVISIBLE);
				}else{
					findViewById(R.id.help_linear).setVisibility(View.VISIBLE);
				}
			}
		 }

	 /*****************上面是帮助界面的初始化的数据******************/
	 
	 long time;
	 
	/*************下面设置更新的设置数据********************/
	ForceDownload.Listener list = new ForceDownload.Listener() {
		
		@Override
		public void onResult(boolean ret, Object data) {
		
		}
		
		@Override
		public void finish() {
			handler.sendEmptyMessage(DIALOG_DISMISS);
		}
	};
	
	/**
	 * The listener's finish() posts to handler, which finishes this activity; onResult does
	 * nothing.
	 */
	private void forceUpdate(boolean isNoForce){
		ForceDownload force = new ForceDownload(LogInActivity.this,list,isNoForce);
		force.fetchEntry("http://update.example/product/update_check?currver=%d&software=update_sdk");
	}
	
	/**
	 * Separate from myHandler: any message it gets ends the activity. Only ForceDownload's finish
	 * callback posts to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogInActivity.this.finish();
		}
	};
	
	/*************上面设置更新的设置数据********************/
	
	/**********socket长连接获取数据的接收类*****************/
	Handler rspHandler = new Handler(){
		// Receives service replies on the main thread. Code 0 means login succeeded and triggers
		// the wearer query. 32805 carries the wearer list as a JSON array string. 1 and 105 carry
		// an error text, close the dialog and stop the service. 31112 is only logged.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i(TAG, "登录成功，去获取佩戴对象。。。" ) ;
				if (dialog!=null) {
					dialog.setMessage(getString(R.string.load_success_load_all_tarcker));
					dialog.setTextSize(20);
				}
				// 获取全部曾关联过的对象
				getAllWearer();
				
				break;
			case 31112:
				
				String headStr = (String) msg.obj;
				Log.i(TAG, "service error!>>"+headStr);
				break;
			case 32805:
				String resultStr = (String) msg.obj;
				try {
					// Any exception thrown while storing the list, including a bad lut number, is
					// caught below; the dialog then stays open.
					updataAllWearerMsgInDb(resultStr);
					dialog.dismiss();
					Log.i(TAG, "updataAllWearerMessageInDb ok..." );
				} catch (Exception e) {
					Log.e(TAG,"HANDLER_Query_Wearer_RspRsp JSONException>>" + e.getMessage());
					e.printStackTrace();
				}
				break;
			case 1:
			case 105:
				// Routed through myHandler so the dismissal goes through its DIALOG_DISMISS case.
				myHandler.sendEmptyMessageDelayed(DIALOG_DISMISS,0);
				String errStr = (String) msg.obj ; 
				Toast.makeText(LogInActivity.this, errStr +"", Toast.LENGTH_LONG).show();
				// end request service
				SocketUtils.stopSavService(LogInActivity.this);
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 去服务器获取当前用户所拥有的佩戴对象
	 */
	private void getAllWearer() {
		// Only queues the query; the reply arrives in rspHandler as what 32805.
		Log.d(TAG, "getAllWearer...");
		ShakeAndVibrate.addQueryWearerReq();
	} 
	
	private void startActivityPager() {
		Intent intent = new Intent(this, ActivityPager.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Turns the wearer array into Child rows for the current user and replaces them in the
	 * database. When the insert completes, dbChange opens ActivityPager. Array items that are not
	 * objects are skipped. A missing areas array or a bad type/id inside areas throws
	 * JSONException, which aborts the whole list so nothing is stored.
	 */
	private void updataAllWearerMsgInDb(String jsonStr) {
		List<Child> listChild = new ArrayList<Child>();
		try {
			JSONArray arr = new JSONArray(jsonStr);
			Log.e("tag", "对象个数："+arr.length());
			for (int i = 0; i < arr.length(); i++) {
				JSONObject js = null;
				try {
					js = arr.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
					continue;
				}
				Child ch = parseJson(js);
				JSONArray areas = js.getJSONArray("areas");
				Log.e("tag", ch.getName()+"的 areas:"+areas.toString());
				String areaId ; 
				long lut;
				int type ;
				// Only areas with type 0 are used. When several are present, the last one in the
				// array sets the family area id and its lut time.
				for (int j = 0; j < areas.length(); j++) {
					JSONObject lastArea = areas.getJSONObject(j);
					type = lastArea.getInt("type");
					// lut arrives as a string. A non-numeric value throws NumberFormatException,
					// which escapes this method and is caught in rspHandler.
					lut = Long.parseLong(lastArea.getString("lut"));
					areaId = lastArea.getString("id");
					if(type == 0 ){
						ch.setFamlyAreaID(areaId);
						ch.setFamlyAreaIDTime(lut);
						continue ;
					}
				}
				ch.setUser(user);
				// checkout the imei is null
				if (ch.getImei() == null || "".equals(ch.getImei())){
					continue;
				}
				// The literal text "null" counts as no avatar. Otherwise the URL is built from
				// user, IMEI, avatarLut and the avatarType value that parseJson put into imageUrl.
				if(ch.getAvatarLut() == null || ch.getAvatarLut().equals("") || ch.getAvatarLut().equals("null")){
					ch.setImageUrl("");
				}else{
				String imgUrl = Utils.getImageUrl(user, ch.getImei(),ch.getAvatarLut()+"", ch.getImageUrl()) ;
				ch.setImageUrl(imgUrl);
				Log.i(TAG, ch.getImei()+"《《小孩的图片地址》》"+imgUrl);
				}
				listChild.add(ch);
			}
			Log.e("tag", "下载时的对象："+listChild.size()+",user="+user);
			// Replaces this user's rows; dbChange.onChange continues to the main screen.
			LoveAroundDataBase.getInstance(LogInActivity.this).insertAllChildByUser(user, listChild, dbChange);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag", "解析出错："+e.getMessage());
		}
		
	}
	
	private void updataAllWearerMessageInDb(JSONObject ob) {
		Log.e("tag", "进入：updataAllWearerMessageInDb");
		List<Child> listChild = new ArrayList<Child>();
		try {
			JSONArray datas = ob.getJSONArray("data");
			Log.e("tag", "对象个数："+datas.length());
			for (int i = 0; i < datas.length(); i++) {
				JSONObject js = datas.getJSONObject(i);
				Child ch = parseJson(js);
				JSONArray areas = js.getJSONArray("areas");
				Log.e("tag", ch.getName()+"的 areas:"+areas.toString());
				String areaId ; 
				long lut;
				int type ;
				for (int j = 0; j < areas.length(); j++) {
					JSONObject lastArea = areas.getJSONObject(j);
					type = lastArea.getInt("type");
					lut = Long.parseLong(lastArea.getString("lut"));
					areaId = lastArea.getString("id");
					if(type == 0 ){
						ch.setFamlyAreaID(areaId);
						ch.setFamlyAreaIDTime(lut);
						continue ;
					}
				}
				ch.setUser(user);
				// checkout the imei is null
				if (ch.getImei() == null || "".equals(ch.getImei())){
					continue;
				}
				if(ch.getAvatarLut() == null || ch.getAvatarLut().equals("") || ch.getAvatarLut().equals("null")){
					ch.setImageUrl("");
				}else{
				String imgUrl = Utils.getImageUrl(user, ch.getImei(),ch.getAvatarLut()+"", ch.getImageUrl()) ;
				ch.setImageUrl(imgUrl);
				}
				listChild.add(ch);
			}
			Log.e("tag", "下载时的对象："+listChild.size()+",user="+user);
			LoveAroundDataBase.getInstance(LogInActivity.this).insertAllChildByUser(user, listChild, dbChange);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag", "解析出错："+e.getMessage());
		}
		
	}
	
	/**
	 * Maps one wearer object to a Child with defaults for missing keys. Numbers default to 0 and
	 * weight and height become strings, so a missing weight is "0" and 25 is "25". productId
	 * defaults to "kt01". imageUrl temporarily holds avatarType until updataAllWearerMsgInDb
	 * replaces it.
	 */
	private Child parseJson(JSONObject js) {
		Child ch = new Child();
		ch.setAvatarLut(js.optString("avatarLut", ""));
		ch.setWeight(js.optInt("weight") + "");
		ch.setMarkPickID(js.optInt("markPicId"));
		ch.setImei(js.optString("imei", ""));
		ch.setId(js.optString("id"));
		ch.setHeight(js.optInt("height") + "");
		ch.setImageUrl(js.optString("avatarType", ""));
		ch.setName(js.optString("name", ""));
		ch.setBirdth(js.optString("dob", ""));
		ch.setSex(js.optInt("gender"));
		ch.setPhone(js.optString("mobile", ""));
		ch.setProductId(js.optString("productId", "kt01"));
		ch.setRelationship(js.optInt("relationship", 0));
		ch.setRelationshipPic(js.optInt("relationshipPic", 0));
		ch.setUserMobile(js.optString("userMobile", ""));
		return ch;
	}

	private LoveAroundDataBase.InotifyDBhasChange dbChange = new LoveAroundDataBase.InotifyDBhasChange() {
		
		@Override
		public void onChange(Object... obj) {
			// startFromLoad tells ActivityPager it was opened right after login; this activity
			// then finishes so Back does not return here.
			Intent intent = new Intent(LogInActivity.this,ActivityPager.class);
			intent.putExtra("startFromLoad", true);
			startActivity(intent);
			finish();
		}

		@Override
		public void err(int... code) {
			
		}
	};
	
	/**退出应用程序*/

	@Override
	public void onBackPressed() {
		// Stops the service, ends the loop flag and terminates the whole process, so nothing keeps
		// running after leaving the login screen.
		Log.i("exit", "onBackPressed");
		// stop request service
		SocketUtils.stopSavService(this);
		ShakeAndVibrate.loopState = false;
        System.exit(0);
		super.onBackPressed();
	}
	
	  /**
	   * Returns false for a null context or when there is no active network; otherwise it returns
	   * that network's availability.
	   */
	  public boolean isNetworkConnected(Context context) {  
          if (context != null) {  
	          ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                  .getSystemService(Context.CONNECTIVITY_SERVICE);  
	          NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	          if (mNetworkInfo != null) {  
	              return mNetworkInfo.isAvailable();  
	          }  
          }  
          return false;  
 	 }  
	

}
