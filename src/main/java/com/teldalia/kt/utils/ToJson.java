/*
 * Builds and parses fence strings and device status messages. toJsonArea assembles JSON text by
 * concatenating the token constants, and toDataBaiduString and toDBString produce "lat,lng_"
 * strings. The toGeoPointList overloads turn those strings back into GeoPoints, and can also write
 * a bounding box and center into caller-supplied points. parseContectMessage reads a JSON array of
 * per-device objects: it writes family-number and quiet-time data to the database, may queue a
 * work-mode query, and puts a fresh TrackerState per imei into the map. parseAddOnLineMessage only
 * updates TrackerStates already in that map, so it must run after parseContectMessage has filled
 * it.
 */
package com.teldalia.kt.utils;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teldalia.kt.beens.FamliyNumberAllMessage;
import com.teldalia.kt.beens.QuietTimerAllMessage;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<PRE>类描述：json解析帮助类</PRE>
 *	1、围栏数据的生成
 *	2、根绝百度告诉围栏数据，生成数据库存储或者上传的围栏字符串
 *	3、根据上传或者数据库的围栏字符串生成百度的点集合。
 *	4、根据心跳包的数据，配置TrackerStata,以及家庭号码组成员，
 *	否则TrackerStata只是配置了电话imei，留作默认使用。
 */
public class ToJson {
	
	/**
	 * Single-character JSON and separator tokens, concatenated by the builders below instead of
	 * using a JSON library.
	 */
	private final static String startD="{";
	private final static String endD="}";
	private final static String Y="\"";
	private final static String M=":";
	private final static String startZ="[";
	private final static String endZ="]";
	private final static String DH=",";
	private final static String J="_";
	
	/**
	 * 
	 * id：围栏Id 
	 * areaName：围栏名称 
	 * type：围栏类型  0 表示电子围栏
	 * points：围栏方框得四个点的经纬度
	 * shape：围栏圆
	 * wearer，围栏穿戴者的Id。
	 * 
	 * 生成围栏字符串
	 * 
	 * @param areaName
	 * @param type
	 * @param points
	 * @param shape
	 * @return
	 */
	public static String toJsonArea(String id,String areaName,int type,List<GeoPoint> points,String shape,String wearerId,boolean isUpdate){
		// The two branches differ only in the leading "id" field written when isUpdate is true.
		// Coordinates are E6 integers divided by 1E6, so each point is written as
		// [latitude,longitude] in degrees.
		StringBuffer sb=new StringBuffer();
		if(isUpdate){
			sb.append(startD+Y+"id"+Y+M+Y+id+Y+DH);
			sb.append(Y+"name"+Y+M+Y+areaName+Y+DH);
			sb.append(Y+"wearerId"+Y+M+Y+wearerId+Y+DH);
			sb.append(Y+"type"+Y+M+type+DH);
			sb.append(Y+"geometries"+Y+M+startZ+startD+Y+"coordinates"+Y+M+startZ);
			for(GeoPoint point:points){
				sb.append(startZ+point.getLatitudeE6()/1E6+DH+point.getLongitudeE6()/1E6+endZ+DH);
			}
			// Drops the comma the loop leaves after the last point.
			sb.deleteCharAt(sb.length()-1);
			// The geometry object always ends with the fixed literal id "234", whatever id was
			// passed in.
			sb.append(endZ+DH+Y+"shape"+Y+M+Y+shape+Y+DH+Y+"id"+Y+M+Y+"234"+Y+endD+endZ+endD);
		}else{
			sb.append(startD+Y+"name"+Y+M+Y+areaName+Y+DH);
			sb.append(Y+"wearerId"+Y+M+Y+wearerId+Y+DH);
			sb.append(Y+"type"+Y+M+type+DH);
			sb.append(Y+"geometries"+Y+M+startZ+startD+Y+"coordinates"+Y+M+startZ);
			for(GeoPoint point:points){
				sb.append(startZ+point.getLatitudeE6()/1E6+DH+point.getLongitudeE6()/1E6+endZ+DH);
			}
			sb.deleteCharAt(sb.length()-1);
			sb.append(endZ+DH+Y+"shape"+Y+M+Y+shape+Y+DH+Y+"id"+Y+M+Y+"234"+Y+endD+endZ+endD);
		}
		return sb.toString();
	}
	
	
	public static String toDataBaiduString(List<GeoPoint> points){
		
		StringBuffer sb=new StringBuffer();
		for(GeoPoint point:points){
			// Every point, including the last, ends with '_': latitudeE6 39915000 and longitudeE6
			// 116404000 give "39.915,116.404_".
			sb.append(point.getLatitudeE6()/1E6+DH+point.getLongitudeE6()/1E6+J);
		}
		return sb.toString();
	}
	
