/*
 * Mutable record of five public string fields that are set and read directly, with no accessors.
 */
package com.teldalia.kt.beens;

public class MmsBean {
	public String info;
	public String name;
	public String type;
	public String time;
	public String chi;
}
