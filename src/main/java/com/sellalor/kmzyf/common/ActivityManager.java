package com.sellalor.kmzyf.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellalor.kmzyf.service.PushService;

/**
 * @ClassName: ActivityManager
 * @Description: 应用程序界面管理类: 结束界面和退出应用
 */
public class ActivityManager {

	private static ActivityManager instance;

	private ActivityManager() {
	}

	/**
	 * 单一实例
	 */
	public static ActivityManager getAppManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 结束指定的Activity
	 * 
	 * An activity that is already finishing, as in its own onDestroy, is left alone.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 退出应用程序
	 * 
	 * Stops the push service and finishes every task of the app, so that no screen and no
	 * connection is left. The process itself is not killed (no System.exit).
	 */
	public void AppExit(Context context) {
		// 结束长连接服务
		context.stopService(new Intent(context, PushService.class));
		// 结束所有Activity
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (android.app.ActivityManager.AppTask appTask : activityManager
				.getAppTasks()) {
			appTask.finishAndRemoveTask();
		}
	}
}