	/**
	 * points围栏字符串里面去一对括号
	 * 
	 * @param points
	 * @return
	 */
	public static String toDBString(String points){
		// Removes spaces, turns "],[" into '_', strips the outer two characters on each side and
		// appends '_'. "[[1.5,2.5],[3.5,4.5]]" becomes "1.5,2.5_3.5,4.5_". The input must be at
		// least four characters long.
		String tt=points.replace(" ","").replace("],[","_");
		return tt.substring(2,tt.length()-2)+J;
	}
	
	
	/**
	 * A null or empty date returns an empty list and leaves the three output points untouched.
	 * Otherwise ptRTGeoPoint receives the maximum latitude and longitude, ptLBGeoPoint the
	 * minimum, and centerGeoPoint their midpoint.
	 */
	public static List<GeoPoint> toGeoPointList(String date,GeoPoint centerGeoPoint,GeoPoint ptLBGeoPoint,GeoPoint ptRTGeoPoint
			){
		List<GeoPoint> list=new ArrayList<GeoPoint>();
		if(date==null||"".equals(date)){
			return list;
		}
		
		int maxLatitude=0;
		int minLatitude=0;
		int maxLongitude=0;
		int minLongitude=0;
		
		// String.split drops trailing empty strings, so the trailing '_' written by toDBString and
		// toDataBaiduString adds no empty point.
		String[] points=date.split("_");
		Log.e("tag",Arrays.toString(points));
		String[] pointArray=new String[0];
		boolean firstFlag=true;
		for(String point:points){
			pointArray=point.split(",");
			// Degrees are parsed as float, scaled by 1E6 and truncated to int to get the E6 form
			// GeoPoint uses.
			GeoPoint gp=new GeoPoint((int)(Float.parseFloat(pointArray[0])*1E6),(int)(Float.parseFloat(pointArray[1])*1E6));
			list.add(gp);
			
			// The first point seeds the bounds, so the initial zeros never act as a minimum or
			// maximum.
			if(firstFlag){
				firstFlag=false;
				maxLatitude=minLatitude=gp.getLatitudeE6();
				maxLongitude=minLongitude=gp.getLongitudeE6();
			}
			
			maxLatitude=(gp.getLatitudeE6()>maxLatitude)?gp.getLatitudeE6():maxLatitude;
			minLatitude=(gp.getLatitudeE6()<minLatitude)?gp.getLatitudeE6():minLatitude;
			maxLongitude=(gp.getLongitudeE6()>maxLongitude)?gp.getLongitudeE6():maxLongitude;
			minLongitude=(gp.getLongitudeE6()<minLongitude)?gp.getLongitudeE6():minLongitude;
			
		}
		ptRTGeoPoint.setLatitudeE6(maxLatitude);
		ptRTGeoPoint.setLongitudeE6(maxLongitude);
		ptLBGeoPoint.setLatitudeE6(minLatitude);
		ptLBGeoPoint.setLongitudeE6(minLongitude);
		// The midpoint uses integer division: latitudes 39900000 and 39910001 give 79810001/2 =
		// 39905000.
		centerGeoPoint.setLatitudeE6((maxLatitude+minLatitude)/2);
		centerGeoPoint.setLongitudeE6((maxLongitude+minLongitude)/2);
		return list;
	}
	
