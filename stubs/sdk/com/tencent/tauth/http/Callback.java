package com.tencent.tauth.http;

/** Stand-in for the Tencent QQ SDK (not available here): told the answer of a QQ request. */
public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
