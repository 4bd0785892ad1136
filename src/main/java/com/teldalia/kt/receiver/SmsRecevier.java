/*
 * Reads incoming text messages and acts only on those sent from the phone number of one of the
 * stored user's watches. Location texts from the two tracker hosts are turned into an upload
 * request whose reply gives coordinates that are saved as the watch's last location. Command texts
 * are split on "*", and the command name picks a shared handler from PACKET_FACTORY. Each handler
 * reads the IMEI and status fields and passes them to stateChange. stateChange writes them to the
 * database and, on change, broadcasts and may warn about a removed watch or a low battery. Handled
 * texts are also saved to the app's own message table.
 */
package com.teldalia.kt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.teldalia.kt.ActivityPager;
import com.teldalia.kt.beens.Child;
import com.teldalia.kt.beens.ChildStata;
import com.teldalia.kt.beens.LastLocation;
import com.teldalia.kt.dbs.LoveAroundDataBase;
import com.teldalia.kt.network.NetWork;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Test62;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRecevier extends BroadcastReceiver {
    Iterator<String> iterator;

    /**
     * Base for all command handlers. The default paserCmd does nothing. Each subclass reads its
     * fields in order from startPosition, the index just after the command name. CMD_TITLE is the
     * first field of a plain command text, and CMD_SPLIT both separates fields and must end the
     * text.
     */
    public abstract static class Cmd {
        public static final String CMD_TITLE = "kt";
        public static final String CMD_SPLIT = "*";

        public void paserCmd(String[] msgs, int startPosition, Context mContext,
                Handler mHandler) {
        }

    }

    /**
     * For a text like "kt*wz*0*lat*lon*imei*status*", runCmd starts this at index 2. Type "0"
     * carries coordinates, type "1" a base station, and any other type is ignored. Here the
     * coordinates and base station are read only to step past them.
     */
    public static class CmdWz extends Cmd {
        public static final String Cmd_cmd = "wz";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext, Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String type = msgs[i++];
            // The IMEI and status sit at different offsets per type, so each branch reads its own
            // field count before calling stateChange.
            if ("0".equals(type)) {
                String lat = msgs[i++];
                String lon = msgs[i++];
                String imei = msgs[i++];
                String cmd = msgs[i++];

                Log.e("tag", "获取到的状态信息：" + cmd);
                stateChange(mContext, cmd, imei, mHandler);
            } else if ("1".equals(type)) {

                String baseStation = msgs[i++];
                Log.e("tag", "基站" + baseStation);
                String imei = msgs[i++];
                String cmd = msgs[i++];
                Log.e("tag", "获取到的状态信息：" + cmd);
                stateChange(mContext, cmd, imei, mHandler);
            }
        }
    }

    /**
     * The simplest layout: the IMEI and then the status string straight after the command name.
     */
    public static class CmdZT extends Cmd {
        public static final String Cmd_cmd = "zt";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext, Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String imei = msgs[i++];
            String cmd = msgs[i++];
            Log.e("tag", "获取到的状态信息：" + cmd);
            stateChange(mContext, cmd, imei, mHandler);
        }
    }

    /**
     * Acts only when the first field is exactly "Set family number ok". With any other value,
     * nothing is read or stored.
     */
    public static class CmdHM extends Cmd {
        public static final String Cmd_cmd = "hm";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext,
                Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String zt = msgs[i++];
            if (zt.equals("Set family number ok")) {
                String imei = msgs[i++];
                String cmd = msgs[i++];
                Log.e("tag", "获取到的状态信息：" + cmd);
                stateChange(mContext, cmd, imei, mHandler);
            }
        }
    }

    /**
     * The command name here is a whole phrase, matched exactly as a field. A voltage field comes
     * before the IMEI, and it is read only to skip it.
     */
    public static class CmdPZ extends Cmd {
        public static final String Cmd_cmd = "There was a collision";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext,
                Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String voltage = msgs[i++];
            String imei = msgs[i++];
            String cmd = msgs[i++];
            Log.e("tag", "获取到的状态信息：" + cmd);
            stateChange(mContext, cmd, imei, mHandler);
        }
    }

    /**
     * Same IMEI-then-status layout as CmdZT, reached when the command field reads "Set
     * successfully".
     */
    public static class CmdSuccess extends Cmd {
        public static final String Cmd_cmd = "Set successfully";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext,
                Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String imei = msgs[i++];
            String cmd = msgs[i++];
            Log.e("tag", "获取到的状态信息：" + cmd);
            stateChange(mContext, cmd, imei, mHandler);

        }
    }

    /**
     * Same IMEI-then-status layout, reached when the command field reads "The watch disconnect".
     */
    public static class CmdWD extends Cmd {
        public static final String Cmd_cmd = "The watch disconnect";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext, Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String imei = msgs[i++];
            String cmd = msgs[i++];
            Log.e("tag", "获取到的状态信息：" + cmd);
            stateChange(mContext, cmd, imei, mHandler);
        }
    }

    /**
     * Same IMEI-then-status layout, reached when the command field reads "Set fail".
     */
    public static class CmdFail extends Cmd {
        public static final String Cmd_cmd = "Set fail";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext, Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String imei = msgs[i++];
            String cmd = msgs[i++];
            Log.e("tag", "获取到的状态信息：" + cmd);
            stateChange(mContext, cmd, imei, mHandler);

        }
    }

    /**
     * Same IMEI-then-status layout, keyed by the command field "imeicw".
     */
    public static class CmdCw extends Cmd {
        public static final String Cmd_cmd = "imeicw";

        @Override
        public void paserCmd(String[] msgs, int startPosition, Context mContext, Handler mHandler) {
            super.paserCmd(msgs, startPosition, mContext, mHandler);
            int i = startPosition;
            String imei = msgs[i++];
            String cmd = msgs[i++];
            Log.e("tag", "获取到的状态信息：" + cmd);
            stateChange(mContext, cmd, imei, mHandler);

        }
    }

    /**
     * Maps the exact, case-sensitive command field to one handler instance. The handlers keep no
     * state, so one instance serves every text.
     */
    public static final Map<String, SmsRecevier.Cmd> PACKET_FACTORY = new TreeMap<String, SmsRecevier.Cmd>();

    static {
        PACKET_FACTORY.put(SmsRecevier.CmdWz.Cmd_cmd, new SmsRecevier.CmdWz());
        PACKET_FACTORY.put(SmsRecevier.CmdZT.Cmd_cmd, new SmsRecevier.CmdZT());
        PACKET_FACTORY.put(SmsRecevier.CmdHM.Cmd_cmd, new SmsRecevier.CmdHM());
        PACKET_FACTORY.put(SmsRecevier.CmdPZ.Cmd_cmd, new SmsRecevier.CmdPZ());
        PACKET_FACTORY.put(SmsRecevier.CmdSuccess.Cmd_cmd, new SmsRecevier.CmdSuccess());
        PACKET_FACTORY.put(SmsRecevier.CmdWD.Cmd_cmd, new SmsRecevier.CmdWD());
        PACKET_FACTORY.put(SmsRecevier.CmdFail.Cmd_cmd, new SmsRecevier.CmdFail());
        PACKET_FACTORY.put(SmsRecevier.CmdCw.Cmd_cmd, new SmsRecevier.CmdCw());
    }

    public SmsRecevier() {
        Log.v("TAG", "SmsRecevier create");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.v("TAG", ">>>>>>>onReceive start>>>>>>>");
        // 获取短信
        StringBuilder smsBody = new StringBuilder("");
        StringBuilder smsNumber = new StringBuilder("");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The system delivers the raw message parts under the "pdus" extra, and each part is
            // decoded on its own.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            for (SmsMessage smsMessage : messages) {
                smsBody.append(smsMessage.getDisplayMessageBody());
                smsNumber.append(smsMessage.getDisplayOriginatingAddress());
            }

            // The trim lets a trailing "*" be found even when whitespace follows it.
            String str = smsBody.toString().trim();
            String num = smsNumber.toString();
            Log.v("TAG", "SmsRecevier:" + "smsBody=" + str + " smsNumber=" + num);
            // Only a text from one of the user's watches is read as the watch's report.
            if (!isWatchNumber(context, num)) {
                return;
            }
            // extra1 becomes the first three "*"-separated fields joined without a separator. For
            // example, "kt*zt*123*ok*" gives "ktzt123". With fewer fields, the array access throws
            // and is swallowed, so "abc" gives "abc".
            String extra1 = "";
            try {
                String extra1_1 = null;
                String extra1_2 = null;
                String extra1_3 = null;
                String[] contents = str.split("\\*");
                if (contents[0] != null) {
                    extra1_1 = contents[0];
                    extra1 = extra1_1;
                }
                if (contents[1] != null) {
                    extra1_2 = contents[1];
                    extra1 = extra1_1 + extra1_2;
                }
                if (contents[2] != null) {
                    extra1_3 = contents[2];
                    extra1 = extra1_1 + extra1_2 + extra1_3;
                }
            } catch (Exception e) {

            }
            // A bare location link is uploaded for coordinates and then stored as the raw text.
            if (str.startsWith("tr.tracker.example") || str.startsWith("tr2.tracker.example")) {
                sendUrlByApp(context, str);
                LoveAroundDataBase.saveMmsToMyDB(context, num, System.currentTimeMillis() + "", str,
                        "0", extra1);
            } else if (str.startsWith("位置:tr.tracker.example") || str.startsWith("位置:tr2.tracker.example")) {
                sendUrlByApp(context, str.substring(str.indexOf(":") + 1));
                LoveAroundDataBase.saveMmsToMyDB(context, num, System.currentTimeMillis() + "",
                        str.substring(str.indexOf(":") + 1), "0", extra1);
            } else if (str.startsWith(Cmd.CMD_TITLE) && str.endsWith(Cmd.CMD_SPLIT)) {
                String[] othermess = str.split("[" + Cmd.CMD_SPLIT + "]");
                runCmd(othermess, 1, context, null);

                boolean saveOk = LoveAroundDataBase.saveMmsToMyDB(context, num,
                        System.currentTimeMillis() + "", str, "0", extra1);
                System.out.println("saveOk?--->" + saveOk);
                // abortBroadcast stops lower-priority receivers of this ordered broadcast from
                // getting the command text. Location texts are not aborted.
                abortBroadcast();
            } else if (isChTitle(str)) {
                String[] othermess = str.split("[" + Cmd.CMD_SPLIT + "]");
                runCmd(othermess, 2, context, null);
                LoveAroundDataBase.saveMmsToMyDB(context, num, System.currentTimeMillis() + "",
                        str, "0", extra1);
                abortBroadcast();
            }
        }
    }

    public static void sendUrlByApp(Context context, String bodytext) {
        // A set flag is consumed here: it is reset and this one text is skipped.
        if (ActivityPager.isMessageHas) {
            ActivityPager.isMessageHas = false;
            return;
        }
        String urlStr;
        String lbsstr;
        String imei;
        String power;
        String currentTime;
        int xfirst = 0;
        int xend = 0;
        int lbsFirst = 0;
        try {
            // The body is cut at three marks. The part between "=" and the first "&" is the
            // encoded cell data. The part between the first and last "&" is extra query text. The
            // part after the last "&" is "time-power".
            xfirst = bodytext.indexOf("&");
            xend = bodytext.lastIndexOf("&");
            lbsFirst = bodytext.indexOf("=");
            urlStr = bodytext.substring(xfirst, xend);
            // The extra query text is nested inside the lct parameter, so "&" and "=" are
            // percent-encoded to stay part of that value. For example, "&a=1" becomes "%26a%3D1".
            urlStr = urlStr.replaceAll("&", "%26");
            urlStr = urlStr.replaceAll("=", "%3D");
            String tc = bodytext.substring(lbsFirst + 1, xfirst);
            // The IMEI is derived from the converted cell data rather than read from the text.
            lbsstr = Test62.toSrc(tc);
            imei = Utils.getImei(lbsstr);
            currentTime = bodytext.substring(xend + 1);
            String[] capture2 = currentTime.split("-");
            String time11 = capture2[0].trim();
            // A time field starting with "04" is replaced by the phone's current time. Any other
            // value is kept as sent.
            if (time11.startsWith("04")) {
                currentTime = Utils.getCurrentTime();
            } else {
                currentTime = capture2[0];
            }
            // When no power value follows the "-", the stored power of the child with this IMEI is
            // used instead.
            if (capture2.length > 1 && !"".equals(capture2[1])) {
                power = capture2[1];
            } else {
                LoveAroundDataBase instance = LoveAroundDataBase.getInstance(context);
                power = instance.queryInfo(imei).getPower() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // lct is a percent-encoded JSON array holding one object, with i the time, t "1" and lbs
        // "x=" plus the cell data and the extra query text. The request starts at attempt 0.
        urlStr = Utils.getRooTStr(context) + "/tracker/tracker/kt01/upload?prd=KT01&i=" + imei
                + "&p=" + power + "&r=1&lct=[%7B%22i%22:%22" + currentTime
                + "%22,%22t%22:%221%22,%22lbs%22:%22x%3D" + lbsstr + urlStr + "%22%7D]";
        final String time = currentTime;
        final String phone = imei;
        final String tmp = urlStr;
        getNetWork(tmp, context, time, phone, 0);
    }

    /**
     * Runs the command that the field at cmdIndex names on the fields after it. A text with too
     * few fields for its command is read as nothing.
     */
    public static void runCmd(String[] msgs, int cmdIndex, Context context, Handler handler) {
        try {
            Log.e("tag", msgs[cmdIndex]);
            // An unknown command name gives null and is ignored. Too few fields end in the caught
            // ArrayIndexOutOfBoundsException, which can occur after part of a handler has already
            // run.
            SmsRecevier.Cmd packet = PACKET_FACTORY.get(msgs[cmdIndex]);
            if (packet != null) {
                packet.paserCmd(msgs, cmdIndex + 1, context, handler);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /** whether the number is the phone number of one of the stored user's watches */
    public static boolean isWatchNumber(Context context, String num) {
        List<Child> childs = new ArrayList<Child>();
        // Loads every child of the user whose key is stored under "key_user". The second list
        // filled by the query is discarded.
        LoveAroundDataBase.getInstance(context).queryAllChilds(
                Utils.getStringSharedPreferences(context, "key_user"), childs, new ArrayList<String>());
        for (Child child : childs) {
            // PhoneNumberUtils.compare matches numbers loosely, so formatting differences between
            // the stored and received numbers can still match. Children with no phone number are
            // skipped.
            if (!TextUtils.isEmpty(child.getPhone()) && PhoneNumberUtils.compare(child.getPhone(), num)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for one of the four Chinese titles immediately followed by "kt", with the text
     * ending in "*". An example is "设置成功kt*...*".
     */
    public static boolean isChTitle(String str) {

        if (str.startsWith("手表脱落" + Cmd.CMD_TITLE) && str.endsWith(Cmd.CMD_SPLIT)) {
            return true;
        } else if (str.startsWith("设置成功" + Cmd.CMD_TITLE) && str.endsWith(Cmd.CMD_SPLIT)) {
            return true;
        } else if (str.startsWith("设置失败" + Cmd.CMD_TITLE) && str.endsWith(Cmd.CMD_SPLIT)) {
            return true;
        } else if (str.startsWith("发生碰撞" + Cmd.CMD_TITLE) && str.endsWith(Cmd.CMD_SPLIT)) {
            return true;
        }
        return false;
    }

    public static void getNetWork(final String tmp, final Context context, final String currentTime,
            final String imei, int count) {
        Log.e("tag", "模拟请求网址的次数：" + count + "次");
        // Attempts are counted from 0, so at most three requests are made: counts 0, 1 and 2.
        if (count >= 3) {
            Log.e("tag", "终止请求时count=" + count);
            return;
        }

        // Retries start only from inside the success callback. Each retry is a new asynchronous
        // request, not a nested loop.
        NetWork.getNetWorkUpload(tmp, context, null, new NetWork.INetWork() {
            @Override
            public void getNetSucceed(Object tt) {
                JSONObject t = (JSONObject) tt;
                try {
                    // The reply's "u" field is read as latitude and "o" as longitude. A reply
                    // missing either throws JSONException, which also leads to a retry.
                    double lat = t.getDouble("u");
                    double lon = t.getDouble("o");
                    Log.e("tag", lat + "," + lon);
                    // a zero coordinate means no fix yet, so ask again
                    if (lat == 0 || lon == 0) {
                        getNetWork(tmp, context, currentTime, imei, count + 1);
                        return;
                    }
                    Log.i("location", "updateLastLocationInfo11");
                    // LastLocation takes longitude before latitude. The "new location" broadcast
                    // is sent only once the database reports a change.
                    LoveAroundDataBase.getInstance(context).updateLastLocationInfo(
                            new LastLocation(currentTime, lon, lat, imei), imei,
                            new LoveAroundDataBase.InotifyDBhasChange() {

                                @Override
                                public void onChange(Object... params) {
                                    SendBroadcasts.sendLastNewDataLocationMessage(context,
                                            imei);
                                }

                                @Override
                                public void err(int... err) {
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    getNetWork(tmp, context, currentTime, imei, count + 1);
                }

            }
        });
    }

    private static void stateChange(final Context context, String cmd, final String imei,
            final Handler mHandler) {

        // The status string is parsed into a ChildStata, whose strap and power values feed the
        // warnings below.
        final ChildStata cHildStata = new ChildStata(cmd, imei);
        LoveAroundDataBase.getInstance(context).updateInfo(imei, cHildStata, cmd,
                new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void onChange(Object... params) {

                        SendBroadcasts.sendLastNewDataChildStata(context, imei);

                        // 手表状态
                        if (params != null && (int) params[0] == 3) {
                            LoveAroundDataBase db = LoveAroundDataBase.getInstance(context);
                            Child query = db.queryChild(Utils.getStringSharedPreferences(
                                    context, "key_user"), imei);
                            // A warning names the child, so none is raised when the stored child
                            // has no name.
                            if (query.getName() != null) {
                                checkWatch(context, cHildStata.getStrap_switch(), "", mHandler,
                                        query.getName());
                            }
                        }

                        // 电量
                        if (params != null && (int) params[1] == 3) {
                            LoveAroundDataBase db = LoveAroundDataBase.getInstance(context);
                            Child query = db.queryChild(Utils.getStringSharedPreferences(
                                    context, "key_user"), imei);
                            if (query.getName() != null) {
                                checkPower(context, cHildStata.getPower(), mHandler,
                                        query.getName());
                            }
                        }
                    }

                    @Override
                    public void err(int... err) {

                    }
                });
    }

    /**
     * Only a strap value of 1 warns. With a Handler present the warning goes out as an in-app
     * broadcast, and without one as a system notification.
     */
    private static void checkWatch(Context context, int i, String str, Handler mHandler, String name) {
        if (i == 1) {
            if (mHandler != null) {
                SendBroadcasts.sendWatchNotify(context, str, name);
            } else {
                NotifiMessage.notifyWatchDisconnect(context, str, name);
            }
        }
    }

    /**
     * A power of 0 is skipped. Any other value below 20 warns, so 15 warns and 20 does not.
     */
    private static void checkPower(Context context, int power, Handler mHandler, String name) {
        if (power == 0) {
            return;
        } else if (power < 20) {

            if (mHandler != null) {
                SendBroadcasts.sendPowerNotify(context, power, name);
            } else {
                NotifiMessage.notifyPower(context, power, name);
            }
        }
    }

    /**
     * Stores the coordinates from an upload reply with no zero check and no retry, narrowing both
     * to float. It then sends the plain location broadcast rather than the message-specific one
     * that getNetWork sends.
     */
    public static void parseUploadmess(Context context, JSONObject ob, String currentTime,
            final String imei) {
        try {
            double lat = ob.getDouble("u");
            double lon = ob.getDouble("o");
            LoveAroundDataBase.getInstance(context).updateLastLocationInfo(
                    new LastLocation(currentTime, (float) lon, (float) lat, imei), imei,
                    new LoveAroundDataBase.InotifyDBhasChange() {

                        @Override
                        public void onChange(Object... params) {
                            SendBroadcasts.sendLastNewDataLocation(context, imei);
                        }

                        @Override
                        public void err(int... err) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