	/**
	 * 根据围栏得点，生成中心点，左下角和右上角的点。
	 * 
	 * @param geoPoints
	 * @param centerGeoPoint
	 * @param ptLBGeoPoint
	 * @param ptRTGeoPoint
	 */
	public static void toGeoPointList(List<GeoPoint> geoPoints,GeoPoint centerGeoPoint,GeoPoint ptLBGeoPoint,GeoPoint ptRTGeoPoint
			){
		
		// Same bounding-box computation as the string overload. With an empty list, all three
		// output points are set to (0,0), because the initial zeros are never replaced.
		int maxLatitude=0;
		int minLatitude=0;
		int maxLongitude=0;
		int minLongitude=0;
		boolean firstFlag=true;
		for(GeoPoint point:geoPoints){
			
			if(firstFlag){
				firstFlag=false;
				maxLatitude=minLatitude=point.getLatitudeE6();
				maxLongitude=minLongitude=point.getLongitudeE6();
			}
			
			maxLatitude=(point.getLatitudeE6()>maxLatitude)?point.getLatitudeE6():maxLatitude;
			minLatitude=(point.getLatitudeE6()<minLatitude)?point.getLatitudeE6():minLatitude;
			maxLongitude=(point.getLongitudeE6()>maxLongitude)?point.getLongitudeE6():maxLongitude;
			minLongitude=(point.getLongitudeE6()<minLongitude)?point.getLongitudeE6():minLongitude;
			
		}
		ptRTGeoPoint.setLatitudeE6(maxLatitude);
		ptRTGeoPoint.setLongitudeE6(maxLongitude);
		ptLBGeoPoint.setLatitudeE6(minLatitude);
		ptLBGeoPoint.setLongitudeE6(minLongitude);
		centerGeoPoint.setLatitudeE6((maxLatitude+minLatitude)/2);
		centerGeoPoint.setLongitudeE6((maxLongitude+minLongitude)/2);
		return;
	}
	
	
	/**
	 * Parses the same "lat,lng_" format without computing any bounds; null or empty input yields
	 * an empty list.
	 */
	public static List<GeoPoint> toGeoPointList(String date){
		List<GeoPoint> list=new ArrayList<GeoPoint>();
		if(date==null||"".equals(date)){
			return list;
		}
		
		String[] points=date.split("_");
		String[] pointArray=new String[0];
		for(String point:points){
			pointArray=point.split(",");
			GeoPoint gp=new GeoPoint((int)(Float.parseFloat(pointArray[0])*1E6),(int)(Float.parseFloat(pointArray[1])*1E6));
			list.add(gp);
			
		}
		return list;
	}
	
	
	public static void parseConSocketOnLineMessage(String onLineMessage,Map<String,TrackerState> map,String onDisableMessage){
		parseAddOnLineMessage(onLineMessage,map,onDisableMessage);
	}
	
