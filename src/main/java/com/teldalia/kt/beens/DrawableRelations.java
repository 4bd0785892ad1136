/*
 * Exposes a shared, mutable array of nine family image drawable resource ids that callers look up
 * by index.
 */
package com.teldalia.kt.beens;

import com.e1858.wuye.R;

public class DrawableRelations {
	public static int[] drawableRelationIds1 = new int[] { R.drawable.img_family_1,R.drawable.img_family_2,
		R.drawable.img_family_3, R.drawable.img_family_4,R.drawable.img_family_5,
		R.drawable.img_family_6, R.drawable.img_family_7,R.drawable.img_family_8,
		R.drawable.img_family_9};
	
}
