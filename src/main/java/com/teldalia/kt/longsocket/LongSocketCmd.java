package com.teldalia.kt.longsocket;

import android.content.Context;

import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Command names; messages look like prefix+name then "_"-separated fields.
 */
public class LongSocketCmd {
    public static String CMD_TITLE = "KT*";
    public static String CMD_SEPARATOR = "_";
    public static String CMD_YZM = "yzm";
    public static String CMD_PZJC_DJ = "pzjcdj";
    public static String CMD_PZJC_KQ = "pzjckq";
    public static String CMD_PZJC_GB = "pzjcgb";
    public static String CMD_JYSD_KQ = "jysdkq";
    public static String CMD_JYSD_GB = "jysdgb";
    public static String CMD_WZGZ_JG = "wzgzjg";
    public static String CMD_WZGZ_KQ = "wzgzkq";
    public static String CMD_WZGZ_GB = "wzgzgb";
    public static String CMD_CXWZ = "cxwz";
    public static String CMD_SZHM = "szhm";
    public static String CMD_QXHM = "qxhm";
    public static String CMD_DHJT = "dhjt";
    public static String CMD_BDJC_KQ = "bdjckq";
    public static String CMD_BDJC_GB = "bdjcgb";
    public static String CMD_SZSJ = "szsj";
    public static String CMD_RESET = "reset";


    public static void sendCmdResult(Context context, String order, String imei) {
        // substring(3) strips the three-character CMD_TITLE; a shorter first field throws.
        String cmdTitle = order.split(CMD_SEPARATOR)[0].substring(3);
        SendBroadcasts.sendCmdRespone(context,imei,cmdTitle);
    }

    public static void sendCmdResultOk(Context context, String order) {
        // Expects at least two "_"-separated fields; the second is passed on as cmdTime.
        String cmdTitle = order.split(CMD_SEPARATOR)[0].substring(3);
        String cmdTime = order.split(CMD_SEPARATOR)[1];
        SendBroadcasts.sendCmdResponeSuccess(context,cmdTitle,cmdTime);
    }
}
