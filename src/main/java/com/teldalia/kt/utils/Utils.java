/*
 * Static helpers for a client that talks to a tracking server and manages devices identified by
 * IMEI. init picks one server set from the compile-time currentProducts value and stores it
 * through PreferenceUtil; getRooTStr and getRootUrlStr later read it back, so init should run
 * before them. Other settings live in one private SharedPreferences file, with typed readers,
 * batch writers and per-child keys built from user plus IMEI. Date helpers convert between a
 * compact yyMMddHHmmss form and display forms using shared static SimpleDateFormat objects. The
 * rest are screen-size, storage path, validation, locale and device-feature helpers that take the
 * caller's Context.
 */
package com.teldalia.kt.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.daldario.kt.sdk.LoveSdk;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.DrawableRelations;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.ui.ConfirmDialog;
import com.e1858.wuye.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds only static members and mutable static state (isLoadBaidu, trackerState, pargms,
 * geopoints), so every caller in the process sees the same values.
 */
public class Utils {
    public static final boolean isRelease = true;
	public static final String PRODUCTS_KT01L = "kt01";
	public static final String PRODUCTS_KT01S = "kt01s";
	public static final String PRODUCTS_KT01S_EN = "kt01s_en";
	public static final String PRODUCTS_KT01N = "kt01n";
	public static final String SDK = "sdk";
	public static final String PRODUCTS_WK = "ktwangK";


	public static boolean isLoadBaidu;
	public static final boolean isBoarMessage = true;
	public static final boolean isHangZhou = true;
	public static final String KT01S_LEBANON = "lebanon"; // 黎巴嫩
	public static final String KT01S_ZHONGXING = "nologo";
	public static final String KT01S_FUSHIKANG = "fushikang";
	public static final String KT01S_FUSHIKANG_EN = "fushikang_en";
	public static final String KT01L_ZHUHAIYUNXUN = "zhuhaiyunxun";
	public static final String KT01S_ROMANIA = "romania";
	public static final String KT01S_TAILAND = "tailand";
	public static final String KT01S_GREECE = "greece";
	public static final String KT01S_MONGOLIA = "Mongolia";


	/**
	 * Every product switch in init, isBooleanSharedPreferences and getRegisterId compares against
	 * this constant, so changing it changes the server set, a preference default and the broadcast
	 * key together.
	 */
	public static final String currentProducts = SDK;
	public static final String currentTime = "2015_02_07";

	public static final int LONG_SOCKET_POOT = 8080;


	/**
	 * Returns the fixed socket port and ignores any server chosen by init.
	 */
	public static int getPoot() {
		return LONG_SOCKET_POOT;
	}

	/**
	 * Returns a fixed host string that does not follow the value init stores with
	 * PreferenceUtil.setUrl.
	 */
	public static String getHostStr(Context context) {
		return "track.vendor-a.example";
	}

	/**
	 * Reads the value init stored with setUrl2, the scheme-plus-host base.
	 */
	public static String getRooTStr(Context context) {
		return PreferenceUtil.getUrl2(context);
	}

	/**
	 * Reads the value init stored with setUrl3, the base plus a port or path suffix.
	 */
	public static String getRootUrlStr(Context context) {
		return PreferenceUtil.getUrl3(context);
	}

