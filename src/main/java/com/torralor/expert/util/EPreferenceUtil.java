/*
 * Static helpers that read, write or remove one key in a named private SharedPreferences file
 * reached through the caller's Context. Writes go through an editor and are committed
 * synchronously. Every method catches any exception and only logs it. All methods are static
 * synchronized, so calls through this class run one at a time. On the normal path the getters
 * return the stored value or the caller's default. When an exception is caught they return null, 0
 * or false instead of that default.
 */
package com.torralor.expert.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class EPreferenceUtil {

	/**
	 * The boolean returned by commit is ignored, so a failed write is silent. Only exceptions are
	 * logged.
	 */
	public static synchronized void putString(String key, String value, String preferenceName, Context context){
		try {
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "putString catch Exception:" + e.toString());
		}
	}
	
	/**
	 * Checking contains first skips opening an editor and committing when the key is absent.
	 */
	public static synchronized void removeData(String key, String preferenceName, Context context) {
		try {
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			boolean hasKey = sharedPre.contains(key);
			if (hasKey) {
				SharedPreferences.Editor editor = sharedPre.edit();
				editor.remove(key);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "removeData catch Exception:" + e.toString());
		}
	}
	
	/**
	 * rtn starts as null. If an exception is thrown, for example with a null context, the caller
	 * gets null rather than def, so getString(k, "", ...) can still return null.
	 */
	public static synchronized String getString(String key, String def, String preferenceName, Context context){
		String rtn = null;
		try {	
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			rtn = sharedPre.getString(key, def);
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "getString catch Exception:" + e.toString());
		}
		return rtn;
	}
	
	/**
	 * Same pattern as putString: a synchronous commit, with the result ignored.
	 */
	public static synchronized void putInt(String key, int value, String preferenceName, Context context){
		try {
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "putInt catch Exception:" + e.toString());
		}
	}
	
	/**
	 * If an exception is caught this returns 0, not def. A caller passing def = -1 as an "unset"
	 * marker would get 0 instead.
	 */
	public static synchronized int getInt(String key, int def, String preferenceName, Context context){
		int rtn = 0;
		try {	
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			rtn = sharedPre.getInt(key, def);
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "getInt catch Exception:" + e.toString());
		}
		return rtn;
	}
	
	/**
	 * Same pattern as putString: a synchronous commit, with the result ignored.
	 */
	public static synchronized void putBoolean(String key, boolean value, String preferenceName, Context context){
		try {
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "putBoolean catch Exception:" + e.toString());
		}
	}
	
	/**
	 * If an exception is caught this returns false, even when def is true.
	 */
	public static synchronized boolean getBoolean(String key, boolean def, String preferenceName, Context context){
		boolean rtn = false;
		try {	
			SharedPreferences sharedPre = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
			rtn = sharedPre.getBoolean(key, def);
		} catch (Exception e) {
			Log.e("EPreferenceUtil", "getBoolean catch Exception:" + e.toString());
		}
		return rtn;
	}
	
}
