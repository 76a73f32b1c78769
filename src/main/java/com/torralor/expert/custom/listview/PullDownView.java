/*
 * Builds a vertical layout of a header TextView, a ListView and a footer TextView added as the
 * list's footer. Touch and scroll events on the list become refresh and load-more requests to an
 * OnPullDownListener. The flags isFirstLoading, isRefreshing, isLoadingMore and isNoMore keep at
 * most one request running: a request sets its flag, and the caller must report completion through
 * the matching notify method, which clears it and resets the header or footer text. Until
 * notifyDidDataLoad is called, both pulling and loading more are refused.
 */
package com.torralor.expert.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的列表视图：头部提示、ListView、底部“更多”都在代码里创建。
 * 在列表顶部下拉并松开刷新；点击底部或（开启自动加载时）滑到最后一行加载更多。
 * 本视图不会自己开始加载，首次加载由Activity发起，完成后调用notifyDidDataLoad。
 */
public class PullDownView extends LinearLayout implements View.OnTouchListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	private static final String HEADER_PULL = "下拉刷新";
	private static final String HEADER_RELEASE = "松开刷新";
	private static final String HEADER_REFRESHING = "正在刷新...";
	private static final String FOOTER_MORE = "更多";
	private static final String FOOTER_LOADING = "正在加载...";
	private static final String FOOTER_NOMORE = "没有更多了";

	private TextView headerTV;												//头部提示
	private ListView listView;												//列表
	private TextView footerTV;												//底部“更多”
	private OnPullDownListener mOnPullDownListener;

	private boolean isPullDownEnable = true;								//是否可下拉刷新
	private boolean isLoadMoreEnable = true;								//是否可加载更多
	private boolean isAutoFetchMore = false;								//滑到底部是否自动加载
	/**
	 * Example: 20 rows plus the footer give totalItemCount 21; with index 2, loading starts once
	 * firstVisibleItem plus visibleItemCount reaches 19.
	 */
	private int autoFetchIndex = 0;											//距最后一行多少行时自动加载
	/**
	 * Starts true, so the footer reads loading and no gesture fires before the first notify.
	 */
	private boolean isFirstLoading = true;									//首次加载中
	private boolean isRefreshing = false;									//刷新中
	private boolean isLoadingMore = false;									//加载更多中
	/**
	 * Set by every notify call; while it is true loadMore does nothing.
	 */
	private boolean isNoMore = false;										//true：已全部加载
	private boolean isPulling = false;										//正在下拉
	/**
	 * Raw screen Y, so the measured pull distance does not depend on how far the list itself
	 * scrolls.
	 */
	private float downY;
	private int pullDistance;												//松开刷新需要的下拉距离
	/**
	 * Tracked so onScroll auto-loads only while the user scrolls or flings, not on layout passes
	 * while idle.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * 刷新、加载更多的回调，都在UI线程调用
	 */
	public interface OnPullDownListener {
		void onRefresh();
		void onLoadMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// At density 2 the padding is 30px and a pull must travel 120px.
		int padding = (int) (15 * density);
		pullDistance = (int) (60 * density);

		headerTV = new TextView(context);
		headerTV.setGravity(Gravity.CENTER);
		headerTV.setPadding(padding, padding, padding, padding);
		headerTV.setText(HEADER_PULL);
		headerTV.setVisibility(View.GONE);
		addView(headerTV, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		footerTV = new TextView(context);
		footerTV.setGravity(Gravity.CENTER);
		footerTV.setPadding(padding, padding, padding, padding);
		// The footer starts as loading because the first load is taken to be in progress.
		footerTV.setText(FOOTER_LOADING);
		footerTV.setOnClickListener(this);
		footerTV.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 不可选中，点击不会进入列表的OnItemClickListener
		listView.addFooterView(footerTV, null, false);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 首次加载完成
	 */
	public void notifyDidDataLoad(boolean isNoMore) {
		// Flags are cleared before initHeaderView and setFooter, which read them to choose their
		// texts.
		isFirstLoading = false;
		isRefreshing = false;
		initHeaderView();
		setFooter(isNoMore);
	}

	/**
	 * 刷新完成
	 */
	public void notifyDidRefresh(boolean isNoMore) {
		// isFirstLoading is left alone because a refresh can only start after the first load is
		// done.
		isRefreshing = false;
		initHeaderView();
		setFooter(isNoMore);
	}

	/**
	 * 加载更多完成
	 */
	public void notifyDidLoadMore(boolean isNoMore) {
		// Cleared first so setFooter shows the more or no-more text instead of loading.
		isLoadingMore = false;
		setFooter(isNoMore);
	}

	/**
	 * 滑到底部时自动加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		isAutoFetchMore = enable;
		autoFetchIndex = index;
	}

	/**
	 * 是否可下拉刷新
	 */
	public void enablePullDown(boolean enable) {
		isPullDownEnable = enable;
		if (!enable) {
			isPulling = false;
			headerTV.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否可加载更多，不可时去掉底部
	 */
	public void enableLoadMore(boolean enable) {
		isLoadMoreEnable = enable;
		if (enable) {
			// Keeps the footer from being added twice when enabling is called repeatedly.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerTV, null, false);
			}
		} else {
			listView.removeFooterView(footerTV);
		}
	}

	/**
	 * 头部恢复初始状态
	 */
	public void initHeaderView() {
		isPulling = false;
		// While a refresh runs the header keeps its refreshing text; the notify methods clear
		// isRefreshing before calling this so the header hides.
		if (!isRefreshing) {
			headerTV.setText(HEADER_PULL);
			headerTV.setVisibility(View.GONE);
		}
	}

	private void setFooter(boolean isNoMore) {
		this.isNoMore = isNoMore;
		// The loading states take precedence over the no-more flag in the footer text.
		if (isFirstLoading || isLoadingMore) {
			footerTV.setText(FOOTER_LOADING);
		} else if (isNoMore) {
			footerTV.setText(FOOTER_NOMORE);
		} else {
			footerTV.setText(FOOTER_MORE);
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// The flag is set before the callback, so a notifyDidRefresh made inside onRefresh still
		// ends in the reset state.
		isRefreshing = true;
		headerTV.setText(HEADER_REFRESHING);
		headerTV.setVisibility(View.VISIBLE);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	/**
	 * 加载更多：首次加载、刷新、加载中或已全部加载时不加载
	 */
	private void loadMore() {
		if (!isLoadMoreEnable || isFirstLoading || isRefreshing || isLoadingMore || isNoMore) {
			return;
		}
		// Set before the callback so repeated footer clicks or scrolls return early while this
		// request runs.
		isLoadingMore = true;
		footerTV.setText(FOOTER_LOADING);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onLoadMore();
		}
	}

	/**
	 * 列表是否在顶部
	 */
	private boolean isListTop() {
		if (listView.getFirstVisiblePosition() != 0) {
			return false;
		}
		// An empty list counts as top; otherwise the first row must not be scrolled above the
		// list's top padding.
		return listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	/**
	 * 点击底部：加载更多
	 */
	@Override
	public void onClick(View v) {
		loadMore();
	}

	/**
	 * 列表顶部下拉：超过pullDistance松开即刷新；事件仍交给ListView
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			// A pull can only begin at the top of the list while nothing is loading, and this
			// decision holds for the whole gesture.
			isPulling = isPullDownEnable && !isFirstLoading && !isRefreshing && !isLoadingMore && isListTop();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPulling) {
				float dy = event.getRawY() - downY;
				if (dy > 0) {
					// With a 120px threshold, 80px down shows the pull text and 130px shows the
					// release text.
					headerTV.setText(dy >= pullDistance ? HEADER_RELEASE : HEADER_PULL);
					headerTV.setVisibility(View.VISIBLE);
				} else {
					// 向上滑动，不是下拉
					initHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isPulling) {
				isPulling = false;
				// Decided by the total distance at release, not by the text last shown.
				if (event.getRawY() - downY >= pullDistance) {
					refresh();
				} else {
					initHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			initHeaderView();
			break;
		}
		// Always false, so the ListView still scrolls and handles row clicks.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * 用户滑到最后一行（含底部）时自动加载更多，下拉中不加载
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount, so with index 0 loading starts as the footer comes
		// into view.
		if (isAutoFetchMore && scrollState != SCROLL_STATE_IDLE && !isPulling && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - autoFetchIndex) {
			loadMore();
		}
	}
}
