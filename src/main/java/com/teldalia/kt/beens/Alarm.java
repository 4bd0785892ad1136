/*
 * Holds one alarm: its time, a seven-flag repeat mask, voice, vibrate and breathing-light
 * switches, an on/off state, a type and a tone. AlarmUtils builds instances from 15-character
 * records and writes them back in the same field order. The class is Serializable so instances can
 * be written with Java serialization.
 */
package com.teldalia.kt.beens;

import android.content.Context;

import java.io.Serializable;

public class Alarm implements Serializable {

	public static final long serialVersionUID = 1L;

	public static final int ALARM_NORMAL = 0;
	public static final int ALARM_VOICE = 1;

	/**
	 * Four digits such as "0730", taken from the first four characters of a record; getTime turns
	 * it into "07:30".
	 */
	private String timeString;
	/**重复哪几天响铃的代码，7位0/1字符串，如：0000011*/
	private String repeateDaysString;// (*)

	private boolean isOpenVoice;// (*)获取是否开启语音状态
	private boolean vibrateStateOn;// (*)获取是否开启震动状态
	private boolean breathLightStateOn;// (*)获取是否开启呼吸灯状态
	/**
	 * Starts true, so an alarm made with the Context constructor is enabled by default.
	 */
	private boolean isOpenAlarm = true;
	/**
	 * Written back by AlarmUtils as the record's last character; type ALARM_NORMAL is parsed with
	 * an empty tone.
	 */
	private int type;// (*)闹钟类别：普通／语音
	private String voice;// (*)闹钟音,为空表示为"默认声音"
	private boolean isVoiceChanged;//(*)判断铃声是否改变

	public boolean isVoiceChanged() {
		return isVoiceChanged;
	}

	public void setVoiceChanged(boolean isVoiceChanged) {
		this.isVoiceChanged = isVoiceChanged;
	}

	/**
	 * The context is ignored; every field keeps its default (enabled, all switches off, no time,
	 * no mask, type 0).
	 */
	public Alarm(Context context) {

	}

	/**
	 * Parameters follow the record layout AlarmUtils parses, with the on/off state and tone
	 * supplied separately.
	 */
	public Alarm(String timeString, String repeateDaysString,
			boolean isOpenVoice, boolean vibrateStateOn,
			boolean breathLightStateOn, boolean isOpenAlarm, int type,
			String voice) {
		super();
		this.timeString = timeString;
		this.repeateDaysString = repeateDaysString;
		this.isOpenVoice = isOpenVoice;
		this.vibrateStateOn = vibrateStateOn;
		this.breathLightStateOn = breathLightStateOn;
		this.isOpenAlarm = isOpenAlarm;
		this.type = type;
		this.voice = voice;
	}


	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	/**
	 * A missing mask reads as "0000000" without being stored, so a serialized alarm still carries
	 * exactly seven flag characters.
	 */
	public String getRepeateDaysString() {
		if (repeateDaysString == null) {
			return "0000000";
		}
		return repeateDaysString;
	}

	public void setRepeateDaysString(String repeateDaysString) {
		this.repeateDaysString = repeateDaysString;
	}

	public boolean isVibrateStateOn() {
		return vibrateStateOn;
	}

	public void setVibrateStateOn(boolean vibrateStateOn) {
		this.vibrateStateOn = vibrateStateOn;
	}

	public boolean isBreathLightStateOn() {
		return breathLightStateOn;
	}

	public void setBreathLightStateOn(boolean breathLightStateOn) {
		this.breathLightStateOn = breathLightStateOn;
	}

	public boolean isOpenAlarm() {
		return isOpenAlarm;
	}

	public void setOpenAlarm(boolean isOpenAlarm) {
		this.isOpenAlarm = isOpenAlarm;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isOpenVoice() {
		return isOpenVoice;
	}

	public void setOpenVoice(boolean isOpenVoice) {
		this.isOpenVoice = isOpenVoice;
	}

	/**
	 * Unlike getRepeateDaysString, a missing mask is stored here as "1111111", so afterwards this
	 * alarm reads as repeating every day everywhere.
	 */
	public String getDays(String days[]) {
		if (repeateDaysString == null) {
			repeateDaysString = "1111111";
		}
		return AlarmUtils.getDays(days, repeateDaysString);
	}

	/**
	 * Only a four-character time gets a colon, e.g. "0730" becomes "07:30"; other lengths and null
	 * are returned unchanged.
	 */
	public String getTime() {
		if (timeString != null && timeString.length() == 4) {
			return timeString.substring(0, 2) + ":" + timeString.substring(2);
		} 
		return timeString;
	}

	@Override
	public String toString() {
		return "Alarm [timeString=" + timeString + ", repeateDaysString="
				+ repeateDaysString + ", VIBRATE_STATE_ON=" + vibrateStateOn
				+ ", BREATH_LIGHT_STATE_ON=" + breathLightStateOn + "]";
	}

}
