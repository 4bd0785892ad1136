/*
 * Draws a battery gauge: a colored bar whose drawable and width follow the stored percentage, with
 * the percentage text right-aligned over it. setBatteryPercent clamps the value to 0..100 and
 * invalidates the view. onDraw then picks one of four drawables by band and scales the bar between
 * the drawable's intrinsic width and the full view width.
 */
package com.teldalia.kt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.e1858.wuye.R;

public class BatteryView extends View {

	public final static int BATTERY_LOW = 20;//level 1
	private final int BATTERY_NORMAL = 75;//level 2
	private final int BATTERY_HIGH = 95;//level 3
	private final int BG_COLOR = 0x40000000;
	private int textMarginVertical = 1;//文字与背景上下边界的距离
	private int textMarginRight = 5;//文字与背景右边界的距离
	
	/**
	 * Kept within 0..100 by setBatteryPercent.
	 */
	private int batteryPercent = 0;
	
	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		int fullW = getWidth();
		int fullH = getHeight();
		int left = 0;
		int top = 0;
		int right;
		int bottom = fullH;
		// Fills the whole view with a translucent black before the bar and text.
		setBackgroundColor(BG_COLOR);//设置半透明背景
		// Bands: 1–19 red, 20–74 yellow, 75–94 green, 95–100 full; at 0 no drawable is chosen, so
		// only the background and text appear.
		Drawable bgDrawable = null;

		//取得背景
		if(batteryPercent > 0 && batteryPercent < BATTERY_LOW)
			bgDrawable = getResources().getDrawable(R.drawable.battery_bg_red);
		else if(batteryPercent >= BATTERY_LOW && batteryPercent < BATTERY_NORMAL)
			bgDrawable = getResources().getDrawable(R.drawable.battery_bg_yellow);
		else if(batteryPercent >= BATTERY_NORMAL && batteryPercent < BATTERY_HIGH)
			bgDrawable = getResources().getDrawable(R.drawable.battery_bg_green);
		else if(batteryPercent >= BATTERY_HIGH && batteryPercent <= 100)
			bgDrawable = getResources().getDrawable(R.drawable.battery_bg_full);
		
		//根据电量的不同,设置不同的背景,长度也在变
		if(bgDrawable != null){
			// The bar never gets narrower than the drawable's intrinsic width. For example,
			// fullW=200, rightMin=40 and 50% give 50*160/95+40 = 84+40 = 124 with integer
			// division, and 95% or more fills the full width.
			int rightMin = bgDrawable.getIntrinsicWidth();
			if(batteryPercent >= BATTERY_HIGH && batteryPercent <= 100)
				right = fullW;
			else
				right = (batteryPercent * (fullW - rightMin) / BATTERY_HIGH + rightMin);
			bgDrawable.setBounds(left, top, right, bottom);
			bgDrawable.draw(canvas);
		}
		
		//文字与四周的距离
		int textTop = dp2px(textMarginVertical);
		int textRight = dp2px(textMarginRight);

		// The rectangle has zero width, anchored textRight from the right edge, with its bottom
		// used as the text baseline.
		Rect targetRect = new Rect(fullW - textRight, top + textTop, fullW - textRight, fullH - textTop);
		Paint paint = new Paint();
		paint.setTextSize(dp2px(15));
		paint.setTextAlign(Paint.Align.RIGHT);

		String testString = batteryPercent + "%";

		paint.setColor(Color.WHITE);
		// With RIGHT alignment, the x position is where the text ends, so "100%" grows leftward
		// from the margin.
		canvas.drawText(testString, targetRect.left, targetRect.bottom, paint);
	}
	
	public void setBatteryPercent(int batteryPercent) {
		// Clamps into range; for example, 130 becomes 100 and -5 becomes 0.
		this.batteryPercent = Math.max(batteryPercent, 0);
		this.batteryPercent = Math.min(this.batteryPercent, 100);
		// invalidate must be called on the UI thread.
		invalidate();
	}

	/**
	 * Adds 0.5 to round to the nearest pixel; for example, 15dp at density 1.5 gives 23.
	 */
	private int dp2px(float dp){
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}
}
