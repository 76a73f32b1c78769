package com.umeng.update;

/** Stand-in for the Umeng update SDK (not available here): the answer of an update check. */
public class UpdateResponse {
	public String updateLog;
}
