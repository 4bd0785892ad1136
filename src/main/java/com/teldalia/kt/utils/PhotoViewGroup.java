package com.teldalia.kt.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/*
 * Lays out image views added by resource id
 */
public class PhotoViewGroup extends ViewGroup {
	/**
	 * Fixed cell size in pixels for each child.
	 */
	int child_width = 60;
	int child_height = 60;

	public PhotoViewGroup(Context context) {
		super(context);
	}

	public void setImage(int buDrawable) {
		iv = new ImageView(getContext());
		iv.setBackgroundResource(buDrawable);
		// Tag is the child's index at insertion, 0 for the first.
		iv.setTag(getChildCount());
		addView(iv);
	}

	@Override
	public Object getTag() {
		// Returns the tag of the most recently added image and throws if none has been added yet.
		return (Integer) iv.getTag();
	}

	ImageView iv;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {

			if (count < 3) {
				this.getChildAt(i).layout(child_width * i, 0,
						child_width + child_width * i, child_height);
			}
			if (count < 6) {
				this.getChildAt(i).layout(child_width * i, child_height,
						child_width + child_width * i, child_height * 2);
			}
			if (count < 9) {
				this.getChildAt(i).layout(child_width * i, child_height * 2,
						child_width + child_width * i, child_height * 3);
			}
		}
	}
}
