/*
 * Lays out a grid of icon tiles, one for each icon MarkIcon reports, and lets the user pick one.
 * setDefaultSelect rebuilds the children through init, graying icons not yet used and marking the
 * default as selected if it is usable. Tapping an enabled, unselected tile moves the selection to
 * it and reports its index to the listener. onMeasure derives padding, tile size and spacing from
 * the measure spec, column count and row count, and onLayout places each child from those fields,
 * so measure must run before layout.
 */
package com.teldalia.kt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldalia.kt.utils.Log;
import com.e1858.wuye.R;

public class IconSelectorView extends ViewGroup {

    /**
     * Negative, as set here and in the constructor, so calculateItemWidthHeight splits the usable
     * width evenly across the columns.
     */
    private float mItemLayoutW = LayoutParams.MATCH_PARENT;  // item布局宽度，负数时按可用宽度计算
    private float mItemLayoutH = LayoutParams.MATCH_PARENT;  // item布局高度，负数时按可用高度计算
    /**
     * Tile size in pixels, starting at -1 from the floored layout values. init copies these into
     * each child's LayoutParams, but onMeasure measures every child with exact specs from the
     * values it computes, so the params do not decide the final size.
     */
    private int mItemW;       // item实际宽度
    private int mItemH;       // item实际高度

    /**
     * Step between the left (or top) edges of neighbouring tiles, not the gap between them. For
     * example, 400 usable pixels, tiles 100 wide and 4 columns give (400-100)/3 = 100, placing
     * tiles at 0, 100, 200 and 300.
     */
    private float mItemDistanceHor;   // 横向间隔
    private float mItemDistanceVer;   // 纵向间隔

    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    private int mColNum;             // 列数
    private int mRowNum;             // 行数

    private final int DEFAULT_COL_NUM = 4;  // 默认每行子组件数量

    private final int LAYOUT_MATCH_PARENT = LayoutParams.MATCH_PARENT;

    public IconSelectorView(Context context) {
        this(context, null);
    }

    public IconSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Column count is fixed at DEFAULT_COL_NUM; no attribute values are read, and the attrs
        // branch only resets the tile layout sizes.
        int colNum = DEFAULT_COL_NUM;
        if (attrs != null) {
            mItemLayoutW = LayoutParams.MATCH_PARENT;
            mItemLayoutH = LayoutParams.MATCH_PARENT;
        }

        setColNum(colNum);
        // Flooring -1.0 gives -1, so the tile size stays MATCH_PARENT until onMeasure computes
        // real pixels.
        setItemWidthHeight((int)Math.floor(mItemLayoutW), (int)Math.floor(mItemLayoutH));
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public int getDefaultSelect() {
        return defaultSelect;
    }

    /**
     * Each call rebuilds every icon child, so the previous selection is lost; the new index is
     * applied only if that icon is not gray.
     */
    public void setDefaultSelect(Context context, int defaultSelect) {
        this.defaultSelect = defaultSelect;
        init(context);
    }

    /**
     * Starts as a no-op so a tap before setListener still has a target. The click handler calls it
     * without a null check, so setListener must not be given null.
     */
    private OnSelectListener listener = new OnSelectListener() {
        @Override
        public void select(int idx) {

        }
    };

    /**
     * Index that init marks as selected when it builds the tiles; getSelectIdx reads the live
     * selection from the tiles instead.
     */
    private int defaultSelect; 

