/*
 * Places two menus and a content view in a RelativeLayout and opens a menu by making it visible,
 * then shifting the content sideways by that menu's width through its margins. The children must
 * be inflated in the order left menu, right menu, content; onFinishInflate pins each menu to its
 * side and hides both. Open-state flags are kept here for callers to query, and each open call
 * hides the other menu, so only one is open at a time.
 */
package com.torralor.expert.bidirslidinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 双向滑动菜单布局：子View依次为左侧菜单、右侧菜单、内容。
 * 菜单平时隐藏在内容下面，打开时把内容向旁边移开一个菜单的宽度；
 * 手势关闭菜单由各Activity的onTouchEvent处理。
 */
public class BidirSlidingLayout extends RelativeLayout {
	private View leftMenuLayout;											//左侧菜单
	private View rightMenuLayout;											//右侧菜单
	private View contentLayout;												//内容
	private RelativeLayout.LayoutParams contentLayoutParams;				//内容布局参数
	private boolean isLeftMenuVisible = false;								//左侧菜单是否打开
	private boolean isRightMenuVisible = false;								//右侧菜单是否打开

	public BidirSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With fewer than three children one of these is null and the layout-parameter calls below
		// throw.
		leftMenuLayout = getChildAt(0);
		rightMenuLayout = getChildAt(1);
		contentLayout = getChildAt(2);
		// 左侧菜单贴左边，右侧菜单贴右边，初始都隐藏（不可见的View收不到点击）
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftMenuLayout.getLayoutParams();
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftMenuLayout.setLayoutParams(leftParams);
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightMenuLayout.getLayoutParams();
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightMenuLayout.setLayoutParams(rightParams);
		leftMenuLayout.setVisibility(View.INVISIBLE);
		rightMenuLayout.setVisibility(View.INVISIBLE);
		// 内容是最后一个子View，画在菜单上面
		contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
	}

	/**
	 * 左侧菜单是否打开
	 */
	public boolean isLeftLayoutVisible() {
		return isLeftMenuVisible;
	}

	/**
	 * 右侧菜单是否打开
	 */
	public boolean isRightLayoutVisible() {
		return isRightMenuVisible;
	}

	/**
	 * 打开左侧菜单：内容右移一个左侧菜单的宽度
	 */
	public void scrollToLeftMenu() {
		// The other menu is closed first so both are never visible together.
		isRightMenuVisible = false;
		rightMenuLayout.setVisibility(View.INVISIBLE);
		leftMenuLayout.setVisibility(View.VISIBLE);
		isLeftMenuVisible = true;
		// For example, a 300px left menu sets leftMargin 300 and rightMargin -300 on the content.
		moveContent(getMenuWidth(leftMenuLayout));
	}

	/**
	 * 打开右侧菜单：内容左移一个右侧菜单的宽度
	 */
	public void scrollToRightMenu() {
		isLeftMenuVisible = false;
		leftMenuLayout.setVisibility(View.INVISIBLE);
		rightMenuLayout.setVisibility(View.VISIBLE);
		isRightMenuVisible = true;
		moveContent(-getMenuWidth(rightMenuLayout));
	}

	/**
	 * 从左侧菜单回到内容
	 */
	public void scrollToContentFromLeftMenu() {
		isLeftMenuVisible = false;
		leftMenuLayout.setVisibility(View.INVISIBLE);
		// An offset of 0 puts both margins back to zero.
		moveContent(0);
	}

	/**
	 * 从右侧菜单回到内容
	 */
	public void scrollToContentFromRightMenu() {
		isRightMenuVisible = false;
		rightMenuLayout.setVisibility(View.INVISIBLE);
		moveContent(0);
	}

	/**
	 * 重新设置内容的布局参数，保持内容为整屏宽度
	 */
	public void setContentLayoutParams() {
		contentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		contentLayout.setLayoutParams(contentLayoutParams);
	}

	/**
	 * 内容水平偏移：左右边距一正一负，内容宽度不变
	 */
	private void moveContent(int offset) {
		// Equal and opposite margins slide the content while keeping it one parent wide; offset
		// -250 gives leftMargin -250 and rightMargin 250, moving it 250px left.
		contentLayoutParams.leftMargin = offset;
		contentLayoutParams.rightMargin = -offset;
		setContentLayoutParams();
	}

	/**
	 * 菜单宽度，尚未布局时先测量
	 */
	private int getMenuWidth(View menu) {
		if (menu.getWidth() > 0) {
			return menu.getWidth();
		}
		// Before the first layout pass widths are 0, so the menu is measured against at most the
		// parent width, or the screen width if the parent is not laid out yet, with unconstrained
		// height.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return menu.getMeasuredWidth();
	}
}
