/*
 * Pairs a device key (imeiMd5) with a found flag, a delay flag and an Iblechange callback. Two
 * instances are equal when their imeiMd5 values match.
 */
package com.teldalia.kt.beens;

import com.teldalia.kt.ble.Iblechange;

public class BleChange {
	//蓝牙状态发生变化，通知渲染
   public String imeiMd5; 
   public boolean deviceFound;//发现设备
   //延迟标志位
   public boolean isHaseDelay ;
   //回调接口
   public Iblechange ichange ;
public BleChange(String imeiMd5) {
	   this.imeiMd5 = imeiMd5;
}
public BleChange(String imeiMd5, Iblechange ichange) {
	   this.imeiMd5 = imeiMd5;
	   this.ichange = ichange;
}
@Override
public boolean equals(Object o) {
	if(o instanceof BleChange){
		BleChange oo = (BleChange) o;
		// An argument whose key is null never equals anything; a non-BleChange argument falls back
		// to identity.
		if(oo.imeiMd5 == null)
			return false;
		return oo.imeiMd5.equals(imeiMd5);
	}
	return super.equals(o);
}
}
