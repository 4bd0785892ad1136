/*
 * Mutable state of one tracker device: its imei, whether it is bound locally, online and enabled
 * codes, the family-number and quiet-time messages, version strings and a product id. The online
 * and enabled codes both use 1 and 0, so CODE_OFF_LINE and CODE_DISABLE share the value 0. Reading
 * or writing onLineCode logs an info line each time.
 */
package com.teldalia.kt.beens;

import com.teldalia.kt.utils.Log;

public class TrackerState {
	public static final int CODE_ON_LINE = 1;
	public static final int CODE_OFF_LINE = 0;
	public static final int CODE_DISABLE = 0;
	public static final int CODE_ENABLE = 1;
	public static String Tracker_Produce_Id_KT01S = "KT01S";
	public static String Tracker_Produce_Id_KT01L = "KT01L";
	public static String Tracker_Produce_Id_GT02 = "GT02";
	/**
	 * 设备号
	 */
	private String imei;
	/**
	 * 本地是否与设备号绑定
	 */
	private int imeiRelation;
	/**
	 * 在线状态
	 */
	private int onLineCode;
	/**
	 * 设备是否可用
	 */
	private int isEnable;
	/**
	 * Both message objects stay null until they are set, and toString then prints "null" for them.
	 */
	private FamliyNumberAllMessage famliyMessage;
	private QuietTimerAllMessage quietMessage;
	/**
	 * 设备的软件版本
	 */
	private String sVer = Tracker_Produce_Id_KT01S;// default
	/**
	 * 设备的基础版本
	 */
	private String bVer;
	/**
	 * 设备的固件版本
	 */
	private String fVer;
	/**
	 * tracker produceId,e.g.:KT01S
	 */
	private String produceId = "KT01S";

	/**
	 * Leaves every field at its Java default except sVer and produceId.
	 */
	public TrackerState() {

	}

	public TrackerState(String imei, int imeiRelation, int onLineCode,
			int isEnable) {
		super();
		this.imei = imei;
		this.imeiRelation = imeiRelation;
		this.onLineCode = onLineCode;
		this.isEnable = isEnable;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public int getImeiRelation() {
		return imeiRelation;
	}

	public int getOnLineCode() {
		Log.i("OnLineCode",
				new StringBuilder("getOnLineCode == ").append(onLineCode)
						.toString());
		return onLineCode;
	}

	public void setOnLineCode(int onLineCode) {
		Log.i("OnLineCode",
				new StringBuilder("setOnLineCode == ").append(onLineCode)
						.toString());
		this.onLineCode = onLineCode;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public FamliyNumberAllMessage getFamliyMessage() {
		return famliyMessage;
	}

	public void setFamliyMessage(FamliyNumberAllMessage famliyMessage) {
		this.famliyMessage = famliyMessage;
	}

	public QuietTimerAllMessage getQuietMessage() {
		return quietMessage;
	}

	public void setQuietMessage(QuietTimerAllMessage quietMessage) {
		this.quietMessage = quietMessage;
	}

	public String getsVer() {
		return sVer;
	}

	public void setsVer(String sVer) {
		this.sVer = sVer;
	}

	public String getbVer() {
		return bVer;
	}

	public void setbVer(String bVer) {
		this.bVer = bVer;
	}

	public String getfVer() {
		return fVer;
	}

	public void setfVer(String fVer) {
		this.fVer = fVer;
	}

	public void setProduceId(String proId) {
		this.produceId = proId;
	}

	public String getProduceId() {
		return produceId;
	}

	public void setImeiRelation(int imeiRelation) {
		this.imeiRelation = imeiRelation;
	}

	/**
	 * Produces key:value pairs separated by ";" and leaves out the version fields and produceId.
	 * The two message objects print through their own toString.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("imei:").append(imei).append(";");
		sb.append("imeiRelation:").append(imeiRelation).append(";");
		sb.append("onLineCode:").append(onLineCode).append(";");
		sb.append("isEnable:").append(isEnable).append(";");
		sb.append("famliyMessage:").append(famliyMessage).append(";");
		sb.append("quietMessage:").append(quietMessage);
		return sb.toString();
	}
}
