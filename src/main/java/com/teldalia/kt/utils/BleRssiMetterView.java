/*
 * Draws a translucent circle centered in the view, with a radius that tracks a Bluetooth signal
 * strength converted to distance. updateMeter converts the rssi with BleUtils.getRssiMeter,
 * multiplies the result by 20 to get a radius in pixels, and posts a redraw, so it can be called
 * from any thread.
 */
package com.teldalia.kt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teldalia.kt.ble.BleUtils;

public class BleRssiMetterView extends View {
	
	/**
	 * The alpha byte is 0, so the background is fully transparent.
	 */
	private final int BG_COLOR = 0x00EFFEFB;
	
	private int meter = 0;
	
	public BleRssiMetterView(Context context) {
		this(context, null);
	}

	public BleRssiMetterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BleRssiMetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		int fullW = getWidth();
		int fullH = getHeight();
		
		setBackgroundColor(BG_COLOR);//设置透明

		Paint paint = new Paint();
		paint.setTextSize(dp2px(15));
		paint.setColor(Color.RED);
		
		Paint cirPaint = new Paint();
		// This color literal has a zero alpha byte; setAlpha on the next line must follow it, or
		// the circle would be invisible.
		cirPaint.setColor(0x7CB319);
		cirPaint.setAlpha(140);     //设置圆的透明度
		canvas.drawCircle(fullW/2, fullH/2 , meter, cirPaint); //绘制圆
	}
	
	
	public void updateMeter(int rssi) {
		// For example, a distance of 2.5 gives a radius of 50 px; the cast truncates.
		this.meter = (int)(BleUtils.getRssiMeter(rssi)*20.0);
		postInvalidate(); 
	}

	private int dp2px(float dp){
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}
}
