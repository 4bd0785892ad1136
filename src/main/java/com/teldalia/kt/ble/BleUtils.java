/*
 * Derives Bluetooth-related values from an IMEI: its MD5 as lowercase hex, a name prefix and a
 * short code cut from that hex, and a distance estimate from RSSI.
 */
package com.teldalia.kt.ble;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BleUtils {

    /**
     * MD5
     *
     * @param imei
     * @return
     */

    public static String EncoderByMd5(String imei) {

        try {

            // If MD5 is unavailable, the catch returns the IMEI unchanged. The bytes come from the
            // platform default charset.
            MessageDigest md5 = MessageDigest.getInstance("md5"); //生成一个MD5加密计算摘要
            md5.update(imei.getBytes()); //计算md5函数

            byte[] digest = md5.digest();
            String md5Ble = bytes2Hex(digest);

            return md5Ble;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return imei;
    }



    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;

        for (int i = 0; i < bts.length; i++) {
            // Masking turns a signed byte such as -1 into 255 ("ff"). Single digits get a leading
            // zero, so {0x0A, 0xFF} gives "0aff", and an MD5 digest always gives 32 characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }

        return des;
    }

    public static String getUartName(String imeiMd5) {
        // Throws StringIndexOutOfBoundsException for input shorter than six characters, and getYZM
        // does the same for input shorter than four.
        return imeiMd5.substring(0, 6).toUpperCase();
    }

    public static String getYZM(String imeiMd5) {
        return imeiMd5.substring(imeiMd5.length() - 4);
    }

    /**
     * 创建 Rssi计算公式
     *
     * @param rssi
     * @return meter（米）
     */
    public static double getRssiMeter(int rssi) {
        // For rssi -90, x = (-90 + 49.53) / 40.7 ≈ -0.994, so the result is about 10^0.994 ≈ 9.87
        // meters.
        double x = (rssi + 49.53) / 40.7;
        return Math.pow(10, x * -1);
    }

}
