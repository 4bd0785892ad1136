/*
 * FrameLayout that never intercepts touches, so each gesture reaches its children first, and that
 * does not consume the touches it receives itself.
 */
package com.teldalia.kt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFamreLayout extends FrameLayout {

	public MyFamreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyFamreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFamreLayout(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.e("tag", "点击flage=true");
		// Returning false passes every event down to the children; the log line fires once per
		// event.
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false hands unhandled touches back to the parent.
		return false;
	}
}
