/*
 * Base screen that shows the right-slide layout on top of BaseActivity's tracking and alerts.
 */
package com.teldalia.kt;

import android.os.Bundle;

import com.e1858.wuye.R;

public class BaseRightSlideActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_act_right_slide);
	
	}
}
