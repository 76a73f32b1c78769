package com.weibo.sdk.android;

import android.os.Bundle;

/** Stand-in for the older Weibo SDK (not available here): told the result of a web sign-in. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
