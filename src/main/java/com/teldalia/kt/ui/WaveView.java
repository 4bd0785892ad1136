/*
 * Plays a looping frame animation drawn directly onto the canvas: three frames in turn, then the
 * third frame sliding right in 10-pixel steps, then back to the first frame. A Handler drives the
 * loop by invalidating and reposting itself, 160 ms apart for the still frames and 5 ms apart
 * during the slide. startAnima posts the first message after 500 ms, and stopAnima removes the
 * pending one. current_bgNum_index advances inside onDraw, so any other redraw of the view also
 * moves the animation forward.
 */
package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.e1858.wuye.R;

public class WaveView extends  View{

	final int INDEX_PIC_NUM_0 = 0;
	final int INDEX_PIC_NUM_1 = 1;
	final int INDEX_PIC_NUM_2 = 2;
	final int INDEX_PIC_NUM_3 = 3;
	
	int pic_width,pic_hight;
	
    /**
     * x_offset_move counts down from move_count, and the slide ends when it reaches 1, which takes
     * 69 frames.
     */
    int move_count = 70;
    int	current_bgNum_index = INDEX_PIC_NUM_1;
    boolean islooping = false;
    boolean isPlayFinish = false;
    int x_offset_move = move_count;
    
   @SuppressLint("HandlerLeak")
   Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
			if(isPlayFinish){
				// Frames are redrawn every 160 ms, and every 5 ms during the slide, until stopAnima
				// removes the pending message.
				handler.sendEmptyMessageDelayed(INDEX_PIC_NUM_0, 5);
			}else{
		        handler.sendEmptyMessageDelayed(INDEX_PIC_NUM_0, 160);
			}
		}
	};
	
	
	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//判断是否在 loop
	public boolean isStart(){
		return islooping;
	}

	public void startAnima(){
		islooping = true;
		handler.sendEmptyMessageDelayed(0,500);
	}
	public void stopAnima(){
		islooping = false;
		handler.removeMessages(INDEX_PIC_NUM_0);
	}
	
	
	public WaveView(Context context){
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		drawBackground(canvas,current_bgNum_index);
	}
	
	/**
	 * This is the left edge of the sliding frame. Because 10 is treated as the start, the first
	 * slide frame is drawn at 0, then at 20, 30 and so on, so frame 69 is at 690.
	 */
	int move_offset = 10;
	void drawBackground(Canvas canvas, int curNum) {
		Drawable drawable1 = null;
		 switch (curNum) {
			case INDEX_PIC_NUM_0:  //滑走
				// isPlayFinish switches the Handler to the 5 ms delay, and case 1 switches it back
				// to 160 ms.
				isPlayFinish	= true;
				drawable1 = getResources().getDrawable(R.drawable.ic_bt_anim_frame3);
				pic_width	= drawable1.getIntrinsicWidth();
				pic_hight	= drawable1.getIntrinsicHeight();	
				current_bgNum_index = INDEX_PIC_NUM_0;

				break;
			case INDEX_PIC_NUM_1:  //收缩
				isPlayFinish	= false;
				drawable1 = getResources().getDrawable(R.drawable.ic_bt_anim_frame1);
				pic_width	= drawable1.getIntrinsicWidth();
				pic_hight	= drawable1.getIntrinsicHeight();
				current_bgNum_index++;

				break;
			case INDEX_PIC_NUM_2:  //扩张
				drawable1 = getResources().getDrawable(R.drawable.ic_bt_anim_frame2);
				pic_width = drawable1.getIntrinsicWidth();
				pic_hight = drawable1.getIntrinsicHeight();
				current_bgNum_index++;
				break;
			case INDEX_PIC_NUM_3:  //收缩
				drawable1 = getResources().getDrawable(R.drawable.ic_bt_anim_frame3);
				pic_width	= drawable1.getIntrinsicWidth();
				pic_hight	= drawable1.getIntrinsicHeight();	
				current_bgNum_index = INDEX_PIC_NUM_0;
				break;
			}
		 if(drawable1!=null){
			if(isPlayFinish){
				drawable1.setBounds(move_offset==10?0:move_offset, 0, move_offset==10?pic_width:move_offset+pic_width,pic_hight);
				move_offset = move_offset+10;
				x_offset_move--;
				// The slide counters are reset and the loop returns to the first frame.
				if(x_offset_move == 1){
					move_offset = 10;
					x_offset_move = move_count;
					current_bgNum_index = INDEX_PIC_NUM_1;
				}
			}else{
				drawable1.setBounds(0, 0, pic_width,pic_hight);
			}
			this.setBackgroundColor(Color.TRANSPARENT);
			drawable1.draw(canvas);
		 }
	}
}
