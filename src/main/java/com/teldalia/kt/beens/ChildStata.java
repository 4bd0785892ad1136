/*
 * Holds one device status snapshot keyed by IMEI. It records the update time, power level,
 * location, collision, step and strap settings, the report interval and the Bluetooth state. The
 * two-argument constructor decodes these from a fixed-position digit string, and getStringStata
 * encodes them back in the same order, padding numbers to their field widths.
 */
package com.teldalia.kt.beens;

import com.teldalia.kt.utils.Log;

public class ChildStata {

	public ChildStata(String imei) {
		super();
		this.imei = imei;
	}
	public ChildStata(String imei, long time, int power,
			int location_switch, int time_interval, int crash_switch,
			int crash_level, int step_switch, int strap_switch, int strap_state,
			String bluetooth_state) {
		super();
		this.imei = imei;
		this.time = time;
		this.power = power;
		this.location_switch = location_switch;
		this.time_interval = time_interval;
		this.crash_switch = crash_switch;
		this.crash_level = crash_level;
		this.step_switch = step_switch;
		this.strap_switch = strap_switch;
		this.strap_state = strap_state;
		this.bluetooth_state = bluetooth_state;
	}
	/**
	 * The status string comes first and the IMEI second, the reverse of the other constructors.
	 */
	public ChildStata(String stata,String imei) {
		//按位置解析状态字符串，第23位跳过
		if(null!=stata && stata.length()>24){
			this.imei = imei;
			// Layout: 0-11 time, 12-14 power, 15 location switch, 16-17 interval, 18 crash switch,
			// 19 crash level, 20 step switch, 21 strap switch, 22 strap state; a non-digit in any
			// of these makes parsing throw.
			this.time = Long.parseLong(stata.substring(0, 12));
			this.power = Integer.parseInt(stata.substring(12, 15));
			this.location_switch = Integer.parseInt(stata.substring(15, 16));
			this.time_interval = Integer.parseInt(stata.substring(16, 18));
			this.crash_switch = Integer.parseInt(stata.substring(18, 19));
			this.crash_level = Integer.parseInt(stata.substring(19, 20));
			this.step_switch = Integer.parseInt(stata.substring(20, 21));
			this.strap_switch = Integer.parseInt(stata.substring(21, 22));
			this.strap_state = Integer.parseInt(stata.substring(22, 23));
			// Everything from index 24 on is kept as text, so the Bluetooth part may be any
			// length.
			this.bluetooth_state = stata.substring(24);
		}else{
			Log.e("tag", "stata为空或者长度小于24："+stata);
		}
	}

	/**
	 * Assigned only through setStata; the parsing constructor does not store its input here, and
	 * toString prints this field.
	 */
	private String stata;// 状态

	private String imei;// 设备IMEI

	private long time;// 更新时间
	private int power;// 电量

	private int location_switch;// 定位开关
	
	private int time_interval;// 时间间隔
	private int crash_switch;// 碰撞开关
	private int crash_level;// 碰撞等级
	private int step_switch;// 计步开关
	private int strap_switch;// 表带开关
	private int strap_state;// 表带状态
	private String bluetooth_state;// 蓝牙状态

	
	public String getStata() {
		return stata;
	}

	public void setStata(String stata) {
		this.stata = stata;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getLocation_switch() {
		return location_switch;
	}

	public void setLocation_switch(int location_switch) {
		this.location_switch = location_switch;
	}

	
	public int getTime_interval() {
		return time_interval;
	}

	public void setTime_interval(int time_interval) {
		this.time_interval = time_interval;
	}

	public int getCrash_switch() {
		return crash_switch;
	}

	public void setCrash_switch(int crash_switch) {
		this.crash_switch = crash_switch;
	}

	public int getCrash_level() {
		return crash_level;
	}

	public void setCrash_level(int crash_level) {
		this.crash_level = crash_level;
	}

	public int getStep_switch() {
		return step_switch;
	}

	public void setStep_switch(int step_switch) {
		this.step_switch = step_switch;
	}

	public int getStrap_switch() {
		return strap_switch;
	}

	public void setStrap_switch(int strap_switch) {
		this.strap_switch = strap_switch;
	}

	public int getStrap_state() {
		return strap_state;
	}

	public void setStrap_state(int strap_state) {
		this.strap_state = strap_state;
	}

	public String getBluetooth_state() {
		return bluetooth_state;
	}

	public void setBluetooth_state(String bluetooth_state) {
		this.bluetooth_state = bluetooth_state;
	}

	/**
	 * Writes fields in parse order, so a parsed snapshot's fixed-width fields encode back to the
	 * same positions.
	 */
	public String getStringStata(){
		StringBuffer sb = new StringBuffer();
		// A zero time is padded to twelve zeros to keep the later offsets; a non-zero time is
		// appended as its plain digits.
		sb.append(time==0?"000000000000":time).append(getStringPower()).append(location_switch);
		sb.append(getTimeInterval()).append(crash_switch).append(crash_level);
		sb.append(step_switch).append(strap_switch).append(strap_state);
		// The literal 0 fills index 23, which parsing skips; a null Bluetooth state is written as
		// "0".
		sb.append(0).append(bluetooth_state==null?0:bluetooth_state);
		Log.e("tag", sb.toString()+";sb.length:"+sb.length());
		return  sb.toString();
	}
	/**
	 * Pads to three digits, e.g. 5 becomes "005" and 42 becomes "042"; 100 and above are written
	 * unpadded.
	 */
	public String getStringPower(){
		if(power<10){
			return "00"+power;
		} else if(power<100){
			return "0"+power;
		}else{
			return power+"";
		}
	}
	
	/**
	 * Pads to two digits, e.g. 5 becomes "05".
	 */
	public String getTimeInterval(){
		if(this.time_interval<10){
			return "0"+this.time_interval;
		}else {
			return this.time_interval+"";
		}
	}
	
	@Override
	public String toString() {
		return imei+":"+stata;
	}
	
}
