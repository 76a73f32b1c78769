package com.umeng.common;

/** Stand-in for the Umeng common SDK (not available here): only the switch the app sets; logs nothing. */
public class Log {
	public static boolean LOG = true;

	private Log() {
	}
}
