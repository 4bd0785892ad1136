package com.teldalia.kt.beens;

/**
 * One position a watch reported: imei, send time (numeric text), latitude and longitude.
 */
public class Location {

	private String imei;
	/**
	 * Kept as text; parse it before comparing times.
	 */
	private String sendTime;
	private double latitude;
	private double longitude;

	public String getImei() {
		return imei;
	}

	public String getSendTime() {
		return sendTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
