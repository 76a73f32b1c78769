package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.weibo.sdk.android.api.AccountAPI;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK (not available here): no Weibo client or server. authorize()
 * signs in this device's Weibo user at once: it calls the listener's onComplete, on the caller's
 * thread, with a new "access_token", "expires_in" (seconds) and "uid" (AccountAPI.UID).
 */
public class SsoHandler {
	/**
	 * Both arguments are ignored here; the SDK's handler uses the Activity to start sign-in
	 * through the Weibo client or a web page.
	 */
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		values.putString("uid", AccountAPI.UID);
		listener.onComplete(values);
	}

	/** Nothing to finish: authorize() answers at once. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
