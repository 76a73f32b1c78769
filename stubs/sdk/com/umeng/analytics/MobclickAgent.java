package com.umeng.analytics;

import android.content.Context;

/** Stand-in for the Umeng analytics SDK (not available here): records nothing. */
public class MobclickAgent {
	private MobclickAgent() {
	}

	/**
	 * This is empty here; in Umeng, onResume and onPause time the sessions and pages that its
	 * analytics report.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
