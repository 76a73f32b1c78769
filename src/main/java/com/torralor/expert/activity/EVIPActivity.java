/*
 * Shows one expert zone, chosen by the "type" intent extra and switchable from the left menu, as
 * four swipeable pages: subjects, hot experts, the user's own area and an all-experts list split
 * into four letter-range tabs. A page loads when it is shown and its load flag is false. The
 * request is posted to a background HandlerThread, where sendMessageForWhat fetches from the
 * server (for subjects and hot experts without a network, from the local database) and sends a
 * Message to UIHandler on the main looper. The Message's what says first load (0), refresh (1) or
 * load more (2), and arg1 names the page (0 to 3); UIHandler uses them to fill adapters and tell
 * the matching PullDownView how the load ended. Page counters rise on the worker before a
 * load-more request and drop back on the main thread when that request fails or returns nothing.
 */
package com.torralor.expert.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.adapter.AllBaseAdapter;
import com.torralor.expert.adapter.EViewPagerAdapter;
import com.torralor.expert.adapter.HotBaseAdapter;
import com.torralor.expert.adapter.MyBuyBaseAdapter;
import com.torralor.expert.adapter.MyCreateBaseAdapter;
import com.torralor.expert.adapter.RecommendBaseAdapter;
import com.torralor.expert.adapter.SubjectBaseAdapter;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomViewPager;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.custom.listview.PullDownView.OnPullDownListener;
import com.torralor.expert.database.EDataBase;
import com.torralor.expert.database.EDataBaseImpl;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.ExpertInfo;
import com.torralor.expert.model.HotExpertModel;
import com.torralor.expert.model.MyExpertInfo;
import com.torralor.expert.model.SubjectInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 专家分区：VIP分区，黄金分区
 *
 */
public class EVIPActivity extends EBaseActivity{
	
	/**
	 * Zone key sent with every request and used as the filter for cached rows; it is set from the
	 * "type" extra and replaced by the left-menu items, which also reset every page.
	 */
	private String type="";																//表示，分区（例：vip或gold）
	/**
	 * Letter range of the All page's current tab. The worker sends it as the "type" parameter, and
	 * UIHandler reads it again to pick the tab whose list receives a result, so a reply goes to
	 * whichever tab is current when it is handled.
	 */
	private String all_Type="A-G";														//查询：全部专家，类型（例：A-G，H-N，O-U或V-Z，）
	
	/**
	 * Page size of the All page, kept as a string. It is also the divisor in the short-page test:
	 * 39 rows give 39 % 39 = 0 and pass false to the PullDownView, while 20 rows give 20 and pass
	 * true.
	 */
	private static String all_count="39";												//全部专家，展示数据的条数
	/**
	 * Each counter holds the last page requested for its list. Load more adds one before the
	 * request, a failure or an empty reply takes it back, and a first load or refresh sets it to
	 * 1.
	 */
	private int pageNumber_Subject=1;													//专家主题，加载页数
	private int pageNumber_Hot=1;														//热点专家，加载页数
	private int pageNumber_AllAG=1;														//全部专家，A-G加载页数
	private int pageNumber_AllHN=1;														//全部专家，H-N加载页数
	private int pageNumber_AllOU=1;														//全部专家，O-U加载页数
	private int pageNumber_AllVZ=1;														//全部专家，V-Z加载页数
	
    /**
     * These four flags are static, so every instance of this activity shares them. True means the
     * page's first load has started. They are cleared on a failed load, an offline read, a login
     * or a zone switch, so the page loads again the next time it is shown.
     */
    public static boolean subjectFlag=false;      										//专家主题，加载数据标识，true表示已经加载，反之。
    public static boolean hotFlag=false;												//热点专家，加载数据标识，true表示已经加载，反之。
    public static boolean allFlag=false;												//全部专家，加载数据标识，true表示已经加载，反之。
    /**
     * Per-tab flags for the All page, checked by the tab listener so each letter range loads once;
     * initView_All sets the A-G flag to true because initLoadData_All loads that range itself.
     */
    private boolean allFlag_ag=false;													//全部专家-A-G，加载数据标识，true表示已经加载，反之。
    private boolean allFlag_hn=false;													//全部专家-H-N，加载数据标识，true表示已经加载，反之。
    private boolean allFlag_ou=false;													//全部专家-O-U，加载数据标识，true表示已经加载，反之。
    private boolean allFlag_vz=false;													//全部专家-V-Z，加载数据标识，true表示已经加载，反之。
    public static boolean myFlag=false;													//我的专区，加载数据标识，true表示已经加载，反之。
    
    /**
     * Last requested page of the recommended list on the My page; only load more moves it, and
     * initLoadData_My sets it back to 1.
     */
    private int pageNumber_Recommend=1;													//推荐专家，加载页数

    private PullDownView mPullDownView_Subject;											//主题下拉刷新、加载视图
    private PullDownView mPullDownView_Hot;												//热点下拉刷新、加载视图
    private PullDownView mPullDownView_AllAG;											//全部A-G下拉刷新、加载视图
    private PullDownView mPullDownView_AllHN;											//全部H-N下拉刷新、加载视图
    private PullDownView mPullDownView_AllOU;											//全部O-U下拉刷新、加载视图
    private PullDownView mPullDownView_AllVZ;											//全部V-Z下拉刷新、加载视图
    private PullDownView mPullDownView_My;												//我的下拉刷新、加载视图
	private ListView subjectLV;														//主题ListView
    private ListView hotLV;															//热点ListView
    private SubjectBaseAdapter subjectAdapter;											//主题适配器
    private HotBaseAdapter hotAdapter;													//热点适配器
    private ListView allLV_ag;														//全部A-G ListView
    private ListView allLV_hn;														//全部H-N ListView
    private ListView allLV_ou;														//全部O-U ListView
    private ListView allLV_vz;														//全部V-Z ListView
    /**
     * Holds the adapter built most recently for any letter tab; the refresh and load-more code
     * uses the per-tab adapters declared below instead.
     */
    private AllBaseAdapter allAdapter;													//全部适配器（用于：全部专家）
    private AllBaseAdapter allAdapter_ag,allAdapter_hn,allAdapter_ou,allAdapter_vz;	//全部A-G、H-N、O-U、V-Z各自的适配器（用于：刷新、加载更多）
    private RecommendBaseAdapter recommendAdapter;										//（用于：我的）
    private ListView recommendLV;
    /**
     * Rows of the recommended list as returned by EUtil.getAllList with 2; load more appends to
     * this list and then notifies recommendAdapter.
     */
    private List<List<HotExpertModel>> recommendList;

	private View vSubject;																//主题布局View
	private View vHot;																	//热点布局View
	private View vMy;																	//我的布局View
	private View vAll;
	private LayoutInflater inflater;
	
	private List<View> views;															//页面集合
	private CustomViewPager viewPager;													//滑动
	private EViewPagerAdapter viewPagerAdapter;											//页面适配器
    
    private TextView leftMenuTV_vip;													//左边菜单，vip专家专区
    private TextView leftMenuTV_gold;													//左边菜单，黄金专家专区
    private TextView leftMenuTV_stock;													//左边菜单，股GG指
    private TextView leftMenuTV_futures;												//左边菜单，操盘手
    private EditText searchET;															//“搜索”编辑框
    private TextView titleTV;															//标题区域
    private BidirSlidingLayout bidirSldingLayout;										//左右滑动布局
    
    private LinkedList<HotExpertModel> hotList;											//热点专家集合
    private LinkedList<SubjectInfo> subjectList;										//主题集合
    private List<List<ExpertInfo>> allList_ag;											//全部A-G集合
    private List<List<ExpertInfo>> allList_hn;											//全部H-N集合
    private List<List<ExpertInfo>> allList_ou;											//全部O-U集合
    private List<List<ExpertInfo>> allList_vz;											//全部V-Z集合
    
	private EDataBase db;																//数据库
	private EParseData eParseData;														//与服务器交互解析类
	
	private ProgressDialog progressDialog;												//进度条对话框
	
	/**
	 * Handler on the worker HandlerThread. Every network and database request is posted here, so
	 * requests run one at a time in the order they were posted.
	 */
	private Handler handler;
	/**
	 * Bound to the main looper; it receives each result Message and is the only place views are
	 * updated from results.
	 */
	private UIHandler mUIHandler;
	private HandlerThread thread;
	
	private LinearLayout ll1;															//底部导航，主题
	private LinearLayout ll2;															//底部导航，热点
	private LinearLayout ll3;															//底部导航，我的
	private LinearLayout ll4;															//底部导航，全部
	private TabHost tabhost;
	private TextView tabhostTV;															//tabhost按钮
	
	private LinearLayout myCreateLL;													//我创建的区域
	private LinearLayout myBuyLL;														//我订阅的区域
	private LinearLayout noMyBuyLL;														//没有数据
	private ListView myCreateLV;														//我创建的LV
	private ListView myBuyLV;															//我订阅的LV
	private LinearLayout bottomLL;														//"历史购买","全部购买"区域
	private View footerView;															//我订阅的LV，页脚
	private TextView tipTV;																//我订阅的提示语客
	private Button nowLoginBtn;															//立即登录
	private MyCreateBaseAdapter myCreateAdapter;
	private MyBuyBaseAdapter myBuyAdapter;
	private LinkedList<MyExpertInfo> myCreateList;
	private LinkedList<MyExpertInfo> myBuyList;
	
