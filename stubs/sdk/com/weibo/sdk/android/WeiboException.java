package com.weibo.sdk.android;

/** Stand-in for the older Weibo SDK (not available here): a failed Weibo request. */
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
