/*
 * Runs the main screen for a list of tracked children (Child records). It loads the children and
 * stored update-file records from the local database, then shows a map fragment, or first sends
 * the user to an add screen when the list is empty. On first launch it lays a tap-through guide
 * over the screen. Background threads decode cached avatars and queue socket requests for avatars
 * and area data, each keyed by a generated order id. Replies come back through rspHandler, which
 * finds the child by that id and saves the photo or area. An SMS receiver registered in onCreate
 * and removed in onDestroy handles texts from watch numbers.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.PhotoBean;
import com.teldalia.kt.beens.UpdataBleFile;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.img.util.SmartImageView;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.receiver.SmsRecevier;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.MyImageView;
import com.teldalia.kt.utils.ForceDownload;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "Recycle"})
public class ActivityPager extends BaseActivity implements View.OnClickListener {

	ViewPager pager;
	private static AQuery aq;
	private static final String TAG = "ActivityPager";
	// Filled by initResource from the database and static, so it outlives this activity; its size
	// decides in onCreate whether the add screen opens and in onResume whether LoveRoundService
	// starts.
	public  static List<Child> listChild = new ArrayList<>();
	// Filled by the same queryAllChilds call that fills listChild.
	public  final static List<String> noUsedmarkPid = new ArrayList<>();
	// Request code passed to startActivityForResult in onCreate and matched again in
	// onActivityResult.
	public final static int RESULE_ACTIVITY_PAGER_ADD = 100;
	public static final String ACTION_IMEI_CHANGE = "com.example.load.ActivityPager.imei.index";
	// Avatar bitmaps keyed by IMEI; cleared and refilled by initResource's thread, and added to by
	// savePhoto2Local after a socket download.
	public final static Map<String, Bitmap> bitmapsMap = new HashMap<String, Bitmap>();
	// Filled from the database in initResource and then passed to delNotMyImeis.
	public final static List<UpdataBleFile> listBleFile = new ArrayList<>();
	// True for 3000 ms after a first back press; a second press inside that window finishes the
	// activity.
	private boolean isExit;
	// Read from the "sdk" intent extra; when true, initResource is skipped and back finishes at
	// once instead of asking for a second press.
	public static boolean isSdk;
	public static final String ACTION_SYSTEM_SMS = "android.provider.Telephony.SMS_RECEIVED";
	// Set true when a location-link SMS arrives in the receiver below.
	public static boolean isMessageHas;
	private BaseMapFragment baseMapFragment;
 
	// Back and menu keys only act while this is false.
	boolean isOld = false;
	// 以下是guide 页面的界面definetion
	FrameLayout intro;
	MyImageView introBg;
	// Index of the guide page being shown; raised on each tap before imgGuide[iGuideCount] is
	// inflated.
	int iGuideCount = 0;
	private int UPDATE = 0x3;
	// Nine layouts, indices 0 to 8, so the check iGuideCount <= 8 in the listener keeps the index
	// in range.
	int[] imgGuide = { R.layout.introduce_page_0, R.layout.introduce_page_1,R.layout.introduce_page_3, R.layout.introduce_page_4, R.layout.introduce_page_5, R.layout.introduce_page_6, R.layout.introduce_page_7, R.layout.introduce_page_8, R.layout.introduce_page_9 };
	// Each tap swaps the current page for the next: from page 0 a tap sets the count to 1 and
	// shows imgGuide[1]. The ninth tap sets the count to 9, marks the guide as seen, removes page
	// and background, and nulls flGuide and imgGuide.
	View.OnClickListener guideViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			iGuideCount++;
			int locale = Utils.getLanguageLocale(ActivityPager.this);
			if (iGuideCount <= 8) {
				if (intro != null)// 先remove 上一层，在添加下一层
					flGuide.removeView(intro);
				if(locale == 1/*LANGUAGE_CN*/){
					intro = (FrameLayout) getLayoutInflater().inflate(imgGuide[iGuideCount], null);
				}
				intro.setOnClickListener(guideViewClickListener);
				flGuide.addView(intro);
			} else {
				// Storing true makes getGuideSharePrefrence return true, so onCreate skips the
				// guide from then on and the menu key starts working.
				setGuideSharePrefrence(true);
				if (intro != null)
					flGuide.removeView(intro);
				if (introBg != null)
					flGuide.removeView(introBg);
				flGuide = null;
				imgGuide = null;
			}
		}
	};
	// Parent FrameLayout of line_vp_root, set in onCreate only on first launch; null once the
	// guide ends.
	public static FrameLayout flGuide;

	// Scans at most 100 running services and returns true on the first whose class name matches.
	boolean checkLoveServer() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : infos) {
			if (info.service.getClassName().equals("com.teldalia.kt.services.LoveRoundService")) {
				return true;
			}
		}
		return false;
	}

	// Registered with ShakeAndVibrate in onCreate; handles socket replies on the main thread.
	Handler rspHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 31112:
				String error = (String) msg.obj;
				Log.d(TAG, "HANDLER_CODE_SERVICE_ERROR>>" + error);
				break;
			// The reply is "key#json": text before the first '#' is the order id stored by
			// initResource, the rest is area JSON. For example "17#{...}" gives key "17" and json
			// "{...}".
			case 32119:
				String str_send_all = (String) msg.obj;
				String jsonStr = (String) str_send_all.subSequence(str_send_all
						.indexOf("#") + 1, str_send_all.length());
				String key = str_send_all.substring(0,
						str_send_all.indexOf("#"));
				Log.i(TAG, "jsonStr:" + jsonStr + "," + "key:" + key);
				try {
					JSONObject ob = new JSONObject(jsonStr);
					// The child is looked up by order id so the area is stored under that child's
					// area id and time.
					Child child = orderIdChildMap.get(key);
					// 将区域数据解析缓存
					parseJsonArea(ActivityPager.this, ob, child.getFamlyAreaID(), child.getFamlyAreaIDTime());
				} catch (JSONException e) {
					Log.e(TAG, "JSONException e parseJsonArea");
					e.printStackTrace();
				}
				break;
			// obj is a PhotoBean whose childOrderId is the id that downLoadBySocket put into
			// childPhotoMaps.
			case 32818:
				PhotoBean photo = (PhotoBean) msg.obj;
				Child childPhoto = childPhotoMaps.get(photo.childOrderId);
				Log.d(TAG, "child:" + childPhoto.getImei());
				savePhoto2Local(childPhoto, photo.getFileByte());
				break;
			default:
				break;
			}
		}
	};
	// Runs forceUpdate(false) when the background thread in onCreate posts UPDATE, so the update
	// check starts on the main thread.
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	if(msg.what ==UPDATE){
		forceUpdate(false);
	}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.activity_pager);
		Log.d(TAG, "ActivityPager onCreate");

		// Registered before initResource queues any request, so replies to those requests can
		// reach rspHandler.
		ShakeAndVibrate.addResponHandler(rspHandler);
		isSdk = getIntent().getBooleanExtra("sdk", false);

		
		// In sdk mode listChild keeps whatever it already holds.
		if(!isSdk){
			initResource();
		}
		
		Log.i(TAG, "isSdk>>" + isSdk);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SYSTEM_SMS);
		// The highest priority orders this receiver early among SMS receivers, so abortBroadcast
		// in the command branches stops those after it.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
		// listActivity comes from BaseActivity; this entry is removed again in onDestroy.
		listActivity.add(this);
		
		
		Log.e("tag", "pager listChild.size()=="+listChild.size());
		Log.e("tag","开始onCreate"+listChild.size()+";imei:"+Utils.getStringSharedPreferences(this, "current_imei"));
		// With no children the add screen opens first, and the map fragment is only created in
		// onActivityResult once a child exists.
		if (listChild.size() == 0) {
			Intent intent = new Intent(ActivityPager.this, ObjectManagementActivity.class);
			intent.putExtra("noName", "noName");
			startActivityForResult(intent, RESULE_ACTIVITY_PAGER_ADD);
			 
		} else {

			baseMapFragment = new MainBDFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.ap_viewpager, baseMapFragment).commit();
			 
		}
	
		// The guide shows only while the "first" flag is still false.
		if (!getGuideSharePrefrence()) {// getGuideSharePrefrence如果是首次进来
			LinearLayout lineGuide = (LinearLayout) findViewById(R.id.line_vp_root);
			ViewParent vParent = lineGuide.getParent();
			// Pages need a FrameLayout parent so they stack on top of the main layout; with any
			// other parent no guide is shown.
			if (vParent instanceof FrameLayout) {
				flGuide = (FrameLayout) vParent;
				if (intro != null)// 先remove 上一层
					flGuide.removeView(intro);
				int locale = Utils.getLanguageLocale(this);
				if(locale == 1/*LANGUAGE_CN*/){
					intro = (FrameLayout) getLayoutInflater().inflate(imgGuide[0], null);
				} 
				// intro stays null when the locale is not 1, and then no page or background is
				// added.
				if (intro != null) {
					intro.setOnClickListener(guideViewClickListener);
					introBg = (MyImageView) getLayoutInflater().inflate(R.layout.introduce_page_bg, null);
					flGuide.addView(introBg);// 添加背景
					flGuide.addView(intro);
				}
			}

		}
		// Scans running services off the main thread and hands any update check to myHandler,
		// which runs on the main thread.
		new Thread() {
			public void run() {

				ActivityManager am = (ActivityManager) getSystemService(
						Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
				boolean isFile = false;
				for (ActivityManager.RunningServiceInfo info : infos) {
					Log.i(TAG, info.service.getClassName());
					if (info.service.getClassName().equals("com.teldalia.kt.services.LoveRoundService")) {
						isFile=true;
						break;
					}
				}
				if("sdk".equals("kt01")||"sdk".equals("kt01s")||"sdk".equals("kt01s_en")){
					Message mes = myHandler.obtainMessage();
					mes.what = UPDATE;
					myHandler.sendMessage(mes);
				}
			}
		}.start();
	}

	// Finishes the activity; reached from the ForceDownload listener's finish callback.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();

		}
	};
	// Builds a ForceDownload with listener list, whose finish callback closes this activity
	// through handler.
	private void forceUpdate(boolean isNoForce) {
		ForceDownload force = new ForceDownload(ActivityPager.this,list, isNoForce);
		force.fetchEntry("http://update.vendor.example/product/update_check?currver=%d&software=update_sdk");
		
	}
	
	ForceDownload.Listener list = new ForceDownload.Listener() {
		
		@Override
		public void onResult(boolean ret, Object data) {
			
		}
		
		@Override
		public void finish() {
			handler.sendEmptyMessage(0);
		}
		
	};

	public SmartImageView smartImageView;
	
	// Writes the bytes to the child's image path. On IOException it clears the path and returns
	// without decoding. Otherwise it decodes a copy, stores the bitmap under the IMEI and
	// broadcasts success; a failed decode only logs the byte count.
	protected void savePhoto2Local(Child child, byte[] object) {
		try {
			FileOutputStream fos = new FileOutputStream(child.getImageUrl());
			fos.write(object);
			fos.close();
		} catch (IOException e) {
			Log.e(TAG, "savePhoto2Local FileNotFoundException");
			e.printStackTrace();
			child.setImageUrl("");
			return;
		} 
		Log.d(TAG, "imgurl--->" + child.getImageUrl());
		byte[] newData = null;
		try {
			// The bitmap is decoded from this copy of the same bytes.
			newData = readStream(new ByteArrayInputStream(object));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bit = BitmapFactory.decodeByteArray(newData, 0, newData.length);
		if (bit != null) {
			Log.d(TAG, "bit != null 添加图片到map中");
			bitmapsMap.put(child.getImei(), bit);
			SendBroadcasts.sendImageDownloadSucceed(ActivityPager.this, child.getImei());
		} else {
			Log.e(TAG, "bit === null>>" + object.length);
		}
	}

	// Copies the stream in 1024-byte chunks until read returns -1 and closes both streams; 2500
	// bytes arrive as 1024, 1024 and 452.
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	// Stored in the "guide" preferences file under key "first".
	private void setGuideSharePrefrence(boolean isFirst) {
		SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("first", isFirst);
		ed.commit();
	}

	private boolean getGuideSharePrefrence() {
		SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
		// Defaults to false, meaning the guide has not been seen yet.
		return sp.getBoolean("first", false);
	}
 
	@Override
	protected void onResume() {
		Log.e("tag", "开始onResume"+listChild.size()+";imei:"+Utils.getStringSharedPreferences(this, "current_imei"));
		// The socket service is started on every resume, LoveRoundService only when at least one
		// child exists.
		SocketUtils.startSavService(this);
		if (listChild.size() > 0)
			ServiceUtils.startLoveRoundService(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		listActivity.remove(this);
		super.onDestroy();
	}

	private void showWatch(String name) {
		// Puts the name into the watch_taken_off string and shows it as a warning.
		String format = String.format(getString(R.string.watch_taken_off), name);
		showWarnning(format, 0);
	}

 
	// 界面弹出框
	private void showWarnning(String message, int key) {
		Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Starts at once, then alternates vibrate and pause times in milliseconds; repeat index -1
		// plays the pattern once.
		long[] ls = { 0, 250, 200, 250, 150, 150, 75, 150, 75, 150 };
		v.vibrate(ls, -1);
		ConfirmDialog confirmDialog = new ConfirmDialog(ActivityPager.this);
		confirmDialog.createOkDialog(message, getString(R.string.title_warning), new ConfirmDialog.OnBttonClick() {

			@Override
			public void clickcan() {
			}

			@Override
			public void clickOK() {
				// OK clears the "key_out_area" preference by storing an empty string.
				Utils.setSharedPreferencesAll(ActivityPager.this, "", "key_out_area");
			}
		}).show();
	}

	public void exit() {
		// First press shows a toast and posts a reset of isExit after 3000 ms; a second press
		// before then finishes.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.again_click_exit), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isExit = false;
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	// Maps area request order ids to children; filled in initResource's thread and read in
	// rspHandler.
	HashMap<String, Child> orderIdChildMap = new HashMap<String, Child>();
	 

	/**
	 * 初始化资源
	 */
	public void initResource() {
		// Fills listChild and noUsedmarkPid for the user stored under "key_user".
		LoveAroundDataBase.getInstance(this).queryAllChilds(Utils.getStringSharedPreferences(this, "key_user"), listChild,
				noUsedmarkPid);
		LoveAroundDataBase.getInstance(this).queryBleUpdataMessage(listBleFile, LoveAroundDataBase.nullDBChange);
		
		delNotMyImeis(listBleFile);

		// Called to correct the "current_imei" preference if it no longer matches a child; the
		// returned index is not used here.
		getCurrentImeiIndexInListChild(this);
		new Thread() {
			public void run() {
				// Cleared first so bitmaps of children no longer listed do not remain.
				bitmapsMap.clear();
				for (Child child : listChild) {
					String imageUrl = child.getImageUrl();
					if (imageUrl != null && !"".equals(imageUrl)) {
						Bitmap bm = BitmapFactory.decodeFile(imageUrl);
						if (bm != null)
							bitmapsMap.put(child.getImei(), bm);
						else {
							// A stored path that fails to decode clears every file in its
							// directory and asks for a fresh avatar over the socket.
							delAllImage(imageUrl);
							downLoadImage(child, ActivityPager.this);
						}
					}

					// 请求离线电子围栏数据
					String famlyAreaId = child.getFamlyAreaID();

					long famlyAreaIDtime = child.getFamlyAreaIDTime();

					// An empty area id or a time of 0 means no area is set, so no request is made.
					if ("".equals(famlyAreaId) || famlyAreaIDtime == 0) {
						continue;
					}
					// queryisDownAreaData returns true when the area must be fetched; false only
					// logs.
					if (!LoveAroundDataBase.getInstance(ActivityPager.this).queryisDownAreaData(child.getFamlyAreaID(),
							child.getFamlyAreaIDTime())) {
						 
						Log.e("tag", "不用下载数据");
					} else {
						Log.d(TAG, "addGetAlertAreaReq");
						// The order id is mapped to the child before the request goes out, so the
						// reply in rspHandler can find it.
						String orderId = Utils.getDalayTimeId();
						orderIdChildMap.put(orderId, child);
						ShakeAndVibrate.addGetAlertAreaReq(orderId, child.getId());
					}

				 
				}
				

			};
		}.start();

	}

	// Reads the "data" object and, for each geometry, converts its coordinates with ToJson and
	// reads its shape. Each pass overwrites datastr and shape, so the stored values come from the
	// last entry. A missing key throws JSONException, which is printed, and nothing is stored.
	public static void parseJsonArea(Context context, Object object, String areaID, long time) {
		JSONObject ob = null;
		try {
			ob = (JSONObject) object;
			JSONObject area = ob.getJSONObject("data");
			if (area != null && !"".equals(area)) {
				JSONArray geometries = area.getJSONArray("geometries");
				String datastr = "";
				String shape = "";
				for (int j = 0; j < geometries.length(); j++) {
					JSONObject geometrie = geometries.getJSONObject(j);
					JSONArray coordinates = geometrie.getJSONArray("coordinates");
					datastr = ToJson.toDBString(coordinates.toString());
					shape = geometrie.getString("shape");
				}
				String name = area.getString("name");
				Log.e("tag", datastr+"\r\n"+shape);
				LoveAroundDataBase.getInstance(context).insertArea(areaID, name, datastr, shape, time,
						LoveAroundDataBase.nullDBChange);
			} else {
				Log.e("tag", "获取location：status为空");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取下标
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrentImeiIndexInListChild(Context context) {
		// Returns the index of the child whose IMEI matches the preference. With no match it
		// rewrites the preference to the first child's IMEI, or "" when the list is empty, and
		// returns 0. For IMEIs [A,B]: pref B gives 1; pref C sets pref A and gives 0.
		String currentImei = Utils.getStringSharedPreferences(context, "current_imei");
		Log.e("tag", "currentImei:"+currentImei);
		for (int i = 0; i < listChild.size(); i++) {
			if (listChild.get(i).getImei().equals(currentImei)) {
				return i;
			}
		}
		if(listChild.size()>0){
			Utils.setSharedPreferencesAll(context, listChild.get(0).getImei(), "current_imei");
		}else{
			Utils.setSharedPreferencesAll(context, "", "current_imei");
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the right panel if shown; otherwise it finishes in sdk mode or uses
		// the double-press exit. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isOld) {
				if (baseMapFragment != null && baseMapFragment.isRightShow()) {
					baseMapFragment.hideRightShow();
				} else {
					if (baseMapFragment != null && baseMapFragment.isRightShow()) {
						baseMapFragment.hideRightShow();
					} else {
						if (isSdk) {
							finish();
						} else
							exit();
					}
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 引导页面未看完时不响应菜单键
			if (!getGuideSharePrefrence()) {
				return true;
			}

			// Menu toggles the right panel when a map fragment exists.
			if (!isOld) {
				if (baseMapFragment != null) {
					if (baseMapFragment.isRightShow()) {
						baseMapFragment.hideRightShow();
					} else {
						baseMapFragment.showRightShow();
					}
				}
				else {
					if (baseMapFragment != null) {
						if (baseMapFragment.isRightShow()) {
							baseMapFragment.hideRightShow();
						} else {
							baseMapFragment.showRightShow();
						}
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void delAllImage(String imageUrl) {
		// The directory is the path before the last '/': "/x/y/a.png" gives "/x/y". It is created
		// if missing, otherwise every file in it is deleted.
		String dir = imageUrl.substring(0, imageUrl.lastIndexOf("/"));
		Log.e("tag", dir);
		File filedir = new File(dir);
		File[] files;
		if (!filedir.exists()) {
			filedir.mkdirs();
		} else if (filedir != null && filedir.listFiles() != null) {
			files = filedir.listFiles();
			for (File f : files) {
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	public static void downLoadImage(Child child, Context context) {

		downLoadBySocket(child);
		
	}

	/**
	 * 用于标记是那个图片被下载
	 */
	static HashMap<String, Child> childPhotoMaps = new HashMap<>();

	/**
	 * sdk形式请求图片
	 * 
	 * @param child
	 */
	private static void downLoadBySocket(Child child) {
		Log.d(TAG, "=============downLoadBySocket==============");
		// The order id lets rspHandler map the photo reply back to this child through
		// childPhotoMaps.
		String orderId = Utils.getDalayTimeId();
		childPhotoMaps.put(orderId, child);
		ShakeAndVibrate.addGetWearerAvatarReqPackage(orderId, child.getId());
	}

	// Linear scan of listChild for an exact IMEI match.
	public static boolean isUserImei(String imei) {
		for (Child c : listChild) {
			if (c.getImei().equals(imei))
				return true;
		}
		return false;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Joins the bodies and sender addresses of all PDUs in the message before testing them.
		public void onReceive(Context con, Intent intent) {
			String action = intent.getAction();
			if (ACTION_SYSTEM_SMS.equals(action)) {

				StringBuilder body = new StringBuilder();// 短信内容
				StringBuilder number = new StringBuilder();// 短信号码
				String Mms_Code = "";
				Bundle bundle = intent.getExtras();// 获得传递过来Intent传递过来的参数集合
				if (bundle != null) {
					Object[] _pdus = (Object[]) bundle.get("pdus");// 获得接收到的短信，并将其转换为Object类型
					SmsMessage[] message = new SmsMessage[_pdus.length];// 创建一个SmsMessage数组，以存放Object的message

					for (int i = 0; i < _pdus.length; i++) {
						byte[] _pdu = (byte[]) _pdus[i];// 将Object中的pdu取出转为byte数组，以便传入\
														// 到SmsMessage的createFromPdu方法中
						message[i] = SmsMessage.createFromPdu(_pdu);// messag
					}

					for (SmsMessage currentMessage : message) {
						body.append(currentMessage.getDisplayMessageBody());// 取得短信内容
						number.append(currentMessage.getDisplayOriginatingAddress());// 取得短信发送者的手机号
					}

					String smsBody = body.toString().trim();// 移除头尾的空格
					String smsNumber = number.toString();
					
									
							try {
							// Splits on '*' and builds Mms_Code from the first three parts:
							// "A*B*C*D" gives "ABC". With fewer parts the index exception is
							// swallowed, keeping what was built, so "A*B" gives "AB".
							String[] strs = smsBody.split("\\*");
							String s1 = null;
							String s2 = null;
							String s3 = null;
							if (null != strs[0]) {
								 s1 = strs[0];
								Mms_Code = s1;
							}
							if (null != strs[1]) {
								s2 = strs[1];
								Mms_Code = s1+s2;
							}
							if (null != strs[2]) {
								s3 = strs[2];
								Mms_Code = s1+s2+s3;
							}
					} catch (Exception e) {

					}
		
					Log.v("TAG", "activityPager:smsBody=" + smsBody + " smsNumber=" + smsNumber);
					// Only a text from one of the user's watches is read as the watch's report.
					if (!SmsRecevier.isWatchNumber(con, smsNumber)) {
						return;
					}
					if (smsNumber.substring(3).equals("13000000000")) {
						Log.v("TAG", "sms_number.equals(15555215554)");
					}
					// Link texts go to sendUrlByApp and are saved; the broadcast is not aborted,
					// so later receivers also get them.
					if (smsBody.startsWith("track.vendor.example")||smsBody.startsWith("track2.vendor.example")) {
						isMessageHas = true;
						SmsRecevier.sendUrlByApp(con, smsBody);
						LoveAroundDataBase.saveMmsToMyDB(con, smsNumber, System.currentTimeMillis() + "", smsBody, "0", Mms_Code);
					} else if (smsBody.startsWith("位置:track.vendor.example")||smsBody.startsWith("位置:track2.vendor.example")) {
						isMessageHas = true;
						// The "位置:" prefix is cut up to the first colon before the link is passed
						// on and saved.
						SmsRecevier.sendUrlByApp(con, smsBody.substring(smsBody.indexOf(":") + 1));
						LoveAroundDataBase.saveMmsToMyDB(con, smsNumber, System.currentTimeMillis() + "", smsBody.substring(smsBody.indexOf(":") + 1), "0", Mms_Code);
					} else if (smsBody.startsWith(SmsRecevier.Cmd.CMD_TITLE) && smsBody.endsWith(SmsRecevier.Cmd.CMD_SPLIT)) {
						String result[] = smsBody.split("[*]");
						SmsRecevier.runCmd(result, 1, con, mHandler);
						LoveAroundDataBase.saveMmsToMyDB(con, smsNumber, System.currentTimeMillis() + "", smsBody, "0", Mms_Code);
						abortBroadcast();
					} else if (SmsRecevier.isChTitle(smsBody)) {
						// Texts with a Chinese command title run in mode 2 with no handler, then
						// are saved and aborted.
						String result[] = smsBody.split("[*]");
						SmsRecevier.runCmd(result, 2, con, null);
						boolean saveOk = LoveAroundDataBase.saveMmsToMyDB(con,smsNumber, System.currentTimeMillis() + "", smsBody, "0",Mms_Code);
						System.out.println("saveOk?--->"+saveOk);
						abortBroadcast();
					}
				}
			}
			
		};
	};
	
	// Returns a new empty Child when no IMEI matches, so callers never receive null.
	public static Child getChildByImei(String imei){
		for (Child c : listChild) {
			if (c.getImei().equals(imei))
				return c;
		}
		return new Child();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the add screen: still no children finishes; otherwise the map fragment is
		// shown. commitAllowingStateLoss avoids the exception a plain commit throws after state
		// has been saved.
		if (requestCode == RESULE_ACTIVITY_PAGER_ADD) {
			if (listChild.size() == 0) {
				finish();
			} else {
				if (Utils.isLoadBaidu && !isOld)
					baseMapFragment = new MainBDFragment();
				if (!isOld)
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.ap_viewpager, Utils.isLoadBaidu ? baseMapFragment : baseMapFragment)
							.commitAllowingStateLoss();
			}
		}
	};

	// Lazily creates one shared AQuery from the first context passed in.
	private static AQuery getAQ(Context context) {
		if (aq == null)
			aq = new AQuery(context);

		return aq;
	}

}