	public static void parseAddOnLineMessage(String onLineMessage,Map<String,TrackerState> map,String onDisableMessage){
		
		// Messages of four characters or fewer are ignored. This early return also skips
		// processing onDisableMessage.
		if(onLineMessage==null||"".equals(onLineMessage)||onLineMessage.length()<=4){
			return;
		}
		Log.e("tag",onLineMessage);
		
		// Strips the outer "[[" and "]]" and splits on "],[", so "[[a,1,2],[b,0,1]]" yields
		// "a,1,2" and "b,0,1". Each entry is imei, relation, online code.
		String[] states=onLineMessage.substring(2,onLineMessage.length()-2).split("\\],\\[");
		for(String state:states){
			String[] onLine=state.split(",");
			// Entries without exactly three fields, or whose imei has no TrackerState in the map,
			// are skipped. Non-numeric relation or code values throw NumberFormatException.
			if(onLine.length!=3){
				continue;
			}
			TrackerState ts=map.get(onLine[0]);
			if(ts==null){
				continue;
			}
			ts.setImeiRelation(Integer.parseInt(onLine[1]));
			ts.setOnLineCode(Integer.parseInt(onLine[2]));
		}
		
		if(onDisableMessage==null||"".equals(onDisableMessage)||onDisableMessage.length()<=2){
			return;
		}
		// Expects one bracket on each side, as in "[x,y]"; each listed id that is already in the
		// map is marked disabled.
		String[] disable=onDisableMessage.substring(1,onDisableMessage.length()-1).split(",");
		for(String sb:disable){
			TrackerState state=map.get(sb);
			if(null!=state){
				Log.i("tag"," toJson CODE_DISABLE");
				state.setIsEnable(TrackerState.CODE_DISABLE);
			}
		}
		
	}
	
	
	
	
	/**
	 * Returns without change for a null or empty message, text that is not a JSON array, or a null
	 * map. Array elements that are not objects are skipped.
	 */
	public static void parseContectMessage(String message,Map<String,TrackerState> map,final Context context,boolean isClaer){
		if(message==null||"".equals(message)){
			return;
		}
		
		JSONArray array = null;
		try {
			array = new JSONArray(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(array==null){
			return;
		}
		if(map==null){
			return;
		}
		//解析所有的信息，放到Map<String,TrackerState> map中。
		for(int i=0;i<array.length();i++){
			JSONObject object = null;
			try {
				object = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(object==null){
				continue;
			}
			Log.e("tag","单个小孩的对象数据："+object.toString());
			String sVer=object.optString("sVer");
			String bVer=object.optString("bVer","0");
			String fVer=object.optString("fVer","0");
			// Upper-cased after defaulting, so a missing productId becomes "KT01S".
			String productId = object.optString("productId","kt01s").toUpperCase();
			String imei=object.optString("imei");
			int ref=object.optInt("ref",0);
			int online=object.optBoolean("online",false)?1:0;
			int functionStatus = 1;
			// A missing functionStatus object leaves the value at 1; otherwise its "all" flag maps
			// true to 1 and false to 0.
			try {
				JSONObject functionObject = object.getJSONObject("functionStatus");
				functionStatus = functionObject.optBoolean("all",true)?1:0;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			long wmStatusLut = 0;
			try {
				JSONObject wmStatus = object.getJSONObject("wmStatus");
				wmStatusLut = Long.parseLong(wmStatus.optString("lut", "0"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// A work-mode query is queued only when a lut was present and the database check for
			// this imei and lut returns true.
			if(wmStatusLut > 0) {
				if(LoveAroundDataBase.getInstance(context).queryIsUpdateWorkModeInfo(imei, wmStatusLut)) {
					ShakeAndVibrate.addQueryWorkModePackage(imei);
				}
			}
			
			
			//家庭号码组lut,跟新时间
			long fmlut=0;
			String famliyNumbers="";
			String userName="";
			String userNameId="";
			// The fields are set in order inside one try block. If "fns" is missing, lut and the
			// user fields keep their parsed values while the numbers stay "".
			try {
				JSONObject fnStatus = object.getJSONObject("fnStatus");
			  fmlut=Long.parseLong(fnStatus.optString("lut"));
			  userName=object.optString("userName");
			  userNameId=object.optString("userId");
			  famliyNumbers=fnStatus.getJSONArray("fns").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The database row for this imei is updated even when fnStatus was absent, in which
			// case it receives the defaults 0 and "".
			final FamliyNumberAllMessage fam=new FamliyNumberAllMessage(imei,fmlut,userName,userNameId,famliyNumbers);
			if(fam!=null){
				//更新时间最后，可能家庭号码组的数据未改变，但是更新时间改变了
				 LoveAroundDataBase.getInstance(context).updateFamliyNumbersInfo(imei,fam.getLut(),fam.getUpdateUserId(),fam.getUpdateUserName(),fam.getAllnumbers(),LoveAroundDataBase.nullDBChange);
			}
			
			
			//勿扰时间
			long quietLut=0;
			String quietMessage="";
			String quietuserName="";
			String quietuserNameId="";
			// Same pattern as the family numbers, but read from "mrStatus" and its "mrs" array;
			// the user fields come from the top-level object.
			try {
				JSONObject quietStatus = object.getJSONObject("mrStatus");
				quietLut=Long.parseLong(quietStatus.optString("lut"));
				quietuserName=object.optString("userName");
				quietuserNameId=object.optString("userId");
				quietMessage=quietStatus.getJSONArray("mrs").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QuietTimerAllMessage  quiet=new QuietTimerAllMessage(imei,quietLut,quietuserName,quietuserNameId,quietMessage);
			if(quiet!=null){
				//更新时间最后，可能勿扰时间的数据未改变，但是更新时间改变了
				LoveAroundDataBase.getInstance(context).updateQuietTimesInfo(imei,quiet.getLut(),quiet.getUpdateUserId(),quiet.getUpdateUserName(),quiet.getAllnumbers(),LoveAroundDataBase.nullDBChange);
			}
			
			// A new TrackerState replaces any earlier entry for this imei, so state set by
			// parseAddOnLineMessage before this call is lost.
			TrackerState state=new TrackerState(imei,ref,online,functionStatus);
			state.setFamliyMessage(fam);
			state.setQuietMessage(quiet);
			state.setbVer(bVer);
			state.setsVer(sVer);
			state.setfVer(fVer);
			state.setProduceId(productId);

			Log.i("tag","ToJson productId=="+productId);
			map.put(imei, state);

		 }
	}
	
}
