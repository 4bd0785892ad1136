/*
 * A sliding bar that is opened and closed by dragging or tapping and works by scrolling its
 * content sideways: child 0 is the bar and child 1 is an ImageView handler to its right, shown at
 * offset 0 and hidden at offset mBarWidth, where the bar is scrolled out to the left. onMeasure
 * measures the children and resets the offset to match mState, and onLayout records the bar width
 * and handler top used for hit testing. A down-touch on the handler is intercepted and passed to
 * onTouchEvent, which follows the drag through scroll() and ends it with a threshold, fling or
 * nearest-state snap. snapToState starts a Scroller that computeScroll runs until mState and the
 * handler image settle.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.e1858.wuye.R;

public class SideBar extends ViewGroup {
	/**
	 * Static, so all instances share the value written by the most recently created one: 10 dp in
	 * pixels.
	 */
	public static int MIN_LENGTH_FOR_MOVE; // 最小拖动距离
	private final String TAG = "SideBar";
	public static final int STATE_HIDE = 0;
	public static final int STATE_SHOW = 1;
	/**
	 * Changes only when an animation reaches its target in computeScroll, not when one starts.
	 */
	private int mState = STATE_HIDE; // 当前state
	Resources mResources;

	private static final int SNAP_ANIMATION_DURATION = 350;
	private Scroller mScroller; // 滚动器
	/**
	 * Scroll offset at the down event; drag positions are measured from it rather than from the
	 * previous move.
	 */
	private int mFirstScrollX; // 触摸按下时的scrollX值
	private int mFinalScrollX; // 最终跳转位置（scrollX值）
	private float mTouchDownX; // 触摸位置x坐标
	private float mTouchDownY; // 触摸位置y坐标
	private boolean mIsDrag = false; // 是否拖动中
	/**
	 * Set when a down-touch lands on the handler; cleared on up and when a drag crosses a snap
	 * threshold, after which the rest of that gesture does nothing.
	 */
	private boolean mIsTouchHandler = false; // 是否点中handler
	private boolean mEnable = false; // 是否可用
	private int mBarWidth = 0; // 栏宽度
	private int mHandlerTop = 0; // handler top坐标
	private int mHandlerBottom = 0; // handler bottom坐标

	private final int MIN_DP_FOR_MOVE = 10;

	public SideBar(Context context) {
		super(context);
		init(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mState = STATE_HIDE;
		mEnable = getChildCount() > 1;
		mScroller = new Scroller(context);
		mResources = context.getResources();
		setMinLengthForMove();
	}

	private int dp2px(float dp) {
		final float scale = mResources.getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 1.5 is 15 + 0.5, truncated to 15; at
		// density 2.75 it is 27.5 + 0.5 = 28.
		return (int) (dp * scale + 0.5f);
	}

	private void setMinLengthForMove() {
		MIN_LENGTH_FOR_MOVE = dp2px(MIN_DP_FOR_MOVE);
	}

	public int getState() {
		return mState;
	}

	/**
	 * This compares against the settled state, so a call made while already animating toward s
	 * restarts the snap from the current offset with the full duration.
	 */
	public void setState(final int s) {
		if (mState != s) {
			snapToState(s);
		}
	}

	private VelocityTracker mVelocityTracker;
	private static final int MIN_FLING_VELOCITY = 250;
	/**
	 * Records whether the handler shows left_in, so the image is swapped once per opening and set
	 * back once the bar settles hidden.
	 */
	private boolean isOut;

	/**
	 * 隐藏
	 */
	public void hide() {
		if (STATE_SHOW == mState) {
			if (mEnable) {
				snapToState(STATE_HIDE);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int pageHeight = getHeight();
		int childCount = getChildCount();
		int childLeft = 0;
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				final int childHeight = childView.getMeasuredHeight();
				final int childTop = (pageHeight - childHeight) / 2;
				childView.layout(childLeft, childTop, childLeft
						+ childWidth, childTop + childHeight);
				childLeft += childWidth;

				// 0为栏宽度，1为handler
				if (i == 0) {
					mBarWidth = childWidth;
				} else if (i == 1) {
					mHandlerTop = childTop;
					mHandlerBottom = childTop + childHeight;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mEnable = getChildCount() > 1;
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);

			int widthSpec = 0, heightSpec = 0;
			android.view.ViewGroup.LayoutParams params = v.getLayoutParams();

			if (params.width > 0) {
				widthSpec = MeasureSpec.makeMeasureSpec(params.width,
						MeasureSpec.EXACTLY);
			} else if (params.width == LayoutParams.MATCH_PARENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,
						MeasureSpec.EXACTLY);
			} else if (params.width == LayoutParams.WRAP_CONTENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,
						MeasureSpec.AT_MOST);
			}

			if (params.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(params.height,
						MeasureSpec.EXACTLY);
			} else if (params.height == LayoutParams.MATCH_PARENT) {
				heightSpec = MeasureSpec.makeMeasureSpec(measureHeigth,
						MeasureSpec.EXACTLY);
			} else if (params.height == LayoutParams.WRAP_CONTENT) {
				heightSpec = MeasureSpec.makeMeasureSpec(measureHeigth,
						MeasureSpec.AT_MOST);
			}
			v.measure(widthSpec, heightSpec);
		}

		// Every measure pass jumps to the resting offset for mState. The hidden offset is child
		// 0's declared layout width, so it equals mBarWidth only when that width is a fixed pixel
		// size, and at least one child must exist.
		int offsetX = mState == STATE_SHOW ? 0
				: getChildAt(0).getLayoutParams().width;
		scrollTo(offsetX, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		if (!mEnable)
			return false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			Rect handlerRect = getChildRect(1);
			if (!mScroller.isFinished())// 在滚动中，不拦截触摸行为。
				return false;
			// Returning true sends this down event and the rest of the gesture to onTouchEvent; a
			// touch to the right of an open bar starts closing it but still reaches the children.
			if (handlerRect.contains((int) x, (int) y)) {
				mIsTouchHandler = true;
				return true;
			} else if (x > mBarWidth && mState == STATE_SHOW) {
				snapToState(STATE_HIDE);
				
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		float deltaX;

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Returning true for the down event makes this view the target of the gesture; the
			// false returned for later events does not change that.
			if (mIsTouchHandler) {
				mTouchDownX = x;
				mTouchDownY = y;
				mFirstScrollX = getScrollX();
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			deltaX = x - mTouchDownX;
			// A drag starts only from the handler and only after the finger moves more than
			// MIN_LENGTH_FOR_MOVE pixels horizontally; vertical movement is ignored.
			if (mIsTouchHandler && Math.abs(deltaX) > MIN_LENGTH_FOR_MOVE) {
				mIsDrag = true;
			}

			if (mIsDrag) {
				// Moving the finger to the right lowers the offset, which opens the bar.
				scroll(-(int) deltaX);
				if (!isOut) {
					isOut = true;
					((ImageView) getChildAt(1))
							.setImageResource(R.drawable.left_in);
				}
				int curScrollX = getScrollX();
				// Crossing a threshold snaps at once and ends the drag: with a 300 px bar, a
				// hidden bar dragged 120 px right from offset 300 reaches 180, which is below 200,
				// so it opens; an open bar snaps closed once the offset passes 100.
				if (curScrollX < mBarWidth * 2 / 3 && mState == STATE_HIDE) {
					snapToState(STATE_SHOW);
					mIsTouchHandler = false;
					mIsDrag = false;
				} else if (curScrollX > mBarWidth / 3 && mState == STATE_SHOW) {
					snapToState(STATE_HIDE);
					mIsTouchHandler = false;
					mIsDrag = false;
				}
			}

			break;
		}
		case MotionEvent.ACTION_UP: {
			int curScrollX = getScrollX();
			if (mIsDrag) {
				int velocityX = 0;
				if (mVelocityTracker != null) {
					// Velocity is in pixels per second: more than 250 to the right opens the bar
					// and more than 250 to the left closes it, unless the bar already sits at that
					// end; otherwise the nearer state wins.
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityX = (int) mVelocityTracker.getXVelocity();
				}
				if (velocityX > MIN_FLING_VELOCITY && curScrollX != 0) {
					snapToState(STATE_SHOW);
				} else if ((velocityX < -MIN_FLING_VELOCITY)
						&& curScrollX != mBarWidth) {
					snapToState(STATE_HIDE);
				} else {
					snapToDestination();
				}
			} else if (mIsTouchHandler) {
				// A tap without a drag toggles the bar: fully hidden opens, fully open closes, and
				// any offset in between does nothing.
				if (curScrollX == mBarWidth) {
					if (!isOut) {
						isOut = true;
						((ImageView) getChildAt(1))
								.setImageResource(R.drawable.left_in);
					}
					snapToState(STATE_SHOW);
				} else if (curScrollX == 0) {
					snapToState(STATE_HIDE);
				}
			}
			mIsTouchHandler = false;
			mIsDrag = false;
			break;
		}
		}
		return false;
	}

	private void scroll(int deltaX) {
		// The offset is clamped to 0..mBarWidth; e.g. a start of 300 with the finger 400 px right
		// gives -100, which becomes 0.
		int finalScrollX = mFirstScrollX + deltaX;
		finalScrollX = Math.max(finalScrollX, 0);
		finalScrollX = Math.min(finalScrollX, mBarWidth);

		scrollTo(finalScrollX, getScrollY());
	}

	public void snapToDestination() {
		// Past half the bar width rounds to hidden: with a 300 px bar, offset 160 hides and offset
		// 150 shows.
		final int dstState = (getScrollX() > mBarWidth / 2) ? STATE_HIDE
				: STATE_SHOW;
		snapToState(dstState);
	}

	/**
	 * 滑动到目标状态
	 * @param dstState 目标状态
	 */
	public void snapToState(final int dstState) {
		if (dstState != STATE_SHOW && dstState != STATE_HIDE)
			return;
		mFinalScrollX = dstState == STATE_SHOW ? 0 : mBarWidth;
		if (getScrollX() != mFinalScrollX) {
			int deltaX = mFinalScrollX - getScrollX();
			mScroller.startScroll(getScrollX(), getScrollY(), deltaX,
					getScrollY(), getSnapDuration());
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {// 滚动未完成
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			scrollTo(x, y);
			postInvalidate();

			if (mFinalScrollX == x) {// 已达到目标位置				
				// Offset 0 settles as shown and any other target as hidden; the handler image goes
				// back to left_out only after a close finishes.
				mState = x == 0 ? STATE_SHOW : STATE_HIDE;
				mScroller.abortAnimation();
				if (mState == STATE_HIDE && isOut) {					
					isOut = false;
					((ImageView) getChildAt(1))
							.setImageResource(R.drawable.left_out);		
				}
			}
		}
	}

	/*
	 * 获取某个子view的区域，坐标基于父pageview.
	 */
	private Rect getChildRect(int childIdx) {
		Rect r = new Rect();
		View v = getChildAt(childIdx);
		// The handler rect follows the scroll: its left edge is 0 when hidden (offset mBarWidth)
		// and mBarWidth when shown (offset 0).
		r.left = (mState == STATE_HIDE) ? 0 : mBarWidth;
		r.top = mHandlerTop;
		r.right = r.left + v.getWidth();
		r.bottom = r.top + v.getHeight();
		return r;
	}

	private int getSnapDuration() {
		return SNAP_ANIMATION_DURATION;
	}
}
