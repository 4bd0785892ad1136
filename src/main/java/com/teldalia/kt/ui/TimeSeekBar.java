/*
 * Snaps a horizontal SeekBar to five positions and keeps a label above it and a row of tick icons
 * below it lined up with those positions. Children are read by index: child 0 must be the TextView
 * label, child 1 the SeekBar, and every later child is a tick icon, so the five snap steps match
 * the ticks when there are seven children. onLayout derives the tick spacing and the progress per
 * step from the child count, and it stores the SeekBar reference that initWebit needs. On a drag,
 * changeByProgress snaps the progress to a step, and setText relabels and moves the label before
 * passing the new index to the Ichange listener.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldalia.kt.utils.Log;
import com.e1858.wuye.R;

public class TimeSeekBar extends LinearLayout{
	
	private static final String TAG = "SilderBar";
	TextView tv;
	SeekBar sb;
	private int sbWidth;
	public int getValue(){
		return currentStata;
	}
	/**
	 * max is the SeekBar progress range that the steps divide. With interval 4, length is 120/4 =
	 * 30 and side, half a step, is 15.
	 */
	int max = 120;
	public int interval = 0;		//除去起始值 剩下的刻度数
	public int length = 0;		//每个刻度对应的值
	int side = 0 ;
	/**
	 * These are position indices, returned by getValue and passed to Ichange, and setText maps
	 * each one to its minute label.
	 */
	private static final int  STATA_3 = 0;
	private static final int STATA_5 = 1;
	private static final int STATA_10 = 2;
    private static final int STATA_20 = 3;
    private static final int STATA_30 = 4;
    
    /**
     * currentStata is the selected index. lastStata holds the index from before a drag, so the
     * label is updated only when the index actually changes.
     */
    public int currentStata;
    private int lastStata;
    private int tvWidth;
    private int tvHeight;
    private int top;
    private int leftMargin = 0;		//textview距左的位置
    private int topMargin = 0;		//刻度图标距seekbar的上边距
    private int scale;
	@SuppressLint("NewApi")
	public TimeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public TimeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * This only stores the index. The label moves at the next layout, and the SeekBar progress is
	 * left as it is.
	 */
	public void setPosition(int position) {
		currentStata = position;
	}
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		/*
		 * 布局规则
		 * 0.textview 的中心点随着滑块位置变化而改变
		 * 1.seekbar 的长度是 childWidth-padingLeft-padingRight 垂直放在textview下
		 * 2.刻度图标是根据seekbar 每个刻度的宽来确定的 需要根据seekbar位置微调
		 */
		Log.d(TAG, "onLayout");
		int height = 0; 
		int paddingleft = 25;
		int paddingRight = 25;
		int left = 0;
		int right = 0;
		int pageWidth = getWidth()-paddingleft-paddingRight;
		int childCount = this.getChildCount();
		// The label and the SeekBar are not ticks, and n ticks leave n-1 gaps. For example, 7
		// children give interval 4, length 30 and side 15, while fewer than 4 children make
		// interval zero or negative.
		interval = childCount-3;
		length = max / interval;
		side = length/2 ;
		View seekBarChild;
		// This first pass only reads the SeekBar's padding, widened by 40 on each side, so the
		// label and ticks use the same inset. If child 1 is gone, the 25-pixel defaults stay.
		for (int j = 0; j < childCount; j++) {
			
			seekBarChild = this.getChildAt(j);
			if (seekBarChild.getVisibility() != View.GONE) {
				if (j == 1) {
					paddingleft = seekBarChild.getPaddingLeft()+40;
					paddingRight = seekBarChild.getPaddingRight()+40;
					left = seekBarChild.getLeft();
					right = seekBarChild.getRight()-paddingRight-paddingleft;
					break;
				}
			}
		}
		for (int i = 0; i < childCount; i++) {
			View childView = this.getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				int childWidth = childView.getMeasuredWidth();
				int childHeight = childView.getMeasuredHeight();
				if (i == 0) {// 0--文字提示 布局放在最顶部 top=0,height=childHeight
					tvWidth = childWidth;
					tvHeight = childHeight;
					top = childView.getTop();
					// The label is centered over the current step. sbWidth still holds the
					// previous pass's value here because it is recomputed only at child 1 below,
					// so on the first pass it is 0.
					int xx= (currentStata*sbWidth/interval)-childWidth/2+paddingleft+20;
					childView.layout(xx, 0, xx + childWidth,0 + childHeight);
					height += childHeight;
					tv = (TextView) childView;
				} else if (i == 1) {// 1--SeekBar left=paddingleft-gap,right=childWidth-paddingright+gap
				
					sb = (SeekBar) childView;
					leftMargin=0;
					int gap=10;
					Log.d(TAG, "leftMargin="+leftMargin);
					// setText also moves the label, and it too runs before sbWidth is updated.
					setText();
					// The SeekBar reaches 10 pixels beyond the inset on each side, while sbWidth
					// covers only the inset span that the ticks divide.
					childView.layout(leftMargin+ paddingleft-gap, height,
							childWidth-paddingRight+gap, height + childHeight);
					height += childHeight;
					sbWidth = childWidth-paddingleft-paddingRight;
					Log.d(TAG, "paddingleft"+paddingleft+",paddingRight"+paddingRight+",left"+left+",right"+right+" sbWidth=="+sbWidth);
					Log.d(TAG, "pageWidth="+pageWidth);
				} else if (i > 1) {// 2----刻度图标 n个
					// Tick i-2 is centered at its share of sbWidth. With sbWidth 400, interval 4
					// and an inset of 60, tick i=4 is centered at 200 + 60 = 260. topMargin comes
					// from child 2 in onMeasure.
					int x = (i-2)* (sbWidth-leftMargin)/interval  - childWidth / 2 + paddingleft +leftMargin;
					childView.layout(x, height+topMargin, x + childWidth, height+topMargin + childHeight);
					Log.d(TAG, "x="+x+",height="+height+",x=childWidth="+(x + childWidth)+",height+childHeight="+(height + childHeight));
				}
			}
		}
	}
	
	
	private void init(Context context) {
		mResources = context.getResources();
	}
	/**
	 * Each child is measured again from its own layout params against this view's full size, after
	 * LinearLayout's own pass. Margins are subtracted from the packed spec, which lowers its size
	 * part. A width of 0 leaves a spec of 0.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measureHeigth = View.MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < this.getChildCount(); i++) {
			LinearLayout.LayoutParams params;
			View v = this.getChildAt(i);
			int widthSpec = 0;
			int heightSpec = 0;
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			Log.d(TAG, "i="+i+"params.width="+params.leftMargin+";params.height="+params.rightMargin);
			// Child 2's top margin becomes the gap between the SeekBar and every tick.
			if(i==2){	topMargin = params.topMargin;}
			if (params.width > 0) {
				widthSpec = MeasureSpec.makeMeasureSpec(params.width,
						MeasureSpec.EXACTLY)-params.leftMargin-params.rightMargin;
			} else if (params.width == LayoutParams.MATCH_PARENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,
						MeasureSpec.EXACTLY)-params.leftMargin-params.rightMargin;
			} else if (params.width == LayoutParams.WRAP_CONTENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,
						MeasureSpec.AT_MOST)-params.leftMargin-params.rightMargin;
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
			v.measure(widthSpec,heightSpec);
		}
	}
	public TimeSeekBar(Context context) {
		super(context);
		init(context);
	}
	Resources mResources;
	/**
	 * This needs a completed layout, because sb and length are set in onLayout. press is a step
	 * index, so press 2 with length 30 sets progress 60. Calls to setProgress report fromUser
	 * false, so only drags reach changeByProgress.
	 */
	public void initWebit(int press) {
		sb.setProgress(press*length);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.e("tag","start"+tvWidth+";"+tvHeight+";"+top+";"+sbWidth+";"+scale);
				lastStata = currentStata;
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser)
					changeByProgress(progress);
			}
		});
	}private void changeByProgress(int progress) {
		// Each branch snaps to the step whose band, side on each side of it, contains the
		// progress. With length 30 and side 15, progress 50 is above 45 and at most 75, so it
		// becomes index 2 with progress 60. Progress above 4*length matches no branch and keeps
		// the old index.
		if(progress<=0*length+side){
			currentStata = 0;
			sb.setProgress(0*length);
		}else if(progress<=1*length+side){
			currentStata = 1;
			sb.setProgress(1*length);
		}else if(progress<=2*length+side){
			currentStata = 2;
			sb.setProgress(2*length);
		}else if(progress<=3*length+side){
			currentStata = 3;
			sb.setProgress(3*length);
		}else if(progress<=4*length){
			currentStata = 4;
			sb.setProgress(4*length);
		}
		if (lastStata != currentStata) {
			lastStata = currentStata;
			setText();
		}
	}private void setText() {
		switch (currentStata) {
		case STATA_3:
			tv.setText(mResources.getString(R.string.minute_3));
			break;
		case STATA_5:
			tv.setText(mResources.getString(R.string.minute_5));
			break;
		case STATA_10:
			tv.setText(mResources.getString(R.string.minute_10));
			break;
		case STATA_20:
			tv.setText(mResources.getString(R.string.minute_20));
			break;
		case STATA_30:
			tv.setText(mResources.getString(R.string.minute_30));
			break;
		default:
			break;
		}
		// The label is recentered over the chosen step. The listener is then notified, including
		// when this runs from onLayout.
		int tt= (currentStata*sbWidth/interval) -tvWidth/2+sb.getPaddingLeft()+leftMargin;
		tv.layout(tt, top, tt+tvWidth, top+tvHeight);
		ichange.change(currentStata);
	}	
	public interface Ichange {
		public abstract void change(int press);
	}
	/**
	 * This no-op default lets setText notify before setIchange has been called.
	 */
	private Ichange ichange = new Ichange() {
		public void change(int press) {
		}
	};
	public  void  setIchange(Ichange ichange) {
		this.ichange = ichange;
	}
}
