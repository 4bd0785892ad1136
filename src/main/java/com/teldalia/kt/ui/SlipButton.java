package com.teldalia.kt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldalia.kt.interfaces.OnChangedListener;
import com.e1858.wuye.R;

/** 
 * 自定义控件SlipButton 滑动开关
 *
 */
public class SlipButton extends View implements View.OnTouchListener {

	private boolean NowChoose = false;   //记录当前按钮是否打开,true为打开,false为关闭
	private boolean OnSlip = false;  //记录用户是否在滑动的变量
	private float DownX;

	private float NowX;
	private boolean isChgLsnOn = false;
	private OnChangedListener ChgLsn;
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slip_btn;

	private Rect Btn_On ;

	private Rect Btn_Off ;


	public SlipButton(Context context) {
		super(context);
		init();
	}

	public boolean isChecked(){
		return NowChoose;
	}

	/**
	 * Sets the state without calling the listener.
	 */
	public void setChecked(boolean check){
		if (check){
			// Checked puts the knob at the far right. onDraw clamps it inside the track.
			NowX = bg_off.getWidth(); 
		}else{
			NowX = 0;
		}
		NowChoose = check;

		invalidate();

	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	private void init(){
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slide_bg_white);
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_on);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_off);
		Btn_On = new Rect(0, 0, slip_btn.getWidth(),slip_btn.getHeight());
		// The knob's left edge when on is the track width minus the knob width.
		Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,bg_off.getWidth(), slip_btn.getHeight());
		setOnTouchListener(this);
	}


	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		// The off track shows only while the switch is off and the knob is in the left half.
		if (NowX < (bg_on.getWidth() / 2) && !NowChoose) {
			canvas.drawBitmap(bg_off, matrix, paint); 
		} else {
			canvas.drawBitmap(bg_on, matrix, paint); 
		}

		// While dragging, the knob is centred on the finger. Otherwise it rests at the end that
		// NowChoose picks.
		if ( OnSlip) { 
			if (NowX >= bg_on.getWidth())
				x = (bg_on.getWidth() - (slip_btn.getWidth() / 2));
			else
				x = NowX - (slip_btn.getWidth() / 2);
		} else { 
			if (NowChoose)
				x = Btn_Off.left;
			else
				x = Btn_On.left;
		}
		// Keeps the knob inside the track whatever NowX holds.
		if (x < 0)
			x = 0;
		else if (x > bg_on.getWidth() - slip_btn.getWidth())
			x = bg_on.getWidth() - slip_btn.getWidth();
		canvas.drawBitmap(slip_btn, x , 0, paint); 
	}


	/** 触屏监听 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: 
			NowX = event.getX();
			break;

		case MotionEvent.ACTION_DOWN: 
			// A touch outside the track bitmap is passed on, and the rest of that gesture doesn't
			// come here.
			if (event.getX() > bg_on.getWidth()|| event.getY() > bg_on.getHeight()) 
				return false;

			OnSlip = true;
			DownX = event.getX();
			NowX = DownX;
			if(ChgLsn != null){
				// Tells the listener a drag has begun. setPattView(true) follows on release.
				ChgLsn.setPattView(false);
			}

			break;

		case MotionEvent.ACTION_UP:  //松开处理
			OnSlip = false;
			boolean LastChoose = NowChoose;
			// Less than 20 px of movement counts as a tap and flips the state. A longer drag
			// settles by which half of the track it ends in.
			if (Math.abs(event.getX() - DownX) < 20) {
				if (NowChoose) {
					NowX = 0;
				} else {
					NowX = bg_on.getWidth();
				}

				NowChoose = !NowChoose;

			} else {
				if (event.getX() >= (bg_on.getWidth() / 2)) {
					NowChoose = true;
				} else {
					NowChoose = false;
				}
			}

			// The listener hears only when the state really changed.
			if (isChgLsnOn && (LastChoose!= NowChoose)) {
				ChgLsn.OnChanged(this, NowChoose);
			}
			if(ChgLsn != null)
				ChgLsn.setPattView(true);
			break;

		}

		invalidate();
		return true;
	}

	public void setOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		ChgLsn = l;
	}


}
