/*
 * Product name constants; isHitProduce returns false only for "kt01_h0" and true for anything
 * else, including null.
 */
package com.teldalia.kt.utils;

public class Products {
	/*
	 * KT01 watch
	 */
	public final static String PRO_KT01 = "kt01";
	
	public final static String PRO_KT01_H0 = "kt01_h0";
	
	public static boolean isHitProduce(String proName){
		if(PRO_KT01_H0.equals(proName)){
			return false;
		}
	
		return true;
	}
}
