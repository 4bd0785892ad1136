/*
 * ScrollView whose touch interception can be switched off through setFlage, so a child can keep
 * drags that would otherwise scroll this view.
 */
package com.teldalia.kt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class Myscroll  extends ScrollView {
	  boolean flage=true;
	public Myscroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Myscroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Myscroll(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With flage false this returns false and the view never takes a gesture from its
		// children; the default of true keeps normal ScrollView behaviour.
		return flage? super.onInterceptTouchEvent(ev): flage;
	}
	public void setFlage(boolean flage){
		this.flage =flage;
	}
}
