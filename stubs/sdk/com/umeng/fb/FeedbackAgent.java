package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the Umeng feedback SDK (not available here): no feedback screen, only a toast. */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}
