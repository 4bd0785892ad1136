package com.teldalia.kt.googlemaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.teldalia.kt.utils.Log;

import java.util.ArrayList;

/**
 * 多边形区域选择View
 */
public class DrawAreaView extends View {
    /**
     * Touch-driven polygon picker: the user drags a closed outline; vertices are kept in mPosArray
     * and mirrored as a smoothed Path.
     */
    private final String TAG = "DrawAreaView";

    private ArrayList<Position> mPosArray = new ArrayList<Position>();
    private Path mPath = new Path();
    Paint mPaint = new Paint();
    OnDrawAreaListener drawListener;
    private boolean mEnable;
    private boolean mComplete;
    /**
     * 触摸移动的最小距离，单位：dp
     **/
    private final int MIN_DP_FOR_MOVE = 5;
    /**
     * Static and recomputed by every constructor, so the last-created view's screen density wins
     * for all instances.
     */
    public static int MIN_LENGTH_FOR_MOVE;
    /**
     * 圈选框线宽，单位：dp
     **/
    private static int LINE_WIDTH = 4;
    /**
     * 圈选框线颜色
     **/
    private static int LINE_COLOR = 0xFF0000FF;

    public class Position {
        public int x;
        public int y;

        public Position() {
            this(0, 0);
        }

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Exact integer match on both coordinates; no tolerance.
         */
        public boolean equal(Position pos) {
            if (pos.x == this.x && pos.y == this.y) {
                return true;
            }
            return false;
        }

        public boolean equal(int x, int y) {
            if (this.x == x && this.y == y) {
                return true;
            }
            return false;
        }
    }

    public class Line {
        Position start;
        Position end;

        public Line(Position start, Position end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 返回多边形顶点集合
     * 用户绘图未完成时，返回的集合长度为0
     */
    public ArrayList<Position> getArea() {
        // Callers get the live list when complete, so later touches will clear or mutate what they
        // hold.
        if (mComplete) {
            return mPosArray;
        } else {
            return new ArrayList<Position>(0);
        }
    }

    public void setOnDrawAreaListener(OnDrawAreaListener l) {
        this.drawListener = l;
    }

    /**
     * Only while enabled does onTouchEvent consume touches; the tinted background marks that
     * state.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (mEnable) {
            this.setBackgroundColor(0x3F0000FF);
        } else {
            this.setBackgroundColor(0x00000000);
        }
    }

    public boolean getEnable() {
        return mEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 清除绘制并重绘
     */
    public void clear() {
        mPath.reset();
        invalidate();
    }

    public DrawAreaView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(LINE_COLOR);
        mPaint.setStrokeWidth(dp2px(LINE_WIDTH));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        setMinLengthForMove();
        mEnable = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Built before the enable check, so a Position is allocated even for ignored touches.
        Position pos = new Position((int) ev.getX(), (int) ev.getY());

        if (!mEnable) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press always discards the previous outline and starts a fresh one from
                // this point.
                mComplete = false;
                mPath.reset();
                mPath.moveTo(x, y);
                if (mPosArray == null) {
                    mPosArray = new ArrayList<Position>();
                } else {
                    mPosArray.clear();
                }
                mPosArray.add(new Position(x, y));
                // drawListener has no null default; setOnDrawAreaListener must be called before
                // touches arrive.
                drawListener.onDrawStart();
                break;
            case MotionEvent.ACTION_UP:
                // Skipped when a move already closed the polygon by self-intersection.
                if (mComplete) {
                    break;
                }
                Position firstPos = mPosArray.get(0);
                Position lastPos = mPosArray.get(mPosArray.size() - 1);
                // Checks the closing edge (first to last point) against earlier edges; any
                // crossing cancels the draw.
                int IntersectIdx = getIntersectPos(firstPos, lastPos, true);

                // Path is rebuilt closed in both outcomes, so a cancelled outline still stays
                // visible.
                rebuildPath();
                if (IntersectIdx == -1) {
                    mComplete = true;
                    drawListener.onDrawEnd(mPosArray);
                    Log.i(TAG, "================ Draw end ================");
                    invalidate();
                    break;
                }
                Log.w(TAG, "================ Draw Cancel ================");
                drawListener.onDrawCancel();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mComplete) {
                    break;
                }
                handleTouchMove(pos);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Redraws the outline through segment midpoints and closes back to the first vertex. Throws on
     * an empty list despite the log.
     */
    private void rebuildPath() {
        int posCount = mPosArray.size();
        if (posCount == 0) {
            Log.e(TAG, "mPosArray is empty");
        }
        mPath.reset();
        mPath.moveTo(mPosArray.get(0).x, mPosArray.get(0).y);
        for (int i = 0; i < posCount; ++i) {
            Position prevPos = mPosArray.get(i);
            if (i == posCount - 1) {
                Position nextPos = mPosArray.get(0);
                mPath.quadTo(prevPos.x, prevPos.y, nextPos.x, nextPos.y);
            } else {
                Position nextPos = mPosArray.get(i + 1);
                mPath.quadTo(prevPos.x, prevPos.y,
                        (nextPos.x + prevPos.x) / 2,
                        (nextPos.y + prevPos.y) / 2);
            }
        }
    }

