/*
 * Polls the server in a background thread for the latest data of a tracked device and turns each
 * reply into database updates, broadcasts and alerts. onCreate starts a loop that runs while
 * Utils.thread_flag is set; each pass fetches data for the saved current IMEI and hands the JSON
 * to parseLatestData, which splits each device record into steps, hit, location and status parts.
 * Each part is written through LoveAroundDataBase, whose change callback sends a broadcast and may
 * run an alert check. Alerts go out as broadcasts while isActivityPager is true and as
 * notifications otherwise, and the static count holds some alerts back during start-up.
 */
package com.teldalia.kt.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.androidquery.AQuery;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teldalia.kt.beens.Area;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.ChildStata;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.beens.LastSteps;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.utils.AreaLine;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.Products;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveRoundService extends Service {
	private static final String tag = "LoveRoundService";
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener;
	/**
	 * Chooses how alerts reach the user: true sends in-app broadcasts, false posts system
	 * notifications.
	 */
	public static boolean isActivityPager = false;
	AQuery aq;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder whose getServer hands the caller this running service.
		return new RunBinder();
	}

	public class RunBinder extends Binder {
		private LoveRoundService baiduGpsService;

		public RunBinder() {
			baiduGpsService = LoveRoundService.this;
		}

		public LoveRoundService getServer() {
			Log.e("LoveRoundService", "RunBinder");
			return baiduGpsService;
		}
	}

	/**
	 * Poll counter shared by the polling thread and the alert checks: onCreate sets it to 2, each
	 * pass adds 1 before fetching, and checkHit also raises it while it is at most 3.
	 */
	public static int count;

	@Override
	public void onCreate() {
		Log.e("LoveRoundService", "service_onCreate");

		count = 2;
		// The loop ends only when Utils.thread_flag turns false, as
		// ServiceUtils.stopLoveRoundService does; onDestroy itself does not stop it.
		new Thread() {
			public void run() {
				while (Utils.thread_flag) {
					count++;
					Log.e("LoveRoundService", "service is running："+count+"次");
					getStates();
					try {
						Thread.sleep(Utils.time_inv);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
		// Bluetooth-disconnect broadcasts are received for the service's lifetime and unregistered
		// in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.utils.bluDisconnect");
		registerReceiver(receiver, filter);

		super.onCreate();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context con, Intent inte) {
			if ("com.example.utils.bluDisconnect".equals(inte.getAction())) {
				checkBluDisconnect(con);
			}
		}
	};

	@Override
	public void onDestroy() {
		Log.e("LoveRoundService", "service_onDestroy");
		System.out.println("爱随行 onDestroy");
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("爱随行 onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Skips the request while no current_imei is saved. The reply is parsed with request type 0,
	 * so hit data from this poll is not passed on to hitsChange.
	 */
	private void getStates() {
		String imei = Utils.getStringSharedPreferences(this,
				"current_imei", "");
		if ("".equals(imei)) {
			Log.e("tag", "当前的imei号为空,不请求数据.");
			return;
		}
		StringBuilder br = new StringBuilder(String.valueOf(Utils.getRootUrlStr(this)));
		br.append("/api/member/tracker/data/latest").append("?imei=").append(imei);
		NetWork.getNetWork(br.toString(), LoveRoundService.this, null,
				new NetWork.INetWork() {

					@Override
					public void getNetSucceed(Object ob) {
						JSONObject js = (JSONObject) ob;
						parseLatestData(js, LoveRoundService.this, 0);
					}
				});
	}

	/**
	 * Processes each object in the data array. The child is looked up by the saved key_user and
	 * the record's imei; if its name is null the method returns, so later records in the same
	 * reply are not processed. The act, hit, lct and st parts each have their own try block, so a
	 * missing or bad part skips only that part, while a JSONException reading data or imei ends
	 * the whole call.
	 */
	public static void parseLatestData(JSONObject js, Context con, int questTy) {
		try {
			JSONArray data = js.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				JSONObject ob = data.getJSONObject(i);
				String imei = ob.getString("imei");
				LoveAroundDataBase dataBase = LoveAroundDataBase
						.getInstance(con);
				Child child = dataBase.queryChild(Utils
						.getStringSharedPreferences(con, "key_user"), imei);
				if (child.getName()==null) {// 当前孩子为空。
					return ;
				}

				try {
					JSONObject aObject = ob.getJSONObject("act");
					// An empty JSON object means there are no new values for this part.
					if (!"{}".equals(aObject.toString())) {
						LastSteps steps = parseLastSteps(aObject);
						Log.i("tag", "steps.toString()==" + steps.toString());
						stepsChange(con, steps, imei, child.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 检测碰撞
				try {
					String hit = ob.getString("hit");
					// Hits are passed on only when the string is non-empty, the child's product
					// supports hits, and questTy is not 0.
					if (!"".equals(hit)&&Products.isHitProduce(child.getProductId())) {
						if (questTy == 0) {

						} else {
							hitsChange(con, hit, imei, child.getName());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 所处位置
				try {
					JSONObject clObject = ob.getJSONObject("lct");
					if (!"{}".equals(clObject.toString())) {
						LastLocation lct = parseLastLocation(clObject);
						locationChange(con, lct, imei,child);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 设备状态
				try {
					String st = ob.getString("st");
					stateChange(con, st, imei, child.getName());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// 天气数据
				String ev = "{\"ext\": {\"pre\": [{"
						+ "\"i\": \"141126111211\","
						+ "\"v\": \"1300\""
						+ " }],\"tmp\": [{"
						+ " \"i\": \"141126111211\","
						+ "\"v\": \"29\"}]}}";

				environmentChange(con, ev, imei, child.getName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 环境
	private static void environmentChange(Context con, String ev,
			String imei, String name) {
		SendBroadcasts.sendEvironmentChangeBroadcast(con, imei, ev);
		Log.i("sport", "发送温度变化广播");
	}

	// 设备状态
	private static void stateChange(Context con, String stat, String imei,
			String name) {
		// onChange receives values from updateInfo: a first value of 3 triggers the strap check
		// and a second value of 3 the power check.
		final ChildStata childStata = new ChildStata(stat, imei);
		LoveAroundDataBase.InotifyDBhasChange relaod = new LoveAroundDataBase.InotifyDBhasChange() {

			@Override
			public void onChange(Object... obj) {
				SendBroadcasts.sendLastNewDataChildStata(con, imei);

				// 检测开关站
				if (obj != null && (Integer) obj[0] == 3) {
					checkWatch(con, childStata.getStrap_switch(), "", name);
				}

				// 检测电量
				if (obj != null && (Integer) obj[1] == 3) {
					checkPower(con, childStata.getPower(),  name);
				}

			}

			@Override
			public void err(int... err) {
			}
		};
		LoveAroundDataBase.getInstance(con).updateInfo(imei, childStata, stat,
				relaod);

	}

	// 运动步数
	private static void stepsChange(Context con, LastSteps stepes, String imei,
			String name) {
		LoveAroundDataBase.InotifyDBhasChange relaod = new LoveAroundDataBase.InotifyDBhasChange() {

			@Override
			public void onChange(Object... obj) {
				SendBroadcasts.sendLastNewDataSteps(con, imei);

			}

			@Override
			public void err(int... err) {

			}
		};

		LoveAroundDataBase.getInstance(con).updateStepsInfo(stepes, imei,
				relaod);
	}

	// 碰撞
	private static void hitsChange(Context con, String sta, String imei,
			String name) {
		// The hit string is a time and a level joined by a dash, e.g. "123-2" gives time 123 and
		// level 2; fewer than two parts, or a part that is not a number, stores nothing.
		String[] si = sta.split("[-]");
		Log.e("tag", sta + si.length);
		if (si.length > 1) {
			long time;
			int hitType;
			try {
				time = Long.parseLong(si[0]);
				hitType = Integer.parseInt(si[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			final int level = hitType;

			LoveAroundDataBase.InotifyDBhasChange relaod = new LoveAroundDataBase.InotifyDBhasChange() {

				@Override
				public void onChange(Object... obj) {
					SendBroadcasts.sendLastNewDataHit(con, imei);
					checkHit(con, level,  name);

				}

				@Override
				public void err(int... err) {

				}
			};
			LoveAroundDataBase.getInstance(con).updateHitInfo(time,
					hitType, imei, relaod);
		}

	}

	// 位置
	public static void parseQueryLastNewPotions(Context con,
			JSONArray jsonStatas) {
		// Builds a location from each entry's lat, lon, time and t fields, with t defaulting to 1,
		// and skips entries that are not objects; no child is given, so no fence check runs.
		for (int i = 0; i < jsonStatas.length(); i++) {
			JSONObject ob = null;
			try {
				ob = jsonStatas.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
				continue;
			}
			String imei = ob.optString("imei");
			LastLocation lct = new LastLocation();
			lct.setLat(ob.optDouble("lat"));
			lct.setLon(ob.optDouble("lon"));
			lct.setTime(ob.optString("time"));
			lct.setGps(ob.optInt("t", 1));
			locationChange(con, lct, imei, null);
		}
	}

	private static void locationChange(Context con, LastLocation lct,
			String imei, Child child) {
		// A latitude or longitude of exactly 0 counts as no fix: only a null-location broadcast is
		// sent and nothing is stored.
		if (lct.getLat() == 0 || lct.getLon() == 0) {
			SendBroadcasts.sendNullLocationData(con, imei);
		} else {
			LoveAroundDataBase.InotifyDBhasChange inv = new LoveAroundDataBase.InotifyDBhasChange() {

				@Override
				public void onChange(Object... obj) {
					Log.d("LoveRoundService", "InotifyDBhasChange dbChange");
					SendBroadcasts.sendLastNewDataLocation(con, imei);
					// Only locations from parseLatestData carry a child, so only those are checked
					// against the fence.
					if (child != null) {
						checkArea(con, lct, imei, child);
					}
				}

				@Override
				public void err(int... err) {

				}
			};
			LoveAroundDataBase.getInstance(con).updateLastLocationInfo(lct,
					imei, inv);
		}

	}

	private static void checkArea(Context con, LastLocation lct, String imei,
			Child child) {
		// Returns without alerting when count is 1, or when Utils.getSwitchArea reports 0 for this
		// child.
		if (count == 1) {// 首次启动的时间不执行此段。
			return;
		}
		if (Utils.getSwitchArea(con, child) == 0) {// 电子围栏报警开关关闭
			return;
		}
		LoveAroundDataBase db = LoveAroundDataBase.getInstance(con);

		Area area = db.queryAreaData(child.getFamlyAreaID());
		List<GeoPoint> ps = area.getGeoPointListForListLatlngList();

		if (ps == null || ps.size() == 0) {
			Log.e(tag, "没有设置地图围栏区域");
			return;
		}
		// GeoPoint takes integer micro-degrees, so coordinates are scaled by 1e6 and truncated,
		// e.g. latitude 31.2345678 becomes 31234567. isPointInPolygon returns -1 for outside and 0
		// for on the edge, and any other value counts as inside; only outside raises an alert.
		int tt = AreaLine.isPointInPolygon(new GeoPoint((int) (lct.getLat() * 1e6),
				(int) (lct.getLon() * 1e6)), ps.toArray(new GeoPoint[ps.size()]));
		if (tt == -1) {
			Log.e(tag, "该点在区域外，请注意");
			if (isActivityPager) {
				SendBroadcasts.sendWarnOutOfArea(con, imei);
			} else {
				NotifiMessage.notifiOutOfArea(con, imei, child.getName());
			}
		} else if (tt == 0) {
			Log.e(tag, "该点在区域边上");
		} else {
			Log.e(tag, "该点在区域内");
		}
	}

	private static void checkBluDisconnect(Context con) {
		if (count == 1) {// 首次启动的时间不执行此段。
			return;
		}
		if (isActivityPager) {
			SendBroadcasts.sendBluDiscontectNotify(con);
		} else {
			NotifiMessage.notifyBluDisconnect(con);
		}
	}

	private static void checkHit(Context con, int level,  String name) {
		// While count is at most 3 the hit is swallowed and count is raised, so hits in the first
		// moments after start-up do not alert; level 4 is also dropped here.
		if (count <= 3) {
			count++;
			return;
		}
		if (level == 4) {
			return;
		}
		if (isActivityPager) {
			SendBroadcasts.sendHitNotify(con, level, name);
		} else {
			NotifiMessage.notifyHit(con, level, name);
		}

	}

	private static void checkWatch(Context con, int strapSwitch,
			String smsNumber, String name) {
		if (count == 1) {// 首次启动的时间不执行此段。
			return;
		}
		// Only strap state 1 raises an alert; smsNumber is passed on as given, and stateChange
		// gives it as empty.
		if (strapSwitch == 1) {// 断开
			if (isActivityPager) {
				SendBroadcasts.sendWatchNotify(con, smsNumber, name);
			} else {
				NotifiMessage.notifyWatchDisconnect(con, smsNumber, name);
			}
		}
	}

	private static void checkPower(Context con, int power, String name) {
		if (count == 1) {// 首次启动的时间不执行此段。
			return;
		}
		// A power of 0 is ignored, and only values from 1 to 19 alert, so 15 alerts and 20 does
		// not.
		if (power == 0) {
			return;
		}
		if (power < 20) {
			if (isActivityPager) {
				SendBroadcasts.sendPowerNotify(con, power, name);
			} else {
				NotifiMessage.notifyPower(con, power, name);
			}
		}
	}

	/**
	 * Reads short keys: p is power, s steps, ss total steps and i time; a missing time becomes
	 * twelve zeros and missing numbers become 0.
	 */
	private static LastSteps parseLastSteps(JSONObject js) {
		LastSteps steps = new LastSteps();
		steps.setPower(js.optInt("p"));
		steps.setSteps(js.optInt("s"));
		steps.setAllStrps(js.optInt("ss"));
		steps.setTime(js.optString("i", "000000000000"));
		return steps;
	}

	/**
	 * Here u is latitude and o is longitude; t defaults to 0, unlike the default of 1 in
	 * parseQueryLastNewPotions.
	 */
	private static LastLocation parseLastLocation(JSONObject js) {
		LastLocation lct = new LastLocation();
		lct.setLat(js.optDouble("u"));
		lct.setLon(js.optDouble("o"));
		lct.setTime(js.optString("i"));
		lct.setGps(js.optInt("t"));
		return lct;
	}

	// 这个方法还没有地方用到！
	private static LastLocation parseQueryLastNewPotion(JSONObject aObject) {
		LastLocation lct = new LastLocation();
		lct.setLat(aObject.optDouble("lat"));
		lct.setLon(aObject.optDouble("lon"));
		lct.setTime(aObject.optString("time"));
		lct.setGps(aObject.optInt("t", 1));
		return lct;
	}
}
