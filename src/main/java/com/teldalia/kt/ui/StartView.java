/*
 * Builds a row of star images for a rating and lays them side by side at the filled star's natural
 * size. setScore and setScore2 each remove the current children and add new ImageViews with a
 * filled or empty star background. onLayout places them only from the width and height those
 * methods store, not from measured sizes.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldalia.kt.utils.Log;
import com.e1858.wuye.R;

/**
 * 显示1-7分星星等级
 *
 */
public class StartView extends ViewGroup {
	/**
	 * Set by either score method from the filled star's intrinsic size, and used by onLayout as
	 * the size of each star's slot.
	 */
	int width;
	int height;
	Drawable bgFill;
	Drawable bgNotFill;

	@SuppressLint("NewApi")
	public StartView(Context context) {
		super(context);
	}

	public StartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public void setScore(int score) {
		removeAllViews();
		width = getResources().getDrawable(R.drawable.start_of_scrore_fill)
				.getIntrinsicWidth();
		height = getResources().getDrawable(R.drawable.start_of_scrore_fill)
				.getIntrinsicHeight();
		bgFill = getResources().getDrawable(
				R.drawable.start_of_scrore_fill);
		bgNotFill = getResources().getDrawable(
				R.drawable.start_of_scrore_not_fill);

		// Always seven stars: indices below score are filled, so 3 gives three filled and four
		// empty, 0 or less fills none and 7 or more fills all.
		for (int i = 0; i < 7; i++) {
			ImageView iv = new ImageView(getContext());
			if (i < score) {
				// setBackground exists from API 16, and older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					iv.setBackground(bgFill);
				} else {
					iv.setBackgroundDrawable(bgFill);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 16) {
					iv.setBackground(bgNotFill);
				} else {
					iv.setBackgroundDrawable(bgNotFill);
				}
			}
			addView(iv);
		}
	}
	
	@SuppressLint("NewApi")
	public void setScore2(int[] score) {
		removeAllViews();
		width = getResources().getDrawable(R.drawable.start_of_scrore_fill)
				.getIntrinsicWidth();
		height = getResources().getDrawable(R.drawable.start_of_scrore_fill)
				.getIntrinsicHeight();
		bgFill = getResources().getDrawable(
				R.drawable.start_of_scrore_fill);
		bgNotFill = getResources().getDrawable(
				R.drawable.start_of_scrore_not_fill);

		for (int i = 0; i < score.length; i++) {
			ImageView iv = new ImageView(getContext());
			// One star per array entry: only the value 1 fills a star, any other value leaves it
			// empty, and an empty array adds no stars.
			if (score[i] == 1) {
				if (Build.VERSION.SDK_INT >= 16) {
					iv.setBackground(bgFill);
				} else {
					iv.setBackgroundDrawable(bgFill);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 16) {
					iv.setBackground(bgNotFill);
				} else {
					iv.setBackgroundDrawable(bgNotFill);
				}
			}
			addView(iv);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d("tag", "getChildCount==" + getChildCount());
		for (int i = 0; i < getChildCount(); i++) {
			// Star i spans x from width*i to width*(i+1), e.g. with 24 px stars the third one
			// covers 48..72, and every star starts at y 0.
			getChildAt(i).layout(width * i, 0, width * (1 + i), height);
		}
	}
}
