/*
 * Fixed key names for stored settings: user info, credentials, a refresh flag, SMS and voice
 * reminder flags, and a first-login flag.
 */
package com.torralor.expert.util;

public class EPrefConsts {
	
	public final static String USERINFO			= "userInfo";
	
	public final static String USERNAME = "userName";
	public final static String PASSWORD = "password";
	
	public final static String ISREFRESH = "isRefresh";
	
	public final static String ISSMSREMIND = "issmsremind";
	public final static String ISVOICEREMIND = "isvoiceremind";
	
	public final static String ISFIRSTLOGIN = "isFirstLogin";
	
}
