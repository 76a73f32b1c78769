/*
 * Keeps a static, synchronized registry of live activities, each adding itself and removing
 * itself, so finishProgram can finish all of them at once.
 */
package com.torralor.expert.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理，用于退出程序时关闭所有Activity
 */
public class EActivityStackControlUtil {

	/** 当前存活的Activity */
	private static final List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 添加Activity（onCreate时调用）
	 */
	public static synchronized void add(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 移除Activity（onDestroy时调用）
	 */
	public static synchronized void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有Activity并清空列表
	 */
	public static void finishProgram() {
		// 复制一份再遍历：finish()会触发onDestroy，进而调用remove()
		List<Activity> copy;
		synchronized (EActivityStackControlUtil.class) {
			copy = new ArrayList<Activity>(activityList);
			// Clearing under the lock means remove() calls from later onDestroy callbacks find
			// nothing, while finish() runs outside the lock.
			activityList.clear();
		}
		for (Activity activity : copy) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
