/*
 * Manages a location-sharing session through static methods that share one context, one listener
 * and the current user name. login stops any running connection, derives a password from the user
 * name, stores the credentials and starts the long-connection service. The handler that init
 * registers reacts to the replies: a token success sends the wearer query, and the wearer reply is
 * parsed and saved under the current user. After the save, the wearers are copied into
 * ActivityPager's static lists, their avatars are decoded and the listener's success callback
 * runs.
 */
package com.daldario.kt.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.teldalia.kt.ActivityPager;
import com.teldalia.kt.app.LoadApplition;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.longsocket.ShakeAndVibrate;
import com.teldalia.kt.longsocket.SocketUtils;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.services.ServiceUtils;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveSdk{
	
	private static final String TAG = "LoveSdk";
	/**
	 * Set by setUrl, init and login; getUrl returns null until one of them has run with a non-null
	 * context.
	 */
	private static Context mContext;
	/**
	 * The one listener for every handler callback; login and addILoveNetWorkListener replace it,
	 * but register only uses its argument and leaves this field unchanged.
	 */
	private static ILoveNetWork iLoveNetWork;
	
	/**
	 * 保存服务器URL
	 * 
	 * @param mContext
	 * @param url
	 */
	public static void setUrl(Context mContext,String url) {
		// With a null context neither the stored context nor the URL changes; the call only logs.
		if(mContext!=null){
			LoveSdk.mContext = mContext;
			PreferenceUtil.setUrl(mContext, url);
		}else{
			Log.i("tag", "---setUrl  mContext == null");
		}
	}
	
	/**
	 * 获取保存的URL，未设置Context时返回null
	 * 
	 * @return
	 */
	public static String getUrl() {
		if(mContext!=null){
			return PreferenceUtil.getUrl(mContext);
		}
		return  null;
	}
	
	/**
	 * A null context registers no handler, so later token and wearer replies produce no listener
	 * callbacks from this class.
	 */
	public static void init(Context context){
		if(context!=null){
			mContext=context;
			Utils.init(mContext);
			// The no-argument Handler binds to the calling thread's Looper, so init must be called
			// from a thread that has one, such as the main thread.
			ShakeAndVibrate.addResponHandler(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					// The message object is a JSON array string, and the wearers are stored under
					// CURRENT_USER. The catch does not return, so getNetSucceed still fires when
					// parsing or saving throws.
					case 32805://查询所有Wearer的关联信息返回
						String tt = (String) msg.obj;
						try {
							updataAllWearerMsgInDb(mContext,tt, CURRENT_USER);
							Log.i(TAG, "updataAllWearerMessageInDb sdk ok...");
						} catch (Exception e) {
							Log.e(TAG, "HANDLER_Query_Wearer_RspRsp JSONException>>"+e.getMessage());
							e.printStackTrace();
						}
						//请求成功回调
						if(iLoveNetWork!=null){
							iLoveNetWork.getNetSucceed();
						}
						break;
					// Only logged; the listener is not told.
					case 31112:
						String temp = (String) msg.obj;
						Log.i(TAG, "service error!>>"+temp);
						break;
					// A token success chains the next request, the wearer query, whose reply
					// arrives as case 32805.
					case 0://token请求成功
						ShakeAndVibrate.addQueryWearerReq();
						break;
					// For codes 1 and 105 the same number is passed as requestErr's code, and the
					// long-connection service is stopped.
					case 1://token请求异常
						if(iLoveNetWork!=null){
							iLoveNetWork.requestErr(1, "发生错误，请稍后重试");
						}
						SocketUtils.stopSavService(mContext);
						break;
					case 105:
						if(iLoveNetWork!=null){
							iLoveNetWork.requestErr(105, "无法找到用户");
						}
						SocketUtils.stopSavService(mContext);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 等待接口回调成功，才可以调用FamilyLove
	 * @param iLoveNetWork
	 */
	public static void addILoveNetWorkListener(ILoveNetWork iLoveNetWork){
		// Any earlier listener is replaced; passing null silences the callbacks, since every call
		// site checks for null.
		LoveSdk.iLoveNetWork = iLoveNetWork;
	}
	
	/**
	 * 登陆
	 * @param context
	 * @param name
	 * @param iLove
	 */
	public static void login(final Context context,final String name,final ILoveNetWork iLove){
		// Clears the previous session's flags and services before the new context, listener and
		// credentials are recorded.
		endSocket(context);
		mContext=context;
		iLoveNetWork=iLove;
		// The password comes from the name alone, so register and login with the same name produce
		// the same password.
		login(context, name, getMyPass(name));
	}
	
	/**
	 * 注册
	 * @param context
	 * @param name
	 * @param iLove
	 */
	public static void register(final Context context,final String name,final ILoveNetWork iLove){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", name);
		params.put("password", getMyPass(name));
		params.put("confirmPassword", getMyPass(name));
		// The email is the name with a fixed domain suffix, so two names always give two different
		// emails.
		params.put("email", name+"@mail.example");
		NetWork.registerNetWork("http://api.example/sportlive/api/registration", params,context, null, iLove, new NetWork.INetWork() {
			@Override
			public void getNetSucceed(Object ob) {
				//注册成功
				if(iLove!=null){
					iLove.getNetSucceed();
				}
			}
		});
	}
	
	/**
	 * 开始爱的定位
	 * @param context
	 */
	public static void startLove(final Context context){
		Intent intent=new Intent(context,ActivityPager.class);
		intent.putExtra("startFromLoad", true);
		intent.putExtra("sdk", true);
		context.startActivity(intent);
	}
	
	/**
	 * 关闭长连接
	 * @param context
	 */
	public static void endSocket(final Context context){
		// The flags are cleared before the services are stopped, so loops that check them can end
		// on their next pass.
		ShakeAndVibrate.isConnected.set(false);
		ShakeAndVibrate.loopState=false;
		Utils.thread_flag =false;
		SocketUtils.stopSavService(context);
		ServiceUtils.stopLoveRoundService(context);
	}
	
	/**
	 * 初始化地图管理器，在Application中调用
	 * 
	 * @param app
	 */
	public static void initApplition(Application app) {
		LoadApplition.getBMapManagerInstance(app);
	}
	
	/**
	 * 记录用户名和密码
	 * 
	 * @param context
	 * @param iLove
	 * @param name
	 * @param pass
	 */
	private static void login(final Context context,final ILoveNetWork iLove,String name,String pass){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", name);
		params.put("password", pass);
		recordPP(context,name, pass);
	}
	
	/**
	 * Empty until login runs; the wearer reply is saved under this name.
	 */
	private static String CURRENT_USER="";
	/**
	 * 记录用户名和密码，并启动长连接服务
	 * 
	 * @param context
	 * @param name
	 * @param pass
	 */
	private static void login(final Context context,String name,String pass){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", name);
		params.put("password", pass);
		recordPP(context,name, pass);
		// Set before the service starts, so the wearer reply the service causes is stored for this
		// user.
		CURRENT_USER = name;
		SocketUtils.startSavService(context);
	}
	
	/**
	 * Loads the saved wearers of key_user and the BLE update records into ActivityPager, then
	 * decodes avatars on a background thread.
	 */
	private static void initResource(final Context context){
		LoveAroundDataBase.getInstance(context).queryAllChilds(Utils.getStringSharedPreferences(context, "key_user"), ActivityPager.listChild,ActivityPager.noUsedmarkPid);
		LoveAroundDataBase.getInstance(context).queryBleUpdataMessage(ActivityPager.listBleFile,LoveAroundDataBase.nullDBChange);
		ActivityPager.delNotMyImeis(ActivityPager.listBleFile);
		ActivityPager.getCurrentImeiIndexInListChild(context);
		//加载图片资源
		new Thread(){
			@Override
			public void run() {
				// The map is emptied first, so bitmaps of wearers that are no longer listed do not
				// remain.
				ActivityPager.bitmapsMap.clear();
				for(Child ch:ActivityPager.listChild){
					String url = ch.getImageUrl();
					// An empty URL means the wearer has no avatar, which is the value set when
					// avatarLut is absent.
					if(url!=null && !"".equals(url)){
						Bitmap bitmap = BitmapFactory.decodeFile(url);
						if(bitmap!=null){
							ActivityPager.bitmapsMap.put(ch.getImei(), bitmap);
						}else{
							//移除无法解码的图片
							ActivityPager.delAllImage(url);
							//重新下载
							ActivityPager.downLoadImage(ch,context);
						}
					}
					ch.getFamlyAreaID();
					ch.getFamlyAreaIDTime();
					
				}
			}
		}.start();
	}
	
	/**
	 * Builds Child objects from a JSON array string. Elements that are not objects are skipped,
	 * and so are wearers without an IMEI. The list replaces ActivityPager.listChild only after the
	 * database insert reports a change; err does nothing.
	 */
	private static void updataAllWearerMsgInDb(final Context context,String jsonstr,final String user){
		
		final  List<Child> listChild = new ArrayList<Child>();
		Child ch = null;
		JSONArray arr;
		try {
			arr = new JSONArray(jsonstr);
			Log.e("tag", "对象个数："+arr.length());
			for(int i=0,len=arr.length();i<len;i++){
				JSONObject js = null;
				try {
					js = arr.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
					continue;
				}//取得对象
				ch = parseJson(js);
				// A missing "areas" key throws JSONException, which the outer catch handles, so
				// the whole batch is dropped and nothing is written.
				JSONArray areas = js.getJSONArray("areas");
				Log.e("tag", ch.getName()+"的 areas:"+areas.toString());
				for (int j = 0; j < areas.length(); j++) {
					JSONObject lastArea = areas.getJSONObject(j);
					int type = lastArea.getInt("type");
					// A "lut" value that is not a number throws NumberFormatException, which is
					// not caught here and reaches the handler's catch.
					long lut = Long.parseLong(lastArea.getString("lut"));
					String id = lastArea.getString("id");
					// Only type 0 areas are used, and a later one overwrites an earlier one. With
					// areas [{type:0,id:"a"},{type:0,id:"b"}], the family area is "b".
					if (type == 0) {
						ch.setFamlyAreaID(id);
						ch.setFamlyAreaIDTime(lut);
					}
				}
				ch.setUser(user);
				if(ch.getImei()!=null && !"".equals(ch.getImei())){
					// The text "null" counts as missing, because optString returns it for a JSON
					// null.
					if(ch.getAvatarLut()!=null && !ch.getAvatarLut().equals("") && !ch.getAvatarLut().equals("null")){
						// The avatarType value that parseJson put into imageUrl is swapped here
						// for the local path built from user, IMEI and avatarLut.
						String localUrl = Utils.getImageUrl(user, ch.getImei(), ch.getAvatarLut()+"",ch.getImageUrl());
						ch.setImageUrl(localUrl);
						Log.i(TAG, ch.getImei()+"《《小孩的图片地址》》"+ch.getImageUrl());
					}else{
						ch.setImageUrl("");
					}
					listChild.add(ch);
				}
			}
			Log.e("tag", "------下载时的对象："+listChild.size()+",user="+user);
			LoveAroundDataBase.getInstance(context).insertAllChildByUser(user, listChild, new LoveAroundDataBase.InotifyDBhasChange() {
				@Override
				public void onChange(Object... obj) {
					ActivityPager.listChild=listChild;
					Log.i("tag", "-----listChild.size()"+listChild.size());
					initResource(context);
				}
				@Override
				public void err(int... errid) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag", "解析出错："+e.getMessage());
		}
	}	
	
	private static void updataAllWearerMessageInDb(final Context context,JSONObject ob,String user){
		Log.e("tag", "进入：updataAllWearerMessageInDb" );
		final  List<Child> listChild = new ArrayList<Child>();
		Child ch = null;
		JSONArray arr;
		try {
			arr = ob.getJSONArray("data");
			Log.e("tag", "对象个数："+arr.length());
			for(int i=0,len=arr.length();i<len;i++){
				JSONObject js = arr.getJSONObject(i);//取得对象
				ch = parseJson(js);
				JSONArray areas = js.getJSONArray("areas");
				Log.e("tag", ch.getName()+"的 areas:"+areas.toString());
				for (int j = 0; j < areas.length(); j++) {
					JSONObject lastArea = areas.getJSONObject(j);
					int type = lastArea.getInt("type");
					long lut = Long.parseLong(lastArea.getString("lut"));
					String id = lastArea.getString("id");
					if (type == 0) {
						ch.setFamlyAreaID(id);
						ch.setFamlyAreaIDTime(lut);
					}
				}
				ch.setUser(user);
				if(ch.getImei()!=null && !"".equals(ch.getImei())){
					if(ch.getAvatarLut()!=null && !ch.getAvatarLut().equals("") && !ch.getAvatarLut().equals("null")){
						String localUrl = Utils.getImageUrl(user, ch.getImei(), ch.getAvatarLut()+"",ch.getImageUrl());
						ch.setImageUrl(localUrl);
					}else{
						ch.setImageUrl("");
					}
					listChild.add(ch);
				}
			}
			Log.e("tag", "下载时的对象："+listChild.size()+",user="+user);
			LoveAroundDataBase.getInstance(context).insertAllChildByUser(user, listChild, new LoveAroundDataBase.InotifyDBhasChange() {
				@Override
				public void onChange(Object... obj) {
					ActivityPager.listChild=listChild;
					Log.i("tag", "listChild.size()-=="+listChild.size());
					initResource(context);
					SocketUtils.startSavService(context);
				}
				@Override
				public void err(int... errid) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag", "解析出错："+e.getMessage());
		}
	}

	/**
	 * The password is transformed with DES before it is stored. socket_pass is always written,
	 * while password is kept only when the key_record preference is true and is blanked otherwise.
	 */
	private static void recordPP(Context context,String user,String pass){
		DES des=new DES();
		String s=des.authcode(pass, "DECODE", DES.getCodeKey());
		if(Utils.isBooleanSharedPreferences(context, "key_record")){
			Utils.setSharedPreferencesAll(context, new String[]{user,s,s}, new String[]{"key_user","password","socket_pass"});
		}else{
			//每次登陆，必须记住SOCKET密码~~
			Utils.setSharedPreferencesAll(context, new String[]{user,"",s}, new String[]{"key_user","password","socket_pass"});
		}
	}
	
	/**
	 * Missing fields get defaults: empty strings for text, 0 for numbers and for relationship
	 * fields, and a fixed product id. imageUrl first holds avatarType.
	 */
	private static Child parseJson(JSONObject js){
		Child ch = new Child();
		ch.setAvatarLut(js.optString("avatarLut",""));
		ch.setWeight(js.optInt("weight")+"");
		ch.setMarkPickID(js.optInt("markPicId"));
		ch.setImei(js.optString("imei",""));
		ch.setId(js.optString("id"));
		ch.setHeight(js.optInt("height")+"");
		ch.setImageUrl(js.optString("avatarType",""));
		ch.setName(js.optString("name",""));
		ch.setBirdth(js.optString("dob",""));
		ch.setSex(js.optInt("gender"));
		ch.setPhone(js.optString("mobile",""));
		ch.setProductId(js.optString("productId", "kt01"));
		ch.setRelationship(js.optInt("relationship", 0));
		ch.setRelationshipPic(js.optInt("relationshipPic", 0));
		ch.setRelationshipPic(js.optInt("relationshipPic", 0));
		ch.setUserMobile(js.optString("userMobile", ""));
		return ch;
	}
	/**
	 * 将用户名反转，不足六位时在前面用1补足，空白字符都替换成1
	 * 
	 * @param username
	 * @return
	 */
	private static String getMyPass(String username){
		// A null or empty name gives a fixed six-letter value.
		String result="";
		if(username==null || "".equals(username)){
			result="hgfdsa";
		}else{
			StringBuffer sb=new StringBuffer(username);
			sb.reverse();
			// The reversed name is padded on the left to six characters but never cut: "abc"
			// becomes "cba", then "   cba", then "111cba", and "a b" becomes "111b1a".
			result=String.format("%6s", sb.toString());
			result=result.replaceAll("\\s", "1");
		}
		return result;
	}
}
