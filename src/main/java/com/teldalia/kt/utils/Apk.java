/*
 * Lists the build variants and fixes the one this build uses.
 */
package com.teldalia.kt.utils;

public class Apk {
	public enum ApkVers {KT01S_TELDALIA,KT01S_LEBANON,KT01S_ZHONGXING,KT01S_FUSHIKANG,KT01S_ZHUHAIYUNXUN,KT01S_ROMANIA};
	public static final ApkVers current_ver = ApkVers.KT01S_TELDALIA;
}
