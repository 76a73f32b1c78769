package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.Random;

/**
 * Stand-in for the older Weibo SDK (not available here): no Weibo server. Every token the stand-in
 * issues belongs to this device's one Weibo user, whose uid (UID) is made once per process.
 * getUid answers on the caller's thread.
 */
public class AccountAPI {
	/** The Weibo uid of this device's user, made once per process; tests read it. */
	public static final String UID = String.valueOf(1000000000L + new Random().nextInt(900000000));

	private final Oauth2AccessToken token;

	public AccountAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** Answers {"uid":"UID"}, or onError if the token is not valid. */
	public void getUid(RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		listener.onComplete("{\"uid\":\"" + UID + "\"}");
	}
}
