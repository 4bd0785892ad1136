/*
 * Wraps the Baidu location client and supplies static geometry helpers for map overlays. An
 * instance holds a context and listener. initLocData must run before startRequestMyLoc or
 * stopRequestMyLoc, because it creates the option and client those methods use. The static helpers
 * convert a BDLocation into a microdegree GeoPoint, derive a bearing between two GeoPoints, and
 * build a translucent blue triangle Graphic.
 */
package com.teldalia.kt.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.text.DecimalFormat;

/**
 * 百度地图定位及覆盖物工具
 */
public class BDMapLocUtil {
	private static String TAG= BDMapLocUtil.class.getSimpleName();

    /**
     * These are static and not final, so a change made through any caller is seen by every later
     * reader.
     */
    public static int POI_DISTANCE_GPS=30;
    public static int POI_DISTANCE_LBS=200;

    Context context;
    BDLocationListener bdLocationListener;
    LocationClient mLocClient;
    LocationClientOption mOption;
    private int myOverlayIndex = 0;

    public BDMapLocUtil(Context context, BDLocationListener locationListener) {
        this.mLocClient = null;
        this.bdLocationListener=locationListener;
        this.context = context;
    }

    /**
     * The option and client are each built only on the first call, so a distance passed on later
     * calls is ignored; the listener is registered on every call.
     */
    public void initLocData(int distance_between_poi) {
        if( mOption == null){
            mOption = new LocationClientOption();
            mOption.setOpenGps(true);
            mOption.setAddrType("all");
            // Requests coordinates in the bd09ll type, the latitude/longitude form that
            // getGeoByBDLocation converts.
            mOption.setCoorType("bd09ll");
            mOption.setTimeOut(15*1000);
            mOption.setPriority(1);
            mOption.disableCache(true);
            mOption.setPoiNumber(5);    //最多返回POI个数
            mOption.setPoiDistance(distance_between_poi);
            mOption.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
        }

        if (mLocClient == null) {
            mLocClient = new LocationClient(context);
            mLocClient.setLocOption(mOption);
        }
        if(bdLocationListener!=null)
            mLocClient.registerLocationListener(bdLocationListener);
    }

    /**
     * 请求定位，并启动定位功能
     */
    public void startRequestMyLoc(){
        // Needs initLocData first, otherwise mLocClient is null; the client is started only if it
        // is not already running.
        mLocClient.requestLocation();
        if(!mLocClient.isStarted())
            mLocClient.start();
    }

    /**
     * Stops only a running client, so repeated calls do nothing.
     */
    public void stopRequestMyLoc(){
        if(mLocClient.isStarted())
            mLocClient.stop();
    }

    public static GeoPoint getGeoByBDLocation(BDLocation bdLocation){
        if(bdLocation!=null){
            double lat=bdLocation.getLatitude();
            double lnt=bdLocation.getLongitude();
            // Scales degrees to microdegrees and truncates; for example, a latitude of 22.5432109
            // becomes 22543210.
            return new GeoPoint((int)(lat * 1E6), (int)(lnt * 1E6));
        }
        return null;
    }

    /**
     * 根据两个点,算出朝向(相对于0度)
     * @param gA 点A
     * @param gB 点B
     * @return 角度(0~360)
     */
    public static int getPointRotate(GeoPoint gA,GeoPoint gB,MapView mMapView) {
        GeoPoint gC=new GeoPoint(gA.getLatitudeE6(),gB.getLongitudeE6());
        Log.i(TAG, "a.lat>" + gA.getLatitudeE6() + ","
                + "b.lat>" + gB.getLatitudeE6() + ","
                + "c.lat>" + gC.getLatitudeE6());
        Log.i(TAG,"a.lnt>"+gA.getLongitudeE6()+","
                +"b.lnt>"+gB.getLongitudeE6()+","
                +"c.lnt>"+gC.getLongitudeE6());
        // The squares are taken in double, as legs over about 46340 micro-degrees overflow an int.
        int a=Math.abs(gA.getLongitudeE6()-gC.getLongitudeE6());
        int b=Math.abs(gA.getLatitudeE6()-gB.getLatitudeE6());
        int c=(int)Math.sqrt(((double)a*a+(double)b*b));
        Log.i(TAG, "a>"+a+","
                +"b>"+b+","
                +"c>"+c);
        //计算角度A
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        // Because c² ≈ a²+b², the ratio reduces to b/c, so the angle is measured from the latitude
        // direction. For example, a=3, b=4, c=5 gives 0.8, and acos of that is about 36.87°. When
        // b is 0 the ratio is 0/0, which is NaN.
        double tmpjiaodu=((double)b*b+(double)c*c-(double)a*a)/(2.0*b*c);
        tmpjiaodu=Math.acos(tmpjiaodu);
        tmpjiaodu=Math.toDegrees(tmpjiaodu);
        //保留2位小数
        String atoDegrees = decimalFormat.format(tmpjiaodu);
        Log.i(TAG, "角度字符串A：" + atoDegrees);
        int jiaodu = 0;
        // Keeps only the digits before the '.', so 36.87 becomes 36; a string without '.', such as
        // a formatted NaN, leaves the angle at 0.
        if (atoDegrees.contains(".")) {
            jiaodu = Integer.valueOf(atoDegrees.substring(0, atoDegrees.indexOf(".")));
        }
        Log.i(TAG, "jiaodu11>>"+jiaodu);
        // Maps the angle onto 0–360 by the signs of B relative to A; for example, B at higher
        // latitude and lower longitude gives 360-36 = 324. Equal latitudes or longitudes match no
        // branch and keep the raw angle.
        if(gA.getLatitudeE6()<gB.getLatitudeE6() && gA.getLongitudeE6()<gB.getLongitudeE6()){
            jiaodu=0+jiaodu;
            Log.i(TAG,"第1象限");
        }else if(gA.getLatitudeE6()>gB.getLatitudeE6() && gA.getLongitudeE6()>gB.getLongitudeE6()){
            jiaodu=180+jiaodu;
            Log.i(TAG,"第3象限");
        }else if(gA.getLatitudeE6()>gB.getLatitudeE6() && gA.getLongitudeE6()<gB.getLongitudeE6()){
            jiaodu=180-jiaodu;
            Log.i(TAG,"第2象限");
        }else if(gA.getLatitudeE6()<gB.getLatitudeE6() && gA.getLongitudeE6()>gB.getLongitudeE6()){
            jiaodu=360-jiaodu;
            Log.i(TAG,"第4象限");
        }
        Log.i(TAG,"jiaodu22>>"+jiaodu);
        return jiaodu;
    }

    /**
     * Joins the three points in the order given; the fill is pure blue with alpha 126, roughly
     * half transparent.
     */
    public static Graphic drawPolygon(GeoPoint geoPoint1, GeoPoint geoPoint2, GeoPoint geoPoint3){
        Geometry polygonGeometry = new Geometry();
        GeoPoint[] polygonPoints = new GeoPoint[3];
        polygonPoints[0] = geoPoint1;
        polygonPoints[1] = geoPoint2;
        polygonPoints[2] = geoPoint3;
        polygonGeometry.setPolygon(polygonPoints);
        Symbol polygonSymbol = new Symbol();
        Symbol.Color polygonColor=polygonSymbol.new Color();
        polygonColor.red=0;
        polygonColor.green=0;
        polygonColor.blue=255;
        polygonColor.alpha=126;
        polygonSymbol.setSurface(polygonColor, 1, 5);
        return new Graphic(polygonGeometry, polygonSymbol);
    }
}
