package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import com.teldalia.kt.beens.RecordVoice;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.beens.VoicePacket;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.dbs.OnChangeDarBaseListener;
import com.teldalia.kt.services.LoveRoundService;
import com.teldalia.kt.services.MessageChatHandlerService;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.DataBroadcasts;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Nested packet types for the long socket protocol, each with its encoding and its response handling.
 */
@SuppressLint("DefaultLocale")
public class ShakeAndVibrate {

	private static String HTAG ;

	static Context context;
	public static int currentKeepAliveTime = 45000;
	/**
	 * Voice sends in progress, keyed by "S" plus the voice id.
	 */
	protected final static Map<String, RecordVoice> FACTORY_VOICE = new TreeMap<String, RecordVoice>();

	@SuppressLint("DefaultLocale")
	public static class ConnectReq extends Packet {
		protected static final String CMD = "REQ";
		protected String user;
		protected String pass;
		protected String versionName;

		public ConnectReq() {
			super(CMD);
		}

		public ConnectReq(final String user, final String pass) {
			super(CMD);
			this.user = user;
			this.pass = pass;

		}

		@Override
		protected String encodeArgs() {
			// The installed package version is read, with "1.0.1" used if the package cannot be
			// found.
			try {
				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionName = "1.0.1";
			}
			// This condition is always true, so the version sent is always the fixed string below.
			if ("sdk".equals("ktwangK") || "sdk".equals("sdk")) {
				versionName = "2015_02_07";
			}
			// Fields are joined with "&", and the client description field is itself split by "|".
			return String.format("&1&1.0.2&%s&%s&Android %s|%s|%s|teldalia&%s",
					user, pass, Build.VERSION.RELEASE, versionName,
					"sdk", Utils.getLocale(context));
		}

		@Override
		protected Packet dup() {
			// A fresh empty instance is returned, while the other packet types return themselves.
			return new ConnectReq();
		}
	}

	public static class ConnectRes extends Packet {
		protected static final String CMD = "ARE";
		private static final int OK = 0;
		private String userId;
		private String time;
		private String token;
		private String messageJson;
		private String  errMessage;

		protected String version;
		protected String code;
		private String error = null;

