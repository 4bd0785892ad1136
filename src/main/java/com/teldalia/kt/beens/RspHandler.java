/*
 * HashMap subclass whose put override only delegates to HashMap.put, so inserting and reading
 * behave as in a plain map.
 */
package com.teldalia.kt.beens;

import java.util.HashMap;

public class RspHandler<K, V> extends HashMap<K, V> {

	HashMap<String, String> hashMap = new HashMap<String, String>();
	String key;
	String value;

	public V put(K paramKey, V paramValue) {
		return super.put(paramKey, paramValue);
	}
}
