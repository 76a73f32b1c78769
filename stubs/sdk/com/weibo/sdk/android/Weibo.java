package com.weibo.sdk.android;

/** Stand-in for the older Weibo SDK (not available here): the app's Weibo settings, one per process. */
public class Weibo {
	private static Weibo instance;

	private Weibo() {
	}

	/**
	 * appKey and redirectUrl are ignored here; the old Weibo SDK keeps them for its later sign-in
	 * page.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
