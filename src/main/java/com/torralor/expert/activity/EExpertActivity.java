/*
 * Shows one expert or VIP group as four swipeable pages: expert posts, member posts, live messages
 * and questions. From these pages the user can post, upload pictures, send flowers, ask questions
 * and toggle auto-renewal. Page loads and server calls are posted to a worker HandlerThread, where
 * sendMessageForWhat picks the request by the page shown when it runs, fetches through EParseData,
 * caches the two post lists in the local database and sends a Message to UIHandler on the main
 * thread. There msg.what tells first load (0), refresh (1) or load more (2), or carries a result
 * code, and msg.arg1 names the page 0 to 3. Per-page flags mark pages already loaded, so
 * initExpertOrMemberOrLiveOrQuiz loads a page again only after its flag is cleared; the question
 * and live services run from onStart to onPause.
 */
package com.torralor.expert.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.adapter.EViewPagerAdapter;
import com.torralor.expert.adapter.ExpertBaseAdapter;
import com.torralor.expert.adapter.LiveBaseAdapter;
import com.torralor.expert.adapter.MemberBaseAdapter;
import com.torralor.expert.adapter.QuizExpertBaseAdapter;
import com.torralor.expert.adapter.QuizUserBaseAdapter;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.broadcast.MyBroadcast;
import com.torralor.expert.custom.CustomViewPager;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.custom.listview.PullDownView.OnPullDownListener;
import com.torralor.expert.database.EDataBase;
import com.torralor.expert.database.EDataBaseImpl;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.ExpertThemeInfo;
import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.model.MemberThemeInfo;
import com.torralor.expert.model.QuizInfo;
import com.torralor.expert.service.AutoLiveService;
import com.torralor.expert.service.ManualLiveService;
import com.torralor.expert.service.MyJPushService;
import com.torralor.expert.service.QuizExpertService;
import com.torralor.expert.service.QuizMemberService;
import com.torralor.expert.tool.ConvertKey;
import com.torralor.expert.tool.GetDataFromNetWork;
import com.torralor.expert.tool.KeyTools;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

//主题及主题列表(专家主题，用户主题，播报，问答)
public class EExpertActivity extends EBaseActivity {
	/**
	 * Built only on the first non-empty expert load and null until then, which the refresh
	 * listener uses to turn a pull into a first load.
	 */
	private ExpertBaseAdapter expertAdapter;
	/**
	 * Bottom tabs for pages 0 to 3, in the same order as the page views beside them, which are
	 * added to the pager in that order.
	 */
	private LinearLayout ll1, ll2, ll3, ll4;
	private View vExpert, vMember, vPlay, vQuiz;
	/**
	 * Opened in initView and closed in onDestroy; holds the tables "expert", "member" and
	 * "publish" used by this activity.
	 */
	private EDataBase db;
	private EParseData eParseData;
	private CustomViewPager viewPager;
	private LayoutInflater inflater;
	/**
	 * The pager's pages; a page's position in this list is the index that sendMessageForWhat and
	 * UIHandler route on.
	 */
	private List<View> views;
	private BidirSlidingLayout bidirSldingLayout;
	private PullDownView mPullDownView_Expert, mPullDownView_Member, mPullDownView_Live, mPullDownView_Quiz;

	private TextView titleTV;
	private ImageView autoExtendIV;// 自动续费显示图片
	private ImageView expertIV, memberIV, playIV, quizIV, tipIV;// 圈主和专家显示图片
	private TextView remainCountTV;

	private ListView expertLV, memberLV, liveLV, quizLV;
	/**
	 * A first load swaps each list for the fetched one, while refresh and load-more change the
	 * list in place and then notify the adapter built on it.
	 */
	private LinkedList<ExpertThemeInfo> expertList;
	private LinkedList<MemberThemeInfo> memberList;
	private LinkedList<LiveInfo> liveList;
	private LinkedList<QuizInfo> quizList;
	private EditText liveContentET;
	private TextView text1;
	private RelativeLayout playBottom;
	private LinearLayout expertLL;

	private LiveBaseAdapter liveAdapter;
	private MemberBaseAdapter memberAdapter;// 用户主题
	private QuizExpertBaseAdapter quizExpertAdapter;// 专家问答adapter
	private QuizUserBaseAdapter quizUserAdapter;// 用户查看自己问题

	/**
	 * Runs every network and database request off the main thread; it has one looper, so posted
	 * requests run one at a time in posting order.
	 */
	private Handler handler;
	private HandlerThread thread;
	private ProgressDialog progress;
	/**
	 * Main-thread handler that receives each request's result and updates views, lists and
	 * dialogs.
	 */
	private UIHandler mUIHandler;

	/**
	 * One receiver registered for four actions in initView and unregistered in onDestroy.
	 */
	private MyBroadcast receiver;

	/**
	 * Either "sendFlower" or "quiz", set by the flower dialog's confirm button and read by
	 * diglogConfirm to choose the request; while it is empty diglogConfirm sends nothing.
	 */
	private String operate = "";
	private ArrayList<String> selectPicPath;
	/**
	 * Pictures for the next upload; onActivityResult clears and refills it before each upload.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	/**
	 * Upload address chosen by type in upLoadLivePicture; for a type that is neither VIP nor GOLD
	 * it keeps its earlier value.
	 */
	private String url = "";

	/**
	 * Last page number requested for the expert list. Load-more raises it before asking, and
	 * UIHandler lowers it again when that page comes back empty or fails, so the next try asks for
	 * the same page.
	 */
	private int pageNumber_Expert = 1;
	/**
	 * True once the expert page has started its first load. It is cleared on a failed or offline
	 * load and by returning activities, so the next showing of the page loads again; memberFlag,
	 * liveFlag and quizFlag work the same way.
	 */
	private boolean expertFlag = false;

	private int pageNumber_Member = 1;
	private boolean memberFlag = false;

	private boolean liveFlag = false;

	private boolean quizFlag = false;
	private int pageNumber_Quiz = 1;
	/**
	 * Number of questions shown; set on the first question load and raised by one after each
	 * question sent.
	 */
	private int quizCount = 0;

	private AlertDialog customDialog;

	private String type;
	private String expertId;
	private String title;
	private String autoRenewals;
	private String headPic;
	private int isAuto;
	private String flowerNum;
	private String quizContent;
	/**
	 * Keys fetched during a live load and handed to AutoLiveService; falseKey is reset to empty at
	 * the start of each live request.
	 */
	private String trueKey, falseKey;

