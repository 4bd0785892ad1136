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

			// Three to a row: children 0 to 2 fill the first row, 3 to 5 the second, 6 to 8 the third.
			if (i < 3) {
				this.getChildAt(i).layout(child_width * i, 0,
						child_width + child_width * i, child_height);
			} else if (i < 6) {
				this.getChildAt(i).layout(child_width * (i - 3), child_height,
						child_width + child_width * (i - 3), child_height * 2);
			} else if (i < 9) {
				this.getChildAt(i).layout(child_width * (i - 6), child_height * 2,
						child_width + child_width * (i - 6), child_height * 3);
			}
		}
	}
}
