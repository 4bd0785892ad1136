/*
 * Shows one tracked child's last known position on a Baidu map and keeps it current:
 * initValueFristAbstract loads the stored fix and draws a marker plus an accuracy circle, and
 * updateLastLocationImageAbstract redraws them when a new fix arrives. Addresses come from a
 * preference cache keyed by the E6 coordinates; on a miss, an MKSearch reverse geocode runs, and
 * putAddrSharePre shows the result and stores it. onGPSclick starts a device location request
 * whose callback adds a compass overlay for the phone and zooms so both the phone and the child
 * are on screen. The methods share currentLocation, the two overlays, dc and sensor, and need
 * mMapView from findMapViewId and mMKSearch from initMapOnCreate first.
 */
package com.teldalia.kt;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teldalia.kt.app.LoadApplition;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.ui.MarkIcon;
import com.teldalia.kt.utils.AdressSharePreferences;
import com.teldalia.kt.utils.BDMapLocUtil;
import com.teldalia.kt.utils.DrawCircleOnMap;
import com.teldalia.kt.utils.GpsCircle;
import com.teldalia.kt.utils.LBSCircle;
import com.teldalia.kt.utils.MyLocCircle;
import com.teldalia.kt.utils.SensorUtil;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;
import com.teldalia.kt.utils.WifiCircle;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

public class MainBDFragment extends BaseMapFragment{

	MapView mMapView;
	MKSearch mMKSearch;  
	
	private static String TAG = "MainBDFragment";
	
	@Override
	public void initMapOnCreate(Bundle savedInstanceState) {
		mMKSearch = new MKSearch();  
		// The search object needs the application's BMapManager, so this must run before any
		// reverseGeocode call in setAddressStringAbstract.
		mMKSearch.init(LoadApplition.getBMapManagerInstance(context.getApplication()), new MySearchListener());
	}

	@Override
	public void findMapViewId(View v) {
		mMapView=(MapView) v.findViewById(R.id.is_bmapsView);
	}
	
	 GeoPoint currentLocation;
	 OverlayTest itemOverlay;
	 GraphicsOverlay palaceOverlay;

	@Override
	public void initValueFristAbstract() {
		// Both coordinates exactly 0.0 mean no saved fix. In that case the map shows a default
		// center with no marker, no circle and no address lookup.
		lastLocation = LoveAroundDataBase.getInstance(context).queryLastLocationInfo(child.getImei());
		boolean isReverseAredess = false;
		if(lastLocation.getLat()==0.0&&lastLocation.getLon()==0.0){
			if("sdk".equals("Mongolia")){
				currentLocation = new GeoPoint(47919269, 106918952); // 乌兰巴托
			}else{
			currentLocation = new GeoPoint(22541032, 114034828); // 地图初始化，中心点为罗湖
			}
		}else{
			// Degrees become integer microdegrees by scaling and truncating, e.g. 22.541032 gives
			// 22541032.
			currentLocation = new GeoPoint((int)(lastLocation.getLat() * 1E6),(int)(lastLocation.getLon() * 1E6)); //根据数据库中保存的坐标点
			isReverseAredess = true;
		}
		
		// A zero time means no report yet, so the default address text replaces the send time and
		// the hint line is shown.
		if (lastLocation.getLongTime() != 0) {
			setMyColorText(tv_time, child.getName(), Utils.getSendTime(lastLocation.getTime())); // 时间
			tvDefaultArrdess.setVisibility(View.GONE);
		} else {
			setMyColorText(tv_time, child.getName(), getString(R.string.default_address)); // 时间
			tvDefaultArrdess.setVisibility(View.VISIBLE);
			setMyColorText(tvDefaultArrdess, child.getName(), getString(R.string.default_address_name)); 
		}
		
		Drawable mark= getResources().getDrawable(MarkIcon.iconArraySmall[child.getMarkPickID()]);
		OverlayItem item1 = new OverlayItem(currentLocation, "item1", "item1"); // 生成item

		itemOverlay = new OverlayTest(mark, mMapView); // 生成ItemizedOverlay
		palaceOverlay = new GraphicsOverlay(mMapView);
		
		// Clearing the list also drops any own-location overlay added by showCenterLocZoom; its
		// contains check then adds it back at a new index.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(palaceOverlay);
		mMapView.getOverlays().add(itemOverlay);
		
		DrawCircleOnMap dc = null;
		// Here any nonzero gps value gets the LBS circle, whereas updateLastLocationImageAbstract
		// also tells 2 (WiFi) apart.
		if(lastLocation.getGps()==0){//gps定位
			dc = new GpsCircle(currentLocation);
		}else{
			dc = new LBSCircle(currentLocation);
		}
		itemOverlay.removeAll();
		if(isReverseAredess){
			palaceOverlay.setData(dc.drawCircle());			
			itemOverlay.addItem(item1); // 将item 添加到overlay中
		}
		
		mMapView.getController().setZoom(16);   //放大级别
		mMapView.getController().animateTo(currentLocation);
		mMapView.refresh();
		
		if(isReverseAredess){
			setAdressString();
		}
	}
	

