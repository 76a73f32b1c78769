/*
 * Shows the signed-in user's created and purchased expert groups and, when nothing has been
 * bought, a recommendation area with a VIP page and a gold page in a ViewPager, all inside a
 * two-sided sliding menu. onCreate shows a progress dialog and posts the purchase query to a
 * background HandlerThread, and UIHandler on the main looper fills the lists from the result.
 * Recommendation fetches go through sendMessageForWhat on a background thread and reach
 * UIHotHandler with what 0 (first load), 1 (refresh) or 2 (load more), and arg1 0 (VIP) or 2
 * (gold). Page counters, the shared row lists and hotData_type link these paths.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.adapter.AllMyBuyBaseAdapter;
import com.torralor.expert.adapter.AllMyCreateBaseAdapter;
import com.torralor.expert.adapter.EViewPagerAdapter;
import com.torralor.expert.adapter.RecommendBaseAdapter;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomLinearLayout;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.ExpertInfo;
import com.torralor.expert.model.HotExpertModel;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 我买到的专家
 **/
public class EMyBuyActivity extends EBaseActivity {
	/**
	 * Sliding container with left and right menus; its visibility checks decide what nearly every
	 * click and gesture handler here does.
	 */
	private BidirSlidingLayout bidirSldingLayout;

	/**
	 * Center content; setScrollable(false) is set while a menu is held open and
	 * setScrollable(true) once the content is shown again.
	 */
	private CustomLinearLayout centerLL;

	/**
	 * Source of both the purchase query and the hot recommendation lists; its calls are made only
	 * from background threads.
	 */
	private EParseData eParseData;

	//我创建的
	private LinearLayout myCreateLL;

	/**
	 * Lists the groups the user created; it gets an adapter only when the created list is
	 * non-empty.
	 */
	private ListView myCreateLV;

	private AllMyCreateBaseAdapter allMyCreateAdapter;

	/**
	 * Index 0 of the 4097 result; the item click listener reads it by position, so it must remain
	 * the list the adapter was built on.
	 */
	private List<ExpertInfo> myCreateList;

	//我购买的
	private LinearLayout myBuyLL;

	/**
	 * Lists the groups the user bought; it gets an adapter only when the bought list is non-empty.
	 */
	private ListView myBuyLV;

	private AllMyBuyBaseAdapter allMyBuyAdapter;

	/**
	 * Index 1 of the 4097 result; when empty, the no-purchase area and the VIP recommendations are
	 * shown instead.
	 */
	private List<ExpertInfo> myBuyList;

	//没有购买的
	private LinearLayout noMyBuyLL;

	/**
	 * Holds two pages, VIP at position 0 and gold at position 1, matching the cases in
	 * onPageSelected and changeTabStatus.
	 */
	private ViewPager mViewPage;

	private List<View> views;

	private View vVIP, vStock, vGold, vFutures;

	private TextView leftMenuTV_vip, leftMenuTV_stock, leftMenuTV_gold,
			leftMenuTV_futures;

	private TextView hotVipTV, hotGoldTV;

	/**
	 * Next page asked for by load-more, starting at 1; raised before the request, set back to 1 by
	 * a successful refresh and lowered again when load-more fails.
	 */
	private int pageNumber_vip = 1, pageNumber_gold = 1;

	/**
	 * One-shot guards: flag_vip keeps UIHandler from repeating the first VIP load, flag_gold keeps
	 * the gold listener from being wired and page 1 from being reloaded on every reselection.
	 */
	private boolean flag_vip = false, flag_gold = false;

	/**
	 * Category read by sendMessageForWhat, both as the getHotData argument and to pick arg1; set
	 * by page selection and before the first VIP load.
	 */
	private String hotData_type;

	/**
	 * Grouped rows built by EUtil.getAllList; refresh clears and refills the same object and
	 * load-more appends to it, so the adapter made on first load sees changes through
	 * notifyDataSetChanged.
	 */
	private List<List<HotExpertModel>> vipList, goldList;

	/**
	 * Adapter for the VIP page, created on the first load (what 0) and notified by VIP refresh and
	 * load-more.
	 */
	private RecommendBaseAdapter recommendAdapter;

	// 黄金推荐有自己的适配器：VIP列表刷新、加载更多时通知的仍是VIP的recommendAdapter
	private RecommendBaseAdapter goldAdapter;

	private PullDownView mPullDownView_vip, mPullDownView_gold;

	private ListView vipLV, goldLV;

