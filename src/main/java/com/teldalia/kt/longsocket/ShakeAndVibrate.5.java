package com.teldalia.kt.longsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ShakeAndVibrate {
    /**
     * Shared by every packet's respond() for sending broadcasts. It must be set before any
     * set-family-numbers or quiet-time response with code W001 or E500 arrives.
     */
    static Context context;

    // ---------------------------------------------------------------------------------------------

    /**
     * 上申学生地址位置
     *
     */
    public static class TogetherReq extends Packet {
        protected final static String CMD = "RGH";

        /**
         * Returns this same instance rather than a copy, so any caller that changes the result
         * also changes this packet. Every packet class here does the same.
         */
        @Override
        protected Packet dup() {
            return this;
        }

        public TogetherReq() {
            super(CMD);
        }

        public TogetherReq(String target, String lat, String lon, String time) {
            super(CMD);
            this.target = sendTarget(target);
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }

        /**
         * Fields go out in the order time, target, then one "*"-joined payload that ends with "*".
         * For example, time "t1", target "x", lon "113.9", lat "22.5" produce
         * "&t1&x&kt*jh*113.9*22.5*15*30*".
         */
        @Override
        protected String encodeArgs() {

            // The fixed values 15 and 30 sit after the coordinates in the payload, in that order.
            int readTime = 15;
            int checkTime = 30;
            String timeID = time;
            return String.format("&%s&%s&%s", timeID, target, "kt*jh*"
                    + lon + "*" + lat + "*" + readTime + "*" + checkTime + "*");
        }

        /**
         * Reads four fields in order: target, lat, lon, time. The base class then gets the index
         * just past them, and the "i++" reads throw if fewer than four fields follow i.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            target = ShakeAndVibrate.receiverTarget(parts[i++]);
            lat = parts[i++];
            lon = parts[i++];
            time = parts[i++];
            super.decodeArgs(parts, i, j);
        }

        /**
         * Always answers with code 0, this request's target and empty location fields. Nothing
         * from the request's own lat, lon or time is echoed.
         */
        @Override
        public Packet respond(ShakeAndVibrate sav) {
            String uerLat = "";
            String uerLon = "";
            String uerTime = "";
            return new TogetherRes(0, this.target, uerLat, uerLon, uerTime);
        }

        private String target;
        private String lat;
        private String lon;
        private String time;
    }

    /**
     * 上申学生地址位置--应答
     *
     */
    public static class TogetherRes extends Packet {
        protected final static String CMD = "SGH";

        @Override
        protected Packet dup() {
            return this;
        }

        public TogetherRes() {
            super(CMD);
        }

        public TogetherRes(int code, String tartget, String lat, String lon,
                           String time) {
            super(CMD);
            this.code = code;
            this.tartget = sendTarget(tartget);
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }

        /**
         * Sends all five fields in order. decodeArgs reads back only code and target, so lat, lon
         * and time stay null on a decoded instance.
         */
        @Override
        protected String encodeArgs() {
            return String.format("&%d&%s&%s&%s&%s", code, tartget, lat, lon,
                    time);
        }

        /**
         * The code field must be an integer, or parseInt throws NumberFormatException.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            code = Integer.parseInt(parts[i++]);

            tartget = ShakeAndVibrate.receiverTarget(parts[i++]);
            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private int code;
        private String tartget;
        private String lat;
        private String lon;
        private String time;
    }

    /**
     * 语音播放已读
     *
     */
    public static class VoiceReadReq extends Packet {
        protected final static String CMD = "ARD";

        @Override
        protected Packet dup() {
            return this;
        }

        public VoiceReadReq() {
            super(CMD);
        }

        public VoiceReadReq(String id, String target) {
            super(CMD);
            this.id = id;
            this.target = sendTarget(target);
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s", id, target);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            id = parts[i++];
            target = receiverTarget(parts[i++]);
            super.decodeArgs(parts, i, j);
        }

        /**
         * Tells the handler about the read voice item before the default response is built.
         */
        @Override
        public Packet respond(ShakeAndVibrate sav) {
            sav.onUpdateVoiceRead(id, target);
            return super.respond(sav);
        }

        private String id;
        private String target;
    }

    /**
     * 环境信息
     *
     */
    public static class EnvironmentReq extends Packet {
        protected final static String CMD = "RHJ";

        @Override
        protected Packet dup() {
            return this;
        }

        public EnvironmentReq() {
            super(CMD);
        }

        public EnvironmentReq(String time, String target) {
            super(CMD);
            this.time = time;
            this.target = sendTarget(target);
        }

        @Override
        protected String encodeArgs() {
            // The third field is always the integer 15, whatever the caller passed.
            return String.format("&%s&%s&%d", time, target, 15);
        }

        private String time;
        private String target;
    }

    /**
     * 环境信息--应答
     *
     */
    public static class EnvironmentRes extends Packet {
        protected final static String CMD = "SHJ";

        @Override
        protected Packet dup() {
            return this;
        }

        public EnvironmentRes() {
            super(CMD);
        }

        /**
         * The base class is called first with the original i. Because i is a local copy, the
         * fields below are still read from that same start index; calling super first does not
         * skip them.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            code = Integer.parseInt(parts[i++]);
            time = parts[i++];
            target = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {

            return super.respond(sav);
        }

        private int code;
        private String time;
        private String target;
    }

    /**
     * 上申学生添加好友
     *
     */
    public static class AddFriendReq extends Packet {
        protected final static String CMD = "RAF";

        @Override
        protected Packet dup() {
            return this;
        }

        public AddFriendReq() {
            super(CMD);
        }

        public AddFriendReq(String target, String friends) {
            super(CMD);
            this.timeId = Utils.getCurrentTime();
            this.target = sendTarget(target);
            this.friends = friends;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s&%s", timeId, target, friends);
        }

        /**
         * Reads from the start index handed to the base class as well. It takes timeId, then
         * friends, then addFrienduser. target is never filled from the wire.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            timeId = parts[i++];
            friends = parts[i++];
            addFrienduser = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private String timeId;
        private String target;
        private String friends;
        private String addFrienduser;
    }

    /**
     * 上申学生添加好友--应答
     *
     */
    public static class AddFriendRes extends Packet {
        protected final static String CMD = "SAF";

        @Override
        protected Packet dup() {
            return this;
        }

        public AddFriendRes() {
            super(CMD);
        }

        public AddFriendRes(int code, String timeId, String friends,
                            String addFrienduser) {
            super(CMD);
            this.code = code;
            this.timeId = timeId;
            this.friends = friends;
            this.addFrienduser = addFrienduser;
        }

        /**
         * On success (code 0) this sends timeId, friends and addFrienduser. On any other code,
         * addFrienduser moves into the third slot and the fixed text "不允许" fills the fourth. The
         * receiver therefore sees a different meaning per position depending on code.
         */
        @Override
        protected String encodeArgs() {
            String message = "";
            if (code == 0) {
                message = String.format("&%d&%s&%s&%s", code, timeId, friends,
                        addFrienduser);
            } else {
                message = String.format("&%d&%s&%s&%s", code, timeId,
                        addFrienduser, "不允许");
            }
            return message;
        }

        /**
         * target is optional. It is read only when a field remains before j, and is null
         * otherwise.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            code = Integer.parseInt(parts[i++]);
            timeId = parts[i++];
            if (i < j) {
                target = parts[i++];
            } else {
                target = null;
            }

            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private int code;
        private String timeId;
        private String target;
        private String friends;
        private String addFrienduser;
    }

    /**
     * 设置闹钟
     *
     */
    public static class AlarmSetReq extends Packet {
        protected final static String CMD = "RAM";

        @Override
        protected Packet dup() {
            return this;
        }

        public AlarmSetReq() {
            super(CMD);
        }

        public AlarmSetReq(String target, String message) {
            super(CMD);
            this.timeId = Utils.getCurrentTime();
            this.target = sendTarget(target);
            this.message = message;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s&%s", timeId, target, message);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            timeId = parts[i++];
            target = ShakeAndVibrate.receiverTarget(parts[i++]);
            this.message = parts[i++];

            super.decodeArgs(parts, i, j);

        }

        /**
         * Always acknowledges with code 0 and the request's target, without checking message.
         */
        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return new AlarmSetRes(0, this.target);
        }

        private String target;
        private String message;
        private String timeId;
    }

    /**
     * 设置闹钟--应答
     *
     */
    public static class AlarmSetRes extends Packet {
        protected final static String CMD = "SAM";

        @Override
        protected Packet dup() {
            return this;
        }

        public AlarmSetRes() {
            super(CMD);
        }

        public AlarmSetRes(int code, String tartget) {
            super(CMD);
            this.code = code;
            this.tartget = sendTarget(tartget);
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%d&%s", code, tartget);
        }

        /**
         * Expects code, then timeId, then an optional target. If the target field is missing, or
         * receiverTarget throws, target becomes null and decoding continues.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            code = Integer.parseInt(parts[i++]);
            timeId = parts[i++];

            try {
                tartget = ShakeAndVibrate.receiverTarget(parts[i++]);
            } catch (Exception e) {
                tartget = null;
            }

            super.decodeArgs(parts, i, j);
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            return super.respond(sav);
        }

        private int code;
        private String tartget, timeId;
    }

    public static class SetFamliyNumbersReq extends Packet {
        protected final static String CMD = "S_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetFamliyNumbersReq() {
            super(CMD);
        }

        public SetFamliyNumbersReq(String timeId, String message) {
            super(CMD);
            this.timeId = timeId;
            this.message = message;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s", timeId, message);
        }

        private String timeId;
        private String message;
    }

    public static class SetFamliyNumbersRes extends Packet {
        protected final static String CMD = "R_S_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetFamliyNumbersRes() {
            super(CMD);
        }

        /**
         * Reads three fields from the same start index given to the base class: code, timeId,
         * message.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            code = parts[i++];
            timeId = parts[i++];
            message = parts[i++];

        }

        /**
         * The pending entry is looked up and removed by timeId. A response with an unknown or
         * repeated timeId finds nothing and only produces the default response.
         */
        @Override
        public Packet respond(ShakeAndVibrate sav) {
            DelayTimeBean dalay = sav.removeDelayQ(timeId);

            if (dalay != null) {

                Log.e("tag", "延时包中的信息：" + dalay.getId() + ";" + dalay.getMessage());

                JSONObject js = null;
                String imei = null;
                String famliyNumbers = null;
                try {
                    // The stored request message must be JSON with a string "imei" and an array
                    // "fns". If either is missing, the entry is already gone and no success or
                    // error callback fires.
                    js = new JSONObject(dalay.getMessage());
                    imei = js.getString("imei");
                    famliyNumbers = js.getJSONArray("fns").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.respond(sav);
                }

                // On code "0", message must hold a decimal long, or parseLong throws. W001 and
                // E500 are sent as broadcasts for the imei; E500 also carries message. Any other
                // code is silently ignored.
                if ("0".equals(code)) {
                    Long time = Long.parseLong(message);
                    sav.onSetFamiyResponeSuccess(imei, time, famliyNumbers);
                } else if ("W001".equals(code)) {
                    // 手表不在线
                    SendBroadcasts.sendBoastcastsByImei("com.example.utils.setFamilyNotLine", imei,
                            context);
                } else if ("E500".equals(code)) {
                    SendBroadcasts.sendBoastcastsByImeiByMesasge("com.example.utils.setFamilySetErr", imei, message, context);
                }

            }

            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    public static class FamliyNumbersReceiverReq extends Packet {
        protected final static String CMD = "P_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public FamliyNumbersReceiverReq() {
            super(CMD);

        }

        /**
         * The whole payload is one field, handed on with true to mark it as a push rather than a
         * query reply.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            message = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            sav.onFamiyNumbersReceiver(message, true);
            return super.respond(sav);
        }

        private String message;

    }

    public static class QueryFamliyNumbersReq extends Packet {
        protected final static String CMD = "Q_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryFamliyNumbersReq() {
            super(CMD);

        }

        public QueryFamliyNumbersReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        /**
         * imei is placed as-is between the quotes of a one-key JSON object. For example, timeId
         * "t" and imei "123" produce "&t&{"imei":"123"}".
         */
        @Override
        protected String encodeArgs() {
            return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
        }

        private String timeId, imei;
    }

    public static class QueryFamliyNumbersRes extends Packet {
        protected final static String CMD = "R_Q_FN";

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryFamliyNumbersRes() {
            super(CMD);

        }

        /**
         * timeId and message are read only when code is "0". For any other code they stay null and
         * respond() does nothing extra.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);

            code = parts[i++];
            if ("0".equals(code)) {
                timeId = parts[i++];
                message = parts[i++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            // The payload is handed on with false, so the handler can tell a query reply from a
            // P_FN push.
            if ("0".equals(code)) {
                sav.onFamiyNumbersReceiver(message, false);
            }
            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    // --------------------------------------免打扰

    public static class SetQuietTimeReq extends Packet {
        protected final static String CMD = "S_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetQuietTimeReq() {
            super(CMD);
        }

        public SetQuietTimeReq(String timeId, String message) {
            super(CMD);
            this.timeId = timeId;
            this.message = message;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s", timeId, message);
        }

        private String timeId;
        private String message;
    }

    public static class SetQuietTimeRes extends Packet {
        protected final static String CMD = "R_S_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetQuietTimeRes() {
            super(CMD);
        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            code = parts[i++];
            timeId = parts[i++];
            message = parts[i++];

        }

        /**
         * Same flow as the family-numbers response. The entry is removed by timeId, the stored
         * JSON must have "imei" and an array "mrs", and on code "0" message must parse as a long.
         */
        @Override
        public Packet respond(ShakeAndVibrate sav) {
            DelayTimeBean dalay = sav.removeDelayQ(timeId);

            if (dalay != null) {

                Log.e("tag", "延时包中的信息：" + dalay.getId() + ";" + dalay.getMessage());

                JSONObject js = null;
                String imei = null;
                String quiteTime = null;
                try {
                    js = new JSONObject(dalay.getMessage());
                    imei = js.getString("imei");
                    quiteTime = js.getJSONArray("mrs").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    return super.respond(sav);
                }

                if ("0".equals(code)) {
                    Long time = Long.parseLong(message);
                    sav.onSetQuietTimeSuccess(imei, time, quiteTime);
                } else if ("W001".equals(code)) {
                    // 手表不在线
                    SendBroadcasts.sendBoastcastsByImei("com.example.utils.setQuiteTimeNotLine", imei, context);
                } else if ("E500".equals(code)) {
                    SendBroadcasts.sendBoastcastsByImeiByMesasge("com.example.utils.setQuiteTimeSetErr", imei, message, context);
                }

            }

            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    public static class QuiteTimeReceiverReq extends Packet {
        protected final static String CMD = "P_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public QuiteTimeReceiverReq() {
            super(CMD);

        }

        /**
         * The payload is handed on with true in respond(), the same way as P_FN.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            message = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            sav.onQuiteTimeReceiver(message, true);
            return super.respond(sav);
        }

        private String message;

    }

    public static class QueryQuiteTimesReq extends Packet {
        protected final static String CMD = "Q_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryQuiteTimesReq() {
            super(CMD);

        }

        public QueryQuiteTimesReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        /**
         * Builds the same inline JSON as the family-number query. imei is not escaped.
         */
        @Override
        protected String encodeArgs() {
            return String.format("&%s&{\"imei\":\"%s\"}", timeId, imei);
        }

        private String timeId, imei;
    }

    public static class QueryQuiteTimesRes extends Packet {
        protected final static String CMD = "R_Q_MUTE_RANGE";

        @Override
        protected Packet dup() {
            return this;
        }

        public QueryQuiteTimesRes() {
            super(CMD);

        }

        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);

            code = parts[i++];
            // timeId and message are filled only on code "0". False is then passed to mark this as
            // a query reply.
            if ("0".equals(code)) {
                timeId = parts[i++];
                message = parts[i++];
            }
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            if ("0".equals(code)) {
                sav.onQuiteTimeReceiver(message, false);
            }
            return super.respond(sav);
        }

        private String code, timeId, message;
    }

    // --------------------------------------手表时间设置

    public static class SetTrackTimeReq extends Packet {
        protected final static String CMD = "S_DATETIME";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetTrackTimeReq() {
            super(CMD);
        }

        public SetTrackTimeReq(String timeId, String imei, String time, String zoon) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
            this.time = time;
            this.zoon = zoon;
        }

        /**
         * Fields are sent in the order timeId, imei, time, zoon, with no checks on format.
         */
        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s&%s&%s", timeId, imei, time, zoon);
        }

        private String timeId;
        private String imei;
        private String time;
        private String zoon;
    }

    public static class SetTrackTimeRes extends Packet {
        protected final static String CMD = "R_S_DATETIME";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetTrackTimeRes() {
            super(CMD);
        }

        /**
         * Only the base class decodes this reply. No result code is kept.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {

            return super.respond(sav);
        }

    }

    // --------------------------------------手表重启

    public static class RestSetReq extends Packet {
        protected final static String CMD = "RESET_TRACKER";

        @Override
        protected Packet dup() {
            return this;
        }

        public RestSetReq() {
            super(CMD);
        }

        public RestSetReq(String timeId, String imei) {
            super(CMD);
            this.timeId = timeId;
            this.imei = imei;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s", timeId, imei);
        }

        private String timeId;
        private String imei;
    }

    public static class RestSetRes extends Packet {
        protected final static String CMD = "R_RESET_TRACKER";

        @Override
        protected Packet dup() {
            return this;
        }

        public RestSetRes() {
            super(CMD);
        }

        /**
         * Both fields are read from the start index given to the base class. The reply is only
         * logged and is not matched against any pending request.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            code = parts[i++];// 错误码
            timeId = parts[i++];

        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            Log.e("tag", code + ":" + timeId);
            return super.respond(sav);
        }

        private String code;
        private String timeId;
    }

    // --------------------------------------消息推送

    public static class MessageReceiverReq extends Packet {
        protected final static String CMD = "P_MSG";

        @Override
        protected Packet dup() {
            return this;
        }

        public MessageReceiverReq() {
            super(CMD);
        }

        /**
         * The single payload field goes straight to onparseMessage. A reply with no fields after i
         * throws on the read.
         */
        @Override
        protected void decodeArgs(String[] parts, int i, int j) {
            super.decodeArgs(parts, i, j);
            message = parts[i++];
        }

        @Override
        public Packet respond(ShakeAndVibrate sav) {
            sav.onparseMessage(message);
            return super.respond(sav);
        }

        private String message;
    }

    // --------------------------------------工作模式

    public static class SetWorkModeReq extends Packet {
        protected final static String CMD = "S_WORK_MODE";

        @Override
        protected Packet dup() {
            return this;
        }

        public SetWorkModeReq() {
            super(CMD);
        }

        public SetWorkModeReq(String timeId, String message) {
            super(CMD);
            this.timeId = timeId;
            this.message = message;
        }

        @Override
        protected String encodeArgs() {
            return String.format("&%s&%s", timeId, message);
        }

        private String timeId;
        private String message;
    }

}
