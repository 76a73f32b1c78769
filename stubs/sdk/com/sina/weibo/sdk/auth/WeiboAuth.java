package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Sina Weibo SDK (not available here): the app's Weibo settings; used by SsoHandler. */
public class WeiboAuth {
	/**
	 * All arguments are ignored here; the Weibo SDK keeps them as the app's auth settings for
	 * sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
