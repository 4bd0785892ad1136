package com.teldalia.kt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The still voice sign of a chat row: three bars of rising height.
 */
public class GifMovieView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x42, 0x42, 0x42));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width is cut into seven equal columns, and the bars fill columns 1, 3 and 5. A width
		// of 70 gives 10 px bars at x 10, 30 and 50, one, two and three thirds high.
		float w = getWidth() / 7f;
		for (int i = 0; i < 3; i++) {
			float h = getHeight() * (i + 1) / 3f;
			canvas.drawRect(w * (1 + 2 * i), getHeight() - h, w * (2 + 2 * i), getHeight(), paint);
		}
	}
}
