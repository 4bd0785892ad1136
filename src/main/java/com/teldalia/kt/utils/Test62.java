/*
 * Converts dash-separated strings to a compact base-62 form and back, using the digits 0-9, A-Z,
 * a-z. to62Slb reads the first three fields as decimal and the remaining fields as hexadecimal.
 * toSrc reverses this and pads fields 0 and 2 with leading zeros, because base conversion drops
 * them. main runs both directions on a sample and prints each result.
 */
package com.teldalia.kt.utils;

import android.annotation.SuppressLint;

public class Test62 {

	public static void main(String[] args) {
		String sLbs="860860-38122-000010827-1cc-0-27bd-1248-8c-27bd-fad-8c-27bd-e08-86-27bd-122c-86-27bd-12f5-83-27bd-ec7-80";
		System.out.println(to62Slb(sLbs));

		String sLbsNew="";
		String[] sLbsArray=sLbs.split("-");
		for (int i = 0; i < sLbsArray.length; i++) {
			if(i<3){				
				sLbsNew+=Convert10To62(sLbsArray[i]);
			}else{
				sLbsNew+=Convert16To62(sLbsArray[i]);
			}
			if(i!=sLbsArray.length-1){
				sLbsNew+="-";
			}
		}
		System.out.println("62进制:"+sLbs);
		System.out.println("62进制:"+sLbsNew);

		String sLbsNew2="";
		sLbsArray=sLbsNew.split("-");
		

		System.out.println(toSrc(sLbs));
		for (int i = 0; i < sLbsArray.length; i++) {
			String sTemp="";
			if(i<3){				
				sTemp=Convert62To10(sLbsArray[i]);
				sTemp=fix(sTemp,i);
				sLbsNew2+=(sTemp);
			}else{
				sLbsNew2+=Convert62To16(sLbsArray[i]);
			}
			if(i!=sLbsArray.length-1){
				sLbsNew2+="-";
			}
		}
		System.out.println("62进制:"+sLbsNew2);



	}

	public static String to62Slb(String src) {
		StringBuffer sLbsNew=new StringBuffer();
		String[] sLbsArray=src.split("-");
		for (int i = 0; i < sLbsArray.length; i++) {
			if(i<3){				
				sLbsNew.append(Convert10To62(sLbsArray[i]));
			}else{
				sLbsNew.append(Convert16To62(sLbsArray[i]));	
			}
			if(i!=sLbsArray.length-1){
				sLbsNew.append("-");				
			}
		}
		return sLbsNew.toString();
	}

	public static String toSrc(String slb) {
		String[] sLbsArray=slb.split("-");
		StringBuffer sLbsNew=new StringBuffer();

		for (int i = 0; i < sLbsArray.length; i++) {
			String sTemp="";
			if(i<3){				
				sTemp=Convert62To10(sLbsArray[i]);
				sTemp=fix(sTemp,i);
				sLbsNew.append(sTemp);
			}else{
				sLbsNew.append(Convert62To16(sLbsArray[i]));
			}
			if(i!=sLbsArray.length-1){
				sLbsNew.append("-");
			}
		}
		return sLbsNew.toString();
	}



	/**
	 * Only field 0 (padded to 6 digits) and field 2 (padded to 9 digits) are padded; field 1 and
	 * later fields pass through unchanged.
	 */
	private static String fix(String s,int i){
		if(i==0){
			return complement(s,6);
		}
		if(i==2){
			return complement(s,9);
		}
		
		return s;
	}

	/**
	 * Left-pads with '0' until the length reaches count, so "10827" with count 9 becomes
	 * "000010827"; strings already that long or longer are returned untouched.
	 */
	private static String complement(String s,int count){

		if(s.length()>=count){
			return s;
		}

		int sLen=s.length();
		for(int i=0;i<count-sLen;i++){
			s="0"+s;
		}

		return s;
	}

	private static String Convert10To62(String s){

		return ConvertTo62(s, 10);
	}

	private static String Convert16To62(String s){
		return ConvertTo62(s,16);
	}

	/**
	 * Parses s in radix from into an int, so values outside int range throw NumberFormatException.
	 * It then divides by 62 repeatedly, prepending each remainder's digit: 124 gives remainder 0,
	 * then 2, so the result is "20".
	 */
	private static  String ConvertTo62(String s,int from){
		int i=Integer.parseInt(s, from);
		String sBit="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		String sNew="";
		// Zero needs this early return because the loop below would not run and would leave the
		// result empty.
		if(i==0){
			return "0";
		}
		int temp;
		while(true&&i!=0){
			temp=i%(62);
			i=i/(62);
			sNew=sBit.charAt(temp)+sNew;
		}
		return sNew;

	}
	private static String Convert62To10(String s){

		return Convert62(s, 10);
	}

	private static String Convert62To16(String s){
		return Convert62(s,16);
	}

	/**
	 * Walks the digits right to left with place value temp growing by 62 each step, so "20" is 0*1
	 * + 2*62 = 124. A digit is valued by its index in sBit; a character missing from sBit counts
	 * as 62. A radix other than 10 or 16 returns "".
	 */
	@SuppressLint("DefaultLocale")
	private static String Convert62(String s,int to){

		String sBit="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

		int numSingle;//一个数域	
		int temp=1;
		String strSingle;//单独一位

		int result=0;//退化成十进制
		for(int i=s.length()-1;i>=0;i--){
			strSingle=s.substring(i, i+1);
			numSingle=0;
			//找到该数字的值
			for(int j=0;j<sBit.length();j++){
				if(sBit.substring(j, j+1).equals(strSingle)){

					break;
				}
				numSingle++;
			}

			result+=numSingle*temp;
			temp*=62;
		}

		if(to==10){
			return String.valueOf(result);
		}

		if(to==16){
			return Integer.toHexString(result).toLowerCase();
		}

		return "";
	}
}
