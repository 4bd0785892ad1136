/*
 * Builds fully qualified class-name strings for a fixed set of app screens and compares them with
 * the class name of the activity shown at the top of the most recent running task. Each constant
 * is the package prefix joined to the class's simple name. Both query methods ask the
 * ActivityManager for at most one running task and read its top activity. A caller passes one of
 * the constants to isTopActivity to learn whether that screen is currently in front.
 */
package com.teldalia.kt.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.teldalia.kt.ActivityAddChild;
import com.teldalia.kt.ActivityAllTrackerLocationBaidu;
import com.teldalia.kt.ActivityChat;
import com.teldalia.kt.ActivityHistoryLocationBaidu;
import com.teldalia.kt.ActivityPager;
import com.teldalia.kt.ActivitySetAreaBaidu;
import com.teldalia.kt.LogInActivity;
import com.teldalia.kt.MyMessageActivity;
import com.teldalia.kt.ObjectManagementActivity;
import com.teldalia.kt.SportActivity2;

import java.util.List;

/**
 * 任务栈有关的工具类
 */
public class ActivityTaskUtil {
    /**
     * The trailing dot matters because each constant is prefix plus simple name; for example
     * ActivityChat becomes "com.teldalia.kt.ActivityChat", the same fully qualified form that
     * getClassName returns for a class in that package.
     */
    public static final String PACKAGE_NAME="com.teldalia.kt.";
    public static final String ACTIVITY_TASK_AddChildActivity=PACKAGE_NAME+ActivityAddChild.class.getSimpleName();
    public static final String ACTIVITY_TASK_ObjectManagementActivity=PACKAGE_NAME+ObjectManagementActivity.class.getSimpleName();
    public static final String ACTIVITY_TASK_ActivityPager=PACKAGE_NAME+ ActivityPager.class.getSimpleName();
    public static final String ACTIVITY_TASK_AreaSetActivityBaidu=PACKAGE_NAME+ ActivitySetAreaBaidu.class.getSimpleName();
    public static final String ACTIVITY_TASK_LogInActivity=PACKAGE_NAME+ LogInActivity.class.getSimpleName();
    public static final String ACTIVITY_TASK_ActivityHistoryLocationBaidu=PACKAGE_NAME+ ActivityHistoryLocationBaidu.class.getSimpleName();
    public static final String ACTIVITY_TASK_ActivityAllTrackerLocationBaidu=PACKAGE_NAME+ ActivityAllTrackerLocationBaidu.class.getSimpleName();
    public static final String ACTIVITY_TASK_ActivityChat = PACKAGE_NAME + ActivityChat.class.getSimpleName();
    public static final String ACTIVITY_TASK_MyMessageActivity = PACKAGE_NAME + MyMessageActivity.class.getSimpleName();
    public static final String ACTIVITY_TAST_SPORTACTIVITY = PACKAGE_NAME + SportActivity2.class.getSimpleName();

    /**
     * 返回最上层的Activity
     * @param mContext
     * @return
     */
    public static String getTopActivity(Context mContext){
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A maximum of 1 returns only the most recent task, so index 0 is that task; only a null
        // list is handled before element 0 is read.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null){
            // The result is a fully qualified name, so compare it with the ACTIVITY_TASK_
            // constants rather than with a simple class name.
            return runningTaskInfos.get(0).topActivity.getClassName().toString();
        }else
            return "";
    }

    /**
     * 判断指定的Activity是否在最上面
     * @param mContext
     * @return
     */
    public static boolean isTopActivity(Context mContext,String activityTastName){
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null){
            // String equality is exact and case-sensitive: passing "ActivityChat" without the
            // package prefix yields false even when that screen is on top.
            return runningTaskInfos.get(0).topActivity.getClassName().toString().equals(activityTastName);
        }else
            return false;
    }

}
