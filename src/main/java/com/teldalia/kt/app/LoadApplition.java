/*
 * Lazily builds a single process-wide BMapManager and initialises it once; later calls return that
 * instance whatever Application they pass.
 */
package com.teldalia.kt.app;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.teldalia.kt.services.LoveRoundService;
import com.teldalia.kt.utils.Log;

public class LoadApplition {

	private static BMapManager mBMapMan = null;
	LoveRoundService loveRoundService;
	
	public static BMapManager getBMapManagerInstance(Application application) {
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(application);
			Log.e("tag", "Application onCreate");
			mBMapMan.init(null);
		}
		return mBMapMan;
	}

}
