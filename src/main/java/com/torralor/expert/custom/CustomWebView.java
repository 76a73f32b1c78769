/*
 * Adds an on/off switch for touch handling to WebView. With scrollable false it takes every touch
 * from its children and refuses it, so the page neither scrolls nor reacts and the event reaches
 * the Activity. With it true it behaves like a plain WebView.
 */
package com.torralor.expert.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 可禁止滑动的WebView：菜单打开时不处理触摸，事件交给Activity的onTouchEvent
 */
public class CustomWebView extends WebView {
	/**
	 * Starts true, so the page scrolls normally until setScrollable(false) is called.
	 */
	private boolean scrollable = true;										//是否可滑动

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可滑动
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不可滑动时拦截，子View收不到触摸
		if (scrollable) {
			return super.onInterceptTouchEvent(ev);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 不可滑动时不消费，事件落到Activity
		if (scrollable) {
			return super.onTouchEvent(ev);
		}
		// Declining the down event also keeps the rest of that gesture from reaching this view.
		return false;
	}
}