	@Override
	public void setAddressStringAbstract() {
		// The key is the latitude and longitude E6 joined as text, e.g. 22541032 and 114034828
		// give "22541032114034828"; putAddrSharePre writes the same key, so a repeated position
		// skips the network lookup.
		String address = AdressSharePreferences.getValue(context, currentLocation.getLatitudeE6()+""+currentLocation.getLongitudeE6(), "");
		if("".equals(address)){
			mMKSearch.reverseGeocode(currentLocation); 
		}else{
			tv_address.setText(address);
		}
	}

	
	/**
	 * Returns true for a tap on an item. For a tap on a bare map point it lets the superclass
	 * handle it and returns false.
	 */
	class  OverlayTest extends ItemizedOverlay<OverlayItem> {
		
		public OverlayTest(Drawable mark,MapView mapView){
			super(mark, mapView);
		}
		@Override
        protected boolean onTap(int i) {
			return true;
		}
		@Override
	    public boolean onTap(GeoPoint pt, MapView mMapView){  
	    	super.onTap(pt, mMapView); 
	    	return false;
	    }
	}
	
	@Override
	public void onResumeAbstract() {
		mMapView.onResume();
	}

	@Override
	public void onPauseAbstract() {
		mMapView.onPause();
	}

	@Override
	public void onDestroyAbstract() {
		// The compass sensor exists only after onGPSclick, so it is stopped before the map is
		// destroyed.
		if(sensor!=null && sensor.isSensorStart()){
			sensor.stopListener();
			sensor = null;
		}
		mMapView.destroy();
	}

	public class MyPoiOverlay extends PoiOverlay{
		Context context;
		public MyPoiOverlay(Activity activity, MapView mapView,Context context) {
			super(activity, mapView);
			this.context=context;
		}
		@Override
		protected boolean onTap(int index) {
			MKPoiInfo info =getPoi(index);
			String name = info.name;
			String addr = info.address;
			String phone=info.phoneNum;
			Toast mToastView = Toast.makeText(context, 
					"店名:" +name+"\n"+
					"地址:"+addr+"\n"+"电话:"+phone,
				 Toast.LENGTH_LONG);
			mToastView.show();
			
			return false;
		}	
	}
	