    // 初始化
    private void init(Context context) {
        // Clearing first makes repeated calls replace the tiles instead of adding to them.
        removeAllViews();
        int iconNum = MarkIcon.getIconNum();
        boolean hasSelectedIcon = false;
        for (int i = 0; i < iconNum; i ++) {
            IconView icon = new IconView(context);
            icon. setImageResource(MarkIcon.getIconResId(i));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mItemW, mItemH);
            icon.setLayoutParams(params);
            // Icons MarkIcon reports as unused are gray: they draw faded and ignore taps.
            icon.isGray = !MarkIcon.hasBeenUsed(i);
            // At most one tile starts selected. A gray default leaves none selected, so
            // getSelectIdx returns -1.
            if (!hasSelectedIcon && defaultSelect == i && !icon.isGray) {
                icon.isSelected = true;
                hasSelectedIcon = true;
            }

            // Copy of the loop index, needed because the anonymous listener can only capture an
            // effectively final value; it equals the tile's child position.
            final int index = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconView curIV = (IconView) v;
                    // Taps on the current selection or on a gray tile change nothing and are not
                    // reported.
                    if (curIV.isSelected || curIV.isGray) {
                        return;
                    }
                    // Only one tile is ever selected, so the loop can stop at the first one it
                    // clears.
                    for (int i = 0; i < getChildCount(); i++) {
                        IconView iv = (IconView) getChildAt(i);
                        if (iv.isSelected) {
                            iv.isSelected = false;
                            iv.invalidate();
                            break;
                        }
                    }
                    curIV.isSelected = true;
                    curIV.invalidate();
                    // Every pick is reported, the first one with nothing selected before too.
                    listener.select(index);
                }
            });

            icon.invalidate();
            addView(icon);
        }
        // Rows depend on the child count, and onMeasure divides the height by them.
        calculateRowNum();
    }

    protected void onFinishInflate()
    {
    }

    /**
     * One tile. It remembers its image resource so onDraw can load it again, and carries gray and
     * selected flags that the parent sets before invalidating.
     */
    public class IconView extends ImageView {
        public int idx = 0;

        private int srcImageResId;

        private final float GRAY_ICON_ALPHA = 0.2f;
        /**
         * Inset in dp between the tile edge and the icon on each side, converted with dp2px when
         * drawing.
         */
        private final int ITEM_PADDING = 5;

        public boolean isGray = false;
        public boolean isSelected = false;
        public IconView(Context context) {
            super(context);
        }

        public IconView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public IconView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            // onDraw reloads the image from this id, so only images set through this method are
            // drawn.
            srcImageResId = resId;
        }

        // 重写onDraw 自定义绘制display icon
        public void onDraw(Canvas canvas) {
            int fullW = this.getWidth();
            int fullH = this.getHeight();
            int left = 0;
            int top = 0;
            int padding = dp2px(ITEM_PADDING);

            // Background fills the whole tile. super.onDraw is not called, so all that shows comes
            // from the draws in this method.
            Drawable bgDrawable = getResources().getDrawable(R.drawable.icon_selector_bg);
            bgDrawable.setBounds(left, top, fullW, fullH);
            bgDrawable.draw(canvas);

            Drawable srcDrawable = getResources().getDrawable(srcImageResId);

            if (isGray) {
                // 255 times 0.2 truncates to 51.
                int alpha = (int) (255 * GRAY_ICON_ALPHA);
                srcDrawable.setAlpha(alpha);
            } else {
                srcDrawable.setAlpha(255);
            }

            int imgW = srcDrawable.getIntrinsicWidth();
            int imgH = srcDrawable.getIntrinsicHeight();
            fullW -= padding * 2;
            fullH -= padding * 2;

            int scaleW = 0;
            int scaleH = 0;
            // Fits the image into the padded box and keeps its aspect ratio: an image wider than
            // the box fills the width, any other fills the height. For example, a 200x100 image in
            // a 90x90 box comes out 90x45.
            if ((float) imgW / imgH > (float) fullW / fullH) {
                scaleW = fullW;
                scaleH = imgH * fullW / imgW;
            } else {
                scaleH = fullH;
                scaleW = imgW * fullH / imgH;
            }
            // Centers inside the padded box, then shifts by the padding; 90x45 in a 100x100 tile
            // with padding 5 gives left 5 and top 27.
            left = (fullW - scaleW) / 2 + padding;
            top = (fullH - scaleH) / 2 + padding;
            srcDrawable.setBounds(left, top, left + scaleW, top + scaleH);
            srcDrawable.draw(canvas);

            // Back to the full tile size, because the badge is placed against the outer edges, not
            // the padded box.
            fullW = this.getWidth();
            fullH = this.getHeight();
            if (isSelected) {
                Drawable selectDrawable = getResources().getDrawable(R.drawable.location_icon_select);
                imgW = selectDrawable.getIntrinsicWidth();
                imgH = selectDrawable.getIntrinsicHeight();
                // Badge sits at the bottom-right at its intrinsic size; if it is larger than the
                // tile, the clamp to 0 starts it at the top-left.
                left = Math.max(fullW - imgW, 0);
                top = Math.max(fullH - imgH, 0);
                selectDrawable.setBounds(left, top, left + imgW, top + imgH);
                selectDrawable.draw(canvas);
            }

        }

    }

    ///////////////////// override functions ///////////////////////

    @Override
    protected void onLayout(boolean changed, int paramLeft, int paramTop, int paramRight, int paramBottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Position comes from the child index, so a GONE child keeps its grid cell and leaves
            // a hole.
            int col = i % mColNum;
            int row = i / mColNum;

            // 非显示状态不计算位置
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                // Left and top are padding plus one step per column or row; width and height are
                // the exact sizes set in onMeasure.
                int left = (int) Math.floor(mPaddingLeft + mItemDistanceHor * col);
                int top = (int)Math.floor(mPaddingTop + mItemDistanceVer * row);
                childView.layout(left, top, left + childWidth, top + childHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs; the code after it only sizes
        // the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取宽高值
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The spec size is used whatever the mode; for example, a width of 400 with no padding and
        // 4 columns gives tiles 100 wide.
        int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);

        // 确定四周留白
        setPadding(measureWidth, measureHeigth);

        // 确定组件宽高以及间距
        calculateItemWidthHeight(measureWidth, measureHeigth);

        // 按item宽高精确测量子组件
        for (int i = 0; i < this.getChildCount(); i++) {
            View v = this.getChildAt(i);
            int widthSpec = 0;
            int heightSpec = 0;

            // Every child is forced to exactly mItemW by mItemH.
            widthSpec = MeasureSpec.makeMeasureSpec(mItemW, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(mItemH, MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
        }
    }

    ///////////////////// other functions ///////////////////////

    public interface OnSelectListener{
        void select(int idx);
    }

    /**
     * Child positions match MarkIcon indexes because init adds one tile per index in order. Every
     * child is cast to IconView, so only init should add children.
     */
    public int getSelectIdx() {
        for (int i = 0; i < this.getChildCount(); i++) {
            IconView iv = (IconView) this.getChildAt(i);
            if (iv.isSelected) {
                return i;
            }
        }
        return -1;
    }

    public void setItemWidthHeight(int w, int h) {
        mItemW = w;
        mItemH = h;
        Log.e("tag", mItemW+","+mItemH);
    }

    public void setColNum(int col) {
        // Clamped to at least 1, so the divisions by mColNum never see zero.
        mColNum = Math.max(1, col);
        calculateRowNum();
    }

    // 计算行数
    private void calculateRowNum()
    {
        int iconNum = this.getChildCount();
        // This rounds up, so a part row counts. For example, 9 icons in 4 columns gives 3 rows.
        mRowNum = (iconNum + mColNum - 1) / mColNum;
        // An empty grid still counts as one row, so the height division has a nonzero divisor.
        mRowNum = Math.max(1, mRowNum);
    }

    // 确定四个方向padding
    private void setPadding(int fullW, int fullH) {
        // Negative padding counts as 0. Each side is then capped so left plus right never exceeds
        // the width, and top plus bottom the height; width 100 with left 80 and right 40 keeps
        // left at 80 and cuts right to 20.
        mPaddingLeft = Math.max(getPaddingLeft(), 0);
        mPaddingTop = Math.max(getPaddingTop(), 0);
        mPaddingRight = Math.max(getPaddingRight(), 0);
        mPaddingBottom = Math.max(getPaddingBottom(), 0);

        mPaddingLeft = Math.min(mPaddingLeft, fullW);
        mPaddingTop = Math.min(mPaddingTop, fullH);
        mPaddingRight = Math.min(mPaddingRight, fullW - mPaddingLeft);
        mPaddingBottom = Math.min(mPaddingBottom, fullH - mPaddingTop);
    }

    // 计算item width height
    private void calculateItemWidthHeight(int fullW, int fullH) {
        // 实际可用宽高
        int validW = fullW - mPaddingLeft - mPaddingRight;
        int validH = fullH - mPaddingTop - mPaddingBottom;

        // A negative layout width gives each tile an equal share of the usable width, rounded
        // down. Otherwise the width shrinks only when the columns would overflow.
        if (mItemLayoutW < 0) {
            mItemW = validW / mColNum;
        } else if (mItemW * mColNum > validW) {
            mItemW = validW / mColNum;
        }

        // Height is split over the rows in the same way; 300 usable pixels over 3 rows gives 100.
        if (mItemLayoutH < 0) {
            mItemH = validH / mRowNum;
        } else if (mItemW * mColNum > validW) {
            mItemH = validH / mRowNum;
        }

        // 间距
        if (mColNum != 1) {
            // Both sides are ints, so the division rounds down before the value is stored as a
            // float.
            mItemDistanceHor = (validW - mItemW) / (mColNum - 1);
        }

        if (mRowNum != 1) {
            mItemDistanceVer = (validH - mItemH) / (mRowNum - 1);
        }
    }

    /**
     * dp转成px
     */
    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 5 dp at density 1.5 gives 8
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

}
