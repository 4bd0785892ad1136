/*
 * Chooses a battery-level background and width for a TextView from a percentage.
 */
package com.teldalia.kt.utils;

import android.widget.TextView;

import com.e1858.wuye.R;

public class ShowBatteryUtil {
	
	/**
	 * 显示电量
	 * @param power
	 * @param v
	 */
	public static void showPower(int power,TextView v){
		System.out.println("点亮:"+power+",");
		v.setWidth(10);
		// The bands are 0–33 power_count_read, 34–66 yellow and 67–99 green. Anything else, such
		// as 100 or a negative value, gets green with the padding cleared; for example, 50 gives
		// yellow.
		if (power >= 0 && power <= 33) {
			v.setBackgroundResource(R.drawable.power_count_read);
		}
		else if (power >= 34 && power <= 66) {
			v.setBackgroundResource(R.drawable.power_count_yellow);
		}
		else if (power >= 67 && power <= 99) {
			v.setBackgroundResource(R.drawable.power_count_green);
		}
		else {
			v.setBackgroundResource(R.drawable.power_count_green);
			v.setPadding(0, 0, 0, 0);
		}
		System.out.println("tvWidth:" + v.getWidth());
	}

}