	@Override
	public void updateLastLocationImageAbstract(LastLocation lastlocation,String imei) {
		itemOverlay.removeAll();
		boolean isReverseAredess = true;
		
		if(lastlocation.getLat()==0.0&&lastlocation.getLon()==0.0){
			currentLocation = new GeoPoint(22541032, 114034828); // 地图初始化，中心点为罗湖
			setMyColorText(tv_time, child.getName(), getString(R.string.default_address)); // 时间	
			isReverseAredess = false;
			tvDefaultArrdess.setVisibility(View.VISIBLE);
			setMyColorText(tvDefaultArrdess, child.getName(), getString(R.string.default_address_name)); 
		}else{
			currentLocation = new GeoPoint((int)(lastlocation.getLat() * 1E6),(int)(lastlocation.getLon() * 1E6)); //根据数据库中保存的坐标点
			setMyColorText(tv_time, child.getName(), Utils.getSendTime(lastlocation.getTime())); // 时间
			tvDefaultArrdess.setVisibility(View.GONE);
			isReverseAredess = true;
		}
		
		// Only gps values 0, 2 and 1 draw a circle; any other value still gets the marker but no
		// circle.
		if(isReverseAredess){
			palaceOverlay.removeAll();
			
			DrawCircleOnMap dc = null;
			if(lastlocation.getGps()==0){//gps定位
				dc = new GpsCircle(currentLocation);
				palaceOverlay.setData(dc.drawCircle());	
			}else if(lastlocation.getGps()==2){// 判断是 wifi还是lbs
				dc = new WifiCircle(currentLocation);
				palaceOverlay.setData(dc.drawCircle());	
			}else if(lastlocation.getGps()==1){
				dc = new LBSCircle(currentLocation);
				palaceOverlay.setData(dc.drawCircle());	
			}
			
			OverlayItem item1 = new OverlayItem(currentLocation, "item", "item1"); // 生成item
			Drawable mark= getResources().getDrawable(MarkIcon.iconArraySmall[child.getMarkPickID()]);
			item1.setMarker(mark);
			itemOverlay.addItem(item1); // 将item 添加到overlay中
			mMapView.refresh();
		}else{
			palaceOverlay.removeAll();
		}
		
		bvBattery.setBatteryPercent(childStata.getPower());

		// The coordinates are saved even when they are the default center used for a missing fix.
		Utils.setSharedPreferencesAll(getActivity(),
				new int[] { currentLocation.getLatitudeE6(),
						currentLocation.getLongitudeE6() },
				new String[] { "LatitudeE6",
						"LongitudeE6" });

		mMapView.getController().animateTo(currentLocation);
		if(isReverseAredess){
			setAdressString();
		}else{
			// With no real fix, the old address is cleared instead of showing a stale one.
			tv_address.setText("");
		}
		mMapView.invalidate();
		mMapView.refresh();
		
	}
	
	@Override
	public void putAddrSharePre(MKAddrInfo res) {
		// Caches the geocoded text under the same coordinate key that setAddressStringAbstract
		// reads, using the currentLocation in effect when this result arrives.
		String strInfo = res.strAddr;          
		tv_address.setText(strInfo);
		AdressSharePreferences.putValue(context, currentLocation.getLatitudeE6()+""+currentLocation.getLongitudeE6(), strInfo);
	}
	
	@Override
	public void toLastLocationAbstract() {
		// Returns to the child's position last set by initValueFristAbstract or
		// updateLastLocationImageAbstract.
		mMapView.getController().animateTo(currentLocation);
	}

	@Override
	public void updateUiAbstract() {
		
	}
	
	LocationData locationData;
	/**
	 * Records the overlay list position of myLocOverLay so later calls replace it in place with
	 * set instead of adding duplicates.
	 */
	int myOverlayIndex = 0;
	
	SensorUtil sensor;
	class MyLocOverlay extends MyLocationOverlay {
		public MyLocOverlay(MapView mapView) {
			super(mapView);
		}
	
		// 不显示默认的定位图标
		@Override
		public void setMarker(Drawable marker) {
			// The argument is discarded, so every marker passed in is replaced with null.
			marker=null;
			super.setMarker(marker);
		}

	}
	MyLocOverlay myLocOverLay;
	DrawCircleOnMap dc = null;
	
	@Override
	void onGPSclick() {
		BDMapLocUtil myLoc = new BDMapLocUtil(getActivity(), bdLocationListener);
		myLoc.initLocData(30);
		myLoc.startRequestMyLoc();
		// Any sensor already running is stopped first, so repeated clicks keep only one listener.
		if(sensor!=null&&sensor.isSensorStart()){
			sensor.stopListener();
			sensor = null;
		}
		sensor = new SensorUtil(sensorChange);
		sensor.startListener(getActivity().getApplicationContext());
	}
	
	SensorUtil.ISensorChange sensorChange = new SensorUtil.ISensorChange() {

		@Override
		public void onChange(float direction) {
		}
	};
	