    /**
     * Returns true when the point changed the outline, false when it was ignored.
     */
    private boolean handleTouchMove(Position pos) {
        if (mPosArray.size() == 0) {
            return false;
        }

        int posArraySize = mPosArray.size();
        Position lastPos = mPosArray.get(posArraySize - 1);

        // 在小范围内移动，不做任何处理；若移动范围较大，则绘制轨迹
        if (Math.abs(pos.x - lastPos.x) < MIN_LENGTH_FOR_MOVE
                && Math.abs(pos.y - lastPos.y) < MIN_LENGTH_FOR_MOVE) {
            return false;
        }
        // Drops a point that jumps straight back onto the vertex before last.
        if (posArraySize >= 2 && pos.equal(mPosArray.get(posArraySize - 2))) {
            return false;
        }

        // The new segment is tested from lastPos to the touch point.
        int IntersectIdx = getIntersectPos(pos, lastPos, false);
        if (IntersectIdx != -1) {
            // 线段有交点时 交点位置与当前点距离内的点不考虑
            int firstPositionIdx = IntersectIdx;
            Position firstPos = mPosArray.get(firstPositionIdx);

            // Removes vertices 0..IntersectIdx, so the loop that crossed itself remains as the
            // polygon. E.g. idx 2 removes the first three points.
            for (int i = 0; i <= firstPositionIdx; ++i) {
                mPosArray.remove(0);
            }
            rebuildPath();

            // Marking complete makes later MOVE and UP events no-ops until the next DOWN.
            mComplete = true;
            drawListener.onDrawEnd(mPosArray);
            return true;
        }
        addToPath(pos, lastPos);
        mPosArray.add(pos);
        return true;
    }

    /**
     * Returns the index of the first earlier edge crossed, or -1. The ranges skip edges sharing an
     * endpoint with the tested one, since those always touch.
     */
    private int getIntersectPos(Position a1, Position a2, boolean isLastLine) {
        // 检查当前线段与以前的线段是否有交点
        // 最后一条线段（1st->last）与第2条线段至倒数第3条线段比较
        // 当前的触点坐标与 第1条线段至倒数第2条线段比较
        int lineCount = mPosArray.size() - 1;
        int startPosIdx = isLastLine ? 1 : 0;
        int endPosIdx = isLastLine ? lineCount - 2 : lineCount - 1;
        for (int i = startPosIdx; i < endPosIdx; ++i) {
            Position b1 = mPosArray.get(i);
            Position b2 = mPosArray.get(i + 1);

            Line L1 = new Line(a1, a2);
            Line L2 = new Line(b1, b2);
            if (isIntersect(L1, L2)) {
                Log.d(TAG, "================ Line Intersect ================");
                Log.d(TAG, "Intersect idx = " + i);
                Log.d(TAG, "a1.x=" + a1.x + "  a1.y=" + a1.y
                        + "  a2.x=" + a2.x + "  a2.y=" + a2.y);
                Log.d(TAG, "b1.x=" + b1.x + "  b1.y=" + b1.y
                        + "  b2.x=" + b2.x + "  b2.y=" + b2.y);
                return i;
            }
        }

        return -1;
    }

    private void addToPath(Position curPos, Position lastPos) {
        //使用贝塞尔曲线形成圆滑的轨迹
        mPath.quadTo(lastPos.x, lastPos.y,
                (curPos.x + lastPos.x) / 2,
                (curPos.y + lastPos.y) / 2);
    }

    /**
     * 2D cross product of (first-origin) and (second-origin); sign gives turn direction.
     */
    float multiply(Position first, Position second, Position origin) {
        return (first.x - origin.x) * (second.y - origin.y) - (second.x - origin.x) * (first.y - origin.y);
    }

    /**
     * Bounding-box overlap plus straddle test; touching or collinear segments count as
     * intersecting because of >= 0.
     */
    boolean isIntersect(Line u, Line v) {
        if ((Math.max(u.start.x, u.end.x) >= Math.min(v.start.x, v.end.x))
                && (Math.max(v.start.x, v.end.x) >= Math.min(u.start.x, u.end.x))
                && (Math.max(u.start.y, u.end.y) >= Math.min(v.start.y, v.end.y))
                && (Math.max(v.start.y, v.end.y) >= Math.min(u.start.y, u.end.y))
                && (multiply(v.start, u.end, u.start) * multiply(u.end, v.end, u.start) >= 0)
                && (multiply(u.start, v.end, v.start) * multiply(v.end, u.end, v.start) >= 0)) {
            return true;
        } else {
            return false;
        }
    }


    private int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to nearest pixel: 4dp at density 2.75 gives 11.5 → 11.
        return (int) (dp * scale + 0.5f);
    }

    private void setMinLengthForMove() {
        MIN_LENGTH_FOR_MOVE = dp2px(MIN_DP_FOR_MOVE);
    }
}
