package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK (not available here): checks no server. update() answers on the
 * main looper, like the real check's later answer, so the listener set after it is told: status 1
 * (no update) with no response, or status 0 with the response a test handed to setNextResponse.
 * With an update it then shows the update dialog, as the SDK does; its buttons tell the dialog
 * listener the SDK's codes: 立即更新 5 (Update), 忽略该版 6 (Ignore), 以后再说 7 (NotNow).
 */
public class UmengUpdateAgent {
	private static volatile UmengUpdateListener updateListener;
	private static volatile UmengDialogButtonListener dialogListener;
	private static volatile UpdateResponse nextResponse;

	private UmengUpdateAgent() {
	}

	/** For tests: the next update() reports status 0 with this response. */
	public static void setNextResponse(UpdateResponse response) {
		nextResponse = response;
	}

	/**
	 * This is ignored here; in Umeng's SDK, true limits update checks to Wi-Fi, but this stub
	 * answers on any network.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(final Context context) {
		final UpdateResponse response = nextResponse;
		nextResponse = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(response == null ? 1 : 0, response);
				}
				if (response != null) {
					new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(response.updateLog)
							.setPositiveButton("立即更新", button(5))
							.setNeutralButton("忽略该版", button(6))
							.setNegativeButton("以后再说", button(7)).show();
				}
			}
		});
	}

	private static DialogInterface.OnClickListener button(final int status) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UmengDialogButtonListener listener = dialogListener;
				if (listener != null) {
					listener.onClick(status);
				}
			}
		};
	}
}
