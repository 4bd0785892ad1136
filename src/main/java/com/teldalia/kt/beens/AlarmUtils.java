/*
 * Converts between Alarm lists and the compact text used to store and send them. Each alarm is a
 * 15-character record: four time digits, seven repeat flags, voice, vibrate and light flags, then
 * one type digit. Records are joined by '*'. One getAlarms parses stored open and closed strings
 * into a list; the other writes back the alarms whose on/off state matches, and getSendAlarms
 * wraps that output in the "kt*nz*" command. getDays renders a repeat mask as day names.
 */
package com.teldalia.kt.beens;

import android.util.Log;

import java.util.List;

public class AlarmUtils {

	/**
	 * (*)使用指定闹钟数据库中的闹铃数据生成Alarm对象列表alarms
	 * @param alarms 存放闹钟信息
	 * @param openAlarms 打开闹钟
	 * @param closeAlarms 关闭闹钟
	 * @param alarmSource 为空表示为"默认声音"
	 */
	public static void getAlarms(List<Alarm> alarms, String openAlarms,String closeAlarms,String alarmSource) {
		// Open alarms are added before closed ones, so when the cap is reached the closed ones are
		// dropped first.
		alarms.clear();
		addAlarm(alarms,openAlarms,alarmSource,true);
		addAlarm(alarms,closeAlarms,alarmSource,false);
	}
	
	/**
	 * @param alarms 存放闹铃
	 * @param dbString 数据源头 格式为：以*分隔的15位闹钟数据
	 * @param alarmSource 闹铃音
	 * @param orC 开与关
	 */
	private static void addAlarm(List<Alarm> alarms,String dbString, String alarmSource,boolean orC) {
		if (dbString == null || "".equals(dbString)) {
			return;
		}
		
		// The star sits in a character class because split takes a regex; empty pieces fail the
		// length check below.
		String stringAlarms[] = dbString.split("[*]");
			for (String string : stringAlarms) {
			// Counts everything already in the list, including the previous call's alarms, so open
			// and closed together stop at eight.
			if(alarms.size()>=8){//（*）超过闹钟数目,不再接收新的闹钟设置
				break;
			}
			// Pieces of any other length are skipped silently; a non-digit last character makes
			// parseInt throw.
			if (string.length() == 15) {//（*）该条闹钟数据合法
				// Example: "073000000111011" gives time 0730, mask 0000011, voice on, vibrate off,
				// light on and type 1, so this alarm takes alarmSource as its tone.
				if(Integer.parseInt(string.substring(14))==0){//（*）普通闹钟
					alarms.add(new Alarm(string.substring(0, 4), string.substring(4, 11), getBoolean(string.substring(11, 12)),getBoolean(string.substring(12, 13)),getBoolean(string.substring(13, 14)), orC, 
							Integer.parseInt(string.substring(14)),""));
				}
				else{
					alarms.add(new Alarm(string.substring(0, 4), string.substring(4, 11), getBoolean(string.substring(11, 12)),getBoolean(string.substring(12, 13)),getBoolean(string.substring(13, 14)), orC, 
							Integer.parseInt(string.substring(14)),alarmSource));
				}
			}
		}
	}
	
	
	/**
	 * @param alarms
	 * @param isOpen 为true则拼装打开闹钟，false则拼装关闭闹钟
	 * @return 返回拼装的打开或者关闭闹钟字串
	 */
	public static String getAlarms(List<Alarm> alarms,boolean isOpen) {
		StringBuffer bfString = new StringBuffer();
		boolean isAvailable = false;//（*）用于判断是否含有符合条件的闹铃
		for (Alarm alarm : alarms) {
			if(alarm.isOpenAlarm()==isOpen){
				// Rebuilds the 15-character record in parse order, turning booleans into 1 or 0.
				bfString.append(alarm.getTimeString() + alarm.getRepeateDaysString()+getInt(alarm.isOpenVoice())+getInt(alarm.isVibrateStateOn())
						+getInt(alarm.isBreathLightStateOn())+alarm.getType()+"*");
				Log.i("tag", "getAlarms=="+bfString.toString());
				isAvailable =true;
			}
		}
		if(isAvailable){
			// Drops the trailing '*'; with no matching alarm the empty buffer is returned as "".
			return bfString.substring(0, bfString.length()-1);//去掉最后的*
		}else{
			return bfString.toString();
		}
	}

	/**
	 * Only "0" means false, so any other character, even a letter, counts as on.
	 */
	private static boolean getBoolean(String substring) {
		if (substring.equals("0")) {
			return false;
		}
		return true;
	}
	private static int getInt(boolean isBoolean){
		if(isBoolean){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * 获取发送给后台的闹钟指令
	 * @param alarms 存放闹铃对象数组
	 * @param isOpen 判断拼装打开或者关闭闹铃
	 * @return tutorial，如，"kt*nz*.....*"
	 */
	public static String getSendAlarms(List<Alarm> alarms, boolean isOpen) {
		// With no matching alarm the result is "kt*nz**".
		String tutorial = "kt*nz*";
		tutorial = tutorial+getAlarms(alarms, isOpen);//返回字符串末尾不带"*"
		tutorial = tutorial+"*";//末尾加*
		return tutorial;
	}
	/** 
	 * 获取重复的天
	 * @param days[] 每天对应的名称
	 * @param repeate 7位0/1重复标志字符串
	 */
	public static String getDays(String days[], String repeate) {
		// days needs at least as many entries as the mask has characters. Example: "0100010" gives
		// days[1]+","+days[5], "1111111" gives "每天", and an all-zero or empty mask gives "".
		char das[] = repeate.toCharArray();
		StringBuffer bf = new StringBuffer();
		boolean havealler = false;//（*）true表示字符串中至少有一个"1"字符
		boolean allday = true;//（*）用于判断是否每天重复
		for (int i = 0; i < das.length; i++) {
			if (das[i] == '1') {
				bf.append(days[i] + ",");
				havealler = true;
			}
			else{
				allday = false;
			}
		}
		//如果有重复的天
		if(havealler){
			if(allday){
				return "每天";
			}else{
				return bf.substring(0, bf.length() - 1);
			}
		}
		return "";
	}
}