	/**
	 * Registers a receiver of the app's own broadcasts. From API 33 a runtime receiver must declare
	 * whether it is exported; these broadcasts are only accepted from inside the app.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	public static void init(Context context) {
		if (Utils.PRODUCTS_KT01L.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
			PreferenceUtil.setUrl(context, "track.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track.vendor-a.example/sportlive");
			
		} else if (Utils.PRODUCTS_KT01S.equals(currentProducts)) {
			Utils.isLoadBaidu = true;

			PreferenceUtil.setUrl(context, "track.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track.vendor-a.example/sportlive");
			
		} else if (Utils.PRODUCTS_KT01S_EN.equals(currentProducts)) {
			Utils.isLoadBaidu = false;
			PreferenceUtil.setUrl(context, "track2.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track2.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track2.vendor-a.example:8680/sportlive");
			
		} else if (Utils.PRODUCTS_KT01N.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
		
			PreferenceUtil.setUrl(context, "vendor-b.example");
			PreferenceUtil.setUrl2(context, "http://vendor-b.example");
			PreferenceUtil.setUrl3(context, "http://vendor-b.example/tracker-site");
			
		} else if (Utils.PRODUCTS_WK.equals(currentProducts)) {
			Utils.isLoadBaidu = true;

			if (!TextUtils.isEmpty(LoveSdk.getUrl())) {
				PreferenceUtil.setUrl(context, LoveSdk.getUrl());
				PreferenceUtil.setUrl2(context, "http://" + LoveSdk.getUrl());
				PreferenceUtil.setUrl3(context, "http://" + LoveSdk.getUrl()
						+ ":8680/wuzhou");
				Log.i("tag", "---LoveSdk.getUrl()==" + LoveSdk.getUrl() + "/"
						+ TextUtils.isEmpty(LoveSdk.getUrl()));
			} else {
				PreferenceUtil.setUrl(context, "track.vendor-c.example");
				PreferenceUtil.setUrl2(context, "http://track.vendor-c.example");
				PreferenceUtil.setUrl3(context,
						"http://track.vendor-c.example:8680/wuzhou");
				Log.i("tag", "---LoveSdk.getUrl()==" + LoveSdk.getUrl() + "/"
						+ TextUtils.isEmpty(LoveSdk.getUrl()));
			}
			
		} else if (Utils.KT01S_LEBANON.equals(currentProducts)) {
			Utils.isLoadBaidu = false;
			PreferenceUtil.setUrl(context, "server.vendor-d.example");
			PreferenceUtil.setUrl2(context, "http://server.vendor-d.example:8680");
			PreferenceUtil.setUrl3(context,
					"http://server.vendor-d.example:8380/tracker-site");
			
		} else if (Utils.KT01S_ZHONGXING.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
			PreferenceUtil.setUrl(context, "track.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track.vendor-a.example/sportlive");
			
		} else if (Utils.KT01S_FUSHIKANG.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
			PreferenceUtil.setUrl(context, "track.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track.vendor-a.example/sportlive");
			
		} else if (Utils.KT01S_FUSHIKANG_EN.equals(currentProducts)) {
			Utils.isLoadBaidu = false;
			PreferenceUtil.setUrl(context, "track2.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track2.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track2.vendor-a.example/sportlive");
			
		} else if (Utils.KT01L_ZHUHAIYUNXUN.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
			PreferenceUtil.setUrl(context, "track.vendor-e.example");
			PreferenceUtil.setUrl2(context, "http://track.vendor-e.example");
			PreferenceUtil.setUrl3(context, "http://track.vendor-e.example");
			
		} else if (Utils.KT01S_ROMANIA.equals(currentProducts)) {
			Utils.isLoadBaidu = false;
			PreferenceUtil.setUrl(context, "watch.vendor-f.example");
			PreferenceUtil.setUrl2(context,
					"http://watch.vendor-f.example:8380/tracker-site/");
			PreferenceUtil.setUrl3(context,
					"http://watch.vendor-f.example:8380/tracker-site");
			
		}else if (Utils.KT01S_TAILAND.equals(currentProducts)) {
			Utils.isLoadBaidu = false;
			PreferenceUtil.setUrl(context, "watch.vendor-g.example");
			PreferenceUtil.setUrl2(context,
					"http://watch.vendor-g.example:8380/tracker-site/");
			PreferenceUtil.setUrl3(context,
					"http://watch.vendor-g.example:8380/tracker-site");
			
		} else if (Utils.PRODUCTS_WK.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
			
			PreferenceUtil.setUrl(context, "track.vendor-a.example");
			PreferenceUtil.setUrl2(context, "http://track.vendor-a.example");
			PreferenceUtil.setUrl3(context, "http://track.vendor-a.example/sportlive");
			
		} else if (Utils.KT01S_MONGOLIA.equals(currentProducts)) {
			
			Utils.isLoadBaidu = false;
			PreferenceUtil.setUrl(context, "help.vendor-h.example");
			PreferenceUtil.setUrl2(context, "http://help.vendor-h.example");
			PreferenceUtil.setUrl3(context, "http://help.vendor-h.example:8680/sportlive");
			
		}else if (Utils.SDK.equals(currentProducts)) {
			Utils.isLoadBaidu = true;
			if (!TextUtils.isEmpty(LoveSdk.getUrl())) {
				PreferenceUtil.setUrl(context, LoveSdk.getUrl());
				PreferenceUtil.setUrl2(context, "http://" + LoveSdk.getUrl());
				PreferenceUtil.setUrl3(context, "http://" + LoveSdk.getUrl()
						+ ":8680/wuzhou");
				Log.i("tag", "---LoveSdk.getUrl()==" + LoveSdk.getUrl() + "/"
						+ TextUtils.isEmpty(LoveSdk.getUrl()));
			} else {

				PreferenceUtil.setUrl(context, "track.vendor-a.example");
				PreferenceUtil.setUrl2(context, "http://track.vendor-a.example");
				PreferenceUtil.setUrl3(context, "http://track.vendor-a.example/sportlive");

				Log.i("tag", "---LoveSdk.getUrl()==" + LoveSdk.getUrl() + "/"
						+ TextUtils.isEmpty(LoveSdk.getUrl()));
			}
		}
	}

	/**
	 * ConcurrentHashMap lets several threads read and update device states without external
	 * locking; it rejects null keys and null values with a NullPointerException.
	 */
	public static Map<String, TrackerState> trackerState = new ConcurrentHashMap<String, TrackerState>();// 手表的状态
																											// imei
																											// 状态
																											// 类
	



