package com.sina.weibo.sdk.exception;

/** Stand-in for the Sina Weibo SDK (not available here): a sign-in failure. */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
