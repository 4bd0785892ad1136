package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import com.teldalia.kt.beens.PhotoBean;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * 提供协议数据的定义，封装，解包，生成处理过程
 */
@SuppressLint("DefaultLocale")
public class ShakeAndVibrate {
	/**
	 * Shared static state: the context is used for broadcasts, while the handler and log tag are
	 * read by every nested response class.
	 */
	static Context context;

	private static Handler rspHandler;
	private static String HTAG;


	public static class QueryWearerRsp extends Packet {
		protected static final String CMD = "R_Q_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public QueryWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			// dup returns this same instance, not a copy, so any state set by decodeArgs is shared
			// with every holder of the returned packet.
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			// Fields are read in fixed order: result code, orderId, then JSON on success ("0") or
			// error text otherwise; a reply shorter than three fields throws on the array index.
			resultCode = sa[offset++];
			orderId = sa[offset++];
			// Any result code other than exactly "0" is treated as a failure.
			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// Each branch posts to the page only if checkHandlerAndActivity passes for the login
			// page; otherwise the reply is dropped.
			if (resultCode.equals("0")) {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					sendHandler2Activity(32805, jsonStr);
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}


	// 获取对象请求
	public static class GetWearerReq extends Packet {
		protected static final String CMD = "G_WEARER";
		private String orderId;
		private String imei;

		public GetWearerReq() {
			super(CMD);
		}

		public GetWearerReq(String imei, String orderId) {
			super(CMD);
			this.imei = imei;
			this.orderId = orderId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Arguments are joined with "&" in the order orderId, then imei; the receiver reads
			// them by position.
			return String.format("&%s&%s", orderId, imei);

		}
	}

	// rsp
	public static class GetWearerRsp extends Packet {
		protected static final String CMD = "R_G_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public GetWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// Nothing is forwarded to a page; this only defers to the base behaviour.
			return super.respond(sav);
		}
	}

	// 创建小孩信息
	public static class CreateWearerReq extends Packet {
		protected static final String CMD = "C_WEARER";
		private String orderId;
		private String jsonStr;

		public CreateWearerReq() {
			super(CMD);
		}

		public CreateWearerReq(String orderId, String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// orderId goes first and the JSON body second; String.format writes a null field as
			// the text "null".
			return String.format("&%s&%s", orderId, jsonStr);
		}
	}

