/*
 * Initialises LoveSdk and Utils with this application when the process starts, before the base
 * onCreate runs.
 */
package com.teldalia.kt.app;

import android.app.Application;

import com.daldario.kt.sdk.LoveSdk;
import com.teldalia.kt.utils.Utils;

/**
 * application基类
 * @name MyApp
 */
public class MyApp extends Application {
	
    @Override
	public void onCreate() {
    	LoveSdk.initApplition(this);//只需要初始化一次就行
    	Utils.init(this);
    	super.onCreate();
    }

}
