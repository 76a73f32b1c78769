package com.tencent.tauth.http;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Tencent QQ SDK (not available here): logs a debug message. */
public class TDebug {
	private TDebug() {
	}

	public static void msg(String msg, Context context) {
		Log.d("TDebug", String.valueOf(msg));
	}
}