	/**
	 * Read from the launching intent. When true, the activity opens on the live page, and the next
	 * live request sends "isChange" = "1" once before the field is cleared.
	 */
	private boolean isChange = false;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_expert);
		// initView must come first: it inflates the page views and reads the intent extras, such
		// as isAuto, that the per-page setup uses.
		initView();
		initView_Expert();
		initView_Member();
		initView_Live();
		initView_Quiz();

		// 跳转
		isChange = getIntent().getBooleanExtra("isChange", false);
		if (isChange) {
			// Switching to the live page calls the listener set in initView, which starts the live
			// load and the auto-live service before onStart runs.
			viewPager.setCurrentItem(2);
		}
	}

	/**
	 * Highlights tab index, starts that page's first load unless its flag shows one already ran,
	 * and shows the single action icon for that page. The posting icon shows on page 0 only for
	 * experts, while the member, live and question icons show on pages 1 to 3 only for
	 * non-experts. An index outside 0 to 3 changes nothing.
	 */
	private void initExpertOrMemberOrLiveOrQuiz(int index) {
		switch (index) {
		case 0:
			ll1.setBackgroundResource(R.drawable.bg_bottom_select);
			ll2.setBackgroundResource(R.drawable.bg_bottom);
			ll3.setBackgroundResource(R.drawable.bg_bottom);
			ll4.setBackgroundResource(R.drawable.bg_bottom);

			// The flag is set inside initLoadData_Expert, so selecting the page again does not
			// queue a second load while the first is pending.
			if (!expertFlag)
				initLoadData_Expert();

			if (EConsts.EXPERTFLAG)
				expertIV.setVisibility(View.VISIBLE);
			else
				expertIV.setVisibility(View.GONE);

			memberIV.setVisibility(View.GONE);
			playIV.setVisibility(View.GONE);
			quizIV.setVisibility(View.GONE);
			break;
		case 1:
			ll1.setBackgroundResource(R.drawable.bg_bottom);
			ll2.setBackgroundResource(R.drawable.bg_bottom_select);
			ll3.setBackgroundResource(R.drawable.bg_bottom);
			ll4.setBackgroundResource(R.drawable.bg_bottom);

			if (!memberFlag)
				initLoadData_Member();

			expertIV.setVisibility(View.GONE);

			if (EConsts.EXPERTFLAG)
				memberIV.setVisibility(View.GONE);
			else
				memberIV.setVisibility(View.VISIBLE);

			playIV.setVisibility(View.GONE);
			quizIV.setVisibility(View.GONE);
			break;
		case 2:
			ll1.setBackgroundResource(R.drawable.bg_bottom);
			ll2.setBackgroundResource(R.drawable.bg_bottom);
			ll3.setBackgroundResource(R.drawable.bg_bottom_select);
			ll4.setBackgroundResource(R.drawable.bg_bottom);

			if (!liveFlag)
				initLoadData_Live();

			expertIV.setVisibility(View.GONE);
			memberIV.setVisibility(View.GONE);

			if (EConsts.EXPERTFLAG)
				playIV.setVisibility(View.GONE);
			else
				playIV.setVisibility(View.VISIBLE);

			quizIV.setVisibility(View.GONE);

			break;
		case 3:
			ll1.setBackgroundResource(R.drawable.bg_bottom);
			ll2.setBackgroundResource(R.drawable.bg_bottom);
			ll3.setBackgroundResource(R.drawable.bg_bottom);
			ll4.setBackgroundResource(R.drawable.bg_bottom_select);

			if (!quizFlag)
				initLoadData_Quiz();

			expertIV.setVisibility(View.GONE);
			memberIV.setVisibility(View.GONE);
			playIV.setVisibility(View.GONE);

			if (EConsts.EXPERTFLAG)
				quizIV.setVisibility(View.GONE);
			else
				quizIV.setVisibility(View.VISIBLE);

			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a page whose flag was cleared while another activity was in
		// front loads again when this one returns.
		initExpertOrMemberOrLiveOrQuiz(viewPager.getCurrentItem());

		// Defaults to true when the preference was never written, so ManualLiveService starts only
		// once "isRefresh" has been stored as false, and only for non-experts.
		boolean isRefresh = EPreferenceUtil.getBoolean("isRefresh", true, "userInfo", this);

		if (!isRefresh && !EConsts.EXPERTFLAG) {
			EConsts.liveCount = 0;
			// Seeds EConsts.liveCount with the count a live load last recorded for this group in
			// liveMapCount, or with 0 when none is recorded.
			if (EConsts.liveMapCount.get(expertId) == null)
				EConsts.liveCount = 0;
			else
				EConsts.liveCount = EConsts.liveMapCount.get(expertId);

			Intent intent = new Intent(EExpertActivity.this, ManualLiveService.class);
			intent.putExtra("type", type);
			intent.putExtra("groupId", expertId);
			startService(intent);
		}

		// Experts need a "publish" row for their user id; its time is copied into
		// EConsts.publishTime here and is moved forward by question loads in UIHandler.
		if (EConsts.EXPERTFLAG) {
			Cursor cur = db.fetchData("publish", null, "userId='" + EConsts.USERINFO.getData().getUserid()
					+ "'", null, null, null, null);

			if (null != cur) {
				cur.moveToFirst();

				// On an empty cursor moveToFirst leaves the position after the last row, which is
				// how a missing row is detected. The new row's time is the current day formatted
				// as yyyy-MM-dd, followed by " 00:00:00".
				if (cur.isAfterLast()) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String tmp = sdf.format(new Date()) + " 00:00:00";

					ContentValues cv = new ContentValues();
					cv.put("userId", EConsts.USERINFO.getData().getUserid());
					cv.put("publishTime", tmp);
					db.insertData("publish", cv);
					EConsts.publishTime = tmp;
				} else {
					EConsts.publishTime = cur.getString(cur.getColumnIndex("publishTime"));
				}
			}

			// Experts run the expert question service and every other user runs the member one;
			// both get the group type and id.
			Intent intent = new Intent(EExpertActivity.this, QuizExpertService.class);
			intent.putExtra("type", type);
			intent.putExtra("expertId", expertId);
			startService(intent);
		} else {
			Intent intent = new Intent(EExpertActivity.this, QuizMemberService.class);
			intent.putExtra("type", type);
			intent.putExtra("expertId", expertId);
			startService(intent);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops all three services that onStart may have started, so they run only while the
		// activity is in front.
		Intent iManual = new Intent();
		iManual.setClass(this, ManualLiveService.class);
		stopService(iManual);

		Intent iExpert = new Intent();
		iExpert.setClass(this, QuizExpertService.class);
		stopService(iExpert);

		Intent iMember = new Intent();
		iMember.setClass(this, QuizMemberService.class);
		stopService(iMember);

		// Passes 0, the same value used for every page except the live one.
		MyJPushService.goOpenLiveMsg(0, EExpertActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		MyJPushService.goOpenLiveMsg(0, EExpertActivity.this);
		db.closeDB();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the live page this restarts the auto-live service from the newest loaded message. The
		// group id is passed as an int, so expertId must be a decimal integer here.
		if (viewPager.getCurrentItem() == 2) {
			goAutoLoadLivemsg();
			MyJPushService.goOpenLiveMsg(Integer.valueOf(expertId), EExpertActivity.this);
		} else {
			MyJPushService.goOpenLiveMsg(0, EExpertActivity.this);
		}
	}

	/**
	 * Raw screen X of the last down and up touches, compared in onTouchEvent.
	 */
	private int downX, upX;

	/**
	 * Receives only touches that no child view consumed. On release, paging is re-enabled when the
	 * right menu is hidden. When the menu is open, a rightward move of more than 100 pixels closes
	 * it and re-enables paging, and any other release keeps paging off. Example: down at 200 and
	 * up at 350 gives 150, which closes the menu. The event is never reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getRawX();
			if (!bidirSldingLayout.isRightLayoutVisible()) {
				viewPager.setScrollable(true);
			} else if (((upX - downX) > 100) && bidirSldingLayout.isRightLayoutVisible()) {
				bidirSldingLayout.scrollToContentFromRightMenu();
				viewPager.setScrollable(true);
			} else {
				viewPager.setScrollable(false);
			}
			break;
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// The arguments pass straight to EDataBaseImpl; openDB must run before any query here or
		// in sendMessageForWhat.
		db = new EDataBaseImpl(this, "", null, 0);
		db.openDB();
		eParseData = new EParseDataImpl();
		inflater = LayoutInflater.from(this);
		progress = new ProgressDialog(this);
		// Not cancelable, so each progress dialog stays up until a UIHandler case dismisses it.
		progress.setCancelable(false);

		bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);

		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);

		viewPager = (CustomViewPager) findViewById(R.id.viewPager);

		views = new ArrayList<View>();
		vExpert = inflater.inflate(R.layout.e_expert_expert, null);
		vMember = inflater.inflate(R.layout.e_expert_member, null);
		vPlay = inflater.inflate(R.layout.e_expert_play, null);
		vQuiz = inflater.inflate(R.layout.e_expert_quiz, null);

		views.add(vExpert);
		views.add(vMember);
		views.add(vPlay);
		views.add(vQuiz);

		// The pages go in as expert, member, live, question; the index 0 to 3 used everywhere else
		// depends on this order.
		viewPager.setAdapter(new EViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new EViewPagerListener());

		text1 = (TextView) findViewById(R.id.text1);

		// type must be present in the intent, because it is compared with equals here and in later
		// requests.
		type = getIntent().getStringExtra("type");
		expertId = getIntent().getStringExtra("expertId");
		headPic = getIntent().getStringExtra("headPic");
		isAuto = getIntent().getIntExtra("isAuto", 0);
		title = getIntent().getStringExtra("title");

		// VIP groups get one title for page 0 and every other type gets the other.
		if (type.equals(EConsts.VIP))
			text1.setText("圈主主题");
		else
			text1.setText("专家主题");

		titleTV = (TextView) findViewById(R.id.titleTV);
		expertIV = (ImageView) findViewById(R.id.expertIV);
		memberIV = (ImageView) findViewById(R.id.memberIV);
		playIV = (ImageView) findViewById(R.id.playIV);
		quizIV = (ImageView) findViewById(R.id.quizIV);
		remainCountTV = (TextView) findViewById(R.id.remainCountTV);
		tipIV = (ImageView) findViewById(R.id.tipIV);

		if (EConsts.EXPERTFLAG)
			expertIV.setVisibility(View.VISIBLE);

		titleTV.setText(title);

		// The worker thread lives as long as the activity; handler queues work on it and
		// mUIHandler carries results back to the main looper.
		thread = new HandlerThread("EExpertActivity");
		thread.start();
		handler = new Handler(thread.getLooper());
		mUIHandler = new UIHandler(Looper.getMainLooper());

		// 广播
		receiver = new MyBroadcast();
		// The one receiver covers manual-live, auto-live and both question broadcasts.
		registerReceiver(receiver, new IntentFilter(EConsts.manualLive));
		registerReceiver(receiver, new IntentFilter(EConsts.autoLive));
		registerReceiver(receiver, new IntentFilter(EConsts.quizExpert));
		registerReceiver(receiver, new IntentFilter(EConsts.quizMember));
	}

	private void initView_Expert() {
		if (null == expertList)
			expertList = new LinkedList<ExpertThemeInfo>();

		expertLL = (LinearLayout) vExpert.findViewById(R.id.expertLL);
		// This bar shows only for non-experts.
		if (EConsts.EXPERTFLAG)
			expertLL.setVisibility(View.GONE);
		else
			expertLL.setVisibility(View.VISIBLE);

		autoExtendIV = (ImageView) vExpert.findViewById(R.id.autoExtendIV);

		// isAuto from the intent sets the box's starting state; after that, only a confirmed
		// server change in UIHandler updates it.
		if (isAuto == 0)
			autoExtendIV.setBackgroundResource(R.drawable.btn_uncheck);
		else
			autoExtendIV.setBackgroundResource(R.drawable.btn_check);

		mPullDownView_Expert = (PullDownView) vExpert.findViewById(R.id.pull_down_view);

		// Both callbacks only post work to the worker thread; the result arrives in UIHandler as
		// what 1 (refresh) or 2 (load more) with arg1 0.
		mPullDownView_Expert.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Before any row was shown there is no adapter to refresh: load as the first time.
						sendMessageForWhat(EConsts.PAGESIZE, EConsts.PAGENUMBER, expertAdapter == null ? 0 : 1);
					}
				});
			}

			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Raised before the request. If page 2 comes back empty or fails,
						// UIHandler case 2 puts the counter back to 1, and the next pull asks for
						// page 2 again.
						pageNumber_Expert = pageNumber_Expert + 1;
						sendMessageForWhat(EConsts.PAGESIZE, String.valueOf(pageNumber_Expert), 2);
					}
				});
			}

		});
	}

	private void initView_Member() {
		if (null == memberList)
			memberList = new LinkedList<MemberThemeInfo>();

		mPullDownView_Member = (PullDownView) vMember.findViewById(R.id.pull_down_view);

		// Same pattern as the expert list; results arrive with arg1 1.
		mPullDownView_Member.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Before any row was shown there is no adapter to refresh: load as the first time.
						sendMessageForWhat(EConsts.PAGESIZE, EConsts.PAGENUMBER, memberAdapter == null ? 0 : 1);
					}
				});
			}

			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pageNumber_Member = pageNumber_Member + 1;
						sendMessageForWhat(EConsts.PAGESIZE, String.valueOf(pageNumber_Member), 2);
					}
				});
			}

		});
	}

	private void initView_Live() {
		Log.e(" **  expert **", " ***************");

		if (null == liveList) {
			liveList = new LinkedList<LiveInfo>();
		}
		liveContentET = (EditText) vPlay.findViewById(R.id.liveContentET);

		mPullDownView_Live = (PullDownView) vPlay.findViewById(R.id.pull_down_view);

		// Live refresh asks for 10 messages with no page number; for what 1, sendMessageForWhat
		// sets the offset to the first loaded message.
		mPullDownView_Live.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendMessageForWhat("10", "", 1);
					}
				});

			}

			// Left empty: the live list turns load-more off after its first load.
			@Override
			public void onLoadMore() {

			}

		});

		playBottom = (RelativeLayout) vPlay.findViewById(R.id.bottom);

		// The posting bar at the bottom of the live page shows only for experts.
		if (EConsts.EXPERTFLAG)
			playBottom.setVisibility(View.VISIBLE);
		else
			playBottom.setVisibility(View.GONE);
	}

	private void initView_Quiz() {
		if (null == quizList)
			quizList = new LinkedList<QuizInfo>();

		mPullDownView_Quiz = (PullDownView) vQuiz.findViewById(R.id.pull_down_view);

		mPullDownView_Quiz.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Hides the tip icon as the pull starts, before the request is queued.
				tipIV.setVisibility(View.GONE);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Before any row was shown there is no adapter to refresh: load as the first time.
						sendMessageForWhat(EConsts.PAGESIZE, EConsts.PAGENUMBER, (EConsts.EXPERTFLAG ? quizExpertAdapter : quizUserAdapter) == null ? 0 : 1);
					}
				});
			}

			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Same counter rule as the expert list: raised here and lowered in
						// UIHandler on an empty page or failure.
						pageNumber_Quiz = pageNumber_Quiz + 1;
						sendMessageForWhat(EConsts.PAGESIZE, String.valueOf(pageNumber_Quiz), 2);
					}
				});
			}

		});
	}

	/**
	 * Resets paging to page 1 and queues a first load (what 0); the flag is set before queuing so
	 * a repeated selection does not queue another.
	 */
	private void initLoadData_Expert() {
		expertFlag = true;
		pageNumber_Expert = 1;
		getLoadData(EConsts.PAGESIZE, EConsts.PAGENUMBER);
	}

	private void initLoadData_Member() {
		memberFlag = true;
		pageNumber_Member = 1;
		getLoadData(EConsts.PAGESIZE, EConsts.PAGENUMBER);
	}

	/**
	 * The live page loads once with page size "1000" and no page number.
	 */
	private void initLoadData_Live() {
		liveFlag = true;
		getLoadData("1000", "");
	}

	/**
	 * Same as the other first loads, and it also hides the tip icon.
	 */
	private void initLoadData_Quiz() {
		quizFlag = true;
		pageNumber_Quiz = 1;
		tipIV.setVisibility(View.GONE);
		getLoadData(EConsts.PAGESIZE, EConsts.PAGENUMBER);
	}

	public void onClick_back(View view) {
		finish();
	}

	/**
	 * Toggles the right menu. Paging is off while the menu is open, so a swipe does not change
	 * pages under it.
	 */
	public void onClick_right(View view) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
			viewPager.setScrollable(true);
		} else {
			bidirSldingLayout.scrollToRightMenu();
			viewPager.setScrollable(false);
		}
	}

	public void onClick_menuRightBack(View view) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		}
	}

	public void onClick_ll1(View view) {
		isSwitchViewPager(0);
	}

	public void onClick_ll2(View view) {
		isSwitchViewPager(1);
	}

	public void onClick_ll3(View view) {
		isSwitchViewPager(2);
	}

	public void onClick_ll4(View view) {
		isSwitchViewPager(3);
	}

	/**
	 * A tab tap while either side menu is open only closes that menu and turns paging back on; the
	 * page changes only when both menus are closed.
	 */
	private void isSwitchViewPager(int index) {
		if (bidirSldingLayout.isLeftLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromLeftMenu();
			viewPager.setScrollable(true);
		} else if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
			viewPager.setScrollable(true);
		} else {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Opens the purchase screen for this group, passing the group id under "groupId".
	 */
	public void onClick_extend(View view) {
		Intent intent = new Intent();
		intent.setClass(this, EBuyActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("headPic", headPic);
		intent.putExtra("groupId", expertId);
		startActivity(intent);
	}

	public void onClick_flower(View view) {
		showDialogFlower(0);
	}

	/**
	 * Builds the flowers dialog. Index 0 sends flowers and hides the question field; index 1 asks
	 * a question, shows the field and pre-fills 100 flowers. Confirming stores the operation,
	 * count and text in fields and opens a confirmation dialog, and diglogConfirm then sends the
	 * request.
	 */
	private void showDialogFlower(final int index) {
		View layout = inflater.inflate(R.layout.e_dialog_flower, null);
		customDialog = showCustomDialog(this, layout);

		LinearLayout quizContentLL = (LinearLayout) layout.findViewById(R.id.quizContentLL);

		if (index == 0) {
			quizContentLL.setVisibility(View.GONE);
		} else {
			quizContentLL.setVisibility(View.VISIBLE);
		}

		TextView userMoneyTV = (TextView) layout.findViewById(R.id.userMoneyTV);
		// The balance comes from the cached user info; SUCCESS_SENDFLOWER lowers this cached value
		// after a send.
		userMoneyTV.setText(EConsts.USERINFO.getData().getMoney());

		final Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
		final TextView tipTV = (TextView) layout.findViewById(R.id.tipTV);

		TextView nickNameTV = (TextView) layout.findViewById(R.id.nickNameTV);
		nickNameTV.setText(getIntent().getStringExtra("title"));

		final EditText flowerNumET = (EditText) layout.findViewById(R.id.flowerNumET);

		if (index == 1) {
			flowerNumET.setText("100");
		}

		flowerNumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Compares the amount with the balance as long values on every edit. Example: with
				// a balance of 50, typing 80 shows the tip and swaps the button text, and 30 hides
				// it again. Empty input counts as within the balance.
				if (!TextUtils.isEmpty(s) && Long.valueOf(s.toString()) > Long.valueOf(EConsts.USERINFO.getData().getMoney())) {
					tipTV.setVisibility(View.VISIBLE);
					confirmBtn.setText(getResources().getString(R.string.layout_word_1));
				} else {
					tipTV.setVisibility(View.GONE);
					confirmBtn.setText(getResources().getString(R.string.layout_word_58));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		TextView chargeTV = (TextView) layout.findViewById(R.id.chargeTV);
		chargeTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		chargeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EExpertActivity.this, EChargeActivity.class);
				startActivity(intent);
			}
		});

		final EditText quizContentET = (EditText) layout.findViewById(R.id.quizContentET);

		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (index == 0) {
					operate = "sendFlower";
				} else {
					operate = "quiz";
				}

				flowerNum = flowerNumET.getText().toString().trim();
				quizContent = quizContentET.getText().toString().trim();

				// Both values are trimmed, then checked in order: a nonzero count, a count not
				// above the balance and, for a question, non-empty text. Only then does the
				// confirmation dialog appear.
				if (!TextUtils.isEmpty(flowerNum) && Integer.valueOf(flowerNum) != 0) {
					if (Integer.valueOf(flowerNum) > Integer.valueOf(EConsts.USERINFO.getData().getMoney())) {
						showToast(EExpertActivity.this, getResources().getString(R.string.layout_word_57), Toast.LENGTH_SHORT);
					} else {
						if (index == 1 && TextUtils.isEmpty(quizContent)) {
							showToast(EExpertActivity.this, "请输入您要提问的内容", Toast.LENGTH_SHORT);
						} else {
							showDialog(EExpertActivity.this, getResources().getString(R.string.tip), "确认赠送吗？", true, true);
						}
					}
				} else {
					showToast(EExpertActivity.this, "请输入鲜花数量并且要大于0", Toast.LENGTH_SHORT);
				}
			}
		});

		Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
		// Closes the dialog without sending anything.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
			}
		});

	}

	public void onClick_autoExtend(View view) {
		if (EUtil.isNetworkAvailable(this)) {
			progress.setMessage(getResources().getString(R.string.progress_tip_5));
			progress.show();
			// The current drawable decides the request. If the box shows checked, the request
			// turns auto-renewal off ("0"); otherwise it turns it on ("1"). The drawable itself is
			// swapped only after the server confirms, in UIHandler case SUCCESS_AUTORENEWALS.
			if (view.getBackground().getConstantState()
					.equals(view.getResources().getDrawable(R.drawable.btn_check).getConstantState())) {
				autoRenewals = "0";
			} else {
				autoRenewals = "1";
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("groupId", expertId);
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("autoRenewals", autoRenewals);
					// Runs on the worker thread with the value chosen above; the result goes to
					// UIHandler as SUCCESS_AUTORENEWALS or FAIL.
					int flag = eParseData.setAutorenewals(map, type);
					// 1000 counts as success here. Any other flag is shown to the user as a raw
					// number through FAIL.
					if (flag == 1000)
						msg.what = EConsts.SUCCESS_AUTORENEWALS;
					else {
						msg.what = EConsts.FAIL;
						msg.arg1 = flag;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		} else {
			showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Both buttons open the same writer, and the request code tells onActivityResult which post
	 * list to mark for reloading.
	 */
	public void onClick_expert(View view) {
		startActivityForResult(startEWriteArticleActivity(), EConsts.REQUESTCODE_WRITEARTICLE_EXPERT);
	}

	public void onClick_member(View view) {
		startActivityForResult(startEWriteArticleActivity(), EConsts.REQUESTCODE_WRITEARTICLE_MEMBER);
	}

	/**
	 * Builds the intent shared by both write buttons, carrying the group type, id, title and head
	 * picture.
	 */
	private Intent startEWriteArticleActivity() {
		Intent intent = new Intent();
		intent.putExtra("headPic", headPic);
		intent.putExtra("type", type);
		intent.putExtra("expertId", expertId);
		intent.putExtra("expertName", title);
		intent.setClass(this, EWriteArticleActivity.class);
		return intent;
	}

	/**
	 * Sends the same request as a pull on the live list: what 1, 10 messages from the first loaded
	 * one.
	 */
	public void onClick_play(View view) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendMessageForWhat("10", "", 1);
			}
		});
	}

	public void onClick_picture(View view) {
		showPicturePopupWindow();
	}

	public void onClick_quiz(View view) {
		showDialogFlower(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQUESTCODE_PHOTO reads one image path from the media store for the URI returned by
		// getImageFilePath(). REQUESTCODE_PICTURE takes the path list under "selectPicPath". Both branches
		// replace fileList and then upload it.
		if (requestCode == EConsts.REQUESTCODE_PHOTO && resultCode == RESULT_OK) {
			getPopupWindow().dismiss();
			fileList.clear();

			// Reads the DATA column, which holds the image's file path, from the first row for the
			// photo's URI.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(getImageFilePath(), proj, null, null, null);
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();

			String img_path;
			img_path = actualimagecursor.getString(actual_image_column_index);
			File file = new File(img_path);
			fileList.add(file);

			upLoadLivePicture();
		} else if (requestCode == EConsts.REQUESTCODE_PICTURE && resultCode == RESULT_OK && data != null) {
			getPopupWindow().dismiss();
			fileList.clear();
			// Each selected path becomes one File; an empty selection still leads to an upload
			// call.
			selectPicPath = data.getStringArrayListExtra("selectPicPath");
			int size = selectPicPath.size();
			for (int i = 0; i < size; i++) {
				File file = new File(selectPicPath.get(i));
				fileList.add(file);
			}
			upLoadLivePicture();
		} else if (requestCode == EConsts.REQUESTCODE_ARTICLE_DETAIL && resultCode == RESULT_OK) {
			// Viewing an article clears both post flags, so both lists load again the next time
			// they are shown.
			expertFlag = false;
			memberFlag = false;
		} else if (requestCode == EConsts.REQUESTCODE_ARTICLE_DETAIL && resultCode == EConsts.RESULT_ARTICLE_DETAIL_DELETE) {
			expertFlag = false;
			memberFlag = false;
			EVIPActivity.subjectFlag = false;
		} else if (requestCode == EConsts.REQUESTCODE_WRITEARTICLE_EXPERT && resultCode == RESULT_OK) {
			expertFlag = false;
			EVIPActivity.subjectFlag = false;
		} else if (requestCode == EConsts.REQUESTCODE_WRITEARTICLE_MEMBER && resultCode == RESULT_OK) {
			memberFlag = false;
			EVIPActivity.subjectFlag = false;
		}
		// The result comes after onStart, so the shown tab reloads here when its flag was cleared.
		initExpertOrMemberOrLiveOrQuiz(viewPager.getCurrentItem());
	}

	/**
	 * Uploads fileList as a picture live message. The posted work calls addPersonDynamic, reads
	 * "flag" from the JSON reply and treats 1000 as success. Any exception, including an
	 * unparsable reply, ends in FAIL_SENDLIVE with code 0, and success refreshes the live list
	 * through SUCCESS_SENDLIVE.
	 */
	private void upLoadLivePicture() {
		progress.setMessage(getResources().getString(R.string.progress_tip_6));
		progress.show();

		if (type.equals(EConsts.VIP)) {
			url = EConsts.VIP_ADDRESS + "/vapit/livemsgadd.html?isText=1&userId=" + EConsts.USERINFO.getData().getUserid()
					+ "&groupId=" + expertId;
		}

		if (type.equals(EConsts.GOLD)) {
			url = EConsts.EXPERT_ADDRESS + "/gold/livemsgAdd.html?isText=1&groupId=" + expertId;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String jsonData = eParseData.addPersonDynamic(type, url, "upload", fileList, null, "utf-8");
					JSONObject jsonObject = new JSONObject(jsonData);
					int flag = jsonObject.getInt("flag");

					if (flag == 1000) {
						msg.what = EConsts.SUCCESS_SENDLIVE;
					} else {
						msg.what = EConsts.FAIL_SENDLIVE;
						msg.arg1 = flag;
					}
				} catch (Exception e) {
					e.printStackTrace();

					msg.what = EConsts.FAIL_SENDLIVE;
					msg.arg1 = 0;
				}
				mUIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Only exactly empty text is rejected, so spaces are sent. The text is read again on the
	 * worker thread, and the field empties when the refresh that follows a successful post
	 * arrives.
	 */
	public void onClick_playSend(View view) {
		if (liveContentET.getText().toString().equals("")) {
			showToast(this, "请输入直播内容", Toast.LENGTH_SHORT);
		} else {
			progress.setMessage(getResources().getString(R.string.progress_tip_6));
			progress.show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("groupId", expertId);
					map.put("isText", "0");
					map.put("playContent", liveContentET.getText().toString());

					// 1000 counts as success, which leads to a live refresh; any other flag is
					// shown through EUtil.getErrorInfo.
					int flag = eParseData.sendLive(map, type);
					if (flag == 1000)
						msg.what = EConsts.SUCCESS_SENDLIVE;
					else {
						msg.what = EConsts.FAIL_SENDLIVE;
						msg.arg1 = flag;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Sends the request picked by operate, using the count and question stored by the flower
	 * dialog's confirm button. Each branch shows the progress dialog, and the matching UIHandler
	 * result case dismisses it.
	 */
	@Override
	public void diglogConfirm() {
		if (operate.equals("quiz")) {
			progress.setMessage(getResources().getString(R.string.progress_tip_5));
			progress.show();

			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					// The question request uses the key "userID", while the flower request below
					// uses "userId".
					map.put("userID", EConsts.USERINFO.getData().getUserid());
					map.put("groupId", expertId);
					map.put("flowerCount", flowerNum);
					map.put("question", quizContent);

					int flag = eParseData.addQuestion(type, map);
					if (flag == 1000) {
						msg.what = EConsts.SUCCESS_QUIZ;
					} else {
						msg.what = EConsts.FAIL_QUIZ;
						msg.arg1 = flag;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}

		if (operate.equals("sendFlower")) {
			progress.setMessage(getResources().getString(R.string.progress_tip_5));
			progress.show();

			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("groupId", expertId);
					map.put("flowerNum", flowerNum);

					// Success is coded differently by type: VIP groups answer 1000, and every
					// other type answers 0.
					String flag = eParseData.sendFlower(type, map);
					if (type.equals(EConsts.VIP)) {
						if (Integer.valueOf(flag) == 1000)
							msg.what = EConsts.SUCCESS_SENDFLOWER;
						else {
							msg.what = EConsts.FAIL_SENDFLOWER;
							msg.arg1 = Integer.valueOf(flag);
						}
					} else {
						if (Integer.valueOf(flag) == 0)
							msg.what = EConsts.SUCCESS_SENDFLOWER;
						else {
							msg.what = EConsts.FAIL_SENDFLOWER;
							msg.arg1 = Integer.valueOf(flag);
						}
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * Queues a first load (what 0) for whichever page is shown when the worker runs it.
	 */
	private void getLoadData(final String pageSize, final String pageNumber) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendMessageForWhat(pageSize, pageNumber, 0);
			}
		});
	}

	/**
	 * Builds and runs one request on the worker thread, then sends the result to UIHandler. An
	 * empty pageSize or pageNumber is left out of the map. The page comes from the pager when this
	 * runs, not when the work was posted. msg.obj is the fetched list, or null when the fetch
	 * returned null.
	 */
	@SuppressWarnings("unchecked")
	private void sendMessageForWhat(String pageSize, String pageNumber, int what) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (!pageSize.equals("")) {
			map.put("pageSize", pageSize);
		}
		if (!pageNumber.equals("")) {
			map.put("pageNumber", pageNumber);
		}

		Message msg = new Message();
		msg.what = what;

		switch (viewPager.getCurrentItem()) {
		// 专家主题
		case 0:
			// Online: the "expert" table is emptied on a first load or refresh, then each fetched
			// row is appended, so after load-more it holds the first page plus the appended pages.
			if (EUtil.isNetworkAvailable(this)) {
				map.put("expertId", expertId);

				if (type.equals(EConsts.VIP))
					map.put("userId", EConsts.USERINFO.getData().getUserid());

				msg.obj = eParseData.getExpertTheme(type, map);
				if (msg.obj != null) {
					if (what != 2) {
						db.deleteData("expert", null, null);
					}

					LinkedList<ExpertThemeInfo> tmp = (LinkedList<ExpertThemeInfo>) msg.obj;
					int size = tmp.size();

					for (int i = 0; i < size; i++) {
						ExpertThemeInfo info = tmp.get(i);

						ContentValues cv = new ContentValues();
						cv.put("postId", info.getPostId());
						cv.put("publishTime", info.getPublishTime());
						cv.put("expertName", info.getExpertName());
						cv.put("expertNick", info.getExpertNick());
						cv.put("title", info.getTitle());
						cv.put("fineState", info.getFineState());
						cv.put("topState", info.getTopState());
						cv.put("replyNum", info.getReplyNum());
						cv.put("User_IconUrl", info.getUser_IconUrl());

						Log.e(" **EExpertAc ** sendMessageForWhat-- ", cv + " ");

						db.insertData("expert", cv);
					}
				}
			} else {
				// Offline, the flag is cleared so the page tries again when next shown. Only a
				// first load reads the cached rows; refresh and load-more get an empty non-null
				// list, which UIHandler rejects by checking the network again.
				expertFlag = false;

				LinkedList<ExpertThemeInfo> tmp = new LinkedList<ExpertThemeInfo>();
				if (what == 0) {
					Cursor cur = db.fetchData("expert", null, null, null, null, null, null);

					if (null != cur) {
						cur.moveToFirst();

						while (!cur.isAfterLast()) {
							ExpertThemeInfo info = new ExpertThemeInfo();
							info.setPostId(cur.getInt(cur.getColumnIndex("postId")));
							info.setPublishTime(cur.getString(cur.getColumnIndex("publishTime")));
							info.setExpertName(cur.getString(cur.getColumnIndex("expertName")));
							info.setExpertNick(cur.getString(cur.getColumnIndex("expertNick")));
							info.setTitle(cur.getString(cur.getColumnIndex("title")));
							info.setFineState(cur.getInt(cur.getColumnIndex("fineState")));
							info.setTopState(cur.getInt(cur.getColumnIndex("topState")));
							info.setReplyNum(cur.getInt(cur.getColumnIndex("replyNum")));
							info.setUser_IconUrl(cur.getString(cur.getColumnIndex("User_IconUrl")));

							tmp.add(info);
							cur.moveToNext();
						}
					}
				}

				msg.obj = tmp;
			}
			// Page index that UIHandler routes on.
			msg.arg1 = 0;
			break;
		// 用户主题
		case 1:
			// Member posts follow the same rules using the "member" table; the user id is always
			// sent here, while the expert list sends it only for VIP groups.
			if (EUtil.isNetworkAvailable(this)) {
				map.put("expertId", expertId);
				map.put("userId", EConsts.USERINFO.getData().getUserid());
				msg.obj = eParseData.getMemberTheme(type, map);

				if (msg.obj != null) {
					if (what != 2) {
						db.deleteData("member", null, null);
					}

					LinkedList<MemberThemeInfo> tmp = (LinkedList<MemberThemeInfo>) msg.obj;
					int size = tmp.size();

					for (int i = 0; i < size; i++) {
						MemberThemeInfo info = tmp.get(i);

						ContentValues cv = new ContentValues();
						cv.put("postId", info.getPostId());
						cv.put("publishTime", info.getPublishTime());
						cv.put("userName", info.getUserName());
						cv.put("userNick", info.getUserNick());
						cv.put("userRealName", info.getUserRealName());
						cv.put("expertNick", info.getExpertNick());
						cv.put("title", info.getTitle());
						cv.put("fineState", info.getFineState());
						cv.put("topState", info.getTopState());
						cv.put("replyNum", info.getReplyNum());
						cv.put("User_IconUrl", info.getUser_IconUrl());

						db.insertData("member", cv);
					}
				}
			} else {
				memberFlag = false;

				LinkedList<MemberThemeInfo> tmp = new LinkedList<MemberThemeInfo>();
				if (what == 0) {
					Cursor cur = db.fetchData("member", null, null, null, null, null, null);

					if (null != cur) {
						cur.moveToFirst();

						while (!cur.isAfterLast()) {
							MemberThemeInfo info = new MemberThemeInfo();
							info.setPostId(cur.getInt(cur.getColumnIndex("postId")));
							info.setPublishTime(cur.getString(cur.getColumnIndex("publishTime")));
							info.setUserName(cur.getString(cur.getColumnIndex("userName")));
							info.setUserNick(cur.getString(cur.getColumnIndex("userNick")));
							info.setUserRealName(cur.getString(cur.getColumnIndex("userRealName")));
							info.setExpertNick(cur.getString(cur.getColumnIndex("expertNick")));
							info.setTitle(cur.getString(cur.getColumnIndex("title")));
							info.setFineState(cur.getInt(cur.getColumnIndex("fineState")));
							info.setTopState(cur.getInt(cur.getColumnIndex("topState")));
							info.setReplyNum(cur.getInt(cur.getColumnIndex("replyNum")));
							info.setUser_IconUrl(cur.getString(cur.getColumnIndex("User_IconUrl")));

							tmp.add(info);
							cur.moveToNext();
						}
					}

				}

				msg.obj = tmp;
			}
			msg.arg1 = 1;
			break;
		// 直播
		case 2:
			Log.e(" ** sendMessageForWhat** 直播室", " 2222222222222222222");

			// Keys for the user are set up only on a first live load; a failure is printed and the
			// request still goes out.
			if (what == 0) {
				try {
					KeyTools.getInstance().initKeys(EConsts.USERINFO.getData().getUserid());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			falseKey = "";
			map.put("version", "1.0");
			map.put("userID", EConsts.USERINFO.getData().getUserid());
			map.put("groupId", expertId);
			// Load-more sends the last loaded message's id. Refresh sends "offsettype" 1 with the
			// first message's id, or "0" when the list is empty, and a first load sends type 1
			// with "0".
			if (what == 2) {
				map.put("offsetid", String.valueOf(liveList.get(liveList.size() - 1).getPlayID()));
			} else if (what == 1) {
				map.put("offsettype", "1");
				if (liveList.size() == 0) {
					map.put("offsetid", "0");
				} else {
					map.put("offsetid", liveList.get(0).getPlayID());
				}
			} else {
				map.put("offsettype", "1");
				map.put("offsetid", "0");
			}

			try {
				// VIP groups take one key from KeyTools and the other from the network helper,
				// while other types derive trueKey from falseKey. If this throws, falseKey stays
				// empty and trueKey keeps its previous value.
				if (type.equals(EConsts.VIP)) {
					falseKey = KeyTools.getInstance().getVipAfterKey();
					trueKey = new GetDataFromNetWork()
							.vipGroupDecipherKey(String.valueOf(EConsts.USERINFO.getData().getUserid()));
				} else {
					falseKey = KeyTools.getInstance().getExpertDecipherKey();
					trueKey = ConvertKey.getInstance().getTrueKey(falseKey);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Sent with only one request, because the field is cleared right away.
			if (isChange) {
				map.put("isChange", "1");
				isChange = false;
			}

			msg.obj = eParseData.getLive(type, map, falseKey, trueKey);
			msg.arg1 = 2;
			Log.e(" ** liveList", liveList.toString() + "  **");
			break;
		// 专家问答
		case 3:
			// 专家问答
			if (EConsts.EXPERTFLAG) {
				map.put("groupId", expertId);
				msg.obj = eParseData.getExpertQuestion(type, map);
			} else {
				// 用户问答
				map.put("userID", EConsts.USERINFO.getData().getUserid());
				map.put("groupId", expertId);
				msg.obj = eParseData.getUserQuestion(type, map);
			}
			msg.arg1 = 3;
			break;
		}

		// Sent for every page even when msg.obj is null, so UIHandler can end the pending pull or
		// load state and show the error.
		mUIHandler.sendMessage(msg);
	}

	/**
	 * Starts AutoLiveService only when online, passing the keys from the last live load and the
	 * first loaded message's id, or "0" when none is loaded.
	 */
	private void goAutoLoadLivemsg() {
		if (EUtil.isNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.setClass(this, AutoLiveService.class);
			intent.putExtra("type", type);
			intent.putExtra("falseKey", falseKey);
			intent.putExtra("trueKey", trueKey);
			intent.putExtra("userID", EConsts.USERINFO.getData().getUserid());
			intent.putExtra("groupId", expertId);

			if (liveList.size() == 0) {
				intent.putExtra("offsetid", "0");
			} else {
				intent.putExtra("offsetid", liveList.get(0).getPlayID());
			}

			startService(intent);
		}
	}

	/**
	 * Applies results on the main thread. what 0, 1 and 2 are first load, refresh and load-more,
	 * each split by arg1 into the four pages; the other cases are result codes for posts, flowers,
	 * questions and auto-renewal.
	 */
	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://下载数据
				// A null list means the fetch failed, so the flag is cleared and the page loads
				// again when next shown.
				if (msg.arg1 == 0) {
					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						expertFlag = false;
					} else {
						expertLV = mPullDownView_Expert.getListView();
						expertLV.setSelector(R.drawable.selector_list);
						expertList = (LinkedList<ExpertThemeInfo>) msg.obj;

						// An empty list ends the load with no adapter set, so the next pull runs
						// as a first load again.
						if (expertList.size() == 0) {
							mPullDownView_Expert.notifyDidDataLoad(true);
						} else {
							expertAdapter = new ExpertBaseAdapter(expertList, EExpertActivity.this);
							expertLV.setAdapter(expertAdapter);
							mPullDownView_Expert.enableAutoFetchMore(true, 0);

							expertLV.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									if (EUtil.isNetworkAvailable(EExpertActivity.this)) {
										Intent intent = new Intent();
										intent.setClass(EExpertActivity.this, EArticleDetailActivity.class);
										intent.putExtra("headPic", headPic);
										// The clicked position is used directly as an index into
										// expertList.
										intent.putExtra("postId", String.valueOf(expertList.get(arg2).getPostId()));
										intent.putExtra("expertId", expertId);
										intent.putExtra("expertNick", expertList.get(arg2).getExpertNick());
										intent.putExtra("type", type);
										intent.putExtra("themeType", "0");
										startActivityForResult(intent, EConsts.REQUESTCODE_ARTICLE_DETAIL);
									} else {
										showToast(EExpertActivity.this, getResources().getString(R.string.networkerror),
												Toast.LENGTH_SHORT);
									}
								}
							});

							// A row count that is a whole multiple of the page size passes false,
							// and any other count passes true. Example, with a page size of 10: 20
							// rows pass false and 17 pass true.
							if (expertList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Expert.notifyDidDataLoad(false);
							} else {
								mPullDownView_Expert.notifyDidDataLoad(true);
							}
						}
						bidirSldingLayout.setContentLayoutParams();
					}
				}

				if (msg.arg1 == 1) {
					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						memberFlag = false;
					} else {
						memberLV = mPullDownView_Member.getListView();
						memberLV.setSelector(R.drawable.selector_list);
						memberList = (LinkedList<MemberThemeInfo>) msg.obj;

						if (memberList.size() == 0) {
							mPullDownView_Member.notifyDidDataLoad(true);
						} else {
							memberAdapter = new MemberBaseAdapter(memberList, EExpertActivity.this);
							memberLV.setAdapter(memberAdapter);
							mPullDownView_Member.enableAutoFetchMore(true, 0);

							memberLV.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									if (EUtil.isNetworkAvailable(EExpertActivity.this)) {
										Intent intent = new Intent();
										intent.setClass(EExpertActivity.this, EArticleDetailActivity.class);
										intent.putExtra("headPic", headPic);
										intent.putExtra("postId", String.valueOf(memberList.get(arg2).getPostId()));
										intent.putExtra("expertNick", memberList.get(arg2).getUserNick());
										intent.putExtra("expertId", expertId);
										intent.putExtra("type", type);
										intent.putExtra("themeType", "1");
										startActivityForResult(intent, EConsts.REQUESTCODE_ARTICLE_DETAIL);
									} else {
										showToast(EExpertActivity.this, getResources().getString(R.string.networkerror),
												Toast.LENGTH_SHORT);
									}
								}
							});

							if (memberList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Member.notifyDidDataLoad(false);
							} else {
								mPullDownView_Member.notifyDidDataLoad(true);
							}
						}
						bidirSldingLayout.setContentLayoutParams();
					}
				}

				if (msg.arg1 == 2) {
					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						liveFlag = false;
						// The list still gets its adapter, so that a later refresh, post or auto-live
						// update can show rows.
						liveAdapter = new LiveBaseAdapter(liveList, EExpertActivity.this);
						mPullDownView_Live.getListView().setAdapter(liveAdapter);
					} else {
						liveLV = mPullDownView_Live.getListView();
						liveList = (LinkedList<LiveInfo>) msg.obj;

						Log.e(" **UI liveList", liveList.toString() + "  UI**");

						liveAdapter = new LiveBaseAdapter(liveList, EExpertActivity.this);
						liveLV.setAdapter(liveAdapter);

						// Load-more stays off for live; only refresh brings in further messages.
						mPullDownView_Live.enableLoadMore(false);
						mPullDownView_Live.notifyDidDataLoad(true);

						// Records the loaded count globally and per group; onStart seeds liveCount
						// from this map.
						EConsts.liveCount = liveList.size();
						EConsts.liveMapCount.put(expertId, liveList.size());
						remainCountTV.setVisibility(View.GONE);

						bidirSldingLayout.setContentLayoutParams();
					}
				}

				if (msg.arg1 == 3) {
					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						quizFlag = false;
					} else {
						quizLV = mPullDownView_Quiz.getListView();
						quizLV.setDivider(null);
						quizList = (LinkedList<QuizInfo>) msg.obj;

						// Experts and users get different adapters, and the refresh and load-more
						// cases notify the adapter that matches the current role.
						if (EConsts.EXPERTFLAG) {
							if (quizList.size() == 0) {
								showToast(EExpertActivity.this, "没有用户提问题", Toast.LENGTH_SHORT);
								mPullDownView_Quiz.notifyDidDataLoad(true);
							} else {
								quizExpertAdapter = new QuizExpertBaseAdapter(quizList, EExpertActivity.this, type, expertId);
								quizLV.setAdapter(quizExpertAdapter);
								mPullDownView_Quiz.enableAutoFetchMore(true, 0);
								quizCount = quizList.size();

								// The first question's ask time becomes the publish time, both in
								// memory and in the user's "publish" row.
								EConsts.publishTime = quizList.get(0).getAskTime();

								ContentValues cv = new ContentValues();
								cv.put("publishTime", quizList.get(0).getAskTime());
								db.updateData("publish", cv, "userId='" + EConsts.USERINFO.getData().getUserid()
										+ "'", null);

								if (quizList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
									mPullDownView_Quiz.notifyDidDataLoad(false);
								} else {
									mPullDownView_Quiz.notifyDidDataLoad(true);
								}
							}
						} else {
							if (quizList.size() == 0) {
								showToast(EExpertActivity.this, "您无提任何问题", Toast.LENGTH_SHORT);
								mPullDownView_Quiz.notifyDidDataLoad(true);
							} else {
								quizUserAdapter = new QuizUserBaseAdapter(quizList, EExpertActivity.this, expertId);
								quizLV.setAdapter(quizUserAdapter);
								mPullDownView_Quiz.enableAutoFetchMore(true, 0);
								quizCount = quizList.size();

								if (quizList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
									mPullDownView_Quiz.notifyDidDataLoad(false);
								} else {
									mPullDownView_Quiz.notifyDidDataLoad(true);
								}
							}
						}
					}
				}
				break;

			// Refresh replaces the list contents in place and notifies the existing adapter. The
			// page counter goes back to 1 whatever the result, because the list now holds only the
			// first page.
			case 1:
				// 专家主题
				if (msg.arg1 == 0) {
					// The network is checked again because an offline fetch returns an empty list
					// rather than null.
					if (null != msg.obj && EUtil.isNetworkAvailable(EExpertActivity.this)) {
						expertList.clear();
						expertList.addAll((LinkedList<ExpertThemeInfo>) msg.obj);
						expertAdapter.notifyDataSetChanged();

						if (expertList.size() == 0) {
							mPullDownView_Expert.notifyDidRefresh(true);
						} else {
							showToast(EExpertActivity.this, "刷新成功", Toast.LENGTH_SHORT);

							if (expertList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Expert.notifyDidRefresh(false);
							} else {
								mPullDownView_Expert.notifyDidRefresh(true);
							}
						}
					} else {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						mPullDownView_Expert.notifyDidRefresh(false);
					}
					pageNumber_Expert = 1;
				}

				// 用户主题
				if (msg.arg1 == 1) {
					if (null != msg.obj && EUtil.isNetworkAvailable(EExpertActivity.this)) {
						memberList.clear();
						memberList.addAll((LinkedList<MemberThemeInfo>) msg.obj);
						memberAdapter.notifyDataSetChanged();

						if (memberList.size() == 0) {
							mPullDownView_Member.notifyDidRefresh(true);
						} else {
							showToast(EExpertActivity.this, "刷新成功", Toast.LENGTH_SHORT);

							if (memberList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Member.notifyDidRefresh(false);
							} else {
								mPullDownView_Member.notifyDidRefresh(true);
							}
						}
					} else {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						mPullDownView_Member.notifyDidRefresh(false);
					}
					pageNumber_Member = 1;
				}

				// 播报
				if (msg.arg1 == 2) {
					// Cleared on every live refresh result: after a successful text post the field
					// empties once the follow-up refresh arrives, while a failed post keeps the
					// text.
					liveContentET.setText("");

					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						mPullDownView_Live.notifyDidRefresh(true);
					} else {
						if (((LinkedList<LiveInfo>) msg.obj).size() == 0) {
							showToast(EExpertActivity.this, "无数据刷新", Toast.LENGTH_SHORT);
						} else {
							// New messages are added, EUtil.sortByDesc reorders the whole list,
							// and the count is stored as in the first load.
							liveList.addAll((LinkedList<LiveInfo>) msg.obj);
							EUtil.sortByDesc(liveList);
							liveAdapter.notifyDataSetChanged();
						}
						mPullDownView_Live.notifyDidRefresh(true);
						EConsts.liveCount = liveList.size();
						EConsts.liveMapCount.put(expertId, liveList.size());
						remainCountTV.setVisibility(View.GONE);
					}
				}

				// 问答
				if (msg.arg1 == 3) {
					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						mPullDownView_Quiz.notifyDidRefresh(false);
					} else {
						// Replaced in place, as with the post lists; the publish time is updated
						// only for experts.
						quizList.clear();
						quizList.addAll((LinkedList<QuizInfo>) msg.obj);

						if (EConsts.EXPERTFLAG) {
							quizExpertAdapter.notifyDataSetChanged();
						} else {
							quizUserAdapter.notifyDataSetChanged();
						}

						if (quizList.size() == 0) {
							mPullDownView_Quiz.notifyDidRefresh(true);
						} else {
							showToast(EExpertActivity.this, "刷新成功", Toast.LENGTH_SHORT);

							if (EConsts.EXPERTFLAG) {

								EConsts.publishTime = quizList.get(0).getAskTime();

								ContentValues cv = new ContentValues();
								cv.put("publishTime", quizList.get(0).getAskTime());
								db.updateData("publish", cv, "userId='" + EConsts.USERINFO.getData().getUserid()
										+ "'", null);
							}

							if (quizList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Quiz.notifyDidRefresh(false);
							} else {
								mPullDownView_Quiz.notifyDidRefresh(true);
							}
						}
					}
					pageNumber_Quiz = 1;
				}

				break;

			// autoRenewals still holds the value that was sent, so the box now shows that state.
			case EConsts.SUCCESS_AUTORENEWALS:
				progress.dismiss();
				if (autoRenewals.equals("0")) {
					autoExtendIV.setBackgroundResource(R.drawable.btn_uncheck);
					showToast(EExpertActivity.this, "你取消了自动续费", Toast.LENGTH_SHORT);
				} else {
					autoExtendIV.setBackgroundResource(R.drawable.btn_check);
					showToast(EExpertActivity.this, "你设置了自动续费", Toast.LENGTH_SHORT);
				}
				break;
			// Load-more appends the fetched page. An empty page or a failure lowers the page
			// counter so the same page is asked for again, and the end check here uses only the
			// size of the new page.
			case 2:
				if (msg.arg1 == 0) {
					if (null != msg.obj && EUtil.isNetworkAvailable(EExpertActivity.this)) {
						if (((LinkedList<ExpertThemeInfo>) msg.obj).size() == 0) {
							pageNumber_Expert = pageNumber_Expert - 1;
							mPullDownView_Expert.notifyDidLoadMore(true);
						} else {
							expertList.addAll((LinkedList<ExpertThemeInfo>) msg.obj);
							expertAdapter.notifyDataSetChanged();
							mPullDownView_Expert.notifyDidLoadMore(false);

							if (((LinkedList<ExpertThemeInfo>) msg.obj).size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Expert.notifyDidLoadMore(false);
							} else {
								mPullDownView_Expert.notifyDidLoadMore(true);
							}
						}
					} else {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						pageNumber_Expert = pageNumber_Expert - 1;
						mPullDownView_Expert.notifyDidLoadMore(false);
					}
				}

				if (msg.arg1 == 1) {
					if (null != msg.obj && EUtil.isNetworkAvailable(EExpertActivity.this)) {
						if (((LinkedList<MemberThemeInfo>) msg.obj).size() == 0) {
							pageNumber_Member = pageNumber_Member - 1;
							mPullDownView_Member.notifyDidLoadMore(true);
						} else {
							memberList.addAll((LinkedList<MemberThemeInfo>) msg.obj);
							memberAdapter.notifyDataSetChanged();

							if (((LinkedList<MemberThemeInfo>) msg.obj).size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
								mPullDownView_Member.notifyDidLoadMore(false);
							} else {
								mPullDownView_Member.notifyDidLoadMore(true);
							}
						}
					} else {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						pageNumber_Member = pageNumber_Member - 1;
						mPullDownView_Member.notifyDidLoadMore(false);
					}
				}

				if (msg.arg1 == 3) {
					if (null == msg.obj) {
						showToast(EExpertActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
						pageNumber_Quiz = pageNumber_Quiz - 1;
						mPullDownView_Quiz.notifyDidLoadMore(false);
					} else if (((LinkedList<QuizInfo>) msg.obj).size() == 0) {
						pageNumber_Quiz = pageNumber_Quiz - 1;
						mPullDownView_Quiz.notifyDidLoadMore(true);
					} else {
						quizList.addAll((LinkedList<QuizInfo>) msg.obj);

						if (EConsts.EXPERTFLAG) {
							// The first question, whose ask time is copied here, is unchanged by
							// load-more; only the in-memory value is set, not the table.
							EConsts.publishTime = quizList.get(0).getAskTime();

							quizExpertAdapter.notifyDataSetChanged();
						} else {
							quizUserAdapter.notifyDataSetChanged();
						}

						if (((LinkedList<QuizInfo>) msg.obj).size() % Integer.valueOf(EConsts.PAGESIZE) == 0) {
							mPullDownView_Quiz.notifyDidLoadMore(false);
						} else {
							mPullDownView_Quiz.notifyDidLoadMore(true);
						}
					}
				}

				break;

			// Subtracts the sent flowers from the cached balance: a balance of 500 minus 100
			// flowers leaves 400. The dialog closes only on success, so after a failure the user
			// can try again.
			case EConsts.SUCCESS_SENDFLOWER:
				progress.dismiss();

				customDialog.dismiss();

				Long money = Long.valueOf(EConsts.USERINFO.getData().getMoney()) - Long.valueOf(flowerNum);
				EConsts.USERINFO.getData().setMoney(String.valueOf(money));

				showToast(EExpertActivity.this, "赠送鲜花成功", Toast.LENGTH_SHORT);
				break;

			// The new message is fetched with the same refresh request as a pull on the live list.
			case EConsts.SUCCESS_SENDLIVE:
				progress.dismiss();

				handler.post(new Runnable() {
					@Override
					public void run() {
						sendMessageForWhat("10", "", 1);
					}
				});
				break;

			case EConsts.SUCCESS_QUIZ:
				progress.dismiss();

				customDialog.dismiss();
				showToast(EExpertActivity.this, "提问成功", Toast.LENGTH_SHORT);

				// After a new question, the whole list is reloaded as a single page as large as the
				// pages loaded so far, so load-more goes on after them. 3 pages request pageSize 30,
				// pageNumber 1. This goes through the first-load path, which rebuilds the adapter.
				quizCount = quizCount + 1;
				getLoadData(String.valueOf(Integer.valueOf(EConsts.PAGESIZE) * pageNumber_Quiz), "1");
				break;

			// Shows the raw server code after the prefix text.
			case EConsts.FAIL:
				progress.dismiss();
				showToast(EExpertActivity.this, "出错了:" + String.valueOf(msg.arg1), Toast.LENGTH_SHORT);
				break;

			// EUtil.getErrorInfo turns the failure code into a message, using the operation's
			// name.
			case EConsts.FAIL_SENDLIVE:
				progress.dismiss();
				showToast(EExpertActivity.this, EUtil.getErrorInfo(type, "livemsgadd", msg.arg1), Toast.LENGTH_SHORT);
				break;

			case EConsts.FAIL_SENDFLOWER:
				progress.dismiss();
				showToast(EExpertActivity.this, EUtil.getErrorInfo(type, "sendFlower", msg.arg1), Toast.LENGTH_SHORT);
				break;

			case EConsts.FAIL_QUIZ:
				progress.dismiss();
				showToast(EExpertActivity.this, EUtil.getErrorInfo(type, "questionadd", msg.arg1), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	}

	public class EViewPagerListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The live push state follows the page: the live page also starts the auto-live service.
		 * Then the page's tab, icon and first load are updated.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 2) {
				goAutoLoadLivemsg();
				MyJPushService.goOpenLiveMsg(Integer.valueOf(expertId), EExpertActivity.this);
			} else {
				MyJPushService.goOpenLiveMsg(0, EExpertActivity.this);
			}

			initExpertOrMemberOrLiveOrQuiz(arg0);

		}
	}

	public LinkedList<LiveInfo> getLiveList() {
		return liveList;
	}

	/**
	 * Replacing the list does not touch liveAdapter; the live load cases build a new adapter from
	 * this field.
	 */
	public void setLiveList(LinkedList<LiveInfo> liveList) {
		this.liveList = liveList;
	}

	public LiveBaseAdapter getLiveAdapter() {
		return liveAdapter;
	}

	public void setLiveAdapter(LiveBaseAdapter liveAdapter) {
		this.liveAdapter = liveAdapter;
	}

	public boolean isQuizFlag() {
		return quizFlag;
	}

	/**
	 * Setting false makes the question page load again the next time it is selected.
	 */
	public void setQuizFlag(boolean quizFlag) {
		this.quizFlag = quizFlag;
	}

}
