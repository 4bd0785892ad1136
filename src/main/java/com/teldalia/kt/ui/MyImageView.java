package com.teldalia.kt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-screen background of the first-run guide.
 */
public class MyImageView extends ImageView {

	/**
	 * The layout inflater calls this constructor, and nothing is added to ImageView.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
