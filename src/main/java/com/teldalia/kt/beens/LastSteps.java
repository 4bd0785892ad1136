/*
 * Holder for the latest step report: a time string, power, a step count and an allStrps total,
 * with a numeric view of the time.
 */
package com.teldalia.kt.beens;

import android.annotation.SuppressLint;

public class LastSteps {
	private String time;
	private int power;
	private int steps;
	private int allStrps;

	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		return time;
	}
	
	/**
	 * Parses time as a long and returns 0 when time is null or is not a number, such as "12a".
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

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getAllStrps() {
		return allStrps;
	}

	public void setAllStrps(int allStrps) {
		this.allStrps = allStrps;
	}

	public String toString() {
		return "time:" + time + ";power:" + power + ";steps:" + steps
				+ ";allStrps:" + allStrps;
	}

}