	int DEFAULT_DISPLAY_WIDTH = 0;
	int DEFAULT_DISPLAY_HEIGHT = 0;
	/**
	 * Requires locationData to be non-null; the location listener creates it before calling here.
	 */
	void showCenterLocZoom(GeoPoint start,GeoPoint myLocGeo) {
		// Because dc is checked for null, the own-location circle is drawn only on the first fix.
		if(dc==null){
			dc = new MyLocCircle(myLocGeo);
			palaceOverlay.setData(dc.drawCircle());	
		}
		if(DEFAULT_DISPLAY_WIDTH==0&&DEFAULT_DISPLAY_HEIGHT==0){
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			// The bounding box is fitted into 80% of the screen width and 60% of the height, e.g.
			// 1080x1920 gives 864x1152. These sizes are measured once and then reused.
			DEFAULT_DISPLAY_WIDTH = (int) (display.getWidth()*0.8);
			DEFAULT_DISPLAY_HEIGHT = (int) (display.getHeight()*0.6);
		}
		
		// The third point takes the child's latitude and the phone's longitude, so the list spans
		// the full rectangle between the two points.
		GeoPoint corner = new GeoPoint(start.getLatitudeE6(), myLocGeo.getLongitudeE6());
		List<GeoPoint> list = new ArrayList<GeoPoint>();
		list.add(start);
		list.add(myLocGeo);
		list.add(corner);
		toMultiPointCenter(list);
		
		// Overwrites the 180 default set by the listener with the rotation computed from the
		// phone's point toward the child's point.
		locationData.direction = BDMapLocUtil.getPointRotate(myLocGeo, start, mMapView);
		
		if(mMapView.getOverlays().contains(myLocOverLay)){
			myLocOverLay.enableCompass();
			myLocOverLay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
			myLocOverLay.setData(locationData);
			mMapView.getOverlays().set(myOverlayIndex, myLocOverLay);
		}else{
			myLocOverLay = new MyLocOverlay(mMapView);
			myLocOverLay.enableCompass();
			myLocOverLay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
			myLocOverLay.setData(locationData);
			Log.i(TAG, "mMapView.getOverlays().contains no");
			// The index is read before add, so it is the new overlay's position.
			myOverlayIndex = mMapView.getOverlays().size();
			mMapView.getOverlays().add(myLocOverLay);
		}

		mMapView.refresh();
	}
	
	private void toMultiPointCenter(List<GeoPoint> list){
		GeoPoint ptLBGeoPoint = new GeoPoint(0, 0);
		GeoPoint ptRTGeoPoint = new GeoPoint(0, 0);
		GeoPoint cp = new GeoPoint(0, 0);
		// The three zeroed points are passed in and then used as the center and bounds, so that
		// call must fill them in.
		ToJson.toGeoPointList(list, cp, ptLBGeoPoint, ptRTGeoPoint);
		mMapView.getController().setCenter(cp);
		
		// Computes the zoom that fits the lower-left and upper-right corners into the precomputed
		// display box.
		float zoom = mMapView.getZoomToBound(ptLBGeoPoint, ptRTGeoPoint,DEFAULT_DISPLAY_WIDTH,DEFAULT_DISPLAY_HEIGHT);
		mMapView.getController().setZoom(zoom);
	}
	
	BDLocationListener bdLocationListener = new BDLocationListener() {
	     
        @Override  
        public void onReceiveLocation(BDLocation location) {  
        	// locationData is created once and reused for every fix.
        	if (locationData == null) {
				locationData = new LocationData();
			}
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();
			locationData.direction = 180f;
			GeoPoint myLocGeo = BDMapLocUtil.getGeoByBDLocation(location);
			// A fix that yields no GeoPoint is ignored, leaving the map as it was.
			if(myLocGeo!=null){
				showCenterLocZoom(currentLocation, myLocGeo);
			}
        }  
       
        @Override  
        public void onReceivePoi(BDLocation location) {  
        	// POI callbacks go down the same path as ordinary location fixes.
        	onReceiveLocation(location);
        } 
	};

}
