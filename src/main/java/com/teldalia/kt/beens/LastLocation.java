/*
 * Plain holder for a device's last reported position: a time string, longitude and latitude,
 * power, gps, dis, cellid, country and imei. Which fields get filled depends on the constructor
 * used, and the rest keep Java defaults of 0 or null.
 */
package com.teldalia.kt.beens;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class LastLocation {
	private String time;
	private double lon;
	private double lat;
	private int power;
	private int gps;
	private int dis;
	private int cellid;
	private int country;
	private String imei;
	@SuppressLint("SimpleDateFormat")
	private final static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyMMddHHmmss");

	public LastLocation() {

	}

	/**
	 * Leaves power, gps, dis, cellid and country at 0.
	 */
	public LastLocation(String time, double lon, double lat, String imei) {
		this.time = time;
		this.lon = lon;
		this.lat = lat;
		this.imei = imei;
	}

	/**
	 * Leaves imei null.
	 */
	public LastLocation(String time, double lon, double lat, int power,
			int gps, int dis, int cellid, int country) {
		this.time = time;
		this.lon = lon;
		this.lat = lat;
		this.power = power;
		this.gps = gps;
		this.dis = dis;
		this.cellid = cellid;
		this.country = country;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Reads time as a decimal number, so "123" gives 123. Null, empty or non-numeric text gives 0
	 * instead of throwing.
	 */
	public long getLongTime() {
		try {
			return Long.parseLong(time);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getGps() {
		return gps;
	}

	public void setGps(int gps) {
		this.gps = gps;
	}

	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	public int getCellid() {
		return cellid;
	}

	public void setCellid(int cellid) {
		this.cellid = cellid;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Leaves imei out of the output.
	 */
	public String toString() {
		return "time:" + time + ";lon:" + lon + ";lat:" + lat + ";power:"
				+ power + ";gps:" + gps + ";dis:" + dis + ";cellid:" + cellid
				+ ";country:" + country;
	}

}
