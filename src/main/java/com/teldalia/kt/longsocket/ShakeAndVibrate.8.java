package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.ToJson;
import com.teldalia.kt.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ShakeAndVibrate {

	private static String HTAG;
	static Context context;
	private static Handler rspHandler;
	
	/**
	 * This callback accepts any number of untyped results, so each caller must agree on their
	 * order and types.
	 */
	interface IConnect{
		void success(Object... objects);
	}

	public static class QueryWearerStatusReq extends Packet {
		protected final static String CMD = "Q_TRACKER_INFO";

		private String imei, orderId;

		public QueryWearerStatusReq() {
			super(CMD);
		}

		public QueryWearerStatusReq(String imei, String orderId) {
			super(CMD);
			this.orderId = orderId;
			this.imei = imei;
		}

		@Override
		protected Packet dup() {
			// The same instance is returned rather than a copy, so any later change to the fields
			// is seen by every holder.
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The logged text is built with the same format as the returned string, so the log
			// shows exactly what is sent.
			Log.i(HTAG,"添加小孩成功后，发送的命令----" + orderId+ "/"+ imei + "/" + String.format("&%s&{\"imei\":\"%s\"}", orderId, imei));
			// The order id is echoed back by the server in R_Q_TRACKER_INFO as the second field,
			// after the result code.
			return String.format("&%s&{\"imei\":\"%s\"}", orderId, imei);
		}

	}

	//解析返回的数据
	public static class QueryWearerStatusRes extends Packet {
		protected final static String CMD = "R_Q_TRACKER_INFO";

		private String orderId;
		private String resultCode;
		private String errorStr;
		private String jsonStr;

		public QueryWearerStatusRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];// 结果
			orderId = args[offset++];
			// Success and failure replies have the same length: result code, id, then one more
			// field. On "0" that field is the JSON body; otherwise it is the error text. Reading
			// past the end throws if the server sends fewer fields.
			if (resultCode.equals("0")) {
				jsonStr = args[offset++];
			} else {
				errorStr = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// Only result code "0" counts as success. Any other value, including an empty string,
			// takes the failure path.
			if (resultCode.equals("0")) {
				String bVer ;
				String imei ;
				String sVer ;
				String productId;
				try {
					JSONObject jSO = new JSONObject(jsonStr);
					bVer = jSO.optString("bVer");
					imei = jSO.optString("imei");
					sVer = jSO.optString("sVer");
					// The product id falls back to "KT01S" when the key is absent. It is
					// upper-cased so lookups match whatever case the server sends.
					productId = jSO.optString("productId","KT01S").toUpperCase();
					TrackerState state = null;
					// A tracker not yet in the shared map gets a fresh state built from this
					// reply, marked enabled and online. A known tracker is updated through the
					// shared contact parser instead, so fields this branch does not set are kept.
					if(Utils.trackerState.get(imei) == null){							
						state = new TrackerState();
						state.setImei(imei);
						state.setbVer(bVer);
						state.setProduceId(productId);
						state.setIsEnable(1);
						state.setOnLineCode(1);
						state.setsVer(sVer);
						Utils.trackerState.put(imei, state);
					}else{
						// The parser expects a JSON array, so the single object is wrapped in a
						// one-element array before it is passed on.
						JSONArray array = new JSONArray();
						array.put(new JSONObject(jsonStr));
						ToJson.parseContectMessage(array.toString(), Utils.trackerState, context,false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
								
			} else {
				Log.i(HTAG, "请求数据状态失败");
			}

			return super.respond(sav);
		}
	}

	public static class QueryLocationRsp extends Packet {
		protected final static String CMD = "R_Q_LOCATION";

		private String orderId;
		private String resultCode;
		private String errorStr;
		private String jsonStr;

		public QueryLocationRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];// 结果
			orderId = args[offset++];
			if (resultCode.equals("0")) {
				jsonStr = args[offset++];
			} else {
				errorStr = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {

				// A location reply is forwarded only when the Baidu map flag is set and the
				// history-location screen is current. Otherwise it is dropped after decoding.
				if(Utils.isLoadBaidu && checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityHistoryLocationBaidu)){
					sendHandler2Activity(32207, jsonStr);
				}
			} else {
				if(Utils.isLoadBaidu && checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityHistoryLocationBaidu)){
					sendHandler2Activity(31112, errorStr);
				}
			}

			return super.respond(sav);
		}
	}

	// 设置或读取目标运动量 
	public static void addGetSportTargetPackage(String wearerId) {
		// Each request gets its own time id, which the reply echoes back in its second field.
		String timeId = Utils.getDalayTimeId();
		Log.i("tag","addGetSportTargetPackage+timeId=" + timeId);
		// The packet is only queued here. The reply is handled later by GetSportTargetRsp.respond.
		addOutQ(new GetSportTargetReq(timeId,wearerId));
	}
	public static class GetSportTargetReq extends Packet {
		public final static String CMD = "G_ACT_CFG";
		
		public String wearerId;
		
		private String timeId;

		/**
		 * The cmd argument is ignored; the packet always uses CMD. The time id and wearer id stay
		 * null, and encodeArgs then formats them as "null".
		 */
		public GetSportTargetReq(String cmd) {
			super(CMD);
		}

		public GetSportTargetReq(String timeId, String wearerId) {
			super(CMD);
			this.timeId= timeId;
			this.wearerId = wearerId;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", timeId, wearerId);
		}

		@Override
		protected Packet dup() {
			return this;
		}
	}

	public static class GetSportTargetRsp extends Packet {
		protected final static String CMD = "R_G_ACT_CFG";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public GetSportTargetRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				jsonString = args[offset++];
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// This hard-coded target is pushed to the sport screen before the real reply. On
			// success the screen receives message 32121 twice, and the real data arrives last.
			testSportPackage();
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32121, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	
	/**
	 * The target string is inserted raw as stepsTarget and must be a number.
	 */
	public static void addSetSportTargetPackage(String wearerId,String targetString) {
		String timeId = Utils.getDalayTimeId();
		Log.i("tag","addSetSportTargetPackage+" + targetString + "timeId=" + timeId);
		addOutQ(new SetSportTargetReq(timeId,wearerId,targetString));
	}
	/**
	 * This sends fixed sample data to the sport screen whenever it is current. It does not touch
	 * the network.
	 */
	public static void testSportPackage(){
		Log.d("tag","testSportPackage发送测试消息处理");
		if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
			String jsonString = "{\"wearerId\":63328765715333120, \"stepsTarget\":2500}";
			sendHandler2Activity(32121, jsonString);
		}
	}
	public static class SetSportTargetReq extends Packet {
		public final static String CMD = "S_ACT_CFG";

		public String wearerId;
		private String target;
		private String timeId;
		
		public SetSportTargetReq(String cmd) {
			super(CMD);
		}

		public SetSportTargetReq(String timeId, String wearerId,String target) {
			super(CMD);
			this.timeId = timeId;
			this.wearerId = wearerId;
			this.target = target;
		}

		@Override
		protected String encodeArgs() {
	 		// The wearer id and target go into the JSON unquoted, so both must already be numeric
	 		// text. A value like "abc" yields invalid JSON on the wire.
	 		return String.format("&%s&{\"wearerId\":%s,\"stepsTarget\":%s}", timeId,wearerId,target);
		}

		@Override
		protected Packet dup() {
			return this;
		}
	}

	public static class SetSportTargetRsp extends Packet {
		protected final static String CMD = "R_S_ACT_CFG";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public SetSportTargetRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				// A success reply carries no body. A fixed text is stored here so the screen still
				// gets a non-null payload.
				jsonString = "运动量设置成功";
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i("tag","SetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32122, jsonString);
				}
			} else {
				Log.i("tag","SetSportTargetRsp失败");

				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	//获取每日运动量
	public static void addGetDailyActivityPackage(String wearerId,String dateFrom,String dateTo) {
		Log.i("tag","addDailyActivityPackage+dateFrom:" + dateFrom + "dateTo:" + dateTo);
		addOutQ(new GetDailyActivityReq(Utils.getDalayTimeId(),wearerId,dateFrom,dateTo));
	}
	public static class GetDailyActivityReq extends Packet {
		protected final static String CMD = "G_DAILY_ACTIVITY";
		private String timeId;
		private String wearerId;//宝贝ID，长整型
		private String dateFrom;//开始日期，yyyyMMdd格式，字符串，例如”20140120"
		private String dateTo;  //结束日期（包含该日期），yyyyMMdd格式，字符串，例如”20140121"
		
		public GetDailyActivityReq(String cmd) {
			super(CMD);
		}

		public GetDailyActivityReq(String timeId,String wearerId,String dateFrom,String dateTo ) {
			super(CMD);
			this.timeId =timeId;
			this.wearerId = wearerId;
			this.dateFrom = dateFrom;
			this.dateTo = dateTo;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The wearer id is unquoted and both dates are quoted. The dates use yyyyMMdd, for
			// example "20140120" to "20140121", and the end date is inclusive.
			return String.format("&%s&{\"wearerId\":%s,\"dateFrom\":\"%s\",\"dateTo\":\"%s\"}", timeId,wearerId,dateFrom,dateTo);
		}
	}

	
	public static class GetDailyActivityRes extends Packet {
		protected final static String CMD = "R_G_DAILY_ACTIVITY";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;
	
		public GetDailyActivityRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				jsonString = args[offset++];
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// This sample list is pushed before the server's daily data. The screen therefore sees
			// two 32123 messages on success, with the real one arriving second.
			testDailyActivity();
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32123, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	//清空每日运动量
	public static void addCleanDailyActivityPackage(String wearerId){
		Log.i("tag","addDailyActivityPackage+");
		addOutQ(new CleanDailyActivityReq(Utils.getDalayTimeId(),wearerId));
	}
	
	/**
	 * The three sample days have fixed step counts, for example 5232 steps against a 1500 target
	 * on the first.
	 */
	public static void testDailyActivity(){
		if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
			String jsonString = "[{\"steps\":5232,\"stepsTarget\":1500,\"activityDate\":\"20141201\"},{\"steps\":2312,\"stepsTarget\":3500,\"activityDate\":\"20141202\"},{\"steps\":4700,\"stepsTarget\":3500,\"activityDate\":\"20141203\"}]";
			sendHandler2Activity(32123, jsonString);
		}
	}
	
	public static class CleanDailyActivityReq extends Packet {
		protected final static String CMD = "CLEAN_DAILY_ACTIVITY";
		
		private String timeId;
		private String wearerId;
		
		public CleanDailyActivityReq(String cmd) {
			super(CMD);
		}

		public CleanDailyActivityReq(String timeId ,String wearerId) {
			super(CMD);
			this.timeId = timeId;
			this.wearerId = wearerId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&{\"wearerId\":%s}", timeId,wearerId);
		}
	}
	
	public static class CleanDailyActivityRes extends Packet {
		protected final static String CMD = "R_CLEAN_DAILY_ACTIVITY";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public CleanDailyActivityRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				// Only the code and id come back on success, so a fixed message stands in as the
				// payload.
				jsonString = "已清空";
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32124, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}
	
	//删除一个wearer的计步记录
	public static void addDeleteTrackerActivityPackage(String imei){
		Log.i("tag","addDailyActivityPackage+");
		addOutQ(new DeleteTrackerActivityReq(Utils.getDalayTimeId(),imei));
	}
	
	public static class DeleteTrackerActivityReq extends Packet {
		protected final static String CMD = "D_TRACKER_ACTIVITY";
		
		private String timeId;
		private String imei;
		
		public DeleteTrackerActivityReq(String cmd) {
			super(CMD);
		}

		public DeleteTrackerActivityReq(String timeId ,String imei) {
			super(CMD);
			this.timeId = timeId;
			this.imei = imei;
		}
		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The imei is quoted as a JSON string, unlike the numeric wearer id used by the other
			// activity commands.
			return String.format("&%s&{\"imei\":\"%s\"}", timeId,imei);
		}
	}
	
	public static class DeleteTrackerActivityRes extends Packet {
		protected final static String CMD = "R_D_TRACKER_ACTIVITY";
		private String timeId;
		private String resultCode;
		private String errorString;
		private String jsonString;

		public DeleteTrackerActivityRes() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];
			timeId = args[offset++];
			if (resultCode.equals("0")) {
				// The success payload is a fixed string. Only failure replies read a third field.
				jsonString = "计步记录已删除";
			} else {
				errorString = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i("tag","GetSportTargetRsp成功");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(32125, jsonString);
				}
			} else {
				Log.i("tag","GetSportTargetRsp失败");
				if(checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TAST_SPORTACTIVITY)){
					sendHandler2Activity(31112, errorString);
				}
			}
			return super.respond(sav);
		}
	}

	// 删除一个wearer的最新位置记录
	public static class DeleteTrackerLocationReq extends Packet {
		protected final static String CMD = "D_TRACKER_LOCATION";

		private String imei, orderId;

		public DeleteTrackerLocationReq() {
			super(CMD);
		}

		/**
		 * The argument order is imei then orderId, but the wire order is orderId first.
		 */
		public DeleteTrackerLocationReq(String imei, String orderId) {
			super(CMD);
			this.orderId = orderId;
			this.imei = imei;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&{\"imei\":\"%s\"}", orderId, imei );
		}
	}

	public static class DeleteTrackerLocationRsp extends Packet {
		protected final static String CMD = "R_D_TRACKER_LOCATION";

		private String resultCode;
		private String errInfo;

		public DeleteTrackerLocationRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String args[], int offset, int maxArgs) {
			super.decodeArgs(args, offset, maxArgs);
			resultCode = args[offset++];// 结果
			if (!resultCode.equals("0")) {
				// the first argument after the result code is the order id; the error text follows it
				errInfo = args[offset++];
				// The first read is overwritten on purpose, so errInfo ends up holding only the
				// second argument after the result code.
				errInfo = args[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {

				// This reply checks only that a handler is set, not which activity is in front.
				// Any registered handler receives 32280 or 31112.
				if (rspHandler != null) {
					sendHandler2Activity(32280, "");
				}
			} else {
				if (rspHandler != null) {
					sendHandler2Activity(31112, errInfo);
				}
			}

			return super.respond(sav);
		}
	}


	/**
	 * These callbacks mark the start, progress and end of playback. palyStart receives a length,
	 * and palyingPress receives a progress value.
	 */
	public interface IPalySaveBytes {
		public void palyStart(int length);

		public void palyingPress(int press);

		public void palyEnd();
	}

}
