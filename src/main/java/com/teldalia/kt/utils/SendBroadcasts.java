/*
 * Central point for the app's internal broadcasts: it defines the action strings that receivers
 * filter on, and gives one helper per event. Each helper builds an Intent, attaches a few string
 * or int extras, pins it to the app's own package and sends it through the given Context. Many
 * helpers first compare the event's IMEI with the value saved under "current_imei" in shared
 * preferences and drop events from any other device, so listeners only hear about the device
 * currently selected. The two private sendBoastcasts overloads handle the simple cases, and the
 * public sendBoastcastsByImei pair applies the same filter to any action the caller supplies.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.beens.ChatBean;

public class SendBroadcasts {
	/**
	 * Tag for the few log lines in this class that use TAG; most logs here use the literal "tag"
	 * instead.
	 */
	private static String TAG = "SendBroadcasts";
	
	/**
	 * Receivers must match these action strings exactly in their IntentFilter, so changing a value
	 * cuts off every receiver registered with the old one.
	 */
	public final static String ACTION_IMAGE_DOWNLOAD_SUCCED = "com.example.utils.download";
	public final static String ACTION_LAST_NEWDATA_CHILDSTATA = "com.example.utils.setPager_stata";
	public final static String ACTION_LAST_NEWDATA_STEPS = "com.example.utils.steps";
	public final static String ACTION_LAST_NEWDATA_HIT = "com.example.utils.hit";
	public final static String ACTION_LAST_NEWDATA_LOCATION = "com.example.utils.location";
	public final static String ACTION_LAST_LOCATION_NULL = "com.example.utils.location.null";
	public final static String ACTION_LAST_NEWDATA_LOCATION_MESSAGE="com.example.utils.location.message";
	public final static String ACTION_OUT_OF_AREA = "com.example.utils.outofarea";
	public final static String ACTION_BLU_CONNECT = "com.example.utils.bluConnect";
	public final static String ACTION_BLU_DISCONNECT = "com.example.utils.bluDisconnect";
	
	public final static String ACTION_BLU_DISCONNECT_NOTIFY = "com.example.utils.bluDisconnectnotify";
	public final static String ACTION_NOTIFY_LAST_HIT = "com.example.utils.hitnotify";
	public final static String ACTION_NOTIFY_LAST_POWER = "com.example.utils.powernotify";
	public final static String ACTION_NOTIFY_LAST_WATCH = "com.example.utils.watchnotify";
	public final static String ACTION_NOTIFY_NEWEST_LOCATION = "com.example.utils.newestlocation";
	public final static String ACTION_SEND_CMD_RESPONE = "com.example.utils.sendcmdRespone";
	public final static String ACTION_SEND_CMD_RESPONE_SUCCESS = "com.example.utils.sendcmdResponeSuccess";
	public static final String ACTION_LONG_SOCKET_CONTECT_SUCCESS = "com.example.utils.longScoketContectSuccess";
	
	public static final String ACTION_TRACKER_ENABLE_CHANGE = "com.example.utils.trackerEnableChange";
	
	public static final String ACTION_RECEIVER_ALARM_VOICE_OK = "com.example.utils.receiverAlarmVoiceOk";
	public static final String ACTION_RECEIVER_VOICE_OK = "com.example.utils.receiverVoiceOk";//语音接收成功广播
	public static final String ACTION_SEND_VOICE_Not_On_Line_IMEI = "com.example.utils.sendVoiceNotOnLineImei";//语音发送错误：对方不在线
	public static final String ACTION_SEND_VOICE_OVER_TIME_IMEI = "com.example.utils.sendVoiceOverTimeImei";//语音发送错误：超时
	public static final String ACTION_VOICE_HAS_READ = "com.example.utils.receiverVoiceHasRead";//已读语音广播
	public static final String ACTION_SEND_VOICE_OK_GOUP = "com.example.utils.sendVoiceOkGoup";//发送语音回值广播
	public static final String ACTION_SEND_VOICE_OK_IMEI = "com.example.utils.sendVoiceOkImei";//发送语音回值广播
	
	/**
	 * The SET_FAMILY, SET_QUITE_TIME and SET_WORK_MODE groups each list the same five outcomes:
	 * success, not online, set error, update and timeout. No method here sends them by name, but
	 * the generic sendBoastcastsByImei methods accept any action string.
	 */
	public static final String SET_FAMILY_SUCCESS = "com.example.utils.setFamilySuccess";
	public static final String SET_FAMILY_NOTlINE = "com.example.utils.setFamilyNotLine";
	public static final String SET_FAMILY_SET_ERR = "com.example.utils.setFamilySetErr";
	public static final String SET_FAMILY_UPDATE = "com.example.utils.setFamilyUpdate";
	public static final String SET_FAMILY_OVER_TIME = "com.example.utils.setFamilyOverTime";
	
	public static final String SET_QUITE_TIME_SUCCESS = "com.example.utils.setQuiteTimeSuccess";
	public static final String SET_QUITE_TIME_NOTlINE = "com.example.utils.setQuiteTimeNotLine";
	public static final String SET_QUITE_TIME_SET_ERR = "com.example.utils.setQuiteTimeSetErr";
	public static final String SET_QUITE_TIME_UPDATE = "com.example.utils.setQuiteTimeUpdate";
	public static final String SET_QUITE_TIME_OVER_TIME = "com.example.utils.setQuiteTimeOverTime";
	
	public static final String ACTION_BLE_FILE_DOWNLOAD_ALL  = "com.example.utils.BleFileDownloadAll";
	public static final String ACTION_LONG_SOCKET_KOT = "com.example.utils.SocketKot";
	
	public static final String SET_WORK_MODE_SUCCESS = "com.example.utils.setWorkModeSuccess";
	public static final String SET_WORK_MODE_NOTlINE = "com.example.utils.setWorkModeNotLine";
	public static final String SET_WORK_MODE_SET_ERR = "com.example.utils.setWorkModeSetErr";
	public static final String SET_WORK_MODE_UPDATE = "com.example.utils.setWorkModeUpdate";
	public static final String SET_WORK_MODE_OVER_TIME = "com.example.utils.setWorkModeOverTime";
	
	public static final String ACTION_PASSWORD_CHANGE_RESULT  = "com.example.utils.passwordChangeResult";//修改密码结果
	
	public static final String ACTION_TEXT_MESSAGE = "com.example.utils.fuwenben";//富文本
	
	public static final String ACTION_ENVIRONMENT_CHANGE_MESSAGE = "com.example.utils.envitonment";//环境变化推送
	
	public static final String ACTION_NEW_MESSAGE_COUNTER = "com.example.utils.newMessageCounter";//消息中心页面 
	
	public static final String ACTION_IMAGE_UPLOAD_OK		= "com.example.utils.imageuploadok"; 

	/**
	 * @Description ：发送修改密码结果广播
	 * @param context
	 * @param result
	 */
	public static void sendPasswordChangeResult(Context context,String result){
		// The result travels as the "result" string extra. setPackage limits delivery to receivers
		// inside this app's package, so other installed apps cannot receive the broadcast.
		Intent intent=new Intent(ACTION_PASSWORD_CHANGE_RESULT);
		intent.putExtra("result", result);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * 发送图片下载完成广播
	 * @param context
	 * @param imei
	 */
	public static void sendImageDownloadSucceed(Context context,String imei){
		// There is no current-device check here, so the download notice goes out for any IMEI
		// under the key "imei".
		sendBoastcasts(ACTION_IMAGE_DOWNLOAD_SUCCED, context,"imei",imei);
	}
	
	/**
	 * 发送最后一条状态数据广播
	 * @param context
	 * @param imei
	 */
	public static void sendLastNewDataChildStata(Context context,String imei){
		// The broadcast is sent only if the IMEI saved under "current_imei" equals this one, and
		// otherwise the call does nothing. imei must not be null, because equals is called on it
		// and would throw NullPointerException. The same gate recurs in the steps, hit, location
		// and several voice helpers below.
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			sendBoastcasts(ACTION_LAST_NEWDATA_CHILDSTATA, context,"imei",imei);
		}
	}
	
	/**
	 * 发送最后一条计步数据广播
	 * @param context
	 * @param imei
	 */
	public static void sendLastNewDataSteps(Context context,String imei){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			sendBoastcasts(ACTION_LAST_NEWDATA_STEPS, context,"imei",imei);
		}
	}
	
	/**
	 * 发送最后一条碰撞数据广播
	 * @param context
	 * @param imei
	 */
	public static void sendLastNewDataHit(Context context,String imei){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			sendBoastcasts(ACTION_LAST_NEWDATA_HIT, context,"imei",imei);
		}
	}
	
	/**
	 * 发送最新定位信息
	 * @param context
	 * @param imei
	 */
	public static void sendLastNewDataLocation(Context context,String imei){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			// This is logged only when the current-device check passes.
			Log.d(TAG, "sendLastNewDataLocation sendBoastcasts ACTION_LAST_NEWDATA_LOCATION>>>>>");
			sendBoastcasts(ACTION_LAST_NEWDATA_LOCATION, context,"imei",imei);
		}
		
	}
	
	public static void sendNullLocationData(Context context,String imei){
		// The log runs before the current-device check, so the message appears even when the
		// broadcast is then dropped.
		Log.d(TAG, "sendNullLocationData");
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			sendBoastcasts(ACTION_LAST_LOCATION_NULL, context,"imei",imei);
		}
		
	}
	
	
	public static void sendLastNewDataLocationMessage(Context context,String imei){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			sendBoastcasts(ACTION_LAST_NEWDATA_LOCATION_MESSAGE, context,"imei",imei);
		}
	}
	
	/**
	 * 发送区域报警广播
	 * @param context
	 * @param imei
	 */
	public static void sendWarnOutOfArea(Context context,String imei){
		// Out-of-area alarms are not filtered by the current device, so an alarm from any device
		// is broadcast.
		sendBoastcasts(ACTION_OUT_OF_AREA, context,"imei",imei);
	}
	
	/**
	 * 发送蓝牙连接广播
	 * @param context
	 */
	public static void sendBluContect(Context context){
		// Bluetooth connect and disconnect events carry no extras, so receivers learn only the
		// action.
		sendBoastcasts(ACTION_BLU_CONNECT, context);
	}
	
	public static void sendBluDiscontect(Context context){
		sendBoastcasts(ACTION_BLU_DISCONNECT, context);
	}
	
	public static void sendBluDiscontectNotify(Context context){
		sendBoastcasts(ACTION_BLU_DISCONNECT_NOTIFY, context);
	}
	
	public static void sendHitNotify(Context context,int tag,String name){
		Intent intent=new Intent(ACTION_NOTIFY_LAST_HIT);
		// The int tag travels under the key "level", not "tag", and receivers must read it with
		// getIntExtra.
		intent.putExtra("level", tag);
		intent.putExtra("name", name);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendConnectSuccess(Context context){
		Intent intent=new Intent(ACTION_LONG_SOCKET_CONTECT_SUCCESS);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendTrackerIsSetEnable(Context context,String imei,int code){
		Intent intent=new Intent(ACTION_TRACKER_ENABLE_CHANGE);
		intent.putExtra("imei", imei);
		// code is an int extra, so receivers read it with getIntExtra, while imei is a string.
		intent.putExtra("code", code);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * 发送电量报警广播
	 * @param context
	 * @param power
	 */
	public static void sendPowerNotify(Context context,int power,String name){
		Intent intent=new Intent(ACTION_NOTIFY_LAST_POWER);
		// power is an int extra, and name is attached alongside it so the receiver can label the
		// alert.
		intent.putExtra("power", power);
		intent.putExtra("name", name);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * 发送手表提醒广播
	 * @param context
	 * @param smsNumber
	 */
	public static void sendWatchNotify(Context context,String smsNumber,String name){
		// This goes through the single-extra helper, so receivers get name under "name" as the
		// only extra.
		sendBoastcasts(ACTION_NOTIFY_LAST_WATCH, context,"name",name);
	}
	
	
	public static void sendSocketKot(Context context,String msg){
		Log.e("tag", "发送广播：com.example.utils.SocketKot");
		// The message text is attached under "msg". No current-device filter applies.
		Intent intent=new Intent(ACTION_LONG_SOCKET_KOT);
		intent.putExtra("msg", msg);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * This is the shared path for single-extra events. The parameter named imei is simply the
	 * value stored under key, and sendWatchNotify passes a name with key "name" through it.
	 */
	private static void sendBoastcasts(String action,Context context,String key,String imei){
		Log.d("tag", "发送广播："+action);
		Intent intent=new Intent(action);
		intent.putExtra(key, imei);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * This works like the overload above but attaches no extras.
	 */
	private static void sendBoastcasts(String action,Context context){
		Log.d("tag", "发送广播："+action);
		Intent intent=new Intent(action);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * This is the generic current-device filter for any action. The action is logged and the
	 * Intent is built before the check, but the Intent is sent only when imei equals the saved
	 * "current_imei". Otherwise the only effect is the log line.
	 */
	public static void sendBoastcastsByImei(String action,String imei,Context context){
		Log.d("tag", "发送广播："+action);
		Intent intent=new Intent(action);
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			intent.putExtra("imei", imei);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	/**
	 * This applies the same filter as sendBoastcastsByImei and adds message under "message".
	 */
	public static void sendBoastcastsByImeiByMesasge(String action,String imei,String message,Context context){
		Log.d("tag", "发送广播："+action);
		Intent intent=new Intent(action);
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			intent.putExtra("imei", imei);
			intent.putExtra("message", message);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 命令及响应类广播
	 * @param context
	 * @param imei
	 * @param cmdTile
	 */
	public static void sendCmdRespone(Context context,String imei,String cmdTile){
		// This is not filtered by the current device. It carries both the IMEI and the command
		// title ("cmdTile"), so receivers can tell which device answered.
		Intent intent=new Intent(ACTION_SEND_CMD_RESPONE);
		intent.putExtra("imei", imei);
		intent.putExtra("cmdTile", cmdTile);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendCmdResponeSuccess(Context context,String cmdTile,String cmdTime){
		// This carries no IMEI, only the command title and its time as strings.
		Intent intent=new Intent(ACTION_SEND_CMD_RESPONE_SUCCESS);
		intent.putExtra("cmdTile", cmdTile);
		intent.putExtra("cmdTime", cmdTime);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void receiverAlarmVoiceOk(Context context,String imei){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			sendBoastcasts(ACTION_RECEIVER_ALARM_VOICE_OK, context,"imei",imei);
		}
	}
	
	public static void receiverVoiceOk(Context context,ChatBean bean){
		// The log prints both the bean's IMEI and the saved current IMEI, but no filter is
		// applied: the broadcast goes out whether or not they match.
		Log.e("tag","发送广播：ACTION_RECEIVER_VOICE_OK:"+bean.getImei()+"；Utils.getStringSharedPreferences(context,Utils.KEY_CURRENT_IMEI)="+Utils.getStringSharedPreferences(context,
				"current_imei"));
		Intent intent=new Intent(ACTION_RECEIVER_VOICE_OK);
		// The whole ChatBean goes in as a single extra under "ChatBean", and receivers read it
		// back as that type.
		intent.putExtra("ChatBean", bean);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendVoiceNotOnLine(Context context,String imei,String id){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			Log.d("tag", "发送广播：com.example.utils.sendVoiceNotOnLineImei");
			// The not-online, timeout and has-read voice outcomes all send imei and id as string
			// extras, and only for the current device.
			Intent intent=new Intent(ACTION_SEND_VOICE_Not_On_Line_IMEI);
			intent.putExtra("imei", imei);
			intent.putExtra("id", id);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		
	}
	
	public static void sendVoiceOverTime(Context context,String imei,String id){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			Log.d("tag", "发送广播：com.example.utils.sendVoiceOverTimeImei");
			Intent intent=new Intent(ACTION_SEND_VOICE_OVER_TIME_IMEI);
			intent.putExtra("imei", imei);
			intent.putExtra("id", id);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	public static void sendVoiceHasRead(Context context,String imei,String id){
		if (imei.equals(Utils.getStringSharedPreferences(context,
				"current_imei"))) {
			Intent intent=new Intent(ACTION_VOICE_HAS_READ);
			intent.putExtra("imei", imei);
			intent.putExtra("id", id);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	public static void sendGroupVoiceOk(Context context,String target,String id){
		// This is the group variant. It has no current-device filter, and the destination is sent
		// under "target" instead of "imei".
		Intent intent=new Intent(ACTION_SEND_VOICE_OK_GOUP);
		intent.putExtra("target", target);
		intent.putExtra("id", id);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendVoiceOk(Context context,String imei,String id){
		// Unlike the failure outcomes above, this one-to-one success is not filtered by the
		// current device.
		Intent intent=new Intent(ACTION_SEND_VOICE_OK_IMEI);
		intent.putExtra("imei", imei);
		intent.putExtra("id", id);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendBleFileDownLoadAll(Context context){
		Intent intent=new Intent(ACTION_BLE_FILE_DOWNLOAD_ALL);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendDelObj(Context context,String err){
		// The action string here belongs to ActivityTaskUtil rather than this class, so the
		// receiver registered for that constant gets the "del" extra.
		Intent intent=new Intent(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity);
		intent.putExtra("del", err);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void sendTextMessageBroadcast(Context context,String data){
		// This is sent under ACTION_NEW_MESSAGE_COUNTER with the data in the "fuwenben" extra, so
		// listeners for that counter action receive it.
		Intent intent = new Intent(ACTION_NEW_MESSAGE_COUNTER);
		intent.putExtra("fuwenben",data);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		Log.i("tag","fuwenben广播已发出");
	}
	public static void sendEvironmentChangeBroadcast(Context context,String imei, String ev){
		// Only ev is attached, and the broadcast is not filtered by the current device.
		Intent intent = new Intent(ACTION_ENVIRONMENT_CHANGE_MESSAGE);
		intent.putExtra("ev", ev);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	
	public static void sendImageUploadSucceed(Context context){
		// The image-upload notice carries no extras.
		Intent intent = new Intent(ACTION_IMAGE_UPLOAD_OK);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
}
