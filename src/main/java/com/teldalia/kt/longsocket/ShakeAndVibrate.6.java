package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import com.teldalia.kt.beens.TrackerState;
import com.teldalia.kt.beens.ValidationCode;
import com.teldalia.kt.services.LoveRoundService;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.e1858.wuye.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"DefaultLocale"})
public class ShakeAndVibrate {
    private static String HTAG;
    static Context context;
    private static Handler rspHandler;


    /**
     * 查询工作模式请求
     */
    public static class QueryWorkModeReq extends Packet {
        protected static final String CMD = "Q_WORK_MODE";
        private String timeId;
        private String imei;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryWorkModeReq() {
            super(CMD);
        }

        public QueryWorkModeReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs() {
            if (imei != null) {
                // The JSON part is added only when imei is set. Otherwise just the time id is
                // sent.
                return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
            } else {
                return String.format("&%s", timeId);
            }
        }
    }

    /**
     * 查询工作模式响应
     */
    public static class QueryWorkModeRes extends Packet {
        protected static final String CMD = "R_Q_WORK_MODE";
        private String code;
        private String timeId;
        private String message;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryWorkModeRes() {
            super(CMD);
        }
        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            code = args[offset++];
            timeId = args[offset++];
            if ("0".equals(code)) {
                message = args[offset++];
            } else if ("W001".equals(code)) {

            } else if ("E500".equals(code)) {

            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            if ("0".equals(code)) {
                JSONArray JArray ;
                try {
                    JArray= new JSONArray(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.respond(instance);
                }
                for(int i=0;i<JArray.length();i++){
                    JSONObject job;
                    try {
                        job = JArray.getJSONObject(i);
                        instance.onSetWorkModeSucceed(job, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("W001".equals(code)) {

            } else if ("E500".equals(code)) {
            }
            return super.respond(instance);
        }
    }

    /**
     * 设置工作模式相应
     */
    public static class SetWorkModeRes extends Packet {
        protected static final String CMD = "R_S_WORK_MODE";
        private String code;
        private String timeId;
        private String message;

        @Override
        protected Packet dup() {
            return this;
        }

        public SetWorkModeRes() {
            super(CMD);
        }
        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            // Unlike the query response, E500 also carries a message. Here that message holds the
            // error text that is broadcast.
            super.decodeArgs(args, offset, length);
            code = args[offset++];
            timeId = args[offset++];
            if ("0".equals(code)) {
                message = args[offset++];
            } else if ("W001".equals(code)) {

            } else if ("E500".equals(code)) {
                message = args[offset++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // The pending request is removed by its timeId. When no pending request matches this
            // reply, nothing is done and there are no broadcasts. dl.getMessage() supplies the
            // value used by the broadcasts.
            DelayTimeBean dl=instance.removeDelayQ(timeId);
            if(dl!=null){
                if ("0".equals(code)) {
                    JSONObject job;
                    try {
                        job = new JSONObject(message);
                        instance.onSetWorkModeSucceed(job, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return super.respond(instance);
                    }
                } else if ("W001".equals(code)) {
                    SendBroadcasts.sendBoastcastsByImei("com.example.utils.setWorkModeNotLine", dl.getMessage(), context);
                } else if ("E500".equals(code)) {
                    SendBroadcasts.sendBoastcastsByImeiByMesasge("com.example.utils.setWorkModeSetErr", dl.getMessage(), message, context);
                }
            }

            return super.respond(instance);
        }
    }

    /**
     * 推送工作模式
     */
    public static class PushWorkModeReq extends Packet {
        protected static final String CMD = "P_WORK_MODE";

        private String message;
        @Override
        protected Packet dup() {
            return this;
        }

        public PushWorkModeReq() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            message = args[offset++];
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            JSONArray JArray ;
            try {
                JArray= new JSONArray(message);
            } catch (JSONException e) {
                e.printStackTrace();
                return super.respond(instance);
            }
            for(int i=0;i<JArray.length();i++){
                JSONObject job;
                try {
                    job = JArray.getJSONObject(i);
                    instance.onSetWorkModeSucceed(job, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return super.respond(instance);
        }
    }

    /**
     * 查询最新的位置请求
     */
    public static class QueryLastNewPotionReq extends Packet {
        protected static final String CMD = "Q_TLL";
        private String timeId;
        private String imei;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryLastNewPotionReq() {
            super(CMD);
        }
        public QueryLastNewPotionReq(String timeId){
            super(CMD);
            this.timeId = timeId;
            this.imei = null;
        }
        public QueryLastNewPotionReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs() {
            // This log always formats imei, so it shows "null" when imei is absent, even though
            // the packet sent then holds only the timeId.
            Log.i("location", "-----------发送的命令--"+String.format("&%s&{\"imei\":\"%s\"}", timeId, imei));
            if (imei != null) {
                return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
            } else {
                return String.format("&%s", timeId);
            }
        }
    }

    /**
     * 查询最新的位置相应
     */
    public static class QueryLastNewPotionRes extends Packet {
        protected static final String CMD = "R_Q_TLL";
        private String code;
        private String timeId;
        private String message;

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryLastNewPotionRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            code = args[offset++];
            timeId = args[offset++];
            if ("0".equals(code)) {
                message = args[offset++];
            }
        }
        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // The location data is parsed before the activity is told, so the map activity reads
            // the updated data when message 32205 arrives.
            if ("0".equals(code)) {
                JSONArray JArray ;
                try {
                    JArray= new JSONArray(message);

                    LoveRoundService.parseQueryLastNewPotions(context, JArray);
                    if(ShakeAndVibrate.checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_ActivityAllTrackerLocationBaidu)){
                        sendHandler2Activity(32205, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return super.respond(instance);
        }
    }

	// The int3..int0 helpers take the highest through the lowest 8 bits of an int. For example,
	// 0x12345678 gives 0x12, 0x34, 0x56 and 0x78. Each cast to byte drops all higher bits.
	private static byte int3(int number) {
		return (byte) (number >> 24);
	}
	
	private static byte int2(int number) {
		return (byte) (number >> 16);
	}

	private static byte int1(int number) {
		return (byte) (number >> 8);
	}
	
	private static byte int0(int number) {
		return (byte) (number);
	}
	
	// Reassembles an int from bytes in the reverse order to the intN helpers: byte3 fills the
	// lowest 8 bits and byte0 the highest. For example, bytes (0x01, 0x00, 0x00, 0x00) give 1.
	// changNum must turn each byte into 0..255 first, or the sign of a negative byte would spread
	// into the higher bits of the sum.
	private static int getCount(byte byte3, byte byte2, byte byte1, byte byte0 ) {
		return (changNum(byte3)) + (changNum(byte2) << 8) + (changNum(byte1) << 16) + (changNum(byte0) << 24);
	}

	@SuppressWarnings("unused")
	private static int changNum(byte intValue){  
		int result = intValue;
		int tempInt = result%256;
		if(result < 0){
			if(tempInt >= -128){
				result = tempInt + 256;
			}else{
				result = tempInt;
			}
		}else{
			if(tempInt > 127){
				result = tempInt - 256;
			}else{
				result = tempInt;
			}
		}
		return result;
	}

	// Puts a "T" before each IMEI in a semicolon-separated list. For example, "a;b" becomes
	// "Ta;Tb". An input with no ';' gives "T" plus the whole string. A null cimei throws. Empty
	// entries between separators still get a "T".
	public static String sendTarget(String cimei) {
		String cimeiTemp ;
		String[] arraystr = cimei.split(";");
		if(arraystr.length == 1){
			cimeiTemp = "T"+cimei;
		}else{
			StringBuffer cimeiTempbuffer = new StringBuffer();
			for (String stemp : arraystr) {
				cimeiTempbuffer.append("T"+stemp+";");
			}
			// The loop always appends at least one "T;" here, so this check always passes. The
			// substring removes the trailing ';'.
			if(cimeiTempbuffer.length() > 0){
				cimeiTemp = cimeiTempbuffer.substring(0, cimeiTempbuffer.length()-1);
			}else{
				cimeiTemp = "T"+cimei;
			}
		}
		return cimeiTemp;
	}

	@SuppressWarnings("unused")
	private static String receiverTarget(String cimei) {
		if(cimei.startsWith("T")){
			return cimei.replaceAll("T", "");
		}else{
			return cimei;
		}
	}

	// A device counts as low-version when bVer is 1000 or lower. Any failure to parse the version
	// also counts as low-version. With no state or no bVer, the result is also true.
	public static boolean isLowerTimeSet(String cimei) {
		boolean isLowerTimeSet = true;
		TrackerState trackerState = Utils.trackerState.get(cimei);
		if(trackerState != null && trackerState.getbVer() != null){
			try {
				int bver = Integer.parseInt(trackerState.getbVer());
				Log.d(HTAG, "bver>>>"+bver);
				if(bver <= 1000){
					isLowerTimeSet = true;
				}else{
					isLowerTimeSet = false;
				}
			} catch (Exception e) {
				// 错误的认为设备版本过低
				e.printStackTrace();
				isLowerTimeSet = true;
			}
		}
		return isLowerTimeSet;
	}

	/**
	 * 添加用来处理视图的handler
	 * @param handler
	 */
	public static void addResponHandler(Handler handler) {
		// Only one handler is kept. A later call replaces the earlier one.
		rspHandler = handler;
	}

	public static boolean isOnLine(String cimei) {
		return isHuLanOnLine(cimei);
	}

    /**
     * 根据trackerState中的数据判断设备在线
     */
    private static boolean isHuLanOnLine(String imei){

        TrackerState state = Utils.trackerState.get(imei);

        Log.e("tag", "onLineStateList.size()="+Utils.trackerState.size() +"state==null:"+(state==null)+";imei:"+imei+";"+(state!=null?state.getOnLineCode():null));
        if(state!=null&&state.getOnLineCode()!=0){
            Log.e("tag", state.toString());
            return true;
        }else{
            Log.e("tag", state!=null?state.toString():"state==null");
            return false;
        }
    }

	/**
	 * 判断设备是否启用，无状态时视为启用
	 */
	public static boolean isSetEnable(String IMEI){
		TrackerState trackerState = Utils.trackerState.get(IMEI);
		if(trackerState != null){
			if(trackerState.getIsEnable() == 1){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}

    // Maps each IMEI in the listed groups of four to the first IMEI of its group. Any other IMEI
    // is returned unchanged. The startsWith checks only skip the comparisons for other prefixes. A
    // null imei throws.
    public static String targetMyImei(String imei){
        if(imei.startsWith("8608600000006")){
            if("860860000000666".equals(imei)||
                    "860860000000667".equals(imei)||
                    "860860000000668".equals(imei)||
                    "860860000000669".equals(imei)){
                return "860860000000666";
            }
            if("860860000000670".equals(imei)||
                    "860860000000671".equals(imei)||
                    "860860000000672".equals(imei)||
                    "860860000000673".equals(imei)){
                return "860860000000670";
            }
            if("860860000000674".equals(imei)||
                    "860860000000675".equals(imei)||
                    "860860000000676".equals(imei)||
                    "860860000000677".equals(imei)){
                return "860860000000674";
            }
            if("860860000000678".equals(imei)||
                    "860860000000679".equals(imei)||
                    "860860000000680".equals(imei)||
                    "860860000000681".equals(imei)){
                return "860860000000678";
            }
            if("860860000000682".equals(imei)||
                    "860860000000683".equals(imei)||
                    "860860000000684".equals(imei)||
                    "860860000000685".equals(imei)){
                return "860860000000682";
            }
            if("860860000000686".equals(imei)||
                    "860860000000687".equals(imei)||
                    "860860000000688".equals(imei)||
                    "860860000000689".equals(imei)){
                return "860860000000686";
            }
        }else if(imei.startsWith("864078010003")){
            if("864078010003011".equals(imei)||
                    "864078010003029".equals(imei)||
                    "864078010003037".equals(imei)||
                    "864078010003045".equals(imei)){
                return "864078010003011";
            }
            if("864078010003052".equals(imei)||
                    "864078010003060".equals(imei)||
                    "864078010003078".equals(imei)||
                    "864078010003086".equals(imei)){
                return "864078010003052";
            }
            if("864078010003094".equals(imei)||
                    "864078010003102".equals(imei)||
                    "864078010003110".equals(imei)||
                    "864078010003128".equals(imei)){
                return "864078010003094";
            }
            if("864078010003136".equals(imei)||
                    "864078010003144".equals(imei)||
                    "864078010003151".equals(imei)||
                    "864078010003169".equals(imei)){
                return "864078010003136";
            }
            if("864078010003177".equals(imei)||
                    "864078010003185".equals(imei)||
                    "864078010003193".equals(imei)||
                    "864078010003201".equals(imei)){
                return "864078010003177";
            }
            if("864078010003219".equals(imei)||
                    "864078010003227".equals(imei)||
                    "864078010003235".equals(imei)||
                    "864078010003243".equals(imei)){
                return "864078010003219";
            }
        }
        return imei;
    }
    // Returns false for the second, third and fourth IMEI of each group that targetMyImei merges,
    // and true for everything else. This includes the first IMEI of each group. Keep both tables
    // in step.
    public static boolean targetNoImei(String imei){
        if(imei.startsWith("8608600000006")){
            if("860860000000667".equals(imei)||
                    "860860000000668".equals(imei)||
                    "860860000000669".equals(imei)){
                return false;
            }
            if("860860000000671".equals(imei)||
                    "860860000000672".equals(imei)||
                    "860860000000673".equals(imei)){
                return false;
            }
            if("860860000000675".equals(imei)||
                    "860860000000676".equals(imei)||
                    "860860000000677".equals(imei)){
                return false;
            }
            if("860860000000679".equals(imei)||
                    "860860000000680".equals(imei)||
                    "860860000000681".equals(imei)){
                return false;
            }
            if("860860000000683".equals(imei)||
                    "860860000000684".equals(imei)||
                    "860860000000685".equals(imei)){
                return false;
            }
            if("860860000000687".equals(imei)||
                    "860860000000688".equals(imei)||
                    "860860000000689".equals(imei)){
                return false;
            }
        }else if(imei.startsWith("864078010003")){
            if("864078010003029".equals(imei)||
                    "864078010003037".equals(imei)||
                    "864078010003045".equals(imei)){
                return false;
            }
            if("864078010003060".equals(imei)||
                    "864078010003078".equals(imei)||
                    "864078010003086".equals(imei)){
                return false;
            }
            if("864078010003102".equals(imei)||
                    "864078010003110".equals(imei)||
                    "864078010003128".equals(imei)){
                return false;
            }
            if("864078010003144".equals(imei)||
                    "864078010003151".equals(imei)||
                    "864078010003169".equals(imei)){
                return false;
            }
            if("864078010003185".equals(imei)||
                    "864078010003193".equals(imei)||
                    "864078010003201".equals(imei)){
                return false;
            }
            if("864078010003227".equals(imei)||
                    "864078010003235".equals(imei)||
                    "864078010003243".equals(imei)){
                return false;
            }
        }
        return true;
    }

	// The login activity only needs a handler to be registered. Every other activity must also be
	// on top before a message is sent to it.
	private static boolean checkHandlerAndActivity(String activity) {
		boolean flg = false;
		if(activity.equals(ActivityTaskUtil.ACTIVITY_TASK_LogInActivity)){
			if(rspHandler != null ){
				flg = true;
			}
		}else if(rspHandler != null && ActivityTaskUtil.isTopActivity(context, activity)){
			flg = true;
		}
		return flg;
	}

	// The caller must first pass checkHandlerAndActivity, because rspHandler may be null.
	private static void sendHandler2Activity(int what, Object obj) {
		rspHandler.obtainMessage(what, obj).sendToTarget();
	}

    public static class GetTrackerValidationCodeReq extends Packet{
        protected static final String CMD = "G_TRACKER_VALIDATION_CODE";
        private String imei;
        private String orderId;

        public GetTrackerValidationCodeReq() {
            super(CMD);
        }

        public GetTrackerValidationCodeReq(String imei, String orderId) {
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
            return String.format("&%s&{\"imei\":\"%s\"}", orderId,imei);
        }
    }

    public static class GetTrackerValidationCodeRsp extends Packet{

        protected static final String CMD = "R_G_TRACKER_VALIDATION_CODE";
        private String resultCode;
        private String imei;
        private String jsonStr;
        private String orderId;
        private String errorStr;

        public GetTrackerValidationCodeRsp() {
            super(CMD);
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            resultCode = args[offset++];
            orderId = args[offset++];
            if (resultCode.equals("0")) {
                jsonStr = args[offset++];
            } else {
                errorStr= args[offset++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // The pending request is removed before the result is handled, so even a failed or
            // unparsable reply clears it.
            instance.removeDelayQ(orderId);
            if (resultCode.equals("0")) {
                ValidationCode validationCode = ValidationCode.parseJsonStr2Code(jsonStr);
                // A validation code that fails to parse sends nothing to the UI.
                if (validationCode != null) {
                    Log.i(HTAG, "验证码创建时间" + validationCode.getCreatedTime() + "验证码有效时间:" + validationCode.getSurvival() + ","+"当前activity栈:"+ActivityTaskUtil.getTopActivity(context));
                    if(ShakeAndVibrate.checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)){
                        sendHandler2Activity(32803, validationCode);
                    }
                }
            } else {
                if(ShakeAndVibrate.checkHandlerAndActivity(ActivityTaskUtil.ACTIVITY_TASK_AddChildActivity)){
                    sendHandler2Activity(31112, errorStr);
                }
            }
            return super.respond(instance);
        }
    }

    public static class ChangeWorkRsp extends Packet{

        protected static final String CMD = "R_U_PASSWORD";
        private String resultCode;
        private String orderID;
        private String errorStr;

        public ChangeWorkRsp() {
            super(CMD);
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            resultCode = args[offset++];
            orderID = args[offset++];
            if (!resultCode.equals("0")) {
                errorStr = args[offset++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            // The result is always broadcast. On failure it carries the server error text, and on
            // success it carries a local string.
            if (!resultCode.equals("0")) {
                Log.i(HTAG, "errorStr>>" + errorStr);
                SendBroadcasts.sendPasswordChangeResult(context, errorStr);
            } else {
                Log.i(HTAG, "修改密码成功");
                SendBroadcasts.sendPasswordChangeResult(context, context.getString(R.string.change_password_success));
            }
            return super.respond(instance);
        }
    }
    // A fresh time id is generated for each request. This packet is queued but not registered in
    // the delay queue.
    public static void addChangeWorkPackage(String newPassword, String oldPassword) {
        String timeId = Utils.getDalayTimeId();
        ChangeWorkReq changeWorkReq = new ChangeWorkReq(timeId, newPassword, oldPassword);
        addOutQ(changeWorkReq);
    }

    public static class ChangeWorkReq extends Packet{
        protected static final String CMD = "U_PASSWORD";
        private String timeId;
        private String newPassword;
        private String oldPassword;

        @Override
        protected Packet dup() {
            return this;
        }

        public ChangeWorkReq() {
            super(CMD);
        }

        public ChangeWorkReq(String timeId, String newPassword, String oldPassword) {
            super(CMD);
            this.timeId = timeId;
            this.newPassword = newPassword;
            this.oldPassword = oldPassword;
        }

        @Override
        protected String encodeArgs() {
            // The passwords are placed into the JSON text as they are, so a quote or backslash in
            // a password would make the JSON invalid.
            return String.format("&%s&{\"newPassword\":\"%s\",\"oldPassword\":\"%s\"}", timeId,newPassword ,oldPassword);
        }
    }

    public static class PushWearerRsp extends Packet {

        protected static final String CMD = "P_WEARER";
        private String jsonStr;

        public PushWearerRsp() {
            super(CMD);
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected void decodeArgs(String[] args, int offset, int length) {
            super.decodeArgs(args, offset, length);
            jsonStr = args[offset++];
        }

        @Override
        public Packet respond(ShakeAndVibrate instance) {
            return super.respond(instance);
        }
    }

    public static class QueryWearerReq extends Packet {

        protected static final String CMD = "Q_WEARER";
        private String orderId;

        public QueryWearerReq() {
            super(CMD);
        }

        public QueryWearerReq(String orderId) {
            super(CMD);
            this.orderId = orderId;
        }

        @Override
        protected Packet dup() {
            return this;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s", orderId);
        }
    }
}
