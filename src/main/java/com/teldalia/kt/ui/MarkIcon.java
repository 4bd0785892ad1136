/*
 * Maps a mark index to one of eight drawable ids, with a parallel array of small versions, and
 * decides whether an index is unavailable. hasBeenUsed treats any index outside 0..7 as used and
 * otherwise checks the strings in ActivityPager.noUsedmarkPid.
 */
package com.teldalia.kt.ui;

import com.teldalia.kt.ActivityPager;
import com.e1858.wuye.R;

import java.util.ArrayList;
import java.util.List;

public class MarkIcon {
	
	/**
	 * Same order as iconArray, so one index selects both sizes of the same mark.
	 */
	public static final int[] iconArraySmall = {
		R.drawable.style1_000_small,R.drawable.style1_001_small,R.drawable.style1_002_small,
		R.drawable.style1_003_small,R.drawable.style1_004_small,R.drawable.style1_005_small,
		R.drawable.style1_006_small,R.drawable.style1_007_small
	};
	
	public static final int[] iconArray = {
		R.drawable.style1_000,R.drawable.style1_001,R.drawable.style1_002,
		R.drawable.style1_003,R.drawable.style1_004,R.drawable.style1_005,
		R.drawable.style1_006,R.drawable.style1_007
	};
	
	public static int getIconResId(int idx){
		// An index of 8 or more gives -1 instead of a resource id.
		if(iconArray.length <= idx){
			return -1;
		}else{
			return iconArray[idx];
		}
	}
	public static int getIconNum(){
		return iconArray.length;
	}
	
	public static  List<String> noused = new ArrayList<String>();
	public static boolean hasBeenUsed(int idx){
		if(iconArray.length <= idx){
			return true;
		}else if(idx<0){
			return true;
		}else{
			int temp;
			for (String string : ActivityPager.noUsedmarkPid) {
				// Each entry is parsed with Integer.parseInt, so a non-numeric entry throws
				// NumberFormatException here.
				temp=Integer.parseInt(string);
				if (temp==idx) {
					return true;
				}
			}
			return false;
		}
	}
	
}
