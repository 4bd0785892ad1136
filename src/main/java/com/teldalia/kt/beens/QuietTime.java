package com.teldalia.kt.beens;

/**
 * One quiet period of a watch: its number, whether it is on, and its range "HHmmHHmm".
 */
public class QuietTime implements Comparable<QuietTime> {

	private int no;
	private boolean enable;
	private String range;

	public QuietTime(int no, boolean enable, String range) {
		this.no = no;
		this.enable = enable;
		this.range = range;
	}

	public int getNo() {
		return no;
	}

	public boolean getEnable() {
		return enable;
	}

	public String getRange() {
		return range;
	}

	@Override
	public int compareTo(QuietTime another) {
		// Orders by number, ascending; equal numbers compare equal whatever their range.
		return no - another.no;
	}
}