	/*** 当前版本 ******************/
	public static final String DEMO_VISION = "sdk_2015_02_07";
	public static final String URL_UPDATE = "http://updates.vendor-a.example/product/update_check?currver=%d&software=update_sdk";


	public static final float DEFAULT_LAT = 22.541033f;// 默认latitude 深圳
	public static final float DEFAULT_LON = 114.03483f;// 默认longtitude
	public static final float DEFAULT_LAT_MONGOLIA = 47.919270f;// 蒙古默认latitude
	public static final float DEFAULT_LON_MONGOLIA = 106.918950f;// 蒙古longtitude
	
	
	// default refresh data TS(later than)
	// in mills seconds
	public static final long ITEMS_EXPIRES = 20 * 60 * 1000;
	public static boolean thread_flag;
	/** 10分钟 */
	public static int time_inv =10 * 60 * 1000;
	// 登陆 post 的 param
	public static Map<String, String> pargms = new HashMap<String, String>();

	// get shared key
	private static final String SHARED_PREFERENCES = "com.example.load.utils";
	/**
	 * Separate preference file read only by getStringSharedPreferences2, so keys there never clash
	 * with keys in the main file.
	 */
	private static final String SHARED_PREFERENCES2 = "com.example.load.utils2";
	public static final String KEY_RECORD = "key_record";
	public static final String KEY_USER = "key_user";
	public static final String KEY_JSESSIONID = "Cookie";
	public static final String KEY_USER_ID = "userID";
	public static final String KEY_USER_SOCKET_PASS = "socket_pass";	
	public static final String KEY_ACCEPT = "Accept";
	public static final String KEY_CURRENT_IMEI = "current_imei";
	public static final String KEY_HELP = "lovearound_help";// 帮助与反馈的点击次数记录
	// /register key
	public static final String KEY_NAME = "name";
	public static final String KEY_PASS = "password";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_LOGIN_NAME = "loginName";
	public static final String KEY_PASSCON = "confirmPassword";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_INDEX = "index";
	public static final String KEY_CLIENT_ID = "clientId";

	public static final String CHANGE_USER = "changeloginName";
	public static final String CHANGE_OLD_PASSWORD = "changeoldpassword";
	public static final String CHANGE_NEW_PASSWORD = "changenewpassword";
	public static final String KEY_LAST_ADD = "lastAdd";
	public static final String KEY_WZ = "wzkaiqi";
	public static final String KEY_LAT = "LatitudeE6";
	public static final String KEY_LON = "LongitudeE6";

	public static GeoPoint[] geopoints;

	public static final String IMAGE_ROOT = "IMAGES";
	/**
	 * Computed once at class load from the external storage root, so it keeps its value for the
	 * life of the process.
	 */
	public static final String IMAGE_SAVE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ IMAGE_ROOT + "/";

	// 出界参数传递
	/** 出界的广播通知。 */
	public static final String NOTIFY_OUT_OF_AREA = "outofarea";
	public static final String KEY_OUT_WEARN = "key_out_area";
	public static final String KEY_APPLICATION_SERVICE_END = "key_applictiond_service_end";