		public ConnectRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			code = sa[offset++];
			// On success six fields follow the code, in a fixed order. On failure the second read
			// overwrites the first, so error holds the field after next.
			if ("0".equals(code)) {

				version = sa[offset++];

				userId = sa[offset++];
				time = sa[offset++];
				token = sa[offset++];
				messageJson = sa[offset++];
				Log.i("ShakeAndVibrate", "version==" + version);
			} else {
				error = sa[offset++];
				error = sa[offset++];
			}
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			if ("0".equals(code)) {
				Log.e("tag", "登录成功");
				Log.d(HTAG, "respond CODE_OK");
				Log.d(HTAG, "checkHandlerAndActivity ACTIVITY_TASK_LogInActivity wk");

				sendHandler2Activity(0, "0");
				// A successful login resets the keep-alive interval to 45000 ms, the same value
				// the field starts with.
				currentKeepAliveTime = 45000;
			owner.onConnected(messageJson);
			} else if("E105".equals(code)){
				owner.onDisconnected();
				Log.i("tag","code1=="+code);
				// Errors reach the login screen only when it is the current activity.
				// owner.onDisconnected still runs either way.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					Log.i("tag","code2=="+code);
					sendHandler2Activity(105, error);
				}
			} else {
				owner.onDisconnected();
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					sendHandler2Activity(1, error);
				}
				Log.e("tag", "err code:" + code);
			}
			return super.respond(owner);
		}
	}

	public static class PingReq extends Packet {
		protected static final String CMD = "";

		public PingReq() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}
	}
	public static class KotReq extends Packet{
		protected static final String CMD = "KOT";

		public KotReq() {
			super(CMD);
		}

		private String msg;
		private String msgJson;

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int end) {
			super.decodeArgs(sa, offset, end);
		// The message JSON is read only when the whole frame has exactly two fields. In that check
		// the length of sa is used and the offset is ignored.
		if (sa.length==2) {
			msgJson=sa[1];
			try {
				JSONObject obj=new JSONObject(msgJson);
				 msg=obj.optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		}

		@Override
		public Packet respond(ShakeAndVibrate owner) {
			Log.e("tag","收到踢掉本用户的连接包");
			// This condition is always true, so onKot is never reached and the kick packet is only
			// logged.
			if("sdk".equals("ktwangK")||"sdk".equals("sdk")) {
				return super.respond(owner);
			}
			owner.onKot(msg);
			return super.respond(owner);
		}
	}
	public static class TrackerOnLineReq extends Packet {
		protected static final String CMD = "MOL";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerOnLineReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			// An imei not yet in the map gets a new state entry instead of being dropped. The
			// third constructor argument is the online code: 1 here, 0 in TrackerOffLineReq.
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {
				tracker.setOnLineCode(1);
			} else {
				Utils.trackerState.put(imei, new TrackerState(imei, 0, 1, 1));
			}
			
			return super.respond(owner);
		}

	}

	public static class TrackerOffLineReq extends Packet {
		protected static final String CMD = "MFL";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerOffLineReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// 将状态传过去
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {
				tracker.setOnLineCode(0);
			} else {
				final TrackerState tracker1 = new TrackerState(imei, 0,
						0, 1);
				Utils.trackerState.put(imei, tracker1);
			}
			return super.respond(owner);
		}

	}

	public static class TrackerDisableReq extends Packet {
		protected static final String CMD = "DISIABLE_FUNCTION";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerDisableReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			// Unlike the other tracker packets, the imei here is taken as it stands, without
			// passing through receiverTarget.
			imei = sa[offset++];

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			Log.i("tag", "DISIABLE_FUNCTION");
			final TrackerState tracker = Utils.trackerState.get(imei);
			// Enable and disable only act on trackers already in the map, and no broadcast is sent
			// for an unknown imei.
			if (null != tracker) {
				tracker.setIsEnable(0);
				Log.i("tag", "----  sCODE_DISABLE");
				SendBroadcasts.sendTrackerIsSetEnable(context, imei,
						0);
			}
			return super.respond(owner);
		}

	}

	public static class TrackerEnableReq extends Packet {
		protected static final String CMD = "ENABLE_FUNCTION";
		private String imei;

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerEnableReq() {
			super(CMD);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			imei = receiverTarget(sa[offset++]);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			final TrackerState tracker = Utils.trackerState.get(imei);
			if (null != tracker) {

				Log.i("tag", " ---- CODE_ENABLE");
				tracker.setIsEnable(1);
				SendBroadcasts.sendTrackerIsSetEnable(context, imei,
						1);
			}
			return super.respond(owner);
		}

	}

	public static class SmsSendReq extends Packet {
		protected static final String CMD = "CMD";

		@Override
		protected Packet dup() {
			return this;
		}

		public SmsSendReq() {
			super(CMD);
		}

		public SmsSendReq(final String cmdKey, final String imei,
				final String message) {
			super(CMD);
			this.cmdKey = cmdKey;
			this.imei = imei;
			this.message = message;

		}

		private String cmdKey;
		private String imei;
		private String message;

		@Override
		protected String encodeArgs() {
			// The first field is CMD_TITLE, the key, CMD_SEPARATOR and the current time. That
			// order id is what SmsReceiverReq later matches by its prefix.
			return String.format("&%s&%s&%s", LongSocketCmd.CMD_TITLE + cmdKey + LongSocketCmd.CMD_SEPARATOR + Utils.getCurrentTime() , imei, message);
		}

	}

	public static class SmsReceiverReq extends Packet {
		protected static final String CMD = "ACM";
		@Override
		protected Packet dup() {
			return this;
		}

		public SmsReceiverReq() {
			super(CMD);
		}
		private String orderId;
		private String imei;
		private String message;
		private int code; 

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);

			// The code must be numeric, or parseInt throws and decoding fails. Only codes 0 and 2
			// carry an order id.
			code = Integer.parseInt(sa[offset++]);
			if (code == 0 || 2 == code) {
				orderId = sa[offset++];
				 // The imei is optional, and an empty string stands in when the packet ends after
				 // the order id.
				 if (offset <= end - 1) {
						imei = receiverTarget(sa[offset++]);
					} else {
						imei="";
					}

			} else {

				// An empty order id makes respond skip the result broadcast entirely.
				orderId = "";

			}

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			// Only order ids built by SmsSendReq, which start with CMD_TITLE, are reported back.
			// Code 0 reports plain success, and code 2 also passes the imei.
			if (!"".equals(orderId) && orderId.startsWith(LongSocketCmd.CMD_TITLE)) {
				if (code == 0) {
					LongSocketCmd.sendCmdResultOk(context, orderId);
				} else if (2 == code) {
					LongSocketCmd.sendCmdResult(context, orderId, imei);
				}

			}

			return super.respond(owner);
		}

	}

	public static class TrackerQueryOnLineReq extends Packet {
		protected static final String CMD = "QOL";

		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerQueryOnLineReq() {
			super(CMD);
		}

		private String imeis;

		public TrackerQueryOnLineReq(final String imeis) {
			super(CMD);
			this.imeis = sendTarget(imeis);
		}

		private String onLineMessage;
		private String onDisableMessage;

		@Override
		protected String encodeArgs() {
			return String.format("&%s", imeis);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			super.decodeArgs(sa, offset, end);
			onLineMessage = sa[offset++];
			// The disable list is optional, and an empty string is passed on when it is absent.
			if (offset <= end - 1) {
				onDisableMessage = sa[offset++];
			} else {
				onDisableMessage = "";
			}
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {

			ToJson.parseAddOnLineMessage(onLineMessage, Utils.trackerState,
					onDisableMessage);

			return super.respond(owner);
		}

	}
	public static class TrackerQueryFriendsReq extends Packet {
		protected static final String CMD = "LAF";



		private String friendsMessage;
		private int code;
		@Override
		protected Packet dup() {
			return this;
		}

		public TrackerQueryFriendsReq() {
			super(CMD);
		}
		@Override
		protected String encodeArgs() {
			return super.encodeArgs();
		}
		@Override
		protected void decodeArgs(String[] sa, int offset, int end) {
			super.decodeArgs(sa, offset, end);

			// A non-numeric code throws. A missing friends field leaves friendsMessage null, and
			// respond does nothing with either value.
			code = Integer.parseInt(sa[offset++]);
			try {
				friendsMessage = sa[offset++];
			} catch (Exception e) {
				friendsMessage = null;
			}
		}
		@Override
		public Packet respond(ShakeAndVibrate owner) {
			return super.respond(owner);
		}
	}






	public static class NewDataReq extends Packet {
		protected static final String CMD = "TLD";

		@Override
		protected Packet dup() {
			return this;
		}

		public NewDataReq() {
			super(CMD);
		}
		private String jsonData;

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {

			super.decodeArgs(sa, offset, end);
			jsonData = sa[offset++];
			// Every field of the frame is logged, not only those after the offset.
			for (int i = 0; i < sa.length; i++) {
				Log.i("tag","--sa["+i+"] = "+sa[i]);
			}
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			try {
				// Malformed JSON is only printed, so no latest data is parsed for this packet.
				JSONObject json=new JSONObject(jsonData);
				LoveRoundService.parseLatestData(json, context, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return super.respond(owner);
		}

	}

	public static class RecordSendStartReq extends Packet {
		protected static final String CMD = "RAU";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendStartReq() {
			super(CMD);
		}

		public RecordSendStartReq(String target, final String id,
								  final int fileLength, final int packages, final long recordTime) {
			super(CMD);
			this.target = ShakeAndVibrate.sendTarget(target);
			this.id = id;
			this.fileLength = fileLength;
			this.packages = packages;
			this.recordTime = recordTime;
		}
		public RecordSendStartReq(String target, final String id,
								  final int fileLength, final int packages, final long recordTime, String type) {
			super(CMD);
			this.target = ShakeAndVibrate.sendTarget(target);
			this.id = id;
			this.fileLength = fileLength;
			this.packages = packages;
			this.recordTime = recordTime;
			this.type = type;
		}

		private String target;
		private int packages;
		private int fileLength;
		private String id;
		private long recordTime;
		private String type;


		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s&%d&%d&%s&%s", target, id, fileLength,
					packages, recordTime + "", type);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			// Fields are read before the superclass decode, which then gets the offset past them.
			target = receiverTarget(sa[offset++]);
			id = sa[offset++];
			fileLength = Integer.parseInt(sa[offset++]);
			packages = Integer.parseInt(sa[offset++]);
			try{
				// Seconds on the wire become milliseconds here, e.g. "1420000000" gives
				// 1420000000000. An unparsable value yields 0 instead of aborting the decode.
				recordTime = Long.parseLong(sa[offset++]) * 1000;
			}
			catch (Exception e){
				recordTime = 0;
			}
			// The type field is optional, and it stays null when the frame ends after the record
			// time.
			if (offset < end) {
				type = sa[offset++];
			}
			Log.e("tag", "接收到RecordSendStartReq：target=" + target + ";id=" + id
					+ ";length=" + end+";recordTime:"+recordTime+";type:"+type);
			super.decodeArgs(sa, offset, end);

		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// The reply is always code 0, so an incoming voice start is acknowledged without a
			// check.
			owner.onStartReceiverRecord(targetMyImei(target), id, fileLength,
					packages, recordTime,type);
			return new RecordSendStartRes(0, id);
		}

	}

	public static class RecordSendStartRes extends Packet {
		protected static final String CMD = "ARA";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendStartRes() {
			super(CMD);
		}

		public RecordSendStartRes(final int code, final String id) {
			super(CMD);
			this.code = code;
			this.id = id;
		}

		private int code;
		private String id;
		private String target;

		@Override
		protected String encodeArgs() {
			return String.format("&%d&%s", code, id);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			code = Integer.parseInt(sa[offset++]);
			id = sa[offset++];
			// The target field is read only when exactly one field remains after the id and the
			// code is 0. Any other count leaves target null, so respond treats the peer as online.
			if (code == 0 && offset == end - 1) {
				target = receiverTarget(sa[offset++]);
			} else {
				target = null;
			}
			super.decodeArgs(sa, offset, end);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			if (code == 0) {
				if (target != null) {
					Log.e("tag", target + "该对象不在线");
					// The target has every ";" removed before it is handed on, and the voice send
					// still starts on the next line whether or not the target is offline.
					owner.sendVoiceNotOnline(target.replace(";", ""), id);
				}
				owner.startSendVoice(id);
			}
			return super.respond(owner);
		}

	}

	public static class RecordSendVoice extends Packet {
		protected static final String CMD = "SAU";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendVoice() {
			super(CMD);
		}

		public RecordSendVoice(final String id, final String part,
				final byte[] data) {
			super(CMD);
			this.id = id;
			this.part = part;
			payload = data;
		}

		private String id;
		private String part;

		@Override
		protected String encodeArgs() {
			// The trailing "&" ends the text part, and the audio bytes go in the payload after it.
			return String.format("&%s&%s&", id, part);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			id = sa[offset++];
			part = sa[offset++];
			Log.e("tag", "接收到RecordSendVoice：target=" + ";id=" + part + ";length="
					+ payload.length);
			super.decodeArgs(sa, offset, end);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			owner.onReceiverRecord(id, part, payload);
			return super.respond(owner);
		}

	}

	public static class RecordSendEndReq extends Packet {
		protected static final String CMD = "SAE";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendEndReq() {
			super(CMD);
		}

		public RecordSendEndReq(final String id) {
			super(CMD);
			this.id = id;
		}

		private String id;

		@Override
		protected String encodeArgs() {
			return String.format("&%s", id);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			id = sa[offset++];
			Log.e("tag", "接收到RecordSendEndReq：id=" + id);
			super.decodeArgs(sa, offset, end);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			// The reply packet is whatever the owner builds for the finished voice.
			return owner.onReceiveVoiceEnd(id);
		}

	}

	public static class RecordSendEndRes extends Packet {
		protected static final String CMD = "ASA";

		@Override
		protected Packet dup() {
			return this;
		}

		public RecordSendEndRes() {
			super(CMD);
		}

		public RecordSendEndRes(final int code, final String id, final String need) {
			super(CMD);
			this.code = code;
			this.id = id;
			this.need = need;
		}

		private int code;
		String id;
		private String need;

		@Override
		protected String encodeArgs() {
			return String.format("&%d&%s&%s", code, id, need);
		}

		@Override
		protected void decodeArgs(final String[] sa, int offset, final int end) {
			super.decodeArgs(sa, offset, end);
			code = Integer.parseInt(sa[offset++]);
			// The need field is read only when the code is non-zero. On code 0 it is set to an
			// empty string so encode and respond never see null.
			id = sa[offset++];
			if (code == 0) {
				need = "";
			} else {
				need = sa[offset++];
			}
			Log.e("tag", "接收到RecordSendEndRes：code=" + code + ";id=" + id
					+ ";need=" + need);
		}

		@Override
		public Packet respond(final ShakeAndVibrate owner) {
			if (code == 0) {
				// The pending voice is stored under "S" plus the id, so lookups must use the same
				// prefix. Removing it here makes a repeated success reply for the same id a no-op.
				final RecordVoice rv = FACTORY_VOICE.remove("S" + id);
				if (rv != null) {
					owner.removeDelayQ(id);
					// Ids starting with "AM" only log and skip the chat database update and the
					// notification to the chat service.
					if (id.startsWith("AM")) {
						Log.e("tag","闹钟语音资源发送完毕");
					} else{
						LoveAroundDataBase.getInstance(context).updateChatVoiceSendState(
								Utils.getStringSharedPreferences(ShakeAndVibrate.context, "key_user"),
								rv.getTarget(), id, 2,new OnChangeDarBaseListener() {

									@Override
									public void onFailure() {
										
									}

									@Override
									public void onSuccess()
									{
										// This runs inside the database callback, so the chat
										// service learns of state 2 only after the row update
										// reports success.
										Intent i = new Intent(ShakeAndVibrate.context,MessageChatHandlerService.class);
										Bundle bundle = new Bundle();
										bundle.putInt(DataBroadcasts.EXTRA_DATA_TYPE, DataBroadcasts.MESSAGE_VALUE_NOTIFY_VOICE_SEND_STATE);
										bundle.putInt(DataBroadcasts.EXTRA_DATA_STATE, 2); 
										bundle.putString(LoveAroundDataBase.IDNUMBER, rv.getChatId());
										bundle.putParcelable(VoicePacket.class.getName(), rv.getVoicePacket()); 
										i.putExtras(bundle);
										ShakeAndVibrate.context.startService(i);
									}
								});
					}
				}
			} else {
				// A non-zero code carries a need field, and the voice is sent again using it.
				owner.repertSendVoice(id, need);
			}
			return super.respond(owner);
		}

	}
}
