package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.UUID;

/**
 * Stand-in for the Tencent QQ SDK (not available here): no QQ server. Every token TAuthView issues
 * belongs to this device's one QQ user, whose openid (OPENID) is made once per process. openid
 * answers on the caller's thread.
 */
public class TencentOpenAPI {
	/** The QQ openid of this device's user, made once per process; tests read it. */
	public static final String OPENID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	private TencentOpenAPI() {
	}

	/** Gives OPENID for a token, or onFail for an empty one. */
	public static void openid(String accessToken, Callback callback) {
		if (accessToken == null || accessToken.length() == 0) {
			callback.onFail(-1, "access token is empty");
			return;
		}
		callback.onSuccess(new OpenId(OPENID));
	}
}
