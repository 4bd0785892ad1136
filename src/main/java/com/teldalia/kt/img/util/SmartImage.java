package com.teldalia.kt.img.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Source of an image that produces its Bitmap on demand.
 */
public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
