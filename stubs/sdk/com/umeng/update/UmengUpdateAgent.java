package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK (not available here): checks no server. update() answers on the
 * main looper, like the real check's later answer, so the listener set after it is told: status 1
 * (no update) with no response, or status 0 with the response a test handed to setNextResponse.
 * No update dialog is shown, so the dialog listener is never called.
 */
public class UmengUpdateAgent {
	private static volatile UmengUpdateListener updateListener;
	private static volatile UpdateResponse nextResponse;

	private UmengUpdateAgent() {
	}

	/** For tests: the next update() reports status 0 with this response. */
	public static void setNextResponse(UpdateResponse response) {
		nextResponse = response;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void update(Context context) {
		final UpdateResponse response = nextResponse;
		nextResponse = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(response == null ? 1 : 0, response);
				}
			}
		});
	}
}
