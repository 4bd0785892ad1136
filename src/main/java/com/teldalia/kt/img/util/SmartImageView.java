package com.teldalia.kt.img.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the Bitmap of a SmartImage.
 */
public class SmartImageView extends ImageView {

	/**
	 * The layout inflater calls this constructor when the view is built from XML.
	 */
	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
