/*
 * Pairs an hour wheel and a minute wheel, each with a TextView that shows the selected label while
 * the wheel is still, and exposes the chosen numbers through getHigh and getLow. Callers set the
 * shown range and the steps with setShowLimitValues and setUnit, then call initValue, which builds
 * both label arrays and selects the starting values. setLinstener must also be called before
 * selections update the results. While a wheel scrolls its text is hidden, each change parses the
 * selected label back into a number, and finishing an hour scroll refills the minute wheel.
 */
package com.teldalia.kt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.timepick.ArrayWheelAdapter;
import com.teldalia.kt.timepick.IntegerUtils;
import com.teldalia.kt.timepick.OnWheelChangedListener;
import com.teldalia.kt.timepick.OnWheelScrollListener;
import com.teldalia.kt.timepick.WheelView;
import com.e1858.wuye.R;

public class TimeView extends RelativeLayout implements OnWheelChangedListener,
OnWheelScrollListener{
	
	//滚轮控件
	private WheelView hourWheelView;
	private WheelView minuteWheelView;
	
	//滚动时候显示的时间
	private TextView mTextHour;
	private TextView mTextMinute;
	
	
	//上下极限值  针对 初始值
	private int maxHour;
	private int maxMinute;
	private int minHour;
	private int minMinute;
	
	//上下极限值  针对 显示值
	private int maxShowHour;
	private int maxShowMinute;
	private int minShowHour;
	private int minShowMinute;	
	
	private int tarHour;
	private int tarMinute;	
	
	/**
	 * initValue divides by these steps, so they must be nonzero.
	 */
	private int mhSpace = 1; 				//初始值 step
	private int mmSpace = 1; 				//初始值 step
	
	private String hourStr = "";
	private String minuteStr = "";
	
	/**
	 * These start at the initValue targets and change on every wheel selection.
	 */
	private int resultHour;				//用来作为输入条件输出
	private int resultMinute;			//用来作为输入条件输出

	private String[] m_Hours;		// 由显示极限值和步长生成的小时字符串
	private String[] m_Minutes;		// 由显示极限值和步长生成的分钟字符串
	
	private String[] m_ShowHours;
	private String[] m_ShowMinutes;
	
	public TimeView(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout2_loop, this, true);  

		hourWheelView = (WheelView) findViewById(R.id.bens_hour);
		hourWheelView.setVisibleItems(3);
		hourWheelView.setCyclic(true);
		mTextHour     = (TextView)findViewById(R.id.tv_bens_hours);
		
		
		minuteWheelView = (WheelView) findViewById(R.id.bens_minute);
		minuteWheelView.setVisibleItems(3);
		minuteWheelView.setCyclic(true);
		mTextMinute     = (TextView)findViewById(R.id.tv_bens_mins);

	}
	public void setLinstener(){
		hourWheelView.addChangingListener(this);
		minuteWheelView.addChangingListener(this);
		
		hourWheelView.addScrollingListener(this);
		minuteWheelView.addScrollingListener(this);
	}
	
	//initial Limit values
	public void setLimitValues(int maxhour,int maxmin,int minhour,int minmin){
		maxHour = maxhour;
		maxMinute = maxmin;
		minHour = minhour;
		minMinute = minmin;
	}
	//showLimit values
	public void setShowLimitValues(int maxshowhour,int maxshowmin,int minshowhour,int minshowmin){
		maxShowHour = maxshowhour;
		maxShowMinute = maxshowmin;
		minShowHour = minshowhour;
		minShowMinute = minshowmin;		
	}
		
	//unit 
	public void setUnit(int mHourSpace,int mMinSpace,String hStr,String mStr){
		mhSpace = mHourSpace;
		mmSpace = mMinSpace;
		hourStr = hStr;
		minuteStr = mStr;
	}
	
	public void initValue(int tarhour,int tarmin,boolean fill){
		tarHour = tarhour;
		tarMinute = tarmin;
		resultHour = tarHour;
		resultMinute = tarMinute;
		
		int size = 1 ;
		
		int value = 0;
		
		// The count is the steps that fit below the max, plus the max itself. For example, max 55,
		// min 0 and step 5 give 55/5 + 1 = 12 labels, from 55 down to 0, and a range that isn't a
		// multiple of the step stops above the min.
		m_Hours = new String[(maxShowHour - minShowHour)/mhSpace + 1];
		
		size = m_Hours.length;
		for(int j = 0;j<size;j++){
			value = maxShowHour - j*mhSpace;
			m_Hours[j] = value +hourStr; 
		}
		
		m_Minutes = new String[(maxShowMinute - minShowMinute)/mmSpace + 1];
		
		size = m_Minutes.length;
		for(int j = 0;j<size;j++){
			value = maxShowMinute- j*mmSpace;
			m_Minutes[j] = value+minuteStr;
			// With fill, single-digit minutes get a leading zero, so 5 becomes "05" before the
			// unit string is appended.
			if(fill == true){
				if(value<10){
					m_Minutes[j] = "0"+value+minuteStr;
				}
			}
		}
		
		//fill value
		updateHourView();
		updateMinuteView(tarHour);
		
	}
	
	private void updateHourView(){		
		//将原数组全部显示
		m_ShowHours = m_Hours;
		
		hourWheelView.setAdapter(new ArrayWheelAdapter<String>(m_ShowHours));
		// The wheel selects whatever index IntegerUtils.indexOfArray reports for the target, so
		// the target should be one of the generated values.
		int indexh = IntegerUtils.indexOfArray(resultHour, m_ShowHours);
		mTextHour.setText(""+m_ShowHours[indexh]);
		hourWheelView.setCurrentItem(indexh);		//这是角标，和宽度 不是一个东西
	
	}
	private void updateMinuteView(int showHour){
		
		m_ShowMinutes = m_Minutes;
		minuteWheelView.setAdapter(new ArrayWheelAdapter<String>(m_ShowMinutes));
		int indexm = IntegerUtils.indexOfArray(resultMinute, m_ShowMinutes);
		mTextMinute.setText(""+m_ShowMinutes[indexm]);
		minuteWheelView.setCurrentItem(indexm);
		
	}
	
	/**
	 * getHigh is the selected hour and getLow the selected minute.
	 */
	public int getHigh(){
		return resultHour;
	}
	public int getLow(){
		return resultMinute;
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		int Id = wheel.getId();
		String string= "";
		
		if(Id == R.id.bens_hour){
			string = m_ShowHours[newValue].toString();
			resultHour =  IntegerUtils.numsOfString(string);	
			mTextHour.setText(string);
		}else if(Id == R.id.bens_minute){
			string = m_ShowMinutes[newValue].toString();			
			resultMinute = IntegerUtils.numsOfString(string);
			mTextMinute.setText(string);
		}
		return;
	}
	@Override
	public void onScrollingStarted(WheelView wheel) {
		int Id = wheel.getId();
		if(Id == R.id.bens_hour){
			mTextHour.setVisibility(View.INVISIBLE);
		}else if(Id == R.id.bens_minute){	
			mTextMinute.setVisibility(View.INVISIBLE);
		}
		return;
	}
	@Override
	public void onScrollingFinished(WheelView wheel) {
		int Id = wheel.getId();

		int showHour = minHour;
		if(Id == R.id.bens_hour){
			mTextHour.setVisibility(View.VISIBLE);
			//刷新显示
			showHour = IntegerUtils.numsOfString(mTextHour.getText().toString());	
			updateMinuteView(showHour);
		}else if(Id == R.id.bens_minute){	
			mTextMinute.setVisibility(View.VISIBLE);

		}
		return;
	}

}