    /**
     * Raw x of the last touch down and up; onTouchEvent compares them to detect a horizontal swipe
     * of more than 100 pixels.
     */
    private int downX=0;
    private int upX=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// initView must run first, because the menu listeners and the page setup below use
		// bidirSldingLayout, the inflated page views and the worker handler that it creates.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_vip);
		initView();
		
		/**
		 * 左边菜单
		 */
        leftMenuTV_vip=(TextView)findViewById(R.id.leftMenuTV_vip);
        // Choosing the VIP zone only acts while the left menu is open. It closes the menu and, if
        // the zone changes, resets every page and starts loading subjects.
        leftMenuTV_vip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(bidirSldingLayout.isLeftLayoutVisible()){
					bidirSldingLayout.scrollToContentFromLeftMenu();
					// Choosing the zone already shown only closes the menu, so pages that are
					// already loaded are kept.
					if(!type.equals(EConsts.VIP)){
						type=EConsts.VIP;
						titleTV.setText(getResources().getString(R.string.vipgroup));
						init();
						initLoadData_Subject();
					}
				}
			}
        });
        leftMenuTV_gold=(TextView)findViewById(R.id.leftMenuTV_gold);
        leftMenuTV_gold.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(bidirSldingLayout.isLeftLayoutVisible()){
					bidirSldingLayout.scrollToContentFromLeftMenu();
					if(!type.equals(EConsts.GOLD)){
						type=EConsts.GOLD;
						titleTV.setText(getResources().getString(R.string.goldexpert));
						init();
						initLoadData_Subject();
					}
				}
			}
        });
        // The stock and futures items test whether the left menu is open and do nothing more.
        leftMenuTV_stock=(TextView)findViewById(R.id.leftMenuTV_stock);
        leftMenuTV_stock.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(bidirSldingLayout.isLeftLayoutVisible()){
				}
			}
        });
        leftMenuTV_futures=(TextView)findViewById(R.id.leftMenuTV_futures);
        leftMenuTV_futures.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(bidirSldingLayout.isLeftLayoutVisible()){
				}
			}
        });

        // These fetch each page's views and register its pull listeners; they need vSubject, vHot,
        // vMy and vAll, which initView inflated.
        initView_Subject();
        initView_Hot();
        initView_My();
        initView_All();
	}
	
	@Override
	protected void onStart(){
		// Loads the page shown now if its flag is false. This covers the first start and a return
		// after some flag was cleared; pages already loaded are left as they are.
		super.onStart();
		initSubjectOrHotOrMyOrAll(viewPager.getCurrentItem());
	}
	
	/**
	 * 初始化：主题、热点、我的、全部（用于：底部按钮切换，加载数据）
	 */
	private void initSubjectOrHotOrMyOrAll(int index){
		// Index order matches the views list built in initView: 0 subjects, 1 hot, 2 my, 3 all.
		// The chosen bottom item gets the selected background and the other three the plain one.
		switch(index){
        case 0:
            ll1.setBackgroundResource(R.drawable.bg_bottom_select);
            ll2.setBackgroundResource(R.drawable.bg_bottom);
            ll3.setBackgroundResource(R.drawable.bg_bottom);
            ll4.setBackgroundResource(R.drawable.bg_bottom);
            // The flag stops a reload on every revisit. initLoadData_Subject sets it before the
            // request returns, and UIHandler clears it again if the result is null.
            if(!subjectFlag){
            	initLoadData_Subject();
            }
            break;
        case 1:
            ll1.setBackgroundResource(R.drawable.bg_bottom);
            ll2.setBackgroundResource(R.drawable.bg_bottom_select);
            ll3.setBackgroundResource(R.drawable.bg_bottom);
            ll4.setBackgroundResource(R.drawable.bg_bottom);
            if(!hotFlag){
            	initLoadData_Hot();
            }
            break;
        case 2:
            ll1.setBackgroundResource(R.drawable.bg_bottom);
            ll2.setBackgroundResource(R.drawable.bg_bottom);
            ll3.setBackgroundResource(R.drawable.bg_bottom_select);
            ll4.setBackgroundResource(R.drawable.bg_bottom);
            if(!myFlag){
            	initLoadData_My();
            }
            break;
        case 3:
            ll1.setBackgroundResource(R.drawable.bg_bottom);
            ll2.setBackgroundResource(R.drawable.bg_bottom);
            ll3.setBackgroundResource(R.drawable.bg_bottom);
            ll4.setBackgroundResource(R.drawable.bg_bottom_select);
            if(!allFlag){
            	initLoadData_All();
            }
            break;
        default:break;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A load may still be running on the worker: the worker closes the database after its
		// last task, then ends.
		handler.post(new Runnable(){
			@Override
			public void run(){
				db.closeDB();
				thread.quit();
			}
		});
	}
	
	/**
	 * Creates the database, the parser, the four pager pages and the worker thread. The worker
	 * handler is built from the thread's looper, so thread.start() has to come before it.
	 */
	private void initView(){
		// The database is opened here on the main thread; after that, requests running on the
		// worker thread read and write it.
		db=new EDataBaseImpl(this,"",null,0);
		db.openDB();
		eParseData=new EParseDataImpl();
		inflater=LayoutInflater.from(this);
		bidirSldingLayout=(BidirSlidingLayout)findViewById(R.id.bidir_sliding_layout);
		ll1=(LinearLayout)findViewById(R.id.ll1);
		ll2=(LinearLayout)findViewById(R.id.ll2);
		ll3=(LinearLayout)findViewById(R.id.ll3);
		ll4=(LinearLayout)findViewById(R.id.ll4);
		titleTV=(TextView)findViewById(R.id.titleTV);
		// Title and zone come from the launching intent's "title" and "type" extras, and type is
		// then sent with every request.
		titleTV.setText(getIntent().getStringExtra("title"));
		type=getIntent().getStringExtra("type");
		
		viewPager=(CustomViewPager)findViewById(R.id.viewPager);
		views=new ArrayList<View>();
		vSubject=inflater.inflate(R.layout.e_vip_subject,null);
		vHot=inflater.inflate(R.layout.e_vip_hot,null);
		vMy=inflater.inflate(R.layout.e_vip_my,null);
		vAll=inflater.inflate(R.layout.e_vip_all,null);
		// The order of these adds fixes page indices 0 to 3, which initSubjectOrHotOrMyOrAll,
		// getLoadData and the arg1 codes all depend on.
		views.add(vSubject);
		views.add(vHot);
		views.add(vMy);
		views.add(vAll);
		viewPagerAdapter=new EViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new EViewPagerListener());
		
		thread=new HandlerThread("EVIPActivity");
		thread.start();
		handler=new Handler(thread.getLooper());
		mUIHandler=new UIHandler(Looper.getMainLooper());
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
    @SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event){
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            downX=(int)event.getRawX();
            break;
        case MotionEvent.ACTION_UP:
            upX=(int)event.getRawX();
            if(bidirSldingLayout.isRightLayoutVisible()||bidirSldingLayout.isLeftLayoutVisible()){
    			if((upX-downX>100)&&bidirSldingLayout.isRightLayoutVisible()){
    				bidirSldingLayout.scrollToContentFromRightMenu();
    				viewPager.setScrollable(true);
    			}else if((downX-upX>100)&&bidirSldingLayout.isLeftLayoutVisible()){
    				bidirSldingLayout.scrollToContentFromLeftMenu();
    				viewPager.setScrollable(true);
    			}else{
    				viewPager.setScrollable(false);
    			}
            }else{
            	viewPager.setScrollable(true);
            }
            break;
        }
		return false;
	}
	
	/**
	 * 初始化页面，用于切换tabhost类型
	 */
	private void init(){
		// Resets every page for a new zone: back to page 0, lists cleared, pull headers reset, all
		// load flags false, and the All page back on the A-G tab with a red label. The caller then
		// loads subjects; the other pages load when shown because their flags are now false.
		viewPager.setCurrentItem(0);
		viewPager.setScrollable(true);
		if(subjectList!=null){
			subjectList.clear();
		}
		if(hotList!=null){
			hotList.clear();
		}
		if(allList_ag!=null){
			allList_ag.clear();
		}
		if(allList_hn!=null){
			allList_hn.clear();
		}
		if(allList_ou!=null){
			allList_ou.clear();
		}
		if(allList_vz!=null){
			allList_vz.clear();
		}
		if(mPullDownView_Subject!=null){
			mPullDownView_Subject.initHeaderView();
		}
		if(mPullDownView_Hot!=null){
			mPullDownView_Hot.initHeaderView();
		}
		if(mPullDownView_AllAG!=null){
			mPullDownView_AllAG.initHeaderView();
		}
		if(mPullDownView_AllHN!=null){
			mPullDownView_AllHN.initHeaderView();
		}
		if(mPullDownView_AllOU!=null){
			mPullDownView_AllOU.initHeaderView();
		}
		if(mPullDownView_AllVZ!=null){
			mPullDownView_AllVZ.initHeaderView();
		}
        subjectFlag=false;
        hotFlag=false;
        myFlag=false;
        allFlag=false;
        allFlag_ag=false;
        allFlag_hn=false;
        allFlag_ou=false;
        allFlag_vz=false;
        // all_Type goes back to A-G together with setCurrentTab(0) below, so the next All load is
        // for that tab.
        all_Type="A-G";
        tabhost.setCurrentTab(0);
		// The code colors tab labels itself (see isSwitchTabhost), so after the return to tab 0
		// its label is set red and the other three black again.
		for(int i=0;i<4;i++){
		    View view=tabhost.getTabWidget().getChildTabViewAt(i);
		    tabhost.getTabWidget().setStripEnabled(false);
		    view.setBackgroundResource(0);
		    tabhostTV=(TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tabhostTV.setTextSize(18f);
		    if(i==0){
			    tabhostTV.setTextColor(Color.RED);
		    }else{
			    tabhostTV.setTextColor(Color.BLACK);
		    }
		}
	}
	
	/**
	 * 初始化：专家主题
	 */
	private void initView_Subject(){
		// Creates the subject list if needed and wires the subject PullDownView. Refresh asks for
		// the first page again and load more asks for the next page, both on the worker thread.
		if(subjectList==null){
			subjectList=new LinkedList<SubjectInfo>();
		}
		mPullDownView_Subject=(PullDownView)vSubject.findViewById(R.id.pull_down_view);
		mPullDownView_Subject.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
	    				// Before any row was shown there is no adapter to refresh: load as the first time.
	    				sendMessageForWhat(EConsts.PAGESIZE,EConsts.PAGENUMBER,subjectAdapter==null?0:1,0);
	    			}
            	});
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            // The counter is raised on the worker just before the request. UIHandler
			            // lowers it again if the page fails or comes back empty, so the next pull
			            // retries the same page. Example: with two pages shown the request asks
			            // for page 3, and a failure leaves the counter at 2.
			            pageNumber_Subject=pageNumber_Subject+1;
	    				sendMessageForWhat(EConsts.PAGESIZE,String.valueOf(pageNumber_Subject),2,0);
	    			}
            	});
            }
        });
	}
	
	/**
	 * 初始化：热点专家
	 */
	private void initView_Hot(){
		// Wired the same way as the subject page, using page code 1, hotAdapter and
		// pageNumber_Hot.
		if(hotList==null){
			hotList=new LinkedList<HotExpertModel>();
		}
		mPullDownView_Hot=(PullDownView)vHot.findViewById(R.id.pull_down_view);
		mPullDownView_Hot.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
	    				// Before any row was shown there is no adapter to refresh: load as the first time.
	    				sendMessageForWhat(EConsts.PAGESIZE,EConsts.PAGENUMBER,hotAdapter==null?0:1,1);
	    			}
            	});
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            pageNumber_Hot=pageNumber_Hot+1;
	    				sendMessageForWhat(EConsts.PAGESIZE,String.valueOf(pageNumber_Hot),2,1);
	    			}
            	});
            }
        });
	}
	
	/**
	 * 初始化：我的专区
	 */
	private void initView_My(){
		// Sets up the My page. Its three sections start hidden until a first-load result picks
		// which to show. The bought list gets a footer view, and the pull view supports only load
		// more, of the recommended list.
		progressDialog=new ProgressDialog(this);
		myCreateLL=(LinearLayout)vMy.findViewById(R.id.myCreateLL);
		myBuyLL=(LinearLayout)vMy.findViewById(R.id.myBuyLL);
		noMyBuyLL=(LinearLayout)vMy.findViewById(R.id.noMyBuyLL);
		myCreateLV=(ListView)vMy.findViewById(R.id.myCreateLV);
	    myBuyLV=(ListView)vMy.findViewById(R.id.myBuyLV);
		footerView=inflater.inflate(R.layout.e_vip_my_buy_footer_item,null,false);
		// The footer is added before any adapter is set on myBuyLV; older Android versions require
		// addFooterView to come before setAdapter.
		myBuyLV.addFooterView(footerView);
		tipTV=(TextView)vMy.findViewById(R.id.tipTV);
		nowLoginBtn=(Button)vMy.findViewById(R.id.nowLoginBtn);
		myCreateLL.setVisibility(View.GONE);
		myBuyLL.setVisibility(View.GONE);
		noMyBuyLL.setVisibility(View.GONE);
		mPullDownView_My=(PullDownView)vMy.findViewById(R.id.pull_down_view);
		mPullDownView_My.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            pageNumber_Recommend=pageNumber_Recommend+1;
	    				sendMessageForWhat(EConsts.PAGESIZE,String.valueOf(pageNumber_Recommend),2,2);
	    			}
            	});
            }
        });
		mPullDownView_My.enablePullDown(false);
		bottomLL=(LinearLayout)vMy.findViewById(R.id.bottomLL);
	}
	
	/**
	 * 初始化：全部专家
	 */
	private void initView_All(){
		// Wires the four letter-range pull views, which all report with page code 3, then builds
		// the tab host and its listeners. Refresh and load more read all_Type when they run on the
		// worker, so each request is for the tab that is current at that moment.
		searchET=(EditText)vAll.findViewById(R.id.searchET);
		
		if(allList_ag==null){
			allList_ag=new ArrayList<List<ExpertInfo>>();
		}
		mPullDownView_AllAG=(PullDownView)vAll.findViewById(R.id.pull_down_view_ag);
		mPullDownView_AllAG.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
	    				// Before any row was shown there is no adapter to refresh: load as the first time.
	    				sendMessageForWhat(all_count,EConsts.PAGENUMBER,allAdapter_ag==null?0:1,3);
	    			}
            	});
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            pageNumber_AllAG=pageNumber_AllAG+1;
	    				sendMessageForWhat(all_count,String.valueOf(pageNumber_AllAG),2,3);
	    			}
            	});
            }
        });
		mPullDownView_AllHN=(PullDownView)vAll.findViewById(R.id.pull_down_view_hn);
		mPullDownView_AllHN.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
	    				sendMessageForWhat(all_count,EConsts.PAGENUMBER,allAdapter_hn==null?0:1,3);
	    			}
            	});
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            pageNumber_AllHN=pageNumber_AllHN+1;
	    				sendMessageForWhat(all_count,String.valueOf(pageNumber_AllHN),2,3);
	    			}
            	});
            }
        });
		mPullDownView_AllOU=(PullDownView)vAll.findViewById(R.id.pull_down_view_ou);
		mPullDownView_AllOU.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
	    				sendMessageForWhat(all_count,EConsts.PAGENUMBER,allAdapter_ou==null?0:1,3);
	    			}
            	});
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            pageNumber_AllOU=pageNumber_AllOU+1;
	    				sendMessageForWhat(all_count,String.valueOf(pageNumber_AllOU),2,3);
	    			}
            	});
            }
        });
		mPullDownView_AllVZ=(PullDownView)vAll.findViewById(R.id.pull_down_view_vz);
		mPullDownView_AllVZ.setOnPullDownListener(new OnPullDownListener(){
            @Override
            public void onRefresh(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
	    				sendMessageForWhat(all_count,EConsts.PAGENUMBER,allAdapter_vz==null?0:1,3);
	    			}
            	});
            }

            @Override
            public void onLoadMore(){
            	handler.post(new Runnable(){
	    			@Override
	    			public void run(){
			            pageNumber_AllVZ=pageNumber_AllVZ+1;
	    				sendMessageForWhat(all_count,String.valueOf(pageNumber_AllVZ),2,3);
	    			}
            	});
            }
        });
		// A-G is marked loaded because initLoadData_All loads that range when the All page is
		// first shown; the tab listener then loads each of the other three ranges on its first
		// visit.
		allFlag_ag=true;
		tabhost=(TabHost)vAll.findViewById(R.id.tabhost);
		tabhost.setup();
		// Tabs are added only when the widget has none, so running this setup again does not
		// create duplicates.
		if(!(tabhost.getTabWidget().getChildCount()>0)){
			tabhost.addTab(tabhost.newTabSpec("ag").setIndicator("A-G").setContent(R.id.pull_down_view_ag));
			tabhost.addTab(tabhost.newTabSpec("hn").setIndicator("H-N").setContent(R.id.pull_down_view_hn));
			tabhost.addTab(tabhost.newTabSpec("ou").setIndicator("O-U").setContent(R.id.pull_down_view_ou));
			tabhost.addTab(tabhost.newTabSpec("vz").setIndicator("V-Z").setContent(R.id.pull_down_view_vz));
			for(int i=0;i<4;i++){
			    View view=tabhost.getTabWidget().getChildTabViewAt(i);
			    tabhost.getTabWidget().setStripEnabled(false);
			    view.setBackgroundResource(0);
			    tabhostTV=(TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			    tabhostTV.setTextSize(18f);
			    if(i==0){
				    tabhostTV.setTextColor(Color.RED);
			    }else{
				    tabhostTV.setTextColor(Color.BLACK);
			    }
			}
		}
		tabhost.setCurrentTab(0);
		// Switching tabs sets all_Type before loading, because the worker reads all_Type when it
		// builds the request. Each range loads only on its first visit, tracked by its own flag.
		tabhost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabId.equals("ag")) {
					all_Type="A-G";
					if(!allFlag_ag){
			        	// getLoadData tags the request with the current pager page, which is 3
			        	// while these tabs are on screen.
			        	getLoadData(all_count,EConsts.PAGENUMBER);
			        	allFlag_ag=true;
					}
				}else if(tabId.equals("hn")){
					all_Type="H-N";
					if(!allFlag_hn){
			        	getLoadData(all_count,EConsts.PAGENUMBER);
			        	allFlag_hn=true;
					}
				}else if(tabId.equals("ou")){
					all_Type="O-U";
					if(!allFlag_ou){
			        	getLoadData(all_count,EConsts.PAGENUMBER);
			        	allFlag_ou=true;
					}
				}else if(tabId.equals("vz")){
					all_Type="V-Z";
					if(!allFlag_vz){
			        	getLoadData(all_count,EConsts.PAGENUMBER);
			        	allFlag_vz=true;
					}
				}
			}
		});
		// Each tab label gets its own click listener. This replaces the widget's default tab
		// switching, so isSwitchTabhost both selects the tab and recolors the labels.
		tabhost.getTabWidget().getChildAt(0).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isSwitchTabhost(0);
			}
		});
		tabhost.getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isSwitchTabhost(1);
			}
		});
		tabhost.getTabWidget().getChildAt(2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isSwitchTabhost(2);
			}
		});
		tabhost.getTabWidget().getChildAt(3).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isSwitchTabhost(3);
			}
		});
	}
	
	/**
	 * 用于：tabhost折变的时候，文字的颜色变换
	 */
	private void isSwitchTabhost(int index){
		// When the index differs from the current tab, selecting it also fires onTabChanged, which
		// sets all_Type and may start a load. The loop then colors the selected label red and the
		// rest black.
		tabhost.setCurrentTab(index);
		for(int i=0;i<4;i++){
		    tabhostTV=(TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	    	if(i==tabhost.getCurrentTab()){
	    		tabhostTV.setTextColor(Color.RED);
	    	}else{
	    		tabhostTV.setTextColor(Color.BLACK);
	    	}
		}
	}
	
	/**
	 * 初始化：onStart，加载数据（用于：主题）
	 */
	private void initLoadData_Subject(){
    	// The flag is set before the request, so returning to the page while the request is
    	// running does not send a second one. The counter goes back to the first page.
    	subjectFlag=true;
        pageNumber_Subject=1;
    	getLoadData(EConsts.PAGESIZE,EConsts.PAGENUMBER);
	}
	
	/**
	 * 初始化：onStart，加载数据（用于：热点）
	 */
	private void initLoadData_Hot(){
    	hotFlag=true;
        pageNumber_Hot=1;
    	getLoadData(EConsts.PAGESIZE,EConsts.PAGENUMBER);
	}
	
	/**
	 * 初始化：onStart，加载数据（用于：我的）
	 */
	private void initLoadData_My(){
    	// This dialog cannot be cancelled. UIHandler dismisses it when the first-load result for
    	// the My page arrives, whether that result succeeded or not.
    	myFlag=true;
        pageNumber_Recommend=1;
    	progressDialog.setMessage(getResources().getString(R.string.progress_tip_1));
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	getLoadData(EConsts.PAGESIZE,EConsts.PAGENUMBER);
	}
	
	private void initLoadData_All(){
    	// Resets all four tab counters, but only the range named by all_Type at this moment is
    	// requested.
    	allFlag=true;
        pageNumber_AllAG=1;
        pageNumber_AllHN=1;
        pageNumber_AllOU=1;
        pageNumber_AllVZ=1;
    	getLoadData(all_count,EConsts.PAGENUMBER);
	}
	
	/**
	 * 打开，左边菜单
	 */
	public void onClick_left(View view){
		// Toggles the left menu. Pager swiping is turned off while the menu is open and turned
		// back on when it closes.
		if(bidirSldingLayout.isLeftLayoutVisible()){
			bidirSldingLayout.scrollToContentFromLeftMenu();
			viewPager.setScrollable(true);
		}else{
			bidirSldingLayout.scrollToLeftMenu();
			viewPager.setScrollable(false);
		}
	}
	
	/**
	 * 打开，右边菜单
	 */
	public void onClick_right(View view){
		if(bidirSldingLayout.isRightLayoutVisible()){
			bidirSldingLayout.scrollToContentFromRightMenu();
			viewPager.setScrollable(true);
		}else{
			bidirSldingLayout.scrollToRightMenu();
			viewPager.setScrollable(false);
		}
	}
	
	public void onClick_ll1(View view){isSwitchViewPager(0);}
	public void onClick_ll2(View view){isSwitchViewPager(1);}
	public void onClick_ll3(View view){isSwitchViewPager(2);}
	public void onClick_ll4(View view){isSwitchViewPager(3);}
	
	/**
	 * 用于：判断底部按钮切换subjectOrHotOrMyOrAll界面
	 */
	private void isSwitchViewPager(int index){
		// A tap while either menu is open only closes that menu, and the page changes on a later
		// tap. Changing the page fires onPageSelected, which loads the page if needed.
		if(bidirSldingLayout.isLeftLayoutVisible()){
			bidirSldingLayout.scrollToContentFromLeftMenu();
			viewPager.setScrollable(true);
		}else if(bidirSldingLayout.isRightLayoutVisible()){
			bidirSldingLayout.scrollToContentFromRightMenu();
			viewPager.setScrollable(true);
		}else{
	    	viewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * 左边菜单，关闭消息
	 */
	public void onClick_menuLeftBack(View view){
		// Closes the left menu but leaves the pager's scrollable state as it is.
		if(bidirSldingLayout.isLeftLayoutVisible()){
			bidirSldingLayout.scrollToContentFromLeftMenu();
		}
	}

	/**
	 * 右边菜单，关闭消息
	 */
	public void onClick_menuRightBack(View view){
		if(bidirSldingLayout.isRightLayoutVisible()){
	    	bidirSldingLayout.scrollToContentFromRightMenu();
		}
	}

	/**
	 * 历史购买
	 */
	public void onClick_historyBuy(View view){
		Intent intent=new Intent();
		intent.setClass(this,EHistoryBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * 全部购买
	 */
	public void onClick_allBuy(View view){
		Intent intent=new Intent();
		intent.setClass(this,EMyBuyActivity.class);
		startActivity(intent);
	}

	/**
	 * 立即登录
	 */
	public void onClick_nowLogin(View view){
		Intent intent=new Intent();
		intent.setClass(this,EUserLoginActivity.class);
		// A successful login returns RESULT_OK, and onActivityResult then clears the
		// page flags so the pages reload for the new user.
		startActivityForResult(intent,EConsts.REQUESTCODE_LOGIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		Intent intent=getIntent();
		// The result comes after onStart, so the shown page reloads here when its flag was cleared.
		if((requestCode==EConsts.REQUESTCODE_LOGIN)&&(resultCode==Activity.RESULT_OK)){
			// After a login every shared page flag is cleared, so each page reloads on its next
			// showing with the new user's id in the request.
			subjectFlag=false;
	        hotFlag=false;
	        myFlag=false;
	        allFlag=false;
		}else if((requestCode==EConsts.REQUESTCODE_ARTICLE_DETAIL)&&(resultCode==EConsts.RESULT_ARTICLE_DETAIL_DELETE)){
			// Only the subject list opens article details with this request code, so a deletion
			// clears only the subject flag.
			subjectFlag=false;
		}
		initSubjectOrHotOrMyOrAll(viewPager.getCurrentItem());
	}
	
	/**
	 * 根据what，发送相应数据
	 * @param what：0第一次加载数据；1刷新数据；2加载更多数据
	 * msg.arg1：0-主题界面；1-热点界面；2-我的界面；3-全部界面；
	 * @param page：发出请求时的界面（0主题；1热点；2我的；3全部）
	 */
	private void sendMessageForWhat(String pageSize,String pageNumber,int what,int page){
	    // Runs on the worker thread for every request. It builds the query map, fetches the data
	    // for the given page, caches subject and hot results, and ends by sending one Message to
	    // UIHandler; msg.obj is null when the fetch gave nothing.
	    HashMap<String,String> map=new HashMap<String,String>();
		// An empty argument is left out of the map instead of being sent as an empty parameter.
		if(!pageSize.equals("")){
			map.put("pageSize",pageSize);
		}
		if(!pageNumber.equals("")){
			map.put("pageNumber",pageNumber);
		}
		Message msg=new Message();
		msg.what=what;
		// The page is the one the request was posted from, so msg.arg1 and the data fetched follow
		// it even when the user has swiped to another page before this runs on the worker thread.
		switch(page){
		case 0:
			// With a network, a logged-in user's id is added and the fetched rows also update the
			// cache. Without one, only a first load is served, from the cache.
			if(EUtil.isNetworkAvailable(this)){
				if(EConsts.USERINFO!=null){
			    	map.put("userId",EConsts.USERINFO.getData().getUserid());
				}
				// Only a non-null result touches the cache. A null result is passed on as it is,
				// and UIHandler reports a network error.
				msg.obj=eParseData.getSubjectData(type,map);
				if(msg.obj!=null){
					if(what!=2){
						//如果不是加载更多，则删除数据库
						db.deleteData("subject","type=?",new String[]{type});
					}
					// Every fetched row is cached with its zone type. After a first load and two
					// load-mores, the table holds all three pages for that zone until the next
					// first load or refresh deletes them.
					int size=((LinkedList<SubjectInfo>)msg.obj).size();
					LinkedList<SubjectInfo> subjectInfoList=(LinkedList<SubjectInfo>)msg.obj;
					for(int i=0;i<size;i++){
						SubjectInfo subjectInfo=subjectInfoList.get(i);
	    				ContentValues cv=new ContentValues();
	    				cv.put("type",type);
	    				cv.put("expertId",subjectInfo.getExpertId());
	    				cv.put("expiredTime",subjectInfo.getExpiredTime());
	    				cv.put("isPlay",subjectInfo.getIsPlay());
	    				cv.put("postId",subjectInfo.getPostId());
	    				cv.put("publishTime",subjectInfo.getPublishTime());
	    				cv.put("title",subjectInfo.getTitle());
	    				cv.put("userId",subjectInfo.getUserId());
	    				cv.put("userNick",subjectInfo.getUserNick());
	    				cv.put("userIcon",subjectInfo.getUserIcon());
	    				cv.put("isBuy",subjectInfo.getIsBuy());
	    				db.insertData("subject",cv);
					}
				}
			}else{
				// Offline, the flag is cleared so the page loads again when next shown. A first
				// load gets this zone's cached rows, while refresh and load more get an empty
				// list.
				subjectFlag=false;
				LinkedList<SubjectInfo> subjectInfoList=new LinkedList<SubjectInfo>();
				if(what==0){
				    // Every cached row for the zone is read, however many pages were stored.
				    Cursor cur=db.fetchData("subject",null,"type=?",new String[]{type},null,null,null);
				    if(cur!=null){
				        // On an empty cursor, moveToFirst leaves it after the last row, so the
				        // loop adds nothing and an empty list is sent.
				        cur.moveToFirst();
				        while(!cur.isAfterLast()){
				        	SubjectInfo subjectInfo=new SubjectInfo();
				        	subjectInfo.setExpertId(cur.getInt(cur.getColumnIndex("expertId")));
				        	subjectInfo.setExpiredTime(cur.getString(cur.getColumnIndex("expiredTime")));
				        	subjectInfo.setIsPlay(cur.getString(cur.getColumnIndex("isPlay")));
				        	subjectInfo.setPostId(cur.getInt(cur.getColumnIndex("postId")));
				        	subjectInfo.setPublishTime(cur.getString(cur.getColumnIndex("publishTime")));
				        	subjectInfo.setTitle(cur.getString(cur.getColumnIndex("title")));
				        	subjectInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
				        	subjectInfo.setUserNick(cur.getString(cur.getColumnIndex("userNick")));
				        	subjectInfo.setUserIcon(cur.getString(cur.getColumnIndex("userIcon")));
				        	subjectInfo.setIsBuy(cur.getString(cur.getColumnIndex("isBuy")));
				        	subjectInfoList.add(subjectInfo);
				            cur.moveToNext();
				        }
				    }
				}
				msg.obj=subjectInfoList;
			}
			msg.arg1=0;
			break;
		case 1:
			if(EUtil.isNetworkAvailable(this)){
				if(EConsts.USERINFO!=null){
			    	map.put("userId",EConsts.USERINFO.getData().getUserid());
				}
				// Follows the same flow as subjects, cached in the "hot" table with integer isPlay
				// and isBuy columns.
				msg.obj=eParseData.getHotData(type,map);
				if(msg.obj!=null){
					if(what!=2){
						db.deleteData("hot","type=?",new String[]{type});
					}
					int size=((LinkedList<HotExpertModel>)msg.obj).size();
					LinkedList<HotExpertModel> hotExpertModelList=(LinkedList<HotExpertModel>)msg.obj;
					for(int i=0;i<size;i++){
						HotExpertModel hotExpertModel=hotExpertModelList.get(i);
	    				ContentValues cv=new ContentValues();
	    				cv.put("type",type);
	    				cv.put("groupId",hotExpertModel.getGroupId());
	    				cv.put("headPic",hotExpertModel.getHeadPic());
	    				cv.put("introduce",hotExpertModel.getIntroduce());
	    				cv.put("isPlay",hotExpertModel.getIsPlay());
	    				cv.put("nickName",hotExpertModel.getNickName());
	    				cv.put("isBuy",hotExpertModel.getIsBuy());
	    				cv.put("userId",hotExpertModel.getUserId());
	    				db.insertData("hot",cv);
					}
				}
			}else{
				hotFlag=false;
				LinkedList<HotExpertModel> hotExpertModelList=new LinkedList<HotExpertModel>();
				if(what==0){
				    Cursor cur=db.fetchData("hot",null,"type=?",new String[]{type},null,null,null);
				    if(cur!=null){
				        cur.moveToFirst();
				        while(!cur.isAfterLast()){
				        	HotExpertModel hotExpertModel=new HotExpertModel();
				        	hotExpertModel.setGroupId(cur.getInt(cur.getColumnIndex("groupId")));
				        	hotExpertModel.setHeadPic(cur.getString(cur.getColumnIndex("headPic")));
				        	hotExpertModel.setIntroduce(cur.getString(cur.getColumnIndex("introduce")));
				        	hotExpertModel.setIsPlay(cur.getInt(cur.getColumnIndex("isPlay")));
				        	hotExpertModel.setNickName(cur.getString(cur.getColumnIndex("nickName")));
				        	hotExpertModel.setIsBuy(cur.getInt(cur.getColumnIndex("isBuy")));
				        	hotExpertModel.setUserId(cur.getInt(cur.getColumnIndex("userId")));
				        	hotExpertModelList.add(hotExpertModel);
				            cur.moveToNext();
				        }
				    }
				}
				msg.obj=hotExpertModelList;
			}
			msg.arg1=1;
			break;
		case 2:
			// A first load makes two requests, hot experts for the recommended list and the user's
			// own area data, and both must return non-null or msg.obj is null. Load more fetches
			// only the hot list.
			if(EUtil.isNetworkAvailable(this)){
				LinkedList<HotExpertModel> hotExpertModelList=new LinkedList<HotExpertModel>();
				List<LinkedList<MyExpertInfo>> MyExpertInfoList=new ArrayList<LinkedList<MyExpertInfo>>();//我的专区数据集合
				// This request uses map, which for the My page holds only pageSize and pageNumber,
				// without a user id.
				hotExpertModelList=eParseData.getHotData(type,map);
				List<Object> MyExpertInfoObjectList=new ArrayList<Object>();
				if(what==0){
					HashMap<String,String> userIdMap=new HashMap<String,String>();//上传 ID  userID
					// The My request sends the id under "userID", empty when no one is logged in,
					// so it still runs for guests and the recommended list can be shown.
					if(EConsts.USERINFO==null){
						userIdMap.put("userID","");
					}else{
						userIdMap.put("userID",EConsts.USERINFO.getData().getUserid());
					}
					MyExpertInfoList=eParseData.getMyData(type,userIdMap);
					if((MyExpertInfoList!=null)&&(hotExpertModelList!=null)){
						// Index 0 holds the My data (created list, then bought list) and index 1
						// the hot list; UIHandler reads them in this layout.
						MyExpertInfoObjectList.add(MyExpertInfoList);
						MyExpertInfoObjectList.add(hotExpertModelList);
						msg.obj=MyExpertInfoObjectList;
					}else{
						msg.obj=null;
					}
				}else{
					msg.obj=hotExpertModelList;
				}
			}
			// Without a network msg.obj stays null, so the My page's handler reports the failure
			// and closes its progress dialog.
			msg.arg1=2;
			break;
		case 3:
			// The All request has no network check and no cache. It sends the letter range that is
			// current when it runs on the worker.
			map.put("type",all_Type);
			msg.obj=eParseData.getAllData(type,map);
			msg.arg1=3;
			break;
		}
		mUIHandler.sendMessage(msg);
	}
	
	/**
	 * 从服务器获取相应数据（第一次加载），并发送数据
	 */
	private void getLoadData(String pageSize,String pageNumber){
		//发送消息，由UIHandler更新UI
		final String pageSize_tmp=pageSize;
		final String pageNumber_tmp=pageNumber;
		// The page is read here on the main thread, where the pager lives, and carried into the
		// worker task.
		final int page_tmp=viewPager.getCurrentItem();
		handler.post(new Runnable(){
	        @Override
	        public void run(){
	        	// A request made through getLoadData is always a first load (what 0).
	        	sendMessageForWhat(pageSize_tmp,pageNumber_tmp,0,page_tmp);
	        }
	    });
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler{
		public UIHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
		    	if(msg.arg1==0){
		    		if(msg.obj==null){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
						subjectFlag=false;
						// A refresh sent as a first load (no adapter yet) ends here too.
						mPullDownView_Subject.notifyDidRefresh(false);
		    		}else{
		    			// An empty first result builds no adapter, so a later refresh on this page
		    			// is sent as a first load again.
		    			if(((LinkedList<SubjectInfo>)msg.obj).size()==0){
			                mPullDownView_Subject.notifyDidDataLoad(true);
		    			}else{
		    				subjectLV=mPullDownView_Subject.getListView();
		    				subjectLV.setSelector(R.drawable.selector_list);
		    				// The received list becomes subjectList and backs the new adapter;
		    				// later refreshes and load-mores change this list and notify the
		    				// adapter.
		    				subjectList=(LinkedList<SubjectInfo>) msg.obj;
		    				subjectAdapter=new SubjectBaseAdapter(subjectList,EVIPActivity.this);
		    				subjectLV.setAdapter(subjectAdapter);
				            mPullDownView_Subject.enableAutoFetchMore(true,0);
							subjectLV.setOnItemClickListener(new OnItemClickListener(){
					            @Override
					            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
					            	if(EUtil.isNetworkAvailable(EVIPActivity.this)){
					            		//用于VIP昵称后的括号，写VIP或者(专家)
					            		if(EConsts.USERINFO!=null){
						            		// EXPERTFLAG records whether the tapped item is the
						            		// user's own. In the VIP zone this is the row's
						            		// isMyself of "1"; otherwise the expert id is compared
						            		// with the logged-in user id parsed as an integer.
						            		// With no one logged in, the flag keeps its last
						            		// value.
						            		if(type.equals(EConsts.VIP)){
						            			if(subjectList.get(position).getIsMyself().equals("1")){
						            				EConsts.EXPERTFLAG=true;
						            			}else{
						            				EConsts.EXPERTFLAG=false;
						            			}
						            		}else{
						            			if(subjectList.get(position).getExpertId()==Integer.valueOf(EConsts.USERINFO.getData().getUserid()).intValue()){
						            				EConsts.EXPERTFLAG=true;
						            			}else{
						            				EConsts.EXPERTFLAG=false;
						            			}
						            		}
					            		}
				            			
					            		// Opens the article when the user is logged in and the row
					            		// is bought ("1") or is the user's own with isBuy "0";
					            		// every other case opens the expert detail. Example: a
					            		// logged-in user tapping another expert's row with isBuy
					            		// "0" gets the expert detail.
					            		if((EConsts.USERINFO!=null)&&
				            				(subjectList.get(position).getIsBuy().equals("1")||
				            				(EConsts.EXPERTFLAG&&subjectList.get(position).getIsBuy().equals("0")))){
					                        Intent intent=new Intent();
					                        intent.setClass(EVIPActivity.this,EArticleDetailActivity.class);
					                        intent.putExtra("headPic",subjectList.get(position).getUserIcon());
					                        intent.putExtra("postId",String.valueOf(subjectList.get(position).getPostId()));
					                        intent.putExtra("expertId",String.valueOf(subjectList.get(position).getExpertId()));
					                        intent.putExtra("expertNick",subjectList.get(position).getUserNick());
					                        intent.putExtra("type",type);
					                    	if(EConsts.EXPERTFLAG){
								        		// themeType tells the article screen whether its
								        		// viewer is the author ("0") or not ("1").
								        		intent.putExtra("themeType","0");
									        }else{
								        		intent.putExtra("themeType","1");
									        }
				        	                // The request code is matched in onActivityResult, where a
				        	                // deleted article clears the subject flag.
				        	                EVIPActivity.this.startActivityForResult(intent,EConsts.REQUESTCODE_ARTICLE_DETAIL);
					            		}else{
					                        Intent intent=new Intent(EVIPActivity.this,EExpertDetailActivity.class);
					                        intent.putExtra("type",type);
					                        intent.putExtra("groupId",String.valueOf(subjectList.get(position).getExpertId()));
					                        startActivity(intent);
					            		}
					            	}else{
				        				EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
					            	}
					            }
							});
							// The test uses the whole list, which here is just this first page.
							// With a page size of 10, 10 rows give 0 and pass false, while 7 rows
							// give 7 and pass true.
							if(subjectList.size()%Integer.valueOf(EConsts.PAGESIZE).intValue()==0){
			                    mPullDownView_Subject.notifyDidDataLoad(false);
							}else{
			                    mPullDownView_Subject.notifyDidDataLoad(true);
							}
		    			}
		    		}
		    	}
		    	// Hot results follow the subject pattern, but isMyself and isBuy are integers and
		    	// bought or own rows open EExpertActivity.
		    	if(msg.arg1==1){
		    		if(msg.obj==null){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
						hotFlag=false;
						mPullDownView_Hot.notifyDidRefresh(false);
		    		}else{
		    			if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
			                mPullDownView_Hot.notifyDidDataLoad(true);
		    			}else{
		    				hotLV=mPullDownView_Hot.getListView();
		    				hotLV.setSelector(R.drawable.selector_list);
				    		hotList=(LinkedList<HotExpertModel>)msg.obj;
		    				hotAdapter=new HotBaseAdapter(hotList,EVIPActivity.this,type);
		    				hotLV.setAdapter(hotAdapter);
		    				mPullDownView_Hot.enableAutoFetchMore(true,0);
				            hotLV.setOnItemClickListener(new OnItemClickListener(){
					            @Override public void onItemClick(AdapterView<?> parent,View view,int position,long id){
					            	if(EUtil.isNetworkAvailable(EVIPActivity.this)){
					            		if(EConsts.USERINFO!=null){
						            		if(type.equals(EConsts.VIP)){
						            			if(hotList.get(position).getIsMyself()==1){
						            				EConsts.EXPERTFLAG=true;
						            			}else{
						            				EConsts.EXPERTFLAG=false;
						            			}
						            		}else{
						            			if(hotList.get(position).getGroupId()==Integer.valueOf(EConsts.USERINFO.getData().getUserid()).intValue()){
						            				EConsts.EXPERTFLAG=true;
						            			}else{
						            				EConsts.EXPERTFLAG=false;
						            			}
						            		}
					            		}
					            		
					            		if((EConsts.USERINFO!=null)&&
					            			((hotList.get(position).getIsBuy()==1)||
					            			(EConsts.EXPERTFLAG&&(hotList.get(position).getIsBuy()==0)))){
					                        Intent intent=new Intent();
					                        intent.setClass(EVIPActivity.this,EExpertActivity.class);
					                        intent.putExtra("type",type);
					                        intent.putExtra("expertId",String.valueOf(hotList.get(position).getGroupId()));
					                        intent.putExtra("title",hotList.get(position).getNickName());
					                        intent.putExtra("headPic",hotList.get(position).getHeadPic());
					                        intent.putExtra("isAuto",hotList.get(position).getIsAuto());
					                        startActivity(intent);
					            		}else{
					                        Intent intent=new Intent(EVIPActivity.this,EExpertDetailActivity.class);
					                        intent.putExtra("groupId",String.valueOf(hotList.get(position).getGroupId()));
					                        intent.putExtra("type",type);
					                        startActivity(intent);
					            		}
					            	}else{
				        				EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
					            	}
					            }
				            });
							if(hotList.size()%Integer.valueOf(EConsts.PAGESIZE).intValue()==0){
			                    mPullDownView_Hot.notifyDidDataLoad(false);
							}else{
			                    mPullDownView_Hot.notifyDidDataLoad(true);
							}
		    			}
		    		}
		    	}
		    	// Both outcomes use the layout built in sendMessageForWhat. A guest sees the login
		    	// prompt with recommended experts from index 1; a logged-in user sees the created
		    	// and bought lists from index 0.
		    	if(msg.arg1==2){
		    		if(msg.obj==null){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
						myFlag=false;
		    		}else{
		    			if(EConsts.USERINFO==null){
		    				noMyBuyLL.setVisibility(View.VISIBLE);
		    				myCreateLL.setVisibility(View.GONE);
		    				myBuyLL.setVisibility(View.GONE);
		    				tipTV.setText("您还未登录，请先登录");
		    				nowLoginBtn.setVisibility(View.VISIBLE);
		    				recommendLV=mPullDownView_My.getListView();
		    				// The hot list at index 1 is passed through EUtil.getAllList with 2 to
		    				// produce the list of rows that RecommendBaseAdapter takes.
		    				recommendList=EUtil.getAllList(((List<LinkedList<HotExpertModel>>)msg.obj).get(1),2);
		    				recommendAdapter=new RecommendBaseAdapter(recommendList,EVIPActivity.this,type);
		    				recommendLV.setAdapter(recommendAdapter);
				            mPullDownView_My.enableAutoFetchMore(true,0);
				            mPullDownView_My.notifyDidDataLoad(false);
		    			}else{
		    				noMyBuyLL.setVisibility(View.GONE);
		    				nowLoginBtn.setVisibility(View.GONE);
		    				bottomLL.setVisibility(View.VISIBLE);
		    				myCreateList=(LinkedList<MyExpertInfo>)((List<?>)((List<?>)msg.obj).get(0)).get(0);
		    				myBuyList=(LinkedList<MyExpertInfo>)((List<?>)((List<?>)msg.obj).get(0)).get(1);
		    				// An empty created list hides its section. Tapping a created row opens
		    				// that expert with EXPERTFLAG set to true.
		    				if(myCreateList.size()!=0){
		    					myCreateLL.setVisibility(View.VISIBLE);
		    					myCreateAdapter=new MyCreateBaseAdapter(myCreateList,EVIPActivity.this);
		    					myCreateLV.setAdapter(myCreateAdapter);
		    					myCreateLV.setSelector(R.drawable.selector_list);
		    					myCreateLV.setOnItemClickListener(new OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent,View view,
											int position,long id){
				                        Intent intent=new Intent();
				                        intent.setClass(EVIPActivity.this,EExpertActivity.class);
				                        intent.putExtra("type",type);
				                        intent.putExtra("expertId",String.valueOf(myCreateList.get(position).getExpertInfo().getExpertId()));
				                        intent.putExtra("title",myCreateList.get(position).getExpertInfo().getUserNick());
				                        intent.putExtra("headPic",myCreateList.get(position).getExpertInfo().getUserIcon());
				            			EConsts.EXPERTFLAG=true;
				                        EVIPActivity.this.startActivity(intent);
									}
		    					});
		    				}else{
		    					myCreateLL.setVisibility(View.GONE);
		    				}
		    				// Bought rows open the expert with EXPERTFLAG false. With no bought
		    				// experts, the recommended list takes that section's place under a
		    				// different tip text.
		    				if(myBuyList.size()!=0){
		    					myBuyLL.setVisibility(View.VISIBLE);
		    					myBuyAdapter=new MyBuyBaseAdapter(myBuyList,EVIPActivity.this,type);
		    					myBuyLV.setAdapter(myBuyAdapter);
		    					myBuyLV.setSelector(R.drawable.selector_list);
		    					myBuyLV.setOnItemClickListener(new OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				                        Intent intent=new Intent();
				                        intent.setClass(EVIPActivity.this,EExpertActivity.class);
				                        intent.putExtra("type",type);
				                        intent.putExtra("expertId",String.valueOf(myBuyList.get(position).getExpertInfo().getExpertId()));
				                        intent.putExtra("title",myBuyList.get(position).getExpertInfo().getUserNick());
				                        intent.putExtra("headPic",myBuyList.get(position).getExpertInfo().getUserIcon());
				                        intent.putExtra("isAuto",myBuyList.get(position).getExpertInfo().getIsAuto());
				            			EConsts.EXPERTFLAG=false;
				                        EVIPActivity.this.startActivity(intent);
									}
		    					});
		    				}else{
		    					//我的订阅==0，推荐专家
		    					noMyBuyLL.setVisibility(View.VISIBLE);
		    					myBuyLL.setVisibility(View.GONE);
		        				tipTV.setText(getResources().getString(R.string.layout_word_91));
			    				recommendLV=mPullDownView_My.getListView();
			    				recommendList=EUtil.getAllList(((List<LinkedList<HotExpertModel>>)msg.obj).get(1),2);
			    				recommendAdapter=new RecommendBaseAdapter(recommendList,EVIPActivity.this,type);
			    				recommendLV.setAdapter(recommendAdapter);
					            mPullDownView_My.enableAutoFetchMore(true,0);
					            mPullDownView_My.notifyDidDataLoad(false);
		    				}
		    			}
		    		}
		    		// Dismissed after every first-load result for this page, success or failure,
		    		// to match the show in initLoadData_My.
		    		progressDialog.dismiss();
		    	}
				// The result goes to the tab named by all_Type when it is handled. A tab's own
				// flag is cleared on failure so that its next selection loads again.
				if(msg.arg1==3){
					if(all_Type.equals("A-G")){
			    		if(msg.obj==null){
			    			EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							allFlag_ag=false;
							mPullDownView_AllAG.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
				                mPullDownView_AllAG.notifyDidDataLoad(true);
			    			}else{
			    				allLV_ag=mPullDownView_AllAG.getListView();
								// The flat expert list is passed through EUtil.getAllList with 3
								// to make this tab's rows, but the short-page test counts the flat
								// list. Example: 39 experts give 39 % 39 = 0, so false is passed.
								allList_ag=EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3);
			    				allAdapter=new AllBaseAdapter(allList_ag,EVIPActivity.this,type);
			    				// allAdapter_ag keeps this tab's adapter for refresh and load
			    				// more, while allAdapter is overwritten by whichever tab loads
			    				// next.
			    				allAdapter_ag=allAdapter;
			    				allLV_ag.setAdapter(allAdapter);
								mPullDownView_AllAG.enableAutoFetchMore(true,0);
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			                        mPullDownView_AllAG.notifyDidDataLoad(false);
								}else{
			                        mPullDownView_AllAG.notifyDidDataLoad(true);
								}
			    			}
			    		}
					}
					if(all_Type.equals("H-N")){
			    		if(msg.obj==null){
			    			EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							allFlag_hn=false;
							mPullDownView_AllHN.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
				                mPullDownView_AllHN.notifyDidDataLoad(true);
			    			}else{
			    				allLV_hn=mPullDownView_AllHN.getListView();
			    				allList_hn=EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3);
			    				allAdapter=new AllBaseAdapter(allList_hn,EVIPActivity.this,type);
			    				allAdapter_hn=allAdapter;
			    				allLV_hn.setAdapter(allAdapter);
								mPullDownView_AllHN.enableAutoFetchMore(true,0);
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			                        mPullDownView_AllHN.notifyDidDataLoad(false);
								}else{
			                        mPullDownView_AllHN.notifyDidDataLoad(true);
								}
			    			}
			    		}
					}
					if(all_Type.equals("O-U")){
			    		if(msg.obj==null){
			    			EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							allFlag_ou=false;
							mPullDownView_AllOU.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
				                mPullDownView_AllOU.notifyDidDataLoad(true);
			    			}else{
			    				allLV_ou=mPullDownView_AllOU.getListView();
			    				allList_ou=EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3);
			    				allAdapter=new AllBaseAdapter(allList_ou,EVIPActivity.this,type);
			    				allAdapter_ou=allAdapter;
			    				allLV_ou.setAdapter(allAdapter);
			    				mPullDownView_AllOU.enableAutoFetchMore(true,0);
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			                        mPullDownView_AllOU.notifyDidDataLoad(false);
								}else{
			                        mPullDownView_AllOU.notifyDidDataLoad(true);
								}
			    			}
			    		}
					}
					if(all_Type.equals("V-Z")){
			    		if(msg.obj==null){
			    			EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							allFlag_vz=false;
							mPullDownView_AllVZ.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
			    				mPullDownView_AllVZ.notifyDidDataLoad(true);
			    			}else{
			    				allLV_vz=mPullDownView_AllVZ.getListView();
			    				allList_vz=EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3);
			    				allAdapter=new AllBaseAdapter(allList_vz,EVIPActivity.this,type);
			    				allAdapter_vz=allAdapter;
			    				allLV_vz.setAdapter(allAdapter);
			    				mPullDownView_AllVZ.enableAutoFetchMore(true,0);
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			    					mPullDownView_AllVZ.notifyDidDataLoad(false);
								}else{
			    					mPullDownView_AllVZ.notifyDidDataLoad(true);
								}
			    			}
			    		}
					}
				}
		    	break;
		    case 1:
		    	// A refresh result replaces the page's list in place and notifies the existing
		    	// adapter. The counter goes back to 1 in every outcome, so the next load more asks
		    	// for page 2.
		    	if(msg.arg1==0){
		    		if(msg.obj==null){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		    			mPullDownView_Subject.notifyDidRefresh(false);
		    		}else{
		    			// Offline, the worker sends an empty list rather than null, so the network
		    			// is checked again here to report an error instead of treating it as no
		    			// data.
		    			if(EUtil.isNetworkAvailable(EVIPActivity.this)){
			    			if(((LinkedList<SubjectInfo>)msg.obj).size()==0){
			    				mPullDownView_Subject.notifyDidRefresh(true);
			    			}else{
				        		showToast(EVIPActivity.this,"刷新成功",Toast.LENGTH_SHORT);
					    		subjectList.clear();
					    		subjectList.addAll((LinkedList<SubjectInfo>)msg.obj);
					    		subjectAdapter.notifyDataSetChanged();
								if(subjectList.size()%Integer.valueOf(EConsts.PAGESIZE).intValue()==0){
				                    mPullDownView_Subject.notifyDidRefresh(false);
								}else{
					    			mPullDownView_Subject.notifyDidRefresh(true);
								}
			    			}
		    			}else{
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			mPullDownView_Subject.notifyDidRefresh(false);
		    			}
		    		}
		    		pageNumber_Subject=1;
		    	}
		    	if(msg.arg1==1){
		    		if(msg.obj==null){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		    			mPullDownView_Hot.notifyDidRefresh(false);
		    		}else{
		    			if(EUtil.isNetworkAvailable(EVIPActivity.this)){
			    			if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
			    				mPullDownView_Hot.notifyDidRefresh(true);
			    			}else{
				        		showToast(EVIPActivity.this,"刷新成功",Toast.LENGTH_SHORT);
					    		hotList.clear();
					    		hotList.addAll((LinkedList<HotExpertModel>)msg.obj);
					    		hotAdapter.notifyDataSetChanged();
								if(hotList.size()%Integer.valueOf(EConsts.PAGESIZE).intValue()==0){
				                    mPullDownView_Hot.notifyDidRefresh(false);
								}else{
					    			mPullDownView_Hot.notifyDidRefresh(true);
								}
			    			}
		    			}else{
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			mPullDownView_Hot.notifyDidRefresh(false);
		    			}
		    		}
		    		pageNumber_Hot=1;
		    	}
		    	if(msg.arg1==2){
		    		//下拉刷新，屏幕已隐藏RefreshView
				}
				if(msg.arg1==3){
					// Refreshing a letter tab passes the new page through EUtil.getAllList with 3
					// and replaces that tab's rows, then resets that tab's counter.
					if(all_Type.equals("A-G")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							mPullDownView_AllAG.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
		    					mPullDownView_AllAG.notifyDidRefresh(true);
			    			}else{
				        		showToast(EVIPActivity.this,"刷新成功",Toast.LENGTH_SHORT);
				        		allList_ag.clear();
				        		allList_ag.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				        		allAdapter_ag.notifyDataSetChanged();
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			    					mPullDownView_AllAG.notifyDidRefresh(false);
								}else{
				    				mPullDownView_AllAG.notifyDidRefresh(true);
								}
			    			}
			    		}
						pageNumber_AllAG=1;
					}
					if(all_Type.equals("H-N")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							mPullDownView_AllHN.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
		    					mPullDownView_AllHN.notifyDidRefresh(true);
			    			}else{
				        		showToast(EVIPActivity.this,"刷新成功",Toast.LENGTH_SHORT);
				        		allList_hn.clear();
				        		allList_hn.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				        		allAdapter_hn.notifyDataSetChanged();
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			    					mPullDownView_AllHN.notifyDidRefresh(false);
								}else{
				    				mPullDownView_AllHN.notifyDidRefresh(true);
								}
			    			}
			    		}
						pageNumber_AllHN=1;
					}
					if(all_Type.equals("O-U")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			mPullDownView_AllOU.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
		    					mPullDownView_AllOU.notifyDidRefresh(true);
			    			}else{
				        		showToast(EVIPActivity.this,"刷新成功",Toast.LENGTH_SHORT);
				        		allList_ou.clear();
				        		allList_ou.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				        		allAdapter_ou.notifyDataSetChanged();
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			    					mPullDownView_AllOU.notifyDidRefresh(false);
								}else{
				    				mPullDownView_AllOU.notifyDidRefresh(true);
								}
			    			}
			    		}
						pageNumber_AllOU=1;
					}
					if(all_Type.equals("V-Z")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
							mPullDownView_AllVZ.notifyDidRefresh(false);
			    		}else{
			    			if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
		    					mPullDownView_AllVZ.notifyDidRefresh(true);
			    			}else{
				        		showToast(EVIPActivity.this,"刷新成功",Toast.LENGTH_SHORT);
				        		allList_vz.clear();
				        		allList_vz.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				        		allAdapter_vz.notifyDataSetChanged();
								if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
			    					mPullDownView_AllVZ.notifyDidRefresh(false);
								}else{
				    				mPullDownView_AllVZ.notifyDidRefresh(true);
								}
			    			}
			    		}
						pageNumber_AllVZ=1;
					}
				}
		    	break;
		    case 2:
		    	// A load-more result is appended. A failure or an empty page lowers the counter so
		    	// the same page is asked for again. The short-page test here uses only the new
		    	// page's size: 10 more subjects at a page size of 10 give 0 and pass false.
		    	if(msg.arg1==0){
		    		// The network is checked again because the worker sends an empty list, not
		    		// null, when it has no network.
		    		if((msg.obj==null)||(!EUtil.isNetworkAvailable(EVIPActivity.this))){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		    			pageNumber_Subject=pageNumber_Subject-1;
		                mPullDownView_Subject.notifyDidLoadMore(false);
		    		}else{
		    			if(((LinkedList<SubjectInfo>)msg.obj).size()==0){
		    				pageNumber_Subject=pageNumber_Subject-1;
	    					mPullDownView_Subject.notifyDidLoadMore(true);
		    			}else{
				    		subjectList.addAll((LinkedList<SubjectInfo>)msg.obj);
				    		subjectAdapter.notifyDataSetChanged();
							if(((LinkedList<SubjectInfo>)msg.obj).size()%Integer.valueOf(EConsts.PAGESIZE).intValue()==0){
								mPullDownView_Subject.notifyDidLoadMore(false);
							}else{
								mPullDownView_Subject.notifyDidLoadMore(true);
							}
		    			}
		    		}
		    	}
		    	if(msg.arg1==1){
		    		if((msg.obj==null)||(!EUtil.isNetworkAvailable(EVIPActivity.this))){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		    			pageNumber_Hot=pageNumber_Hot-1;
		                mPullDownView_Hot.notifyDidLoadMore(false);
		    		}else{
		    			if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
		    				pageNumber_Hot=pageNumber_Hot-1;
	    					mPullDownView_Hot.notifyDidLoadMore(true);
		    			}else{
				    		hotList.addAll((LinkedList<HotExpertModel>)msg.obj);
				    		hotAdapter.notifyDataSetChanged();
							if(((LinkedList<HotExpertModel>)msg.obj).size()%Integer.valueOf(EConsts.PAGESIZE).intValue()==0){
								mPullDownView_Hot.notifyDidLoadMore(false);
							}else{
								mPullDownView_Hot.notifyDidLoadMore(true);
							}
		    			}
		    		}
		    	}
		    	// After appending, the recommended list always passes false, whatever the size of
		    	// the page.
		    	if(msg.arg1==2){
		    		if(msg.obj==null){
						EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
	    				pageNumber_Recommend=pageNumber_Recommend-1;
	    				mPullDownView_My.notifyDidLoadMore(false);
		    		}else if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
	    				pageNumber_Recommend=pageNumber_Recommend-1;
	    				mPullDownView_My.notifyDidLoadMore(true);
		    		}else{
		    			recommendList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj),2));
		    			recommendAdapter.notifyDataSetChanged();
	    				mPullDownView_My.notifyDidLoadMore(false);
		    		}
				}
				// Each letter tab appends to its own list and uses its own adapter and counter,
				// chosen by all_Type at the time the reply is handled.
				if(msg.arg1==3){
					if(all_Type.equals("A-G")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			pageNumber_AllAG=pageNumber_AllAG-1;
			                mPullDownView_AllAG.notifyDidLoadMore(false);
			    		}else if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
 		    				mPullDownView_AllAG.notifyDidLoadMore(true);
		    				pageNumber_AllAG=pageNumber_AllAG-1;
			    		}else{
					    	allList_ag.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
					    	allAdapter_ag.notifyDataSetChanged();
							if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
								mPullDownView_AllAG.notifyDidLoadMore(false);
							}else{
								mPullDownView_AllAG.notifyDidLoadMore(true);
							}
			    		}
					}
					if(all_Type.equals("H-N")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			pageNumber_AllHN=pageNumber_AllHN-1;
			                mPullDownView_AllHN.notifyDidLoadMore(false);
			    		}else if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
 		    				mPullDownView_AllHN.notifyDidLoadMore(true);
		    				pageNumber_AllHN=pageNumber_AllHN-1;
			    		}else{
				    		allList_hn.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				    		allAdapter_hn.notifyDataSetChanged();
							if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
								mPullDownView_AllHN.notifyDidLoadMore(false);
							}else{
								mPullDownView_AllHN.notifyDidLoadMore(true);
							}
			    		}
					}
					if(all_Type.equals("O-U")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			pageNumber_AllOU=pageNumber_AllOU-1;
			                mPullDownView_AllOU.notifyDidLoadMore(false);
			    		}else if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
 		    				mPullDownView_AllOU.notifyDidLoadMore(true);
		    				pageNumber_AllOU=pageNumber_AllOU-1;
			    		}else{
				    		allList_ou.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				    		allAdapter_ou.notifyDataSetChanged();
							if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
								mPullDownView_AllOU.notifyDidLoadMore(false);
							}else{
								mPullDownView_AllOU.notifyDidLoadMore(true);
							}
			    		}
					}
					if(all_Type.equals("V-Z")){
			    		if(msg.obj==null){
							EVIPActivity.this.showToast(EVIPActivity.this,getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			    			pageNumber_AllVZ=pageNumber_AllVZ-1;
			                mPullDownView_AllVZ.notifyDidLoadMore(false);
			    		}else if(((LinkedList<ExpertInfo>)msg.obj).size()==0){
 		    				mPullDownView_AllVZ.notifyDidLoadMore(true);
		    				pageNumber_AllVZ=pageNumber_AllVZ-1;
			    		}else{
				    		allList_vz.addAll(EUtil.getAllList(((LinkedList<ExpertInfo>)msg.obj),3));
				    		allAdapter_vz.notifyDataSetChanged();
							if(((LinkedList<ExpertInfo>)msg.obj).size()%Integer.valueOf(all_count).intValue()==0){
								mPullDownView_AllVZ.notifyDidLoadMore(false);
							}else{
								mPullDownView_AllVZ.notifyDidLoadMore(true);
							}
			    		}
					}
				}
		    	break;
			default:break;
			}
		}
	}
	
	/**
	 * “搜索”按钮
	 */
	public void onClick_search(View view){
		// While the right menu is open the search button only closes it. Otherwise a blank query
		// shows a tip dialog, and any other query opens ESearchActivity with the zone and the
		// trimmed text.
		if(bidirSldingLayout.isRightLayoutVisible()){
			bidirSldingLayout.scrollToContentFromRightMenu();
		}else{
			if(searchET.getText().toString().trim().equals("")){
				showDialog(this,getResources().getString(R.string.tip),getResources().getString(R.string.layout_word_93),true,false);
			}else{
				Intent intent=new Intent(this,ESearchActivity.class);
				intent.putExtra("searchType",type);
				intent.putExtra("searchContent",searchET.getText().toString().trim());
				intent.putExtra("isSearch",true);
				EVIPActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * ViewPager的监听
	 */
	public class EViewPagerListener implements ViewPager.OnPageChangeListener{
		@Override 
		public void onPageSelected(int position){
			// Called for a swipe or for setCurrentItem with a new index; it marks the page's
			// bottom item and loads the page on its first showing.
			initSubjectOrHotOrMyOrAll(position);
		}
		@Override 
		public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){}

		@Override
		public void onPageScrollStateChanged(int state){}
	}
	
}
