/*
 * Slides a two-child panel sideways by scrolling its own content: child 0 is a handler and child 1
 * is the bar laid out to its right, and showing scrolls the content left by the bar's width.
 * onMeasure sizes the children and decides whether the panel is usable. onLayout places them and
 * records the bar width and handler top that snapToState and the handler hit test use. show, hide
 * and a down-touch on the handler while shown start a Scroller, and computeScroll runs it frame by
 * frame, settling mState and firing the hide callback only when the target offset is reached.
 */
package com.teldalia.kt.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.teldalia.kt.utils.Log;

public class RightSideBar extends ViewGroup {
	public static int MIN_LENGTH_FOR_MOVE; // 最小拖动距离
	private final String TAG = "SideBar";
	public static final int STATE_HIDE = 0;
	public static final int STATE_SHOW = 1;
	private int mState = STATE_HIDE; // 当前state
	Resources mResources;

	/**
	 * The default callback does nothing, so show and hide work before setIchange is called; it
	 * must stay non-null because show() and a finished close animation call it without a check.
	 */
	private Ichange change = new Ichange() {

		@Override
		public void show() {
			
		}
		
		@Override
		public void hide() {
			
		}
	};

	/**
	 * show is called before the open animation starts, while hide is called only after the close
	 * animation reaches offset 0.
	 */
	public interface Ichange {
		void show();
		void hide();
	}
	public void setIchange(Ichange change) {
		this.change = change;
	}

	private static final int SNAP_ANIMATION_DURATION = 550;
	private Scroller mScroller; // 滚动器
	/**
	 * Target offset of the running animation; computeScroll compares against it to know when to
	 * settle mState.
	 */
	private int mFinalScrollX; // 最终跳转位置（scrollX值）
	/**
	 * While false, show, hide and touch interception do nothing; onMeasure sets it true once at
	 * least two children exist.
	 */
	private boolean mEnable = false; // 是否可用
	private int mBarWidth = 0; // 栏宽度
	private int mHandlerTop = 0; // handler top坐标
	private int mHandlerBottom = 0; // handler bottom坐标

	public RightSideBar(Context context) {
		super(context);
		init(context);
	}

	public RightSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RightSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mState = STATE_HIDE;
		mEnable = getChildCount() > 1;
		Log.d(TAG, "mEnable=" + mEnable);
		mScroller = new Scroller(context);
		mResources = context.getResources();
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		Log.e("tag", "hide:"+mState);
		// mState changes only when an animation ends, so during an opening animation it is still
		// STATE_HIDE and hide() does nothing.
		if (STATE_SHOW == mState) {
			if (mEnable) {
				snapToState(STATE_HIDE);
			}
		}
	}

	/**
	 * While a close animation is running mState is still STATE_SHOW, so show() is ignored until it
	 * finishes.
	 */
	public void show() {
		Log.e("tag", "show:"+mState);
		if (mState == STATE_HIDE) {
			if (mEnable) {
				change.show();
				snapToState(STATE_SHOW);
			}
		}
	}
	public boolean isShow(){
		if(mState == STATE_SHOW){
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, "onLayout");
		final int pageHeight = getHeight();
		int childCount = getChildCount();
		int childLeft = 0;
		
		// Only the handler and the bar stay: every child after the second is removed, and the
		// count is read again for the layout loop.
		for (int i = 2; i < childCount; i++) {
			removeViewAt(2);
		}
		childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				final int childHeight = childView.getMeasuredHeight();
				// Children are centred vertically, e.g. height 800 and a 300 px child gives top
				// 250, and they are stacked left to right with no gap; a GONE child takes no space
				// and leaves its recorded width or top unchanged.
				final int childTop = (pageHeight - childHeight) / 2;
				childView.layout(childLeft, childTop, childLeft
						+ childWidth, childTop + childHeight);
				childLeft += childWidth;

				// 1为栏
				if (i == 1) {
					mBarWidth = childWidth;
				}
				// 0 is the handler, whose touch area starts at its centred top.
				if (i == 0) {
					mHandlerTop = childTop;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets this view's own size from the specs, and the loop below then
		// measures the children by hand.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Log.d(TAG, "onMeasure");
		mEnable = getChildCount() > 1;
		Log.d(TAG, "mEnable=" + mEnable);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);

			int widthSpec = 0, heightSpec = 0;
			android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
			Log.d(TAG, "i=" + i + "params.width=" + params.width
					+ ";params.height=" + params.height);
			// A positive width gives EXACTLY that size, MATCH_PARENT gives EXACTLY the parent size
			// and WRAP_CONTENT gives AT_MOST the parent size; a width of 0 leaves spec 0, which is
			// UNSPECIFIED with size 0. Heights follow the same rules.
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
			Log.d(TAG, "onInterceptTouchEvent ACTION_DOWN");

			// The handler rect is built from mHandlerTop, which onLayout sets to the handler's top.
			Rect handlerRect = getChildRect(0);
			if (!mScroller.isFinished())// 在滚动中，不拦截触摸行为。
				return false;
			if (handlerRect.contains((int) x, (int) y)) {
				if(mState == STATE_SHOW)//开启状态
				{
					Log.d(TAG, "snapToState(STATE_HIDE)");
					snapToState(STATE_HIDE);
					return true;//不需要经过onTouchEvent,直接处理。
				}else {
					Log.d(TAG, "Touch down handler");
					return false;//需要经过onTouchEvent后再经过onClick响应。
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/**
	 * 滑动到目标状态
	 * @param dstState 目标状态
	 */
	public void snapToState(final int dstState) {
		Log.d(TAG, "snapToPage:" + dstState);
		if (dstState != STATE_SHOW && dstState != STATE_HIDE)
			return;
		// Hidden is offset 0 and shown is offset mBarWidth; e.g. with a 200 px bar, show() from 0
		// gives deltaX 200 animated over 550 ms. If the view is already at the target, nothing
		// starts and mState keeps its old value.
		mFinalScrollX = dstState == STATE_HIDE ? 0 : mBarWidth;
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
			// Asking for another frame keeps computeScroll running until computeScrollOffset
			// returns false.
			postInvalidate();

			// Only an exact match with the target settles mState: offset 0 means hidden and any
			// other reached target means shown.
			if (mFinalScrollX == x) {// 已达到目标位置				
				mState = x == 0 ? STATE_HIDE : STATE_SHOW;
				mScroller.abortAnimation();
				if(mState == STATE_HIDE){
					change.hide();
				}
			}
		}
	}

	/*
	 * 获取某个子view的区域，坐标基于父pageview.
	 */
	private Rect getChildRect(int childIdx) {
		// top always comes from mHandlerTop and childIdx only picks the view whose size is used;
		// when the bar is shown, the right edge is pulled left by mBarWidth to follow the content,
		// which has scrolled left by that much.
		Rect r = new Rect();
		View v = getChildAt(childIdx);
		r.left = 0;
		r.top = mHandlerTop;
		r.right = (mState == STATE_HIDE) ? v.getWidth() : v.getWidth()
				- mBarWidth;
		r.bottom = r.top + v.getHeight();
		Log.d(TAG, "getChildRect(" + childIdx + ") = [" + r.left + ", "
				+ r.top + ", " + r.right + ", " + r.bottom + "]");
		return r;
	}

	private int getSnapDuration() {
		return SNAP_ANIMATION_DURATION;
	}
}