	/**
	 * 注册小孩，服务器返回对象信息
	 */
	public static class CreateWearerRsp extends Packet {
		protected static final String CMD = "R_C_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public CreateWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i(HTAG, "添加对象响应》》" + jsonStr);
				// The handler post requires the add-child page to be current; on failure with no
				// match, the handler reference is logged instead.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(31810, jsonStr);
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					Log.i(HTAG, "发送添加小孩的handler。。。error");
					sendHandler2Activity(31112, errorStr);
				} else {
					Log.d(HTAG,"handler==null?"+rspHandler);
				}
			}
			return super.respond(sav);
		}
	}

	// 更新小孩信息
	public static class UpdateWearerReq extends Packet {
		protected static final String CMD = "U_WEARER";
		private String orderId;
		private String jsonStr;

		public UpdateWearerReq() {
			super(CMD);
		}

		public UpdateWearerReq(String orderId, String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", orderId, jsonStr);
		}
	}

	public static class UpdateWearerRsp extends Packet {
		protected static final String CMD = "R_U_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public UpdateWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(32812, jsonStr);
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}

	// 删除小孩信息
	public static class DeleteWearerReq extends Packet {
		protected static final String CMD = "D_WEARER";
		private String orderId;
		private String jsonStr;

		public DeleteWearerReq() {
			super(CMD);
		}

		public DeleteWearerReq(String orderId, String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", orderId, jsonStr);

		}
	}

	public static class DeleteWearerRsp extends Packet {
		protected static final String CMD = "R_D_WEARER";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public DeleteWearerRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];
			// Only a failure reply carries a third field; a success reply is read as just a result
			// code and orderId.
			if (!resultCode.equals("0")) {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// The outcome is delivered as a broadcast through the static context rather than
				// through the handler, though the page check still gates it.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity)) {
					Log.d(HTAG,"删除对象成功，发送消息到ACTIVITY_TASK_ObjectManagementActivity");
					SendBroadcasts.sendDelObj(context,"ok");
				}
			} else {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ObjectManagementActivity)) {
					// The broadcast carries the fixed text "errorStr", not the decoded error
					// field.
					SendBroadcasts.sendDelObj(context,"errorStr");
				}
			}
			return super.respond(sav);
		}
	}

	// 创建小孩头像
	public static class CreateWearerAvatarReq extends Packet {
		protected static final String CMD = "C_WEARER_AVATAR";
		private String orderId;
		private String jsonStr;

		public CreateWearerAvatarReq() {
			super(CMD);
		}

		/**
		 * The image bytes travel as the packet payload, not as a text argument.
		 */
		public CreateWearerAvatarReq(String orderId, String jsonStr, byte[] bitmap) {
			super(CMD, bitmap);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
			this.payload = bitmap;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The trailing "&" sets the text arguments apart from the binary payload passed to the
			// Packet constructor.
			return String.format("&%s&%s&", orderId, jsonStr);
		}
	}

	public static class CreateWearerAvatarRsp extends Packet {
		protected static final String CMD = "R_C_WEARER_AVATAR";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public CreateWearerAvatarRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				Log.i(HTAG, "响应上传配待头像对象:" + jsonStr);
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					sendHandler2Activity(32816, jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)) {
					// Avatar upload failures use code 31111, unlike the 31112 used by the other
					// failure replies in this class.
					sendHandler2Activity(31111, errorStr);
				}
			}
			return super.respond(sav);
		}
	}

	public static class GetWearerAvatarReq extends Packet {
		protected static final String CMD = "G_WEARER_AVATAR";
		private String orderId;
		private String trackerId;

		public GetWearerAvatarReq() {
			super(CMD);
		}

		public GetWearerAvatarReq(String orderId, String trackerId) {
			super(CMD);
			this.orderId = orderId;
			this.trackerId = trackerId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", orderId, trackerId);

		}
	}

	/**
	 * 返回头像对象，头像数据在payload中，组装成PhotoBean后发送到页面
	 */
	public static class GetWearerAvatarRsp extends Packet {
		protected static final String CMD = "R_G_WEARER_AVATAR";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;
		private byte[] bitmap;

		public GetWearerAvatarRsp() {
			super(CMD);
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// A failure reply is decoded but nothing is sent to any page.
			if (resultCode.equals("0")) {
				// On success the avatar image arrives in the payload, not in the text fields; it
				// is read only here, after decoding.
				bitmap = payload;
				Log.d(HTAG, "bitmap>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bitmap.length);
				
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityPager)) {
					// 进行图片对象的处理
					PhotoBean photo;
					// The JSON description and the raw bytes are merged into one PhotoBean; a null
					// result is logged and nothing is sent to the page.
					photo = PhotoBean.jsonStrAndPayload2Bean(jsonStr, bitmap);
					if (photo != null) {
						Log.i(HTAG, "图片对象 photo不为空，正常发送handler");
						// The reply's orderId is attached so the page can tell which wearer the
						// avatar belongs to.
						photo.childOrderId = orderId;
						sendHandler2Activity(32818, photo);
					}else{
						Log.d(HTAG, "图片对象photo为空。。。");
					}
				}
			}
			return super.respond(sav);
		}
	}
	
	
	//创建安全区域
	public static class CreateAlertAreaReq extends Packet{
		protected static final String CMD = "C_ALERT_AREA";
		private String orderId;
		private String jsonStr;

		public CreateAlertAreaReq() {
			super(CMD);
		}

		public CreateAlertAreaReq(String orderId, String json) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = json;
		}
		
		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return 	String.format("&%s&%s", orderId,jsonStr);
		}
		
	}
	
	public static class CreateAlertAreaRsp extends Packet{
		protected static final String CMD = "R_C_ALERT_AREA";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;
		
		public CreateAlertAreaRsp() {
			super(CMD);
		}

		public CreateAlertAreaRsp(String orderId, String json) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = json;
		}
		
		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];

			if (resultCode.equals("0")) {
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
		}
		
		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				// Create and update replies share message code 32113 and the error code 31112, so
				// the page cannot tell them apart by code alone.
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					sendHandler2Activity(32113,jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}
	
	public static class UpdateAlertAreaReq extends Packet{
		protected static final String CMD = "U_ALERT_AREA";
		private String orderId;
		private String jsonStr;
		
		public UpdateAlertAreaReq() {
			super(CMD);
		}
		
		public UpdateAlertAreaReq(String orderId,String jsonStr) {
			super(CMD);
			this.orderId = orderId;
			this.jsonStr = jsonStr;
		}
		@Override
		protected Packet dup() {
			return this;
		}
		
		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", orderId, jsonStr);
		}
		
	}
	
	public static class UpdateAlertAreaRsp extends Packet{
		protected static final String CMD = "R_U_ALERT_AREA";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;
		
		public UpdateAlertAreaRsp() {
			super(CMD);
		}
		
		@Override
		protected Packet dup() {
			return this;
		}
		
		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];
			
			if (resultCode.equals("0")) {
				// The literal is replaced at once by the third field, so a success reply must
				// carry that field.
				jsonStr = "update";
				jsonStr = sa[offset++];
			} else {
				errorStr = sa[offset++];
			}
			
		}
		
		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					Log.i(HTAG, "修改的json:"+jsonStr);
					sendHandler2Activity(32113,jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AreaSetActivityBaidu)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}
	
	public static class GetAlertAreaReq extends Packet{
		protected static final String CMD = "G_ALERT_AREA";
		private String orderId;
		private String childId;

		public GetAlertAreaReq() {
			super(CMD);
		}

		public GetAlertAreaReq(String orderId, String childId) {
			super(CMD);
			this.orderId = orderId;
			this.childId = childId;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", orderId, childId);
		}
	}
	
	public static class GetAlertAreaRsp extends Packet{
		protected static final String CMD = "R_G_ALERT_AREA";
		private String resultCode;
		private String orderId;
		private String jsonStr;
		private String errorStr;

		public GetAlertAreaRsp() {
			super(CMD);
		}
		
		@Override
		protected Packet dup() {
			return this;
		}
		
		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			super.decodeArgs(sa, offset, length);
			resultCode = sa[offset++];
			orderId = sa[offset++];
			
			// On success no third field is read and jsonStr becomes the fixed literal "update", so
			// a success reply carrying only a result code and orderId still decodes.
			if (resultCode.equals("0")) {
				jsonStr = "update";
			} else {
				errorStr = sa[offset++];
			}
			
		}
		
		@Override
		public Packet respond(ShakeAndVibrate sav) {
			if (resultCode.equals("0")) {
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityPager)) {
					// The page receives orderId and jsonStr joined by "#", so the receiver must
					// split on the first "#"; jsonStr here is always the literal set in
					// decodeArgs.
					sendHandler2Activity(32119, orderId+"#"+jsonStr);
				}
			} else {
				// sevicehandler 发送页面
				if (checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityPager)) {
					sendHandler2Activity(31112, errorStr);
				}
			}
			return super.respond(sav);
		}
	}
	
	public static class QueryLocationReq extends Packet{
		protected static final String CMD = "Q_LOCATION";
		private String orderId;
		private String imei;
		private int page;
		private int pageSize;

		public QueryLocationReq() {
			super(CMD);
		}

		public QueryLocationReq(String orderId, String imei,int page,int pageSize) {
			super(CMD);
			this.orderId = orderId;
			this.imei = imei;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// The third field is a JSON object built inline, so page and pageSize go in as bare
			// numbers and imei as a quoted string, e.g. {"imei":"123","page":1,"pageSize":20}.
			return String.format("&%s&{\"imei\":\"%s\",\"page\":%d,\"pageSize\":%d}", orderId, imei,page,pageSize);
		}
	}

}
