package com.tencent.tauth.bean;

/** Stand-in for the Tencent QQ SDK (not available here): a QQ user's openid. */
public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