	/** 蓝牙资源名称 */
	public static final String KEY_BLU = "key_blu";

	

	/**
	 * The default for a missing key depends on the product: true for "fushikang" or "nologo",
	 * false otherwise. With currentProducts set to SDK, a key that was never written reads as
	 * false. The initial true is always overwritten.
	 */
	public static boolean isBooleanSharedPreferences(Context activity,
			String key) {
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES, 0);
		boolean result = true;
		if (!("fushikang".equals(currentProducts) || "nologo"
				.equals(currentProducts))) {
			result = userInfo.getBoolean(key, false);
		} else {
			result = userInfo.getBoolean(key, true);
		}
		return result;
	}

	/**
	 * Reads an int from the main file, returning defalut when the key is absent.
	 */
	public static int getIntSharedPreferences(Context activity, String key,
			int defalut) {
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES, 0);
		return userInfo.getInt(key, defalut);
	}

	/**
	 * Missing keys come back as the empty string, which addHeader relies on to skip the cookie
	 * header.
	 */
	public static String getStringSharedPreferences(Context activity, String key) {
		return getStringSharedPreferences(activity, key, "");
	}

	/**
	 * 获取shared中的string
	 * 
	 * @param activity
	 * @param key
	 * @param defalut
	 * @return
	 */
	public static String getStringSharedPreferences(Context activity,
			String key, String defalut) {
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES, 0);
		return userInfo.getString(key, defalut);
	}
	
	
	/**
	 * 获取sh，存放不清楚的key
	 * @param activity
	 * @param key
	 * @param defalut
	 * @return
	 */
	public static String getStringSharedPreferences2(Context activity,
			String key, String defalut) {
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES2, 0);
		return userInfo.getString(key, defalut);
	}

	/**
	 * 设置shared的key的值，如果不知道参数的类型，请用该方法
	 * 
	 * @param activity
	 * @param accept
	 * @param key
	 */
	public static void setSharedPreferencesAll(Context activity, Object accept,
			String key) {
		// Only Boolean, String and Integer values are written; any other type, or null, writes
		// nothing, but commit still runs. commit is synchronous and blocks until the file is
		// written.
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES, 0);
		SharedPreferences.Editor editor = userInfo.edit();
		if (accept instanceof Boolean) {
			editor.putBoolean(key, (Boolean) accept);
		} else if (accept instanceof String) {
			editor.putString(key, (String) accept);
		} else if (accept instanceof Integer) {
			editor.putInt(key, (Integer) accept);
		}
		editor.commit();
	}

	/**
	 * 设置shered的多个key
	 * 
	 * @param activity
	 * @param accept
	 * @param key
	 */
	public static void setSharedPreferencesAll(Context activity,
			String[] accept, String[] key) {
		// Pairs values and keys by index. key must be at least as long as accept or an
		// ArrayIndexOutOfBoundsException is thrown; extra keys are ignored. All writes land in one
		// commit.
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES, 0);
		SharedPreferences.Editor editor = userInfo.edit();
		for (int i = 0; i < accept.length; i++) {
			editor.putString(key[i], accept[i]);
		}
		editor.commit();
	}

	public static void setSharedPreferencesAll(Context activity,
			int[] accept, String[] key) {
		// Same index pairing and length rule as the String[] overload, storing ints.
		SharedPreferences userInfo = activity.getSharedPreferences(
				SHARED_PREFERENCES, 0);
		SharedPreferences.Editor editor = userInfo.edit();
		for (int i = 0; i < accept.length; i++) {
			editor.putInt(key[i], accept[i]);
		}
		editor.commit();
	}

	// 判断网络原因
	public static boolean hasNoActiveNetwork(Context activity) {
		// Returns true only when the system reports no active network at all; an active but not
		// yet connected network still yields false.
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null)
			return true;
		return false;
	}

	/**
	 * 求数组中 位置的极值
	 * 
	 * @param points
	 * @return
	 */
	public static GeoPoint[] getMinMax(GeoPoint[] points) {
		// Sorts the caller's array in place twice, so its order changes. An empty array throws at
		// points[0]. The minimum latitude is taken from the first element after sorting with
		// Comp(true) and the maximum from the last; longitudes are taken the same way after
		// sorting with Comp(false). result[0] holds both low values and result[1] both high
		// values, so together they span all the points, provided the comparators order by those
		// fields.
		GeoPoint[] result = new GeoPoint[2];
		Comp comp = new Comp(true);
		Arrays.sort(points, comp);
		int minlat = points[0].getLatitudeE6();
		int maxlat = points[points.length - 1].getLatitudeE6();
		comp = new Comp(false);
		Arrays.sort(points, comp);
		int minlon = points[0].getLongitudeE6();
		int maxlon = points[points.length - 1].getLongitudeE6();
		result[0] = new GeoPoint(minlat, minlon);
		result[1] = new GeoPoint(maxlat, maxlon);
		return result;
	}

	/**
	 * Sizes a window as a fraction of the display; for a 1920-pixel-high screen and heightScal
	 * 0.5, lay.height becomes 960. Casting to int truncates any fraction.
	 */
	public static void setParams(WindowManager.LayoutParams lay, Context activity,
			double heightScal, double widthScal) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		lay.height = (int) (dm.heightPixels * heightScal);
		lay.width = (int) (dm.widthPixels * widthScal);
		Log.e("tag", "设置dialog的宽、高：" + lay.width + "," + lay.height);
	}

	/**
	 * Height is left to the content; only the width is scaled from the screen width.
	 */
	public static void setParams(WindowManager.LayoutParams lay, Context activity,
			double widthScal) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lay.width = (int) (dm.widthPixels * widthScal);
	}

	/**
	 * d must be a BitmapDrawable, or the cast throws ClassCastException. The source is redrawn
	 * into a new ARGB_4444 bitmap through the caller's paint, so any color filter on that paint
	 * decides the look. The paint's text size is changed to 50 and remains changed for the caller.
	 */
	public static Drawable bitmap2Gray(Drawable d, Paint paint, String text) {
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bmSrc = bd.getBitmap();
		int height = bmSrc.getHeight();
		int width = bmSrc.getWidth();

		Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmpGray);

		c.drawBitmap(bmSrc, 0, 0, paint);
		paint.setTextSize(50);
		c.drawText(text, height * 2 / 5, width * 2 / 5, paint);

		return new BitmapDrawable(bmpGray);
	}

	// 获取电量
	public static String getPowerString(int power) {
		// Caps the label at 100, so 120 gives "100%" and 57 gives "57%"; values below zero pass
		// through unchanged.
		if (power >= 100) {
			return "100%";
		} else {
			return "" + power + "%";
		}
	}

	// 加head
	public static void addHeader(AjaxCallback<JSONObject> cb, Context activity) {
		// The session cookie is sent only when one has been stored, because a missing key reads as
		// "". The JSON Accept header is added on every call.
		String ssionid = getStringSharedPreferences(activity, KEY_JSESSIONID);
		if (!"".equals(ssionid)) {
			cb.header(KEY_JSESSIONID, ssionid);
		}
		cb.header(KEY_ACCEPT, "application/json");
	}

	public static void parseJSONobject() {

	}

	// 图片上传的超装包
	public static String getImageUrl(String user, String imei, String time,
			String staly) {
		// Builds IMAGE_SAVE/user/imei/time.staly; for example user "u", imei "1", time "t" and
		// staly "jpg" give ".../IMAGES/u/1/t.jpg". No directory is created here.
		return IMAGE_SAVE + user + "/" + imei + "/" + time + "." + staly;
	}

	public static String getImageUrldir(String user, String imei) {
		return IMAGE_SAVE + user + "/" + imei + "/";
	}

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyMMddHHmmss");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat(
			"yyyy-MM-dd   HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdfdob = new SimpleDateFormat(
			"yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdftime = new SimpleDateFormat(
			"HH:mm:ss");
	private static final SimpleDateFormat sdfDalaytime = new SimpleDateFormat(
			"HHmmssSSS");

	/**
	 * 获取指定的格式
	 * 
	 * @param time
	 * @return
	 */
	public static String getSendTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			return sdf2.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getCurrentTime() {
		return sdf.format(new Date());
	}

	/**
	 * Produces HHmmssSSS, so 12:30:45.123 gives "123045123". The value repeats every day, so it is
	 * unique only within one day and to the millisecond.
	 */
	public static String getDalayTimeId() {
		return sdfDalaytime.format(new Date());
	}

	/**
	 * Keeps only the date part: "150207123045" becomes "2015-02-07". Null gives "" and unparsable
	 * text is returned as is.
	 */
	public static String getbodTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			return sdfdob.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * The reverse of getbodTime. Only a date is parsed, so the time fields are zero: "2015-02-07"
	 * becomes "150207000000".
	 */
	public static String getbodDbTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			return sdf.format(sdfdob.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Expects time as a yyMMddHHmmss number; dividing by 1,000,000 leaves yyMMdd. On 7 February
	 * 2015 the left side is 15 * 10000 + 2 * 100 + 7 = 150207, which matches 150207123045 /
	 * 1000000.
	 */
	public static boolean isCurrentDay(long time) {
		Calendar ca = Calendar.getInstance();
		if (ca.get(Calendar.YEAR) % 100 * 10000 + (ca.get(Calendar.MONTH) + 1)
				* 100 + ca.get(Calendar.DAY_OF_MONTH) == (time / 1000000)) {
			return true;
		} else
			return false;

	}

	public static void setSwitchArea(Context activity, int kg, Child child) {
		// The preference key is user and IMEI joined with no separator, and the int overload of
		// setSharedPreferencesAll is chosen through autoboxing into Integer.
		setSharedPreferencesAll(activity, kg, child.getUser() + child.getImei());
		return;

	}

	public static int getSwitchArea(Context activity, Child child) {
		// Reads the same user-plus-IMEI key that setSwitchArea writes, defaulting to 0 when it was
		// never set.
		return getIntSharedPreferences(activity, child.getUser()
				+ child.getImei(), 0);
	}

	// 功能不可用
	public static void noFunctionDialog(Context activity) {
		ConfirmDialog cd = new ConfirmDialog(activity);
		cd.createOkDialog(
				activity.getString(R.string.no_function),
				activity.getString(R.string.title_hint), null).show();
	}

	// 分页算法
	public static int getMaxCount(int count, int pageSize) {
		// Traced with pageSize 10: count 20 gives 20 / 10 + 1 = 3, and count 25 gives 25 / 10 + 2
		// = 4. A pageSize of 0 throws ArithmeticException.
		if (count % pageSize == 0) {
			return count / pageSize + 1;
		}
		return count / pageSize + 2;
	}

	// 获取imei号前面的号
	public static String getImei(String s) {
		// Splits on '-' and joins parts 0 and 2, so "AB-CD-EF" gives "ABEF". With fewer than three
		// parts the index error is caught and "" is returned; a null s throws before the try.
		String[] tt = s.split("[-]");
		try {
			return tt[0] + tt[2];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 验证邮箱的格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean checkEmail(String email) {
		boolean flag = false;
		try {
			// Any exception, such as the NullPointerException from a null email, makes the method
			// return false.
			String check = "^([a-z0-9A-Z_-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean checkPassWord(String num) {

		boolean flag = false;

		// Accepts lengths 6 through 16 inclusive; null is rejected without throwing.
		if (num != null && num.length() > 5 && num.length() < 17) {
			flag = true;
		}
		return flag;
	}

	
	/** 表示配置的文件中key和Value是由","隔开 */
	public static HashMap<String, String> sendMatchMmss = new HashMap<String, String>();
	/** 表示接受的文件的匹配 */
	public static HashMap<String, String> receiveMatchMmss = new HashMap<String, String>();

	public static String machMmsInfo(String content) {
		return "";
	}

	
	
	/**
	 * 判断语言是否为中文。
	 * @param context
	 * @return
	 */
	public static boolean isZh(Context context) {
		// Compares the end of the language code with "zh", so the check depends on the exact code
		// getLocale returns.
		String l = getLocale(context);
		return l.endsWith("zh");
	}

	/**
	 * Maps the language prefix to an index: "zh" to 1, "ru" to 2, and everything else to 0.
	 */
	public static int getLanguageLocale(Context context) {

		String loca = getLocale(context);
		if (loca.startsWith("zh")) {
			return 1;
		} else if (loca.startsWith("ru")) {
			return 2;
		} else {
			return 0;
		}
	}
	/**
	 * 获取语言
	 * @param context
	 * @return
	 */
	public static String getLocale(Context context) {
		// Uses the locale from the current resources configuration, so it follows the
		// configuration of the Context passed in.
		Locale locale = context.getResources().getConfiguration().locale;
		// zh-rCN en_... ru
		return locale.getLanguage();
	}

	public static boolean isHasBleSystemFeature(Context activity) {
		// On devices without Bluetooth LE it shows a notice dialog and returns false; callers
		// should stop the BLE flow on false.
		if (!activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			ConfirmDialog cd = new ConfirmDialog(activity);
			cd.createOkDialog(
					activity.getString(R.string.not_run_blu),
					activity.getString(R.string.title_blue), null).show();
			return false;
		}
		return true;
	}

	// /音频文件的路径

	public static File getMyPath(Context activity, String user) {
		// Returns null when external storage is not mounted. The result of mkdirs is not checked,
		// so the directory may still be missing after the call.
		File myPath = null;
		if (checkSDCard()) {
			myPath = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "WZWX_List" + File.separator + user);
			if (!myPath.exists()) {
				myPath.mkdirs();
			}
		}
		return myPath;
	}

	public static File getRecorderFile(Context activity, String user,
			String name) {
		// Returns null when storage is unavailable; otherwise it names the file name + ".amr" in
		// the user's folder without creating it.
		File dir = getMyPath(activity, user);
		if (dir == null) {
			return null;
		}
		return new File(dir, name + ".amr");
	}

	private static boolean checkSDCard() {
		String flag = Environment.getExternalStorageState();
		return flag.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Zero-pads single-digit values, so (9, 5) gives "09:05" and (14, 30) gives "14:30".
	 */
	public static String getFormartTime(int hour, int min) {
		StringBuffer sb = new StringBuffer();
		
		if (hour < 10) {
			sb.append("0"+hour);
			
		} else {
			sb.append(hour);
		}
		sb.append(":");
		if (min < 10) {
			sb.append("0"+min);
		} else {
			sb.append(min);
		}
		return sb.toString();

	}
	
	public static void setDefaultValue(Button start,Button end,String value){
		// Expects exactly eight digits in the form HHmmHHmm; "08301730" sets start to "08:30" and
		// end to "17:30". Any other length, or null, resets both buttons to "00:00".
		if (value == null || value.length() != 8) {
			start.setText("00:00");
			end.setText("00:00");
		} else {
			start.setText(value.substring(0, 2) + ":" + value.substring(2, 4));
			end.setText(value.substring(4, 6) + ":" + value.substring(6));
		}
		
	}
	
	/**
	 * ====================== 判断是否为新眼镜   3348
	 * @param imei
	 * @param ver
	 * @return
	 */
	public static boolean isHasVoice(String imei,String ver){
		// The checks run in order: an IMEI starting "3348" gives true, one starting "3349" gives
		// false, and a version longer than five characters that starts with "KT01L" (ignoring
		// case) gives false. Everything else, including empty inputs, gives true.
		if (!TextUtils.isEmpty(imei) && imei.startsWith("3348")) {
			return true;
		}else if (!TextUtils.isEmpty(imei) && imei.startsWith("3349")) {
			return false;
		}else if (!TextUtils.isEmpty(ver) && ver.length() > 5
				&& ver.substring(0, 5).equalsIgnoreCase("KT01L")) {
			return false;
		}
		return true;
	}
	
	public static int[] getRelationPhotoIds() {
		return DrawableRelations.drawableRelationIds1;

	}
	
	/**
	 * 要获取的广播的key
	 * @return
	 */
	public static String getRegisterId(){
		// With currentProducts fixed to SDK, none of the product matches apply and the final
		// default is returned.
		if (Utils.KT01S_LEBANON.equals(currentProducts)) {
			return "mesrv";
		}else if (Utils.KT01S_TAILAND.equals(currentProducts)) {
			return "pomo";
		}else if(Utils.KT01S_MONGOLIA.equals(currentProducts)){
			return "ChoiHainzan";
		}
		return  "abardeen";
	}
	
	public static String getVersion(Context context) {
		String versionName = "";
		try {
			// If the package cannot be found, the stack trace is printed and the result is just
			// "version_" with an empty name.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "version_" + versionName;
	}
}
