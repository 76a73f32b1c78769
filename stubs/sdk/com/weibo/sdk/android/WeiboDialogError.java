package com.weibo.sdk.android;

/** Stand-in for the older Weibo SDK (not available here): an error of the sign-in page. */
public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
