package com.teldalia.kt.beens;

/**
 * One family-number slot of a watch: its number 1..8 and the phone number.
 */
public class FamliyNumber {

	private int no;
	private String mobile;

	/**
	 * The slot number is not checked against 1..8 here.
	 */
	public FamliyNumber(int no, String mobile) {
		this.no = no;
		this.mobile = mobile;
	}

	public int getNo() {
		return no;
	}

	public String getMobile() {
		return mobile;
	}
}
