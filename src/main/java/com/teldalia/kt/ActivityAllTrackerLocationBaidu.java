/*
 * Shows the last known position of every tracked device on a Baidu map, one marker each, with the
 * selected device drawn large and the others small. Locations are read from the local database
 * into static lists, and initValue turns them into GeoPoints and overlay items, centres and zooms
 * the map, and resolves the selected point to an address. A refresh click queues a last-position
 * query for each device, and the results come back as handler message 32205 or as a broadcast;
 * both reload the lists and rebuild the map. Tapping a marker changes which device is selected
 * without rebuilding the overlay.
 */
package com.teldalia.kt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.ui.CustomProgressDialog;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.AdressSharePreferences;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityAllTrackerLocationBaidu extends BaseActivity implements View.OnClickListener {
	private static String TAG = "ActivityAllTrackerLocationBaidu";

	MapView mMapView;
	private LoadApplition app;

	TextView tvTime, tvAddress;

	/**
	 * Rebuilt by every initValue call. updataUi changes the markers of its existing items in
	 * place.
	 */
	OverlayTest itemOverlay;// 图像图层

	/**
	 * Filled by ToJson.toGeoPointList only when more than one point is shown. updataUi re-centres
	 * on centerGeoPoint after a tap.
	 */
	GeoPoint centerGeoPoint = new GeoPoint(0, 0);
	GeoPoint ptLBGeoPoint = new GeoPoint(0, 0);
	GeoPoint ptRTGeoPoint = new GeoPoint(0, 0);
	/**
	 * Last zoom chosen by initValue, either fitted to the bounds or fixed at 16. updataUi applies
	 * it again.
	 */
	float zoom;
	/**
	 * currentindex is the selected position and is used in parallel in listLocations, listPoints
	 * and list. lastIndex is the previously selected one, whose marker is shrunk.
	 */
	private int currentindex, lastIndex;

	MKSearch mMKSearch;
	String user, lastTime;
	ImageView iv;
	CustomProgressDialog dialog;
	Child child, lastChild;

	ImageButton ibFangDa, ibSuoXiao;

	LinearLayout lineBack;

	/**
	 * Static, so shared by every instance of this activity. The three lists are kept in the same
	 * order, so index i in each refers to the same device.
	 */
	private static final List<LastLocation> listLocations = new ArrayList<LastLocation>();
	private static final List<GeoPoint> listPoints = new ArrayList<GeoPoint>();
	private static final List<OverlayItem> list = new ArrayList<OverlayItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so it runs before the layout's MapView is created.
		LoadApplition.getBMapManagerInstance(getApplication());
		setContentView(R.layout.baidu_all_tracker_location);
		// Paired with removeResponHandler in onDestroy.
		ShakeAndVibrate.addResponHandler(rspHandler);

		lineBack = (LinearLayout) findViewById(R.id.all_loc_line_current);
		lineBack.setOnClickListener(this);

		if (Utils.getLanguageLocale(this) == 2) {
			TextView tv = (TextView) findViewById(R.id.bd_title);
			tv.setTextSize(17);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.utils.location");
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(broadcastReceiver, intentFilter);

		initWebit();
	}

	Handler rspHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply that follows a refresh. After reloading, it closes the dialog opened by
			// updateAllDate. The null check covers updates that arrive when refresh was never
			// clicked.
			case 32205:

				Log.i(TAG, "界面收到数据库更新地址完毕的handler。。。更新界面");
				LoveAroundDataBase.getInstance(ActivityAllTrackerLocationBaidu.this).queryAllLastLocationInfo(ActivityPager.listChild,
						listLocations);
				initValue();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				break;
			default:
				break;
			}
		}
	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "界面收到数据库更新地址完毕的广播。。。更新界面");
			// Same reload as message 32205, but with no dialog to close.
			LoveAroundDataBase.getInstance(ActivityAllTrackerLocationBaidu.this).queryAllLastLocationInfo(ActivityPager.listChild,
					listLocations);
			initValue();
		}
	};

	@Override
	protected void onResume() {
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
		this.unregisterReceiver(broadcastReceiver);
		ShakeAndVibrate.removeResponHandler(rspHandler);
		Log.e("tag", "map onDestroy");
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * mMKSearch is set up and currentindex is chosen before initValue runs, because initValue
	 * indexes by currentindex and may start a reverse geocode through setAdressString.
	 */
	private void initWebit() {
		mMapView = (MapView) findViewById(R.id.batl_bmapsView);
		tvTime = ((TextView) findViewById(R.id.batl_time));
		tvAddress = ((TextView) findViewById(R.id.batl_address));

		findViewById(R.id.batl_updata_all_tracker).setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.iv_all_obj_photo);
		String imei = Utils.getStringSharedPreferences(this, "current_imei");// 当前被监护者设备号码
		user = Utils.getStringSharedPreferences(this, "key_user");// 存在sp里的用户名

		mMKSearch = new MKSearch();
		mMKSearch.init(LoadApplition.getBMapManagerInstance(this.getApplication()), new MySearchListener());
		LoveAroundDataBase.getInstance(this).queryAllLastLocationInfo(ActivityPager.listChild, listLocations);
		// getIndex falls back to 0 when the stored IMEI is not in the list, so the first device
		// becomes selected.
		currentindex = getIndex(imei);// listLocations
		initValue();

		ibFangDa = (ImageButton) findViewById(R.id.ib_map_fangda_all_obj_loc);
		ibSuoXiao = (ImageButton) findViewById(R.id.ib_map_suoxiao_all_obj_loc);
		ibFangDa.setOnClickListener(mapSetZoneClickListener);
		ibSuoXiao.setOnClickListener(mapSetZoneClickListener);
		mMapView.regMapStatusChangeListener(mkMapStatusChangeListener);
	}

	/**
	 * The enable checks use the zoom level from before this click's zoomIn or zoomOut. The map
	 * status listener below then updates the buttons for the new level.
	 */
	View.OnClickListener mapSetZoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast truncates, so a level of 18.6 becomes 18 and neither limit branch is taken.
			int zoomLevel = (int) mMapView.getZoomLevel();

			if (zoomLevel == 3.0) {
				ibSuoXiao.setEnabled(false);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_enable);
			} else if (zoomLevel == 19.0) {
				ibFangDa.setEnabled(false);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_enable);
			} else {
				ibSuoXiao.setEnabled(true);
				ibFangDa.setEnabled(true);
				ibSuoXiao.setBackgroundResource(R.drawable.map_zoon_suoxiao_selector);
				ibFangDa.setBackgroundResource(R.drawable.map_zoon_fangda_selector);
			}

			if (v.getId() == R.id.ib_map_fangda_all_obj_loc) {
				mMapView.getController().zoomIn();
			}

			if (v.getId() == R.id.ib_map_suoxiao_all_obj_loc) {
				mMapView.getController().zoomOut();
			}
		}
	};

	/**
	 * Runs on every map status change. Level 3 disables zoom-out and level 19 disables zoom-in,
	 * and any other level enables both.
	 */
	MKMapStatusChangeListener mkMapStatusChangeListener = new MKMapStatusChangeListener() {

		@Override
		public void onMapStatusChange(MKMapStatus mapStatus) {
			int zoomLevel = (int) mapStatus.zoom;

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.batl_updata_all_tracker:
			updateAllDate();
			break;
		case R.id.all_loc_line_current:
			finish();
			break;
		}
	}

	/**
	 * Queues one last-position query for each listed IMEI. The dialog stays up until the 32205
	 * reply arrives in rspHandler.
	 */
	private void updateAllDate() {
		dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
		dialog.setMessage(getString(R.string.dialog_message_all_location));
		dialog.show();
		for (int i = 0; i < listLocations.size(); i++) {
			Log.i(TAG, "点击刷新按钮，使用socket获取最后位置、、、、》》" + listLocations.get(i).getImei());
			ShakeAndVibrate.addTrackerQueryLastNewPotionByImeiPackage(listLocations.get(i).getImei());
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * onTap(int) consumes marker taps and moves the selection there. onTap(GeoPoint, MapView)
	 * returns false, so taps on the bare map are not consumed.
	 */
	class OverlayTest extends ItemizedOverlay<OverlayItem> {

		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		protected boolean onTap(int i) {
			updataUi(i);
			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}
	}

	/**
	 * With an empty list it only shows a toast, and the map keeps its previous overlay and view.
	 */
	private void initValue() {
		if (listLocations.size() == 0) {
			Toast.makeText(this, R.string.no_location_his, Toast.LENGTH_SHORT).show();
			return;
		}
		child = LoveAroundDataBase.getInstance(this).queryChild(user, listLocations.get(currentindex).getImei());// 被监护者
		// Uses the device photo cached in ActivityPager.bitmapsMap, or the default image when none
		// is cached.
		Bitmap bt = ActivityPager.bitmapsMap.get(child.getImei());
		if (bt != null) {
			iv.setImageBitmap(bt);
		} else {
			iv.setImageResource(R.drawable.defualt_img);
		}

		// The lists are static and survive between calls, so they are cleared before being rebuilt
		// from listLocations.
		listPoints.clear();
		list.clear();
		for (int i = 0; i < listLocations.size(); i++) {
			LastLocation lastLocation = listLocations.get(i);
			// Degrees are scaled to microdegrees and truncated; for example, 31.2345678 becomes
			// 31234567.
			GeoPoint pt1 = new GeoPoint((int) (lastLocation.getLat() * 1E6), (int) (lastLocation.getLon() * 1E6));
			listPoints.add(pt1);
			OverlayItem item1 = new OverlayItem(pt1, "item1", "item1");
			Drawable mark;
			int markPickId = ActivityPager.getChildByImei(lastLocation.getImei()).getMarkPickID();
			// The selected device gets the full-size icon for its markPickID, and every other
			// device gets the small icon at the same index.
			if (i == currentindex) {
				mark = getResources().getDrawable(MarkIcon.iconArray[markPickId]);
				item1.setMarker(mark);
			} else {
				Drawable markSmall = getResources().getDrawable(MarkIcon.iconArraySmall[markPickId]);
				item1.setMarker(markSmall);
			}

			list.add(item1);
		}

		if (listPoints.size() == 0) {
			if ("sdk".equals("Mongolia")) {
				mMapView.getController().setCenter(new GeoPoint(47919269, 106918952));
			} else {
				mMapView.getController().setCenter(new GeoPoint(22541032, 114034828));
			}
			zoom = 16f;
			mMapView.getController().setZoom(zoom);
			mMapView.refresh();
			tvTime.setText(getString(R.string.default_address));

			return;
		}

		lastTime = Utils.getSendTime(listLocations.get(currentindex).getTime());
		tvTime.setText(lastTime);

		// A new overlay replaces all existing map overlays, so markers from earlier calls do not
		// pile up.
		itemOverlay = new OverlayTest(null, mMapView);
		itemOverlay.addItem(list);
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(itemOverlay);

		if (listPoints.size() > 1) {
			// Fits the zoom so the bounding box fills 90% of the display width and 80% of the
			// height. On a 720x1280 display that is 648x1024 pixels.
			ToJson.toGeoPointList(listPoints, centerGeoPoint, ptLBGeoPoint, ptRTGeoPoint);
			mMapView.getController().setCenter(centerGeoPoint);// 设置地图中心点
			Display display = getWindowManager().getDefaultDisplay();
			double rate = 0.9;// 0.9宽度的比率
			double rate1 = 0.8;// 0.8高度的比率
			int x = (int) (display.getWidth() * rate);
			int y = (int) (display.getHeight() * rate1);
			zoom = mMapView.getZoomToBound(ptLBGeoPoint, ptRTGeoPoint, x, y);
		} else {
			zoom = 16f;
			mMapView.getController().setCenter(listPoints.get(currentindex));
		}

		Log.e("tag", "缩放的等级：" + zoom + ":listPoints.size()=" + listPoints.size());

		mMapView.getController().setZoom(zoom);// 设置地图zoom级别
		mMapView.refresh();

		setAdressString(listPoints.get(currentindex));

	}

	/**
	 * The cache key is latitudeE6 followed directly by longitudeE6, as text. For example, 31234567
	 * and 121456789 give "31234567121456789". On a cache miss the address arrives later through
	 * MySearchListener.onGetAddrResult.
	 */
	private void setAdressString(GeoPoint geoPoint) {
		String adress = AdressSharePreferences.getValue(this, String.valueOf(geoPoint.getLatitudeE6()) + geoPoint.getLongitudeE6(), "");
		if ("".equals(adress)) {
			mMKSearch.reverseGeocode(geoPoint);
		} else {
			tvAddress.setText(adress);
		}
	}

	/**
	 * Tapping the already selected marker does nothing. Otherwise the new device's marker is
	 * enlarged and the old one is shrunk, and both items are pushed back into the overlay.
	 */
	private void updataUi(int i) {
		if (i == currentindex)
			return;
		lastIndex = currentindex;
		currentindex = i;
		lastChild = child;
		child = LoveAroundDataBase.getInstance(this).queryChild(user, listLocations.get(i).getImei());
		Drawable mark = getResources().getDrawable(MarkIcon.iconArray[child.getMarkPickID()]);
		Drawable markSmall = getResources().getDrawable(MarkIcon.iconArraySmall[lastChild.getMarkPickID()]);

		list.get(i).setMarker(mark);
		list.get(lastIndex).setMarker(markSmall);

		itemOverlay.updateItem(list.get(i));
		itemOverlay.updateItem(list.get(lastIndex));

		lastTime = Utils.getSendTime(listLocations.get(i).getTime());
		tvTime.setText(lastTime);
		// Restores the overview centre and zoom from initValue rather than centring on the tapped
		// point.
		mMapView.getController().setCenter(centerGeoPoint);// 设置地图中心点

		mMapView.getController().setZoom(zoom);// 设置地图zoom级别

		mMapView.refresh();
		lastIndex = i;
		// Always starts a reverse geocode here and does not check the preference cache the way
		// setAdressString does.
		mMKSearch.reverseGeocode(listPoints.get(i));
	}

	/**
	 * Returns the first position whose IMEI matches, or 0 when there is no match or the list is
	 * empty.
	 */
	private int getIndex(String imei) {
		for (int i = 0; i < listLocations.size(); i++) {
			if (imei.equals(listLocations.get(i).getImei())) {
				return i;
			}
		}
		return 0;
	}

	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (iError != 0) {
				tvAddress.setText("");
				return;
			}

			if (result.type == 1) {
				String strInfo = result.strAddr;
				AdressSharePreferences.putValue(ActivityAllTrackerLocationBaidu.this, String.valueOf(listPoints.get(currentindex).getLatitudeE6()) + listPoints.get(currentindex).getLongitudeE6(), strInfo);
				tvAddress.setText(strInfo);
				Log.e("tag", "解析地址：" + strInfo);
			}

		}

		/**
		 * Address lookups are the only searches started here, so the remaining callbacks are left
		 * empty.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

	}
}
