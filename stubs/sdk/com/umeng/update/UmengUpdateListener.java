package com.umeng.update;

/** Stand-in for the Umeng update SDK (not available here): told the result of an update check. */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
