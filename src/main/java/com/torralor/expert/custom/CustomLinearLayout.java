/*
 * Adds an on/off switch for touch handling to LinearLayout. With scrollable false it takes every
 * touch away from its children and then refuses it, so the event goes on to parents and the
 * Activity. With it true the layout behaves like a plain LinearLayout.
 */
package com.torralor.expert.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 可禁止触摸的LinearLayout：菜单打开时不处理触摸，事件交给Activity的onTouchEvent
 */
public class CustomLinearLayout extends LinearLayout {
	/**
	 * Starts true, so the view acts normally until setScrollable(false) is called.
	 */
	private boolean scrollable = true;										//是否可滑动

	public CustomLinearLayout(Context context, AttributeSet attrs) {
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
