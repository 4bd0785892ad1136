/*
 * Sends an SMS through the platform SmsManager, shows a toast and records the message in the local
 * database, then interprets the send result when it comes back. sendSms attaches a PendingIntent
 * that broadcasts the caller's action. A BroadcastReceiver registered for that action passes
 * itself to a receiverRegister overload, which reads its result code and shows a success or
 * failure toast; the second overload also notifies a Result callback.
 */
package com.teldalia.kt.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.e1858.wuye.R;

/**
 * 发送短信
 *
 */
public class SendMessage {
	
	
	/**
	 * 发送短信方法
	 * @param context
	 * @param action
	 * @param phone
	 * @param message
	 */
	public static void sendSms(Context context,String action,String phone,
			String message,String sendHintMessage) {
		// Request code 0 is used with the caller's action. When sending finishes or fails, the
		// system fires this broadcast, and its result code is what receiverRegister reads.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(action), PendingIntent.FLAG_IMMUTABLE);
		
		String mmsCode = "";
		// mmsCode joins the first three '*'-separated fields with the asterisks removed. For
		// example, "pw*123*on*x" gives "pw123on", and a message with no '*' yields the whole
		// message.
		String[] strs = message.split("\\*");
		
		String s1 = null, s2 = null, s3 = null;
		
		if (strs[0] != null) {
			s1 = strs[0];
			mmsCode = s1;
		}
		
		if (strs.length > 1 && strs[1] != null) {
			s2 = strs[1];
			mmsCode = s1 + s2;
		}
		
		if (strs.length > 2 && strs[2] != null) {
			s3 = strs[2];
			mmsCode = s1 + s2 + s3;
		}
		
		System.out.println("mmsCode---->" + mmsCode);
		
		try {
			// The literal 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(context, sendHintMessage, 0).show();
			SmsManager.getDefault().sendTextMessage(phone, null, message, null, sentPI);
			
			/* 将短信存于数据库数据库 */
			LoveAroundDataBase.saveMmsToMyDB(context, phone, System.currentTimeMillis()+"", message, "1",mmsCode);
			Log.e("tag","发送短信：发送号码："+phone+";短信息："+message);
		}
		catch (Exception e) {
			// Any exception from sending or saving ends up here and shows the failure toast
			// instead.
			Toast.makeText(context, context.getString(R.string.state_sett_message_err), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 处理短信发送结果
	 * @param receiver
	 * @param intent
	 * @param context
	 */
	public static void receiverRegister(BroadcastReceiver receiver, Intent intent,Context context) {
		// Any result code other than RESULT_OK counts as failure.
		switch (receiver.getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, context.getString(R.string.set_msg_send_success), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			Toast.makeText(context, context.getString(R.string.set_msg_send_failure), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	/**
	 * 处理短信发送结果
	 * @param receiver
	 * @param intent
	 * @param context
	 */
	public static void receiverRegister(BroadcastReceiver receiver, Intent intent,Context context,Result result) {
		switch (receiver.getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, context.getString(R.string.set_msg_send_success), Toast.LENGTH_SHORT).show();
			result.ok();
			break;
		default:
			Toast.makeText(context, context.getString(R.string.set_msg_send_failure), Toast.LENGTH_SHORT).show();
			result.err();
			break;
		}
	}
	
	public interface Result{
		public void ok();
		public void err();
	}

}
