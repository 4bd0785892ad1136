package com.teldalia.kt.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldalia.kt.beens.Child;
import com.teldalia.kt.utils.Products;

/**
 * The animations of the map's bottom icon row: the icons slide out of the toggle button and
 * back in, and a tapped icon grows and fades.
 */
public class MyAnimations {

	/** the index of the collision icon, shown only for watches that detect collisions */
	private static final int HIT_INDEX = 6;
	/**
	 * In pixels. It stays 40 until initOffset scales it by screen density.
	 */
	private static int yOffset = 40;

	public interface IanimationEnd {
		void endIndex(int index);

		void end();
	}

	public static void initOffset(Context context) {
		// A density of 2 gives 80 px. Call this before the row is animated.
		yOffset = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public static Animation getRotateAnimation(int fromDegrees, int toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	public static void startAnimationsIn(RelativeLayout viewgroup, int durationMillis, RelativeLayout button, Child child,
			final IanimationEnd end) {
		final int count = viewgroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View icon = viewgroup.getChildAt(i);
			// The collision icon is neither shown nor animated for watches without collision
			// detection.
			if (i == HIT_INDEX && !Products.isHitProduce(child.getProductId())) {
				continue;
			}
			icon.setVisibility(View.VISIBLE);
			icon.setClickable(true);
			// Each icon starts shifted left by its left margin and down by yOffset, then slides to
			// its laid-out place.
			Animation animation = new TranslateAnimation(-leftMargin(icon), 0, yOffset, 0);
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			// Staggers the icons across 100 ms. With 7 icons the offsets are 0, 16, 33, 50, 66, 83
			// and 100.
			animation.setStartOffset(i * 100 / Math.max(count - 1, 1));
			animation.setInterpolator(new OvershootInterpolator(2f));
			final int index = i;
			animation.setAnimationListener(new OnEnd() {
				@Override
				public void onAnimationEnd(Animation a) {
					end.endIndex(index);
					// endIndex comes for each animated icon. end() is tied to the index of the
					// last child.
					if (index == count - 1) {
						end.end();
					}
				}
			});
			icon.startAnimation(animation);
		}
	}

	public static void startAnimationsOut(RelativeLayout viewgroup, int durationMillis, RelativeLayout button, Child child) {
		final int count = viewgroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View icon = viewgroup.getChildAt(i);
			// Only icons now shown are animated back.
			if (icon.getVisibility() != View.VISIBLE) {
				continue;
			}
			// Not clickable while leaving, so a tap during the slide does nothing.
			icon.setClickable(false);
			Animation animation = new TranslateAnimation(0, -leftMargin(icon), 0, yOffset);
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			// A reverse stagger, so the last icon leaves first. With 7 icons the offsets run from
			// 16 at i=6 up to 116 at i=0.
			animation.setStartOffset((count - i) * 100 / Math.max(count - 1, 1));
			animation.setAnimationListener(new OnEnd() {
				@Override
				public void onAnimationEnd(Animation a) {
					// INVISIBLE keeps each icon's layout space, so the next slide in starts from
					// the same margins.
					icon.setVisibility(View.INVISIBLE);
				}
			});
			icon.startAnimation(animation);
		}
	}

	public static Animation getMaxAnimation(int durationMillis, ImageView view, final IanimationEnd end) {
		// true makes the scale and the fade share one interpolator.
		AnimationSet set = new AnimationSet(true);
		// Grows to 2.5 times its size about its centre while fading out.
		set.addAnimation(new ScaleAnimation(1f, 2.5f, 1f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		set.setAnimationListener(new OnEnd() {
			@Override
			public void onAnimationEnd(Animation a) {
				end.end();
			}
		});
		return set;
	}

	/** a listener that only acts at the end of an animation */
	private abstract static class OnEnd implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation a) {
		}

		@Override
		public void onAnimationRepeat(Animation a) {
		}
	}

	private static int leftMargin(View icon) {
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		// An icon without margin params gets no sideways offset and slides only vertically.
		return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).leftMargin : 0;
	}
}
