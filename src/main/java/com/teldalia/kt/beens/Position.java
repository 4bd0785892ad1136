/*
 * Longitude and latitude pair stored as floats with no setters; the no-argument constructor leaves
 * both at 0.
 */
package com.teldalia.kt.beens;

public class Position {
	private float lon;
	private float lat;

	public Position(float lon, float lat) {
		super();
		this.lon = lon;
		this.lat = lat;
	}

	public Position() {

	}

	public float getLon() {
		return lon;
	}

	public float getLat() {
		return lat;
	}

	/**
	 * Prints latitude before longitude.
	 */
	public String toString() {
		return "lat:" + lat + ",lon:" + lon;
	}
}
