/*
 * Draws a progress bar by tiling the progress_bg drawable across the filled width and shifting the
 * tiles each frame so the pattern scrolls. onFinishInflate starts a Handler loop that runs every
 * 50 ms, advances offset and calls invalidate. onDraw records the tile width that the loop needs,
 * and onDetachedFromWindow stops the loop. setPercent sets the filled share.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.e1858.wuye.R;

public class ProgressBar extends View {

	/**
	 * Filled share from 0 to 100, clamped by setPercent.
	 */
	private float mPercent = 0;

	private final int PROGRESS_SCROLL_STEP = 2;
	/**
	 * Tile width from the last onDraw; it stays -1 until the first draw, and while it does the
	 * loop leaves offset unchanged.
	 */
	private int mProgressImgWidth = -1;

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onFinishInflate() {
		// The loop starts only here, so it runs for instances inflated from layout XML.
		run = true;
		handler.post(runnable);
	};

	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth();
		int l = 0;
		int h = 0;
		// Rounds to the nearest pixel: a w of 200 and an mPercent of 50 give 100.
		int progressW = (int) (w * mPercent /100 +0.5f);
		Drawable d= getResources().getDrawable(R.drawable.progress_bg);
		int single  = d.getIntrinsicWidth();
		mProgressImgWidth = single; 
		int h1 = d.getIntrinsicHeight(); 
		// Two extra tiles cover the partial tile at each end. With progressW 100, a tile width of
		// 20 and an offset of 6, l starts at -14 and the tiles cover -14..6 and 6..26, up to
		// 86..100. The seventh tile collapses to 100..100.
		int num = (progressW/single)+2;
		// shift the tiles left by the scroll offset so the pattern appears to move
		if(single >1 && offset>0){
			l = offset-single;
		}
		for(int i=0;i<num;i++){
			int r=Math.min(l+single,progressW);
			d.setBounds(l, h, r, h1);
			d.draw(canvas);
			l+=single;
			l=Math.min(l,progressW);
		}
		
	}

	private int offset = 0;
	@SuppressLint("MissingSuperCall")
	@Override
	public void onDetachedFromWindow() {
		run = false;
		handler.removeCallbacks(runnable);
	}
	
	boolean run = false;
	Handler handler = new Handler() ;
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if (run) {
				// Rescheduled before the width check, so the loop keeps running while it waits for
				// the first draw.
				handler.postDelayed(this, 50);
				if ( mProgressImgWidth == -1) {
					return;
				}
				offset += PROGRESS_SCROLL_STEP;
				// Wraps offset back into 0..width-1: with a width of 20, an offset of 18 plus 2
				// becomes 0.
				if (offset >= mProgressImgWidth) {
					offset = offset % mProgressImgWidth;
				}
				invalidate();
			}
		}
	};

	/**
	 * @param percent
	 *            0--100
	 */
	public void setPercent(float percent) {
		mPercent = Math.max(percent, 0);
		mPercent = Math.min(mPercent, 100);
		invalidate();
	}

}