	/**
	 * Background handler on thread; pull-down refresh and load-more fetches are posted here so the
	 * network call stays off the main thread.
	 */
	private Handler handler;

	/**
	 * Main-looper handler for the purchase query result (what 4097).
	 */
	private UIHandler mUIHandler;

	/**
	 * Main-looper handler for recommendation results; what tells load, refresh or load-more, arg1
	 * tells VIP or gold.
	 */
	private UIHotHandler mUIHotHandler;

	/**
	 * Started in onCreate and quit in onDestroy; backs handler.
	 */
	private HandlerThread thread;

	private LayoutInflater inflater;

	private ProgressDialog progress;

	/**
	 * Raw screen X at ACTION_DOWN, compared with upX to measure a horizontal swipe.
	 */
	private int downX;

	private int upX;

	/**
	 * Order matters: the pull-down listener is attached before handler exists, which is safe only
	 * because it dereferences handler when a pull fires; mUIHandler is created before the query is
	 * posted so the result has somewhere to go.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_my_buy);
		// leftMenuOperate uses findViewById, so it has to run after setContentView.
		leftMenuOperate();
		inflater = LayoutInflater.from(this);
		eParseData = new EParseDataImpl();
		mUIHandler = new UIHandler(Looper.getMainLooper());
		bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
		myCreateLL = (LinearLayout) findViewById(R.id.myCreateLL);
		myBuyLL = (LinearLayout) findViewById(R.id.myBuyLL);
		noMyBuyLL = (LinearLayout) findViewById(R.id.noMyBuyLL);
		myCreateLV = (ListView) findViewById(R.id.myCreateLV);
		myBuyLV = (ListView) findViewById(R.id.myBuyLV);
		centerLL = (CustomLinearLayout) findViewById(R.id.centerLL);
		mViewPage = (ViewPager) findViewById(R.id.viewPager);
		hotVipTV = (TextView) findViewById(R.id.hotVipTV);
		hotGoldTV = (TextView) findViewById(R.id.hotGoldTV);
		views = new ArrayList<View>();
		vVIP = inflater.inflate(R.layout.e_commend_vip, null);
		vStock = inflater.inflate(R.layout.e_commend_stock, null);
		vGold = inflater.inflate(R.layout.e_commend_gold, null);
		vFutures = inflater.inflate(R.layout.e_commend_futures, null);
		views.add(vVIP);
		views.add(vGold);
		mViewPage.setAdapter(new EViewPagerAdapter(views));
		mViewPage.setCurrentItem(0);
		mViewPage.setOnPageChangeListener(new EViewPagerListener());
		//推荐VIP分页
		mPullDownView_vip = (PullDownView) vVIP.findViewById(R.id.pull_down_view);
		mPullDownView_vip
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					@Override
					public void onRefresh() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Refresh always asks for page 1 with size 14 as what 1;
								// pageNumber_vip is reset only when the result arrives.
								sendMessageForWhat("14", "1", 1);
							}
						});
					}

					@Override
					public void onLoadMore() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Incremented before the request, e.g. from 1 to 2 so page 2 is
								// fetched; the failure paths in UIHotHandler step it back.
								pageNumber_vip++;
								sendMessageForWhat("14",
										String.valueOf(pageNumber_vip),
										2);
							}
						});
					}
				});
		thread = new HandlerThread("EMyBuyActivity");
		thread.start();
		handler = new Handler(thread.getLooper());
		mUIHotHandler = new UIHotHandler(Looper.getMainLooper());
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.progress_tip_1));
		progress.setCancelable(false);
		// Dismissed at the start of UIHandler.handleMessage, so it closes on both success and
		// network failure.
		progress.show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				// Precondition: EConsts.USERINFO must already hold the logged-in user's data, or
				// this background call fails.
				map.put("userId", EConsts.USERINFO.getData().getUserid());
				msg.obj = eParseData.getMyBuyExpert(map);
				// 4097 is the only what value UIHandler handles.
				msg.what = 4097;
				mUIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Both entries act only while the left menu is shown: they close it, call EUtil.initFlag and
	 * open EVIPActivity with a title and a type for VIP or gold.
	 */
	private void leftMenuOperate() {
		leftMenuTV_vip = (TextView) findViewById(R.id.leftMenuTV_vip);
		leftMenuTV_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bidirSldingLayout.isLeftLayoutVisible()) {
					bidirSldingLayout.scrollToContentFromLeftMenu();
					EUtil.initFlag();
					Intent intent = new Intent(EMyBuyActivity.this,
							EVIPActivity.class);
					intent.putExtra("title",
							getResources().getString(R.string.vipgroup));
					intent.putExtra("type", EConsts.VIP);
					startActivity(intent);
				}
			}
		});
		leftMenuTV_gold = (TextView) findViewById(R.id.leftMenuTV_gold);
		leftMenuTV_gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bidirSldingLayout.isLeftLayoutVisible()) {
					bidirSldingLayout.scrollToContentFromLeftMenu();
					EUtil.initFlag();
					Intent intent = new Intent(EMyBuyActivity.this,
							EVIPActivity.class);
					intent.putExtra("title",
							getResources().getString(R.string.goldexpert));
					intent.putExtra("type", EConsts.GOLD);
					startActivity(intent);
				}
			}
		});
	}

	//菜单滑出时，往相反方向滑动退出
	public boolean onTouchEvent(MotionEvent event) {
		// Swipe rule with a 100-pixel threshold: e.g. down at 300 and up at 450 gives upX - downX
		// = 150, which closes an open right menu; down 450 and up 300 closes an open left menu; a
		// shorter swipe with a menu open leaves content unscrollable.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取手指按下的X坐标
			downX = (int) event.getRawX();
			break;

		case MotionEvent.ACTION_UP:
			// 获取手指抬起的X坐标
			upX = (int) event.getRawX();
			if (bidirSldingLayout.isRightLayoutVisible()
					|| bidirSldingLayout.isLeftLayoutVisible()) {
				if (upX - downX > 100
						&& bidirSldingLayout.isRightLayoutVisible()) {
					bidirSldingLayout.scrollToContentFromRightMenu();
					centerLL.setScrollable(true);
				} else if (downX - upX > 100
						&& bidirSldingLayout.isLeftLayoutVisible()) {
					bidirSldingLayout.scrollToContentFromLeftMenu();
					centerLL.setScrollable(true);
				} else
					centerLL.setScrollable(false);
			} else
				centerLL.setScrollable(true);
			break;

		default:
			break;
		}
		// Returns false so the event is not reported as consumed.
		return false;
	}

	//左菜单滑出/收回
	public void onClick_left(View view) {
		// Toggles the left menu and keeps the center unscrollable while it is out.
		if (bidirSldingLayout.isLeftLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromLeftMenu();
			centerLL.setScrollable(true);
		} else {
			bidirSldingLayout.scrollToLeftMenu();
			centerLL.setScrollable(false);
		}
	}

	//右菜单滑出/收回
	public void onClick_right(View view) {
		// Same toggle as onClick_left, for the right menu.
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
			centerLL.setScrollable(true);
		} else {
			bidirSldingLayout.scrollToRightMenu();
			centerLL.setScrollable(false);
		}
	}

	//左菜单返回
	public void onClick_menuLeftBack(View view) {
		if (bidirSldingLayout.isLeftLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromLeftMenu();
		}
	}

	//右菜单返回
	public void onClick_menuRightBack(View view) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		}
	}

	//历史购买
	public void onClick_historyBuy(View view) {
		// With either menu open, a tap only closes it; the history screen opens only when both
		// menus are hidden.
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
			centerLL.setScrollable(true);
		} else if (bidirSldingLayout.isLeftLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromLeftMenu();
			centerLL.setScrollable(true);
		} else {
			Intent intent = new Intent(this, EHistoryBuyActivity.class);
			startActivity(intent);
		}
	}

	//实时推荐─VIP热门推荐
	public void onClick_VIP(View view) {
		isSwitchViewPager(0);
	}

	//实时推荐─股票推荐热门
	public void onClick_stock(View view) {
		isSwitchViewPager(1);
	}

	//实时推荐─黄金推荐热门
	public void onClick_gold(View view) {
		isSwitchViewPager(2);
	}

	//实时推荐─期货推荐热门
	public void onClick_futures(View view) {
		isSwitchViewPager(3);
	}

	//分页
	private void isSwitchViewPager(int position) {
		// While the right menu is open, a tap only closes it and the current page stays.
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		} else {
			mViewPage.setCurrentItem(position);
		}
	}

	/**
	 * Only onPageSelected does work: it updates the tab highlight and hotData_type, and loads the
	 * gold page lazily.
	 */
	public class EViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			changeTabStatus(position);
			switch (position) {
			case 0:
				hotData_type = EConsts.VIP;
				break;
			case 1://黄金推荐
				hotData_type = EConsts.GOLD;
				// The gold listener is wired on first selection only; flag_gold is set before the
				// load so reselecting the page never reloads it.
				if (!flag_gold) {
					mPullDownView_gold = (PullDownView) vGold
							.findViewById(R.id.pull_down_view);
					mPullDownView_gold
							.setOnPullDownListener(new PullDownView.OnPullDownListener() {
								@Override
								public void onRefresh() {
									handler.post(new Runnable() {
										@Override
										public void run() {
											sendMessageForWhat("14", "1",
													1);
										}
									});
								}

								@Override
								public void onLoadMore() {
									handler.post(new Runnable() {
										@Override
										public void run() {
											pageNumber_gold++;
											sendMessageForWhat("14",
													String.valueOf(pageNumber_gold),
													2);
										}
									});
								}
							});
					flag_gold = true;
					// getLoadData's thread reads hotData_type when it runs, which was set to GOLD
					// above, so the result comes back with arg1 2.
					getLoadData("14", "1");
				}
				break;
			}
		}
	}

	/**
	 * Resets both tabs to grey with black text and then highlights one; e.g. index 1 makes
	 * hotGoldTV white on the bg_text background while hotVipTV stays grey.
	 */
	private void changeTabStatus(int index) {
		hotVipTV.setBackgroundResource(R.drawable.bg_text_grey);
		hotVipTV.setTextColor(getResources().getColor(R.color.black));
		hotGoldTV.setBackgroundResource(R.drawable.bg_text_grey);
		hotGoldTV.setTextColor(getResources().getColor(R.color.black));
		switch (index) {
		case 0:
			hotVipTV.setBackgroundResource(R.drawable.bg_text);
			hotVipTV.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			hotGoldTV.setBackgroundResource(R.drawable.bg_text);
			hotGoldTV.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * Runs on the main looper and turns the purchase query result into the created and bought
	 * sections.
	 */
	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the dialog closes whatever the message carries.
			progress.dismiss();
			switch (msg.what) {
			case 4097:
				if (msg.obj != null) {
					// Expects obj to be a list of two lists, created at 0 and bought at 1; a null
					// obj means the query failed and only a toast is shown.
					myCreateList = (List<ExpertInfo>) ((List<List<ExpertInfo>>) msg.obj).get(0);//我创建的记录
					myBuyList = (List<ExpertInfo>) ((List<List<ExpertInfo>>) msg.obj).get(1);//我购买的记录
					if (myCreateList.size() != 0) {
						myCreateLL.setVisibility(View.VISIBLE);
						allMyCreateAdapter = new AllMyCreateBaseAdapter(
								myCreateList, EMyBuyActivity.this);
						myCreateLV.setAdapter(allMyCreateAdapter);
						myCreateLV.setSelector(R.drawable.selector_list);
						myCreateLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								intent.setClass(EMyBuyActivity.this,
										EExpertActivity.class);
								intent.putExtra("type", myCreateList.get(position).getType());
								intent.putExtra("expertId", String.valueOf(myCreateList
										.get(position).getGroupId()));
								intent.putExtra("title", myCreateList.get(position)
										.getNickName());
								intent.putExtra("headPic", myCreateList.get(position)
										.getHeadPic());
								// EXPERTFLAG is true when opening a created group and false for a
								// bought one, so the shared flag reflects the last list tapped.
								EConsts.EXPERTFLAG = true;
								startActivity(intent);
							}
						});
					}
					if (myBuyList.size() != 0) {
						myBuyLL.setVisibility(View.VISIBLE);
						allMyBuyAdapter = new AllMyBuyBaseAdapter(myBuyList,
								EMyBuyActivity.this);
						myBuyLV.setAdapter(allMyBuyAdapter);
						myBuyLV.setSelector(R.drawable.selector_list);
						myBuyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								intent.setClass(EMyBuyActivity.this,
										EExpertActivity.class);
								intent.putExtra("type", myBuyList.get(position).getType());
								intent.putExtra("expertId", String.valueOf(myBuyList
										.get(position).getGroupId()));
								intent.putExtra("title", myBuyList.get(position)
										.getNickName());
								intent.putExtra("headPic", myBuyList.get(position)
										.getHeadPic());
								intent.putExtra("isAuto", myBuyList.get(position)
										.getIsAuto());
								EConsts.EXPERTFLAG = false;
								startActivity(intent);
							}
						});
					} else {
						// With nothing bought, the no-purchase area is shown and VIP page 1 is
						// requested once; hotData_type is set first because sendMessageForWhat
						// reads it.
						noMyBuyLL.setVisibility(View.VISIBLE);
						hotData_type = EConsts.VIP;
						if (!flag_vip) {
							getLoadData("14", "1");
							flag_vip = true;
						}
					}
					// Called after section visibility is settled, and only on the success path.
					bidirSldingLayout.setContentLayoutParams();
				} else
					showToast(EMyBuyActivity.this, getResources()
							.getString(R.string.networkerror), 0);
				break;
			}
		}
	}

	/**
	 * Runs one first-load request (what 0) on a fresh HandlerThread separate from the field
	 * thread, and quits that thread after its single job.
	 */
	private void getLoadData(final String pageSize, final String pageNumber) {
		HandlerThread thread = new HandlerThread("EMyBuyActivity");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendMessageForWhat(pageSize, pageNumber, 0);
				thread.quit();
			}
		});
	}

	/**
	 * Blocks on getHotData in the calling background thread, then posts the result, which may be
	 * null on failure, to UIHotHandler on the main looper.
	 */
	private void sendMessageForWhat(String pageSize, String pageNumber,
			int what) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageSize", pageSize);
		map.put("pageNumber", pageNumber);
		map.put("userId", EConsts.USERINFO.getData().getUserid());
		Message msg = new Message();
		msg.what = what;
		// arg1 follows hotData_type when this runs: 0 for VIP, 2 for gold.
		if (hotData_type.equals(EConsts.VIP))
			msg.arg1 = 0;
		else if (hotData_type.equals(EConsts.GOLD))
			msg.arg1 = 2;
		msg.obj = eParseData.getHotData(hotData_type, map);
		mUIHotHandler.sendMessage(msg);
	}

	/**
	 * Runs on the main looper; every case checks arg1 to decide whether the VIP or the gold list,
	 * adapter and PullDownView are updated.
	 */
	class UIHotHandler extends Handler {
		public UIHotHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First load builds a fresh row list and adapter for the chosen page.
			case 0:
				if (msg.obj != null) {
					if (msg.arg1 == 0) {
						if (((LinkedList<HotExpertModel>) msg.obj).size() == 0) {
							// 空列表也挂上适配器：下拉刷新（case 1）要通知它
							vipList = EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2);
							recommendAdapter = new RecommendBaseAdapter(vipList, EMyBuyActivity.this, EConsts.VIP);
							mPullDownView_vip.getListView().setAdapter(recommendAdapter);
							mPullDownView_vip.notifyDidDataLoad(true);
						} else {
							vipLV = mPullDownView_vip.getListView();
							vipList = EUtil.getAllList(
									((LinkedList<HotExpertModel>) msg.obj), 2);
							recommendAdapter = new RecommendBaseAdapter(
									vipList, EMyBuyActivity.this, EConsts.VIP);
							vipLV.setAdapter(recommendAdapter);
							mPullDownView_vip.enablePullDown(false);
							mPullDownView_vip.enableAutoFetchMore(true, 0);
							// Page-size check: 14 items gives 14 % 14 == 0 and
							// notifyDidDataLoad(false), treating the page as possibly full; 9
							// items gives a remainder and notifyDidDataLoad(true).
							if (((LinkedList<HotExpertModel>) msg.obj).size()
									% Integer.valueOf("14") == 0)
								mPullDownView_vip.notifyDidDataLoad(false);
							else
								mPullDownView_vip.notifyDidDataLoad(true);
						}
					}
					if (msg.arg1 == 2) {
						if (((LinkedList<HotExpertModel>) msg.obj).size() == 0) {
							goldList = EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2);
							goldAdapter = new RecommendBaseAdapter(goldList, EMyBuyActivity.this, EConsts.GOLD);
							mPullDownView_gold.getListView().setAdapter(goldAdapter);
							mPullDownView_gold.notifyDidDataLoad(true);
						} else {
							goldLV = mPullDownView_gold.getListView();
							goldList = EUtil
									.getAllList(
											((LinkedList<HotExpertModel>) msg.obj),
											2);
							goldAdapter = new RecommendBaseAdapter(
									goldList, EMyBuyActivity.this, EConsts.GOLD);
							goldLV.setAdapter(goldAdapter);
							mPullDownView_gold.enablePullDown(false);
							mPullDownView_gold.enableAutoFetchMore(true, 0);
							if (((LinkedList<HotExpertModel>) msg.obj).size()
									% Integer.valueOf("14") == 0)
								mPullDownView_gold.notifyDidDataLoad(false);
							else
								mPullDownView_gold.notifyDidDataLoad(true);
						}
					}
				} else {
					showToast(EMyBuyActivity.this, "出错了",
							0);
				}
				break;
			// Refresh replaces rows in place so the existing adapter stays attached.
			case 1:
				if (msg.obj != null) {
					if (msg.arg1 == 0) {
						vipList.clear();
						vipList.addAll(EUtil.getAllList(
								((LinkedList<HotExpertModel>) msg.obj), 2));
						recommendAdapter.notifyDataSetChanged();
						// Back to 1 so the next load-more asks for page 2.
						pageNumber_vip = 1;
						mPullDownView_vip.notifyDidRefresh(false);
					}
					if (msg.arg1 == 2) {
						goldList.clear();
						goldList.addAll(EUtil.getAllList(
								((LinkedList<HotExpertModel>) msg.obj), 2));
						goldAdapter.notifyDataSetChanged();
						pageNumber_gold = 1;
						mPullDownView_gold.notifyDidRefresh(false);
					}
				} else {
					// 刷新失败也结束下拉刷新的状态
					if (msg.arg1 == 0)
						mPullDownView_vip.notifyDidRefresh(false);
					if (msg.arg1 == 2)
						mPullDownView_gold.notifyDidRefresh(false);
				}
				break;
			// Load-more appends rows to the list the adapter already holds.
			case 2:
				if (msg.obj != null) {
					if (msg.arg1 == 0) {
						// Even with data in hand, an unavailable network shows an error and rolls
						// the page back, so the same page is asked for again.
						if (EUtil.isNetworkAvailable(EMyBuyActivity.this)) {
							if (((LinkedList<HotExpertModel>) msg.obj).size() == 0)
								mPullDownView_vip.notifyDidLoadMore(true);
							else {
								vipList.addAll(EUtil.getAllList(
										((LinkedList<HotExpertModel>) msg.obj), 2));
								recommendAdapter.notifyDataSetChanged();
								// e.g. a full page of 14 gives notifyDidLoadMore(false), while 5
								// items give true.
								if (((LinkedList<HotExpertModel>) msg.obj).size()
										% Integer
												.valueOf("14") == 0) {
									mPullDownView_vip.notifyDidLoadMore(false);
								} else
									mPullDownView_vip.notifyDidLoadMore(true);
							}
						} else {
							showToast(EMyBuyActivity.this, getResources()
									.getString(R.string.networkerror),
									0);
							pageNumber_vip--;
							mPullDownView_vip.notifyDidLoadMore(false);
						}
					}
					if (msg.arg1 == 2) {
						// Gold load-more follows the same steps as the VIP branch, using goldList,
						// goldAdapter and pageNumber_gold.
						if (EUtil.isNetworkAvailable(EMyBuyActivity.this)) {
							if (((LinkedList<HotExpertModel>) msg.obj).size() == 0)
								mPullDownView_gold.notifyDidLoadMore(true);
							else {
								goldList.addAll(EUtil.getAllList(
										((LinkedList<HotExpertModel>) msg.obj), 2));
								goldAdapter.notifyDataSetChanged();
								if (((LinkedList<HotExpertModel>) msg.obj).size()
										% Integer
												.valueOf("14") == 0) {
									mPullDownView_gold.notifyDidLoadMore(false);
								} else
									mPullDownView_gold.notifyDidLoadMore(true);
							}
						} else {
							showToast(EMyBuyActivity.this, getResources()
									.getString(R.string.networkerror),
									0);
							pageNumber_gold--;
							mPullDownView_gold.notifyDidLoadMore(false);
						}
					}
				} else {
					showToast(EMyBuyActivity.this, getResources().getString(R.string.error),
							0);
					// 加载失败：页码退回，列表的加载更多状态结束，下次仍请求同一页
					if (msg.arg1 == 0) {
						pageNumber_vip--;
						mPullDownView_vip.notifyDidLoadMore(false);
					}
					if (msg.arg1 == 2) {
						pageNumber_gold--;
						mPullDownView_gold.notifyDidLoadMore(false);
					}
				}
				break;
			}
		}

	}

	/**
	 * Quits the field thread's looper; threads from getLoadData quit themselves after their one
	 * request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		thread.quit();
	}

}
