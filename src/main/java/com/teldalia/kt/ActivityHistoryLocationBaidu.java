/*
 * Shows a child's location history, one server page at a time, as markers on a Baidu map, with
 * time and address labels for the selected point. onCreate registers rspHandler with
 * ShakeAndVibrate, and initWebit then builds the views and overlay and requests page 1 through
 * getValue. A reply with code 32207 goes to parseQueryLocationJson, which refills three static
 * parallel lists and picks the selected index. setJsonStrValue then fits the map, sets the arrow
 * states and shows the address. Time arrows move the selection within the page, and stepping past
 * either end fetches the neighbouring page.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teldalia.kt.app.LoadApplition;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.ConfirmDialog;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.AdressSharePreferences;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：历史定位页面
 */
public class ActivityHistoryLocationBaidu<E> extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ActivityHistoryLocationBaidu";
	private LoadApplition app;
    private MapView mMapView;
	private TextView tvTime, tvDate, tvAdress;
	ImageView tvDateLeft, tvDateRight, ivTimeLeft, ivTimeRight;
	LinearLayout lineDateLeft, lineDateRight, lineTimeLeft, lineTimeRight;
	private Child child;
	MKSearch mMKSearch;
	OverlayTest itemOverlay;
	Drawable mark, markSmall;
	/**
	 * curentIndex is the selected point's position in list, listTime and listPoint, or -1 when the
	 * page has no usable point; lastIndex is the previous selection, so its marker can be set back
	 * to the small icon.
	 */
	private int curentIndex, lastIndex;
	/**
	 * Computed once per page in setJsonStrValue to fit every point, then reapplied by
	 * updataUiByTime so stepping between points keeps the same view.
	 */
	float zoom;// 传过去的缩放等级
	String lastTime;
	CustomProgressDialog dialog;
	/**
	 * Point whose address is shown; its E6 coordinates also form the address cache key in
	 * setAdressString and onGetAddrResult.
	 */
	GeoPoint currentLocation;
	/**
	 * Orders entries by String.compareTo on their time strings, so the order is lexicographic.
	 */
	class HistoryLocation implements Comparator<HistoryLocation> {
		GeoPoint point;
		String time;
		OverlayItem overlayItem;
		@Override
		public int compare(HistoryLocation obj0, HistoryLocation obj1) {
			return obj0.time.compareTo(obj1.time);
		}
	}

	/**
	 * page is 1-based and is sent with pageSize in each query; the page arrows change it before
	 * calling getValue.
	 */
	private int page = 1;// 当前页面
	private int pageSize = 10;// 每页显示个数
	/**
	 * Set to the length of the last reply's array, including points skipped for zero coordinates,
	 * and passed with pageSize to Utils.getMaxCount for the page total.
	 */
	private int historyCount;// 历史数据个数
	private int width, height;
	/**
	 * The three lists are parallel: index i in each refers to the same point. They are static, so
	 * they are shared by every instance of this activity and outlive it, and each parse clears all
	 * three before refilling them.
	 */
	private static final List<GeoPoint> listPoint = new ArrayList<GeoPoint>();
	private static final List<String> listTime = new ArrayList<String>();
	private static final List<OverlayItem> list = new ArrayList<OverlayItem>();
	/**
	 * Passed with listPoint to ToJson.toGeoPointList, then read as the map center and the
	 * lower-left and upper-right corners for getZoomToBound.
	 */
	GeoPoint centerGeoPoint = new GeoPoint(0, 0);
	GeoPoint ptLBGeoPoint = new GeoPoint(0, 0);
	GeoPoint ptRTGeoPoint = new GeoPoint(0, 0);
	ImageButton ibFangDa;
	ImageButton ibSuoXiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request is sent, so that query replies and errors reach
		// rspHandler.
		ShakeAndVibrate.addResponHandler(rspHandler);
		
		LoadApplition.getBMapManagerInstance(getApplication());
		setContentView(R.layout.baidu_history_location);
		initWebit();
		// When Utils.getLanguageLocale returns 2, the title text is set to 17.
		if(Utils.getLanguageLocale(this) == 2) {
			((TextView)findViewById(R.id.bd_title)).setTextSize(17.f);
		}
		findViewById(R.id.history_line_location).setOnClickListener(this);
		lineAddrBG = (LinearLayout) findViewById(R.id.bhl_line_address);
	}

	@Override
	protected void onResume() {
		// The MapView follows the activity lifecycle: resumed, paused and destroyed along with it.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e("tag", "map onPause");
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.e("tag", "map onDestroy");
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Views come first, then the child record, which must exist before markSmall because its mark
	 * pick ID indexes MarkIcon.iconArraySmall. The method ends by requesting page 1 with clickLeft
	 * false, so the first usable point is selected.
	 */
	private void initWebit() {
		mMapView = (MapView) findViewById(R.id.bhl_bmapsView);
		mMapView.regMapStatusChangeListener(mkMapStatusChangeListener);
		
		tvTime = (TextView) findViewById(R.id.bhl_time);
		tvTime.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvAdress = (TextView) findViewById(R.id.bhl_address);
		ivTimeLeft = (ImageView) findViewById(R.id.bhl_time_left);
		lineTimeLeft = (LinearLayout) findViewById(R.id.line_bhl_time_left);
		ivTimeRight = (ImageView) findViewById(R.id.bhl_time_right);
		lineTimeRight = (LinearLayout) findViewById(R.id.line_bhl_time_right);
		tvDateLeft = (ImageView) findViewById(R.id.bhl_data_left);
		lineDateLeft = (LinearLayout) findViewById(R.id.line_bhl_data_left);
		tvDateRight = (ImageView) findViewById(R.id.bhl_data_right);
		lineDateRight = (LinearLayout) findViewById(R.id.line_bhl_data_right);
		tvDate = (TextView) findViewById(R.id.bhl_data);
		tvClearAll = (TextView) findViewById(R.id.tv_clear_all);
		tvClearAll.setVisibility(View.GONE);
		tvClearAll.setOnClickListener(this);
		lineTimeLeft.setOnClickListener(this);
		lineTimeRight.setOnClickListener(this);
		lineDateLeft.setOnClickListener(this);
		lineDateRight.setOnClickListener(this);

		String imei = Utils.getStringSharedPreferences(this, "current_imei");
		String user = Utils.getStringSharedPreferences(this, "key_user");
		// child must be non-null here: its IMEI goes with every query and the delete request, and
		// its mark ID picks the small icon.
		child = LoveAroundDataBase.getInstance(this).queryChild(user, imei);
		// 地图相关的初始化和参数设置
		// 初始化地图模块，注意请在use地图相关module之前初始化
		mMKSearch = new MKSearch();
		mMKSearch.init(LoadApplition.getBMapManagerInstance(getApplication()), new MySearchListener());
		mark = getResources().getDrawable(R.drawable.style1_012);
		markSmall = getResources().getDrawable(MarkIcon.iconArraySmall[child.getMarkPickID()]);
		// The overlay's default marker is the small icon; the selected item alone gets the large
		// mark through setMarker.
		itemOverlay = new OverlayTest(markSmall, mMapView);
		mMapView.getOverlays().add(itemOverlay);
		// 缩放计算用的区域取屏幕宽的九成、高的六成
		Display display = getWindowManager().getDefaultDisplay();
		width = (int) (display.getWidth()*0.9);
		height = (int) (display.getHeight()*0.6);
		ibFangDa = (ImageButton) findViewById(R.id.ib_map_fangda_history);
		ibSuoXiao = (ImageButton) findViewById(R.id.ib_map_suoxiao_history);
		ibFangDa.setOnClickListener(mapViewClickListener);
		ibSuoXiao.setOnClickListener(mapViewClickListener);
		getValue(false);
	}
	/**
	 * Button states are set from the zoom level read before this click's zoom step, with 3 and 19
	 * as the ends of the range. mkMapStatusChangeListener corrects them after the zoom changes.
	 */
	View.OnClickListener mapViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int zoomLevel = (int) mMapView.getZoomLevel();
			if (zoomLevel == 3) {
				ibSuoXiao.setEnabled(false);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_enable);
			} else if (zoomLevel == 19) {
				ibFangDa.setEnabled(false);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_enable);
			} else {
				ibSuoXiao.setEnabled(true);
				ibFangDa.setEnabled(true);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_selector);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_selector);
			}
			if(v.getId() == R.id.ib_map_fangda_history){
				mMapView.getController().zoomIn();
			}
			if(v.getId() == R.id.ib_map_suoxiao_history){
				mMapView.getController().zoomOut();
			}
		}
	};
	/**
	 * Runs on every map status change, whether from the buttons or a gesture. A limit button is
	 * only reset when it is still enabled, so repeated changes at the limit do not reload its
	 * background.
	 */
	MKMapStatusChangeListener mkMapStatusChangeListener = new MKMapStatusChangeListener() {
		
		@Override
		public void onMapStatusChange(MKMapStatus status) {
			int zoomLevel = (int) status.zoom;
			if (zoomLevel == 3) {
				if (ibSuoXiao.isEnabled()) {
					ibSuoXiao.setEnabled(false);
					ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_enable);
				}
			} else if (zoomLevel == 19) {
				if (ibFangDa.isEnabled()) {
					ibFangDa.setEnabled(false);
					ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_enable);
				}
			} else {
				ibSuoXiao.setEnabled(true);
				ibFangDa.setEnabled(true);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_selector);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_selector);
			}
		}
	};
	TextView tvClearAll;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.line_bhl_time_left) {
			curentIndex--;
			if (curentIndex < 0) {
				page--;
				getValue(true);
				return;
			} else {
				updataUiByTime();
			}
		} else if (id == R.id.line_bhl_time_right) {
			curentIndex++;
			if (curentIndex >= listPoint.size()) {
				page++;
				getValue(false);
				return;
			} else {
				updataUiByTime();
			}
		} else if (id == R.id.history_line_location) {
			finish();
		} else if (id == R.id.line_bhl_data_left) {
			page--;
			getValue(false);
		} else if (id == R.id.line_bhl_data_right) {
			page++;
			getValue(false);
		} else if (id == R.id.tv_clear_all) {
			Log.i(TAG, "id== R.id.tv_clear_all");
			// On OK, a delete request for the child's IMEI is queued through ShakeAndVibrate;
			// cancel does nothing.
			new ConfirmDialog(this).createDialog(new ConfirmDialog.OnBttonClick() {
						@Override
						public void clickOK() {
							ShakeAndVibrate.addDelTraLocPackge(child.getImei());
						}

						@Override
						public void clickcan() {
						}
					}).show();
		}
	}

	/**
	 * curentIndex is reset to -1 before the loop, so a page with no usable point reaches
	 * setJsonStrValue as "no history". A JSONException is only printed, and setJsonStrValue still
	 * runs, which dismisses the progress dialog.
	 */
	void parseQueryLocationJson(String jsonStr, boolean clickLeft, long dismissTime) {
		int zoreCount = 0;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray arr = obj.getJSONArray("list");
			historyCount = arr.length();
			Log.i(TAG, "历史数据 count == " + historyCount);
			JSONArray listJs = arr;
			list.clear();//清除地图定位数据
			listTime.clear();
			listPoint.clear();
			curentIndex = -1;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jj = arr.getJSONObject(i);
				double lat = jj.getDouble("lat");// 纬度
				double lon = jj.getDouble("lon");// 经度
				if (lat == 0 || lon == 0) {// 经度或纬度为0的点不显示
					zoreCount++;
					continue;
				}
				// Degrees become integer microdegrees: a latitude of 22.5 becomes 22500000.
				GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
				String time = jj.getString("time");
				OverlayItem item1 = new OverlayItem(point, "item1", "item1");
				// Example with no zero-coordinate entries: for 5 entries the test is i == 4, so
				// curentIndex becomes 4, the last point.
				if (clickLeft) {// 选中最后一个有效点
					// Here the selected point is the entry at position length-1-zoreCount,
					// compared against the raw JSON index i. The selected index is the point's
					// place in list, which skips the zero points.
					if (i == listJs.length() - 1 - zoreCount) {
						item1.setMarker(mark);
						// Taken before list.add, so list.size() is exactly the index this item is
						// about to get.
						curentIndex = list.size();
						lastIndex = list.size();
						currentLocation = point;
						lastTime = Utils.getSendTime(time);
					}
				} else {
					// The first point with a position is selected.
					if (list.isEmpty()) {
						item1.setMarker(mark);
						curentIndex = list.size();
						lastIndex = list.size();
						currentLocation = point;
						lastTime = Utils.getSendTime(time);
					}
				}
				list.add(item1);
				listTime.add(time);
				listPoint.add(point);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setJsonStrValue(dismissTime);
	}
	/**
	 * 解析到json中的数据后，设置数据到UI中
	 */
	private void setJsonStrValue(long dismissTime) {
		// With no history, the map is centered on a fixed fallback point and the time label shows
		// the no-history message.
		if (currentLocation == null || curentIndex == -1) {// 没有历史信息
			currentLocation = new GeoPoint(22541032, 114034828);
			lastTime = getString(R.string.message_no_history);
			tvAdress.setText("");
		}
		tvTime.setText(lastTime);
		// The overlay is rebuilt from list on every reply. When the selection is index 0, that
		// item is removed and added again so it draws last.
		itemOverlay.removeAll();
		itemOverlay.addItem(list);
		if (curentIndex == 0) {
			try {
				itemOverlay.removeItem(list.get(curentIndex));// 重新添加选中点，使其显示在最上层
				itemOverlay.addItem(list.get(curentIndex));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Centers the map on the computed center and picks the zoom that fits all points into the
		// width by height pixel area.
		ToJson.toGeoPointList(listPoint, centerGeoPoint, ptLBGeoPoint, ptRTGeoPoint);
		mMapView.getController().setCenter(centerGeoPoint);
		// 根据经纬度点获取缩放等级
		zoom = mMapView.getZoomToBound(ptLBGeoPoint, ptRTGeoPoint, width, height);
		Log.e("tag", "缩放的等级：" + zoom);
		mMapView.getController().setZoom(zoom);
		mMapView.refresh();
		// Page 1 always disables the previous-date arrow. It disables previous-time when the
		// selection is at or before index 0, and an empty page (-1) also disables both forward
		// arrows. Later pages enable both backward arrows.
		if (page == 1) {
			if (curentIndex <= 0) {
				setViewEnable(ivTimeLeft, false);
				ivTimeLeft.setEnabled(false);
				if(curentIndex == -1) {
					setViewEnable(ivTimeRight, false);
					setViewEnable(tvDateRight, false);
					ivTimeRight.setEnabled(false);
					tvDateRight.setEnabled(false);
				}
			}
			setViewEnable(tvDateLeft, false);
			tvDateLeft.setEnabled(false);
		} else {
			setViewEnable(ivTimeLeft, true);
			setViewEnable(tvDateLeft, true);
			ivTimeLeft.setEnabled(true);
			tvDateLeft.setEnabled(true);
		}
		// At or past the last page, next-date is disabled, and next-time too when the page has at
		// most one point.
		int maxPage = Utils.getMaxCount(historyCount, pageSize);
		if (page >= maxPage) {
			setViewEnable(tvDateRight, false);
			tvDateRight.setEnabled(false);
			if(listPoint.size() <= 1 || curentIndex >=  listPoint.size()) {
				setViewEnable(ivTimeRight, false);
				ivTimeRight.setEnabled(false);
			}
		} else {
			setViewEnable(tvDateRight, true);
			tvDateRight.setEnabled(true);
		}
		tvDate.setText(page + "/" + maxPage);
		if(curentIndex != -1) {//有历史数据时才去获取地址信息
			setAdressString();
		}
		// Keeps the dialog visible for a minimum time. Example: a reply 300 ms after the request
		// is under 2000 ms, so dismissal waits 1500 ms more, about 1800 ms after the request.
		// Replies at 2000 ms or later dismiss it at once.
		if (System.currentTimeMillis() - dismissTime < 2000) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 1500);
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Code 32207 carries a page of location JSON, parsed with the clickLeft and dismissTime saved
	 * by the last getValue call. Code 31112 carries error text, which is shown as a toast before
	 * the dialog is closed. Code 32280 ends the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler rspHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 32207:
				String jsonStr = (String) msg.obj;
				Log.i(TAG, "位置信息>>" + jsonStr);
				parseQueryLocationJson(jsonStr, clickLeft, dismissTime);
				break;
			case 31112:
				String err = (String) msg.obj;
				Toast.makeText(ActivityHistoryLocationBaidu.this, err + "", Toast.LENGTH_LONG).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 32280:
				finish();
			}

		}
	};
	/**
	 * Saved per request so the later reply knows which point to select and when the dialog was
	 * opened.
	 */
	long dismissTime;
	boolean clickLeft;
	/**
	 * Each call creates and shows a new dialog and stores it in dialog, which the reply path then
	 * dismisses.
	 */
	private void getValue(boolean clickLeft) {
		this.clickLeft = clickLeft;
		dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
		dialog.setMessage(getString(R.string.dialog_message_history_location));
		dialog.show();
        dismissTime = System.currentTimeMillis();
		Log.i(TAG, "page>>" + page + "," + "pageSize>>" + pageSize);
		ShakeAndVibrate.addQueryLocationReq(child.getImei(), page, pageSize);
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * The cache key joins the latitude and longitude E6 values as decimal strings with no
	 * separator. An empty result means no cached address, so a reverse geocode is started, and
	 * onGetAddrResult stores the answer under the same key.
	 */
	private void setAdressString() {
		String address = AdressSharePreferences.getValue(this, currentLocation.getLatitudeE6() + ""
				+ currentLocation.getLongitudeE6() + "", "");
		if("".equals(address)) {
			Log.i(TAG, "equals(address) address:>>>Lat>>"+currentLocation.getLatitudeE6() +",lgt>>"+ currentLocation.getLongitudeE6());
			mMKSearch.reverseGeocode(currentLocation);
		} else {
			Log.i(TAG, "else address:>>>" + address);
			tvAdress.setText(address);
		}
	}

	/**
	 * Swaps markers so the new selection is large and the old one small, then re-adds the
	 * selection so it draws on top. The map goes back to the page-wide center and zoom, not to the
	 * point itself. lastIndex is updated only after the swap, so the next call can revert this
	 * point. The address is always reverse-geocoded here, without checking the cache.
	 */
	private void updataUiByTime() {
		if (page == 1 && curentIndex == 0) {
			setViewEnable(ivTimeLeft, false);
			ivTimeLeft.setEnabled(false);
		} else {
			setViewEnable(ivTimeLeft, true);
			ivTimeLeft.setEnabled(true);
		}
		if (page == Utils.getMaxCount(historyCount, pageSize) && curentIndex == listPoint.size() - 1) {
			setViewEnable(ivTimeRight, false);
			ivTimeRight.setEnabled(false);
		} else {
			setViewEnable(ivTimeRight, true);
			ivTimeRight.setEnabled(true);
		}
		list.get(curentIndex).setMarker(mark);// 换大图标
		list.get(lastIndex).setMarker(markSmall);// 换小图标
		itemOverlay.removeItem(list.get(curentIndex));
		itemOverlay.addItem(list.get(curentIndex));
		itemOverlay.updateItem(list.get(lastIndex));
		lastTime = Utils.getSendTime(listTime.get(curentIndex));
		tvTime.setText(lastTime);
		// 设置要设置到的缩放等级
		mMapView.getController().setCenter(centerGeoPoint);
		mMapView.getController().setZoom(zoom);
		mMapView.refresh();
		lastIndex = curentIndex;
		Log.i(TAG, "经度>>>" + listPoint.get(curentIndex).getLatitudeE6() + ",纬度》》》" + listPoint.get(curentIndex).getLongitudeE6());
		// The address that comes back is cached under currentLocation, so it follows the point.
		currentLocation = listPoint.get(curentIndex);
		mMKSearch.reverseGeocode(listPoint.get(curentIndex));
	}

	/**
	 * Tapping an item returns true, so item taps are consumed; taps on the map reach super and
	 * return false.
	 */
	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay
		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		protected boolean onTap(int index) {
			return true;
		}
		
		public boolean onTap(GeoPoint pt, MapView mapView){
			super.onTap(pt, mapView);
			return false;
		}
	}

	/**
	 * 此类用来响应地图搜索事件.
	 */
	public class MySearchListener implements MKSearchListener {
		/**
		 * 根据经纬度搜索地址信息的结果.
		 * 
		 * @param res
		 *            : 搜索结果
		 * @param error
		 *            : 错误号（0表示正确返回）
		 */
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A nonzero error clears the address label. Type 1 is a reverse-geocode result, which
			// is cached under currentLocation's key and shown.
			if (error != 0) {
				tvAdress.setText("");
				return;
			}
			if (res.type == 1) {
				// 反地理编码：通过坐标点检索地址
				String strInfo = res.strAddr;
				AdressSharePreferences.putValue(ActivityHistoryLocationBaidu.this, currentLocation.getLatitudeE6() + ""
						+ currentLocation.getLongitudeE6() + "", strInfo);
				tvAdress.setText(strInfo);
				Log.e(TAG, "解析地址：" + strInfo);
			}
		}

		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}
	}

	/**
	 * Besides enabling the image, this picks its enabled or pressed background by id and enables
	 * or disables the matching LinearLayout, which holds the click listener. Views with other ids
	 * only get setEnabled.
	 */
	private void setViewEnable(View v, boolean enable) {
		v.setEnabled(enable);
		int id = v.getId();
		if (id == R.id.bhl_data_left) {
			if (enable) {
				v.setBackgroundResource(R.drawable.history_data_before_selector_ten);
			} else {
				v.setBackgroundResource(R.drawable.history_data_before_ten_press);
			}
			lineDateLeft.setEnabled(enable);
		} else if (id == R.id.bhl_time_left) {
			if (enable) {
				v.setBackgroundResource(R.drawable.history_data_before_selector);
			} else {
				v.setBackgroundResource(R.drawable.history_data_before_press);
			}
			lineTimeLeft.setEnabled(enable);
		} else if (id == R.id.bhl_time_right) {
			if (enable) {
				v.setBackgroundResource(R.drawable.history_data_after_selector);
			} else {
				v.setBackgroundResource(R.drawable.history_data_after_press);
			}
			lineTimeRight.setEnabled(enable);
		} else if (id == R.id.bhl_data_right) {
			if (enable) {
				v.setBackgroundResource(R.drawable.history_data_after_selector_ten);
			} else {
				v.setBackgroundResource(R.drawable.history_data_after_ten_press);
			}
			lineDateRight.setEnabled(enable);
		}
	}

	LinearLayout lineAddrBG;
}
