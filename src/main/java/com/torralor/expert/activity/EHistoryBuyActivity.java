/*
 * Shows the user's purchase history plus a pager with a VIP page and a gold page of
 * recommendations, each with pull-to-refresh and paging. Every network call runs on a private
 * HandlerThread via handler, and its result comes back as a Message to one of two main-looper
 * handlers: UIHandler for the history (what 4097) and UIHotHandler for recommendations (what 0 is
 * the first load, 1 a refresh, 2 load more; arg1 is 0 for VIP and 2 for gold). The VIP page is
 * first loaded only when the history is empty, and the gold page the first time it is selected. A
 * first load must run before refresh or load-more can use that page's list and adapter. While the
 * right sliding menu is open, the history list and the pager are locked from scrolling.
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
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.adapter.AllMyBuyBaseAdapter;
import com.torralor.expert.adapter.EViewPagerAdapter;
import com.torralor.expert.adapter.RecommendBaseAdapter;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomListView;
import com.torralor.expert.custom.CustomViewPager;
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
 * 
 * 历史购买
 *
 */
public class EHistoryBuyActivity extends EBaseActivity{

	/*自义定左右滑动，可拖动的view*/
	private BidirSlidingLayout bidirSldingLayout;
	/**
	 * Raw screen X of the last touch down and up, compared in onTouchEvent to detect a rightward
	 * swipe that closes the menu.
	 */
	private int downX,upX;
	
	/*历史购买列表*/
	private CustomListView historyBuyLV;
	private TextView hotVipTV,hotGoldTV;//vip和黄金
	private AllMyBuyBaseAdapter historyBuyAdapter;
	/**
	 * Shown in onCreate and dismissed by UIHandler on the first message it gets, whether that load
	 * succeeded or failed.
	 */
	private ProgressDialog progress;
	private UIHandler mUIHandler;		
	/**
	 * Kept as a field so the item click listener can look up the clicked row by position.
	 */
	private List<ExpertInfo> historyList;//历史购买数据
	
	private LinearLayout noHistoryBuyLL;
	
	/*view切换*/
	private CustomViewPager mViewPage;
	private LayoutInflater inflater;
	private View vVIP,vGold;
	private List<View> views;//用来区分viewpage
	private EParseData eParseData;
	/**
	 * Which recommendation type sendMessageForWhat fetches. It is read on the background thread
	 * when the request runs, not when it is queued.
	 */
	private String hotData_type;
	
	/*VIP推荐*/
	private PullDownView mPullDownView_vip;
	/**
	 * Last VIP page requested. It is raised before a load-more request, reset to 1 on refresh, and
	 * lowered again when a load-more fails, so a retry asks for the same page.
	 */
	private int pageNumber_vip=1;
	/**
	 * Set once the first VIP page has been requested, so an empty history starts that load only
	 * once.
	 */
	private boolean flag_vip=false;	
	private ListView vipLV;
	private RecommendBaseAdapter recommendAdapter;
	/**
	 * The VIP rows after EUtil.getAllList regroups them. Refresh and load-more change this same
	 * list in place, so the adapter built on it in the first load sees the changes.
	 */
	private List<List<HotExpertModel>> vipList;
	
	/*黄金推荐*/
	private PullDownView mPullDownView_gold;
	private int pageNumber_gold=1;
	/**
	 * Set once the gold pull-down listener is attached and its first page requested, so selecting
	 * the gold page again does neither.
	 */
	private boolean flag_gold=false;		
	private ListView goldLV;
	private List<List<HotExpertModel>> goldList;
	// 黄金推荐有自己的适配器：VIP列表刷新、加载更多时通知的仍是VIP的recommendAdapter
	private RecommendBaseAdapter goldAdapter;
	
	/**
	 * Background thread whose looper runs every network request. It is quit in onDestroy.
	 */
	private HandlerThread thread;
	private Handler handler;
	private UIHotHandler mUIHotHandler;
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e_history_buy);
        
        eParseData=new EParseDataImpl();
        mUIHandler = new UIHandler(Looper.getMainLooper());
        
        bidirSldingLayout =(BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
        inflater=LayoutInflater.from(this);
        historyBuyLV=(CustomListView) findViewById(R.id.historyBuyLV);
        
        noHistoryBuyLL=(LinearLayout) findViewById(R.id.noHistoryBuyLL);
        
        mViewPage=(CustomViewPager) findViewById(R.id.viewPager);
        hotVipTV=(TextView)findViewById(R.id.hotVipTV);
        hotGoldTV=(TextView)findViewById(R.id.hotGoldTV);
        
        
        views=new ArrayList<View>();
        vVIP=inflater.inflate(R.layout.e_commend_vip, null);
        vGold=inflater.inflate(R.layout.e_commend_gold, null);
        // The order added here fixes the page indices: 0 is VIP and 1 is gold, as onPageSelected
        // and changeTabStatus expect.
        views.add(vVIP);views.add(vGold);
        
        mViewPage.setAdapter(new EViewPagerAdapter(views));
        mViewPage.setCurrentItem(0);
        
        mViewPage.setOnPageChangeListener(new EViewPagerListener());
        
        mPullDownView_vip = (PullDownView) vVIP.findViewById(R.id.pull_down_view);
        // The listener uses handler, which is only assigned further down. It is safe because the
        // listener runs later, on a user pull, after onCreate has finished.
        mPullDownView_vip.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				handler.post(new Runnable() {
				    public void run() {
				    	sendMessageForWhat("14","1",1);
				    }
				  });
			}
			
			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
				    public void run() {
				    	// The counter is raised on the background thread before the request, e.g.
				    	// from 1 to 2, and UIHotHandler case 2 lowers it back to 1 if the load
				    	// fails.
				    	pageNumber_vip=pageNumber_vip+1;
				    	sendMessageForWhat("14",String.valueOf(pageNumber_vip),2);
				    }
				  });
			}
		});
        
        
		thread = new HandlerThread("EHistoryBuyActivity");
		thread.start();
		
		handler = new Handler(thread.getLooper());
		mUIHotHandler = new UIHotHandler(Looper.getMainLooper());
		
		progress=new ProgressDialog(this); 
        progress.setMessage(getResources().getString(R.string.progress_tip_1)); 
        progress.setCancelable(false);
        // The dialog can't be dismissed by the user and stays up until UIHandler handles the
        // history result.
        progress.show();
		
		handler.post(new Runnable() {
		    public void run() {
				Message msg=new Message();
				 HashMap<String, String> map = new HashMap<String, String>();	
				 map.put("userId", EConsts.USERINFO.getData().getUserid());
				 // Runs on the background thread. A null result is how UIHandler tells a failed
				 // request from an empty history.
				 msg.obj=eParseData.getHistoryBuyExpert(map);
				 msg.what=4097;
				//发送消息到UI线程， 更新界面 
				 mUIHandler.sendMessage(msg);	
				}
		  });
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN: {  
            downX = (int) event.getRawX();  
            break;  
        }  
  
        case MotionEvent.ACTION_MOVE: {  

            break;  
        }  
        case MotionEvent.ACTION_UP: {  
             upX = (int) event.getRawX();
             // With the menu closed, a finished touch always re-enables scrolling of the history
             // list and the pager.
             if(!bidirSldingLayout.isRightLayoutVisible()){
       			 historyBuyLV.setScrollable(true);
       			 mViewPage.setScrollable(true);
               }else{
            	   int d = upX - downX;  
                   // A swipe more than 100 px to the right while the menu is open closes it. For
                   // example, a swipe from 300 to 450 gives 150. Anything shorter leaves the menu
                   // open and scrolling locked.
                   if (d > 100&&bidirSldingLayout.isRightLayoutVisible()) {  
                	   bidirSldingLayout.scrollToContentFromRightMenu();	
                	   historyBuyLV.setScrollable(true);
                	   mViewPage.setScrollable(true);
                   }else{		
                	   historyBuyLV.setScrollable(false);
                	   mViewPage.setScrollable(false);
                   }  
               }
             
            break;  
        }  
		default:break;
        }
       
		// Returning false tells Android this activity has not consumed the event.
		return false;
	}
	
	
	public void onClick_back(View v){
		 finish();
	}
	
	public void onClick_right(View v){
		// Toggles the right menu. Opening it locks scrolling of the list and pager; closing it
		// unlocks them.
		if(bidirSldingLayout.isRightLayoutVisible()){
		   bidirSldingLayout.scrollToContentFromRightMenu();
		   historyBuyLV.setScrollable(true);
		   mViewPage.setScrollable(true);
	   }else{
		   bidirSldingLayout.scrollToRightMenu();	
		   historyBuyLV.setScrollable(false);
		   mViewPage.setScrollable(false);
	   }
	}
	
	public void onClick_menuRightBack(View v){ 
		if(bidirSldingLayout.isRightLayoutVisible()){
		   bidirSldingLayout.scrollToContentFromRightMenu();
		  
		}
		
	}
	
	/**
	 * 
	 * V点击事件
	 * 
	 * @param v 
	 * @return void
	 * 
	 */
	public void onClick_VIP(View v){
		isSwitchViewPager(0);
	}	
	public void onClick_stock(View v){
		isSwitchViewPager(1);
	}	
	public void onClick_gold(View v){
		isSwitchViewPager(2);
	}
	public void onClick_futures(View v){
		isSwitchViewPager(3);
	}
	
	

	/**
	 * 
	 * 类型切换
	 * 
	 * @param position 对应View的postion 
	 * @return void
	 * 
	 */
	private void isSwitchViewPager(int position){
		// A tap while the menu is open only closes it and unlocks scrolling. The page changes on
		// the next tap.
		if(bidirSldingLayout.isRightLayoutVisible()){
			   bidirSldingLayout.scrollToContentFromRightMenu();
			   historyBuyLV.setScrollable(true);
			   mViewPage.setScrollable(true);
		   }else{
			   
	            mViewPage.setCurrentItem(position);
		   }
	}
	
	
	public class EViewPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int selectedPage) {
			// The tab highlight is updated before the type switch, for every selected page.
			changeTabStatus(selectedPage);
			switch(selectedPage){

			case 0:{
				// Selecting VIP only sets the type here. The VIP page's first load is started from
				// UIHandler.
				hotData_type=EConsts.VIP;
				break;
			}
			    case 1:{
			    	 hotData_type=EConsts.GOLD;
			    	 if(!flag_gold){
			    		 mPullDownView_gold=(PullDownView) vGold.findViewById(R.id.pull_down_view);
			    		 mPullDownView_gold.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					            //刷新
			    			    @Override
					            public void onRefresh() {
			    			    	handler.post(new Runnable() {
									    public void run() {
									    	sendMessageForWhat("14","1",1);
									    }
									  });
					            }
					            
			    			    //加载
					            @Override
					            public void onLoadMore() {
					            	handler.post(new Runnable() {
									    public void run() {
									    	pageNumber_gold=pageNumber_gold+1;
									    	sendMessageForWhat("14",String.valueOf(pageNumber_gold),2);
									    }
									  });
					            }
					        });
			    		 flag_gold=true;
			    		 // The first gold page is requested with page size 14, as on every other
			    		 // recommendation request.
			    		 getLoadData("14", "1"); 
			    	 }
				break;
			}
			default:break;
			}
			
		}
		
	}
	

	/**
	 * 
	 * View切换时子项和TextView跟着切换
	 * 
	 * @param p 传入切换的子项 
	 * @return void 
	 * 
	 */
	private void changeTabStatus(int p) {
		// Both tabs are reset to the grey style first, so only the selected tab ends up
		// highlighted.
		hotVipTV.setBackgroundResource(R.drawable.bg_text_grey);
        hotVipTV.setTextColor(getResources().getColor(R.color.black));          
      		
        hotGoldTV.setBackgroundResource(R.drawable.bg_text_grey);
        hotGoldTV.setTextColor(getResources().getColor(R.color.black));	
        
		switch (p) {
		case 0:{
			hotVipTV.setBackgroundResource(R.drawable.bg_text);
	        hotVipTV.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		    case 1:{
		    	hotGoldTV.setBackgroundResource(R.drawable.bg_text);
		        hotGoldTV.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		default:break;
		}
	}
	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the dialog closes for any message.
			progress.dismiss();
			switch (msg.what) {
			case 4097:{		
			    if(msg.obj!=null){	
			    	historyList=(List<ExpertInfo>) msg.obj;
			    	
			    	// An empty history shows the "no history" layout and starts the VIP
			    	// recommendation load instead of filling the list.
			    	if(historyList.size()==0){
			    		noHistoryBuyLL.setVisibility(View.VISIBLE);
			    		
			    		hotData_type=EConsts.VIP;
			    		if(!flag_vip){
			    			
							getLoadData("14", "1");
							flag_vip=true;
		                }
			    		
			    	}else{
			    		historyBuyLV.setVisibility(View.VISIBLE);
					    historyBuyLV.setSelector(R.drawable.selector_list);	
						historyBuyAdapter=new AllMyBuyBaseAdapter(historyList,EHistoryBuyActivity.this);
						historyBuyLV.setAdapter(historyBuyAdapter);
					  historyBuyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					 	       @Override
					 	       public void onItemClick(AdapterView<?> adapter, View v, int position,
					 	                long id) {
					    	   Intent intent = new Intent(EHistoryBuyActivity.this,EExpertDetailActivity.class);
							   intent.putExtra("groupId",
									   String.valueOf(historyList.get(position).getGroupId()));
							   intent.putExtra("type", historyList.get(position).getType());
							   EHistoryBuyActivity.this.startActivity(intent);
					 	       }
					 	      });
			    	}
					    
					    
			    }else{
					showToast(EHistoryBuyActivity.this,getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
					// This break skips setContentLayoutParams below, so the layout update only
					// happens after a successful load.
					break;
				}
			  //设置Linearlayout的子宽线性布局的宽等于右菜单显示的宽度
			   bidirSldingLayout.setContentLayoutParams();
				break;
			}
			
			
			default: break;
			}
		}
	}
	
	/**
	 * 
	 * 获取加载数据
	 * 
	 * @param line,page 每页显示条数，第几页 
	 * @return void 
	 * 
	 */
	private void getLoadData(final String line,final String page){
		handler.post(new Runnable() {
		    public void run() {	
		    	// what 0 routes the result to UIHotHandler's first-load case.
		    	sendMessageForWhat(line,page,0);
		    	
		    }
		  });
	}
	
	/**
	 * 
	 * 发送handler
	 * 
	 * @param what 发送消息ID 
	 * @return void
	 * 
	 */
	private void sendMessageForWhat(String size,String page,int what){
		// Runs on the background thread. It blocks on getHotData and then hands the result to the
		// main looper.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageSize", size);
		map.put("pageNumber", page);
		map.put("userId", EConsts.USERINFO.getData().getUserid());
		
		Message msg=new Message();
		msg.what=what;
		// arg1 records which page the request was for (0 VIP, 2 gold), so UIHotHandler updates the
		// matching list and pull-down view.
		if(hotData_type.equals(EConsts.VIP)){
			msg.arg1=0;
		}else if(hotData_type.equals(EConsts.GOLD)){
			msg.arg1=2;
		}
		msg.obj = eParseData.getHotData(hotData_type, map);
		mUIHotHandler.sendMessage(msg);
	}
	
	class UIHotHandler extends Handler{
		public UIHotHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0: {
				if (msg.obj != null) {
					if(msg.arg1==0){
						// An empty first page still gets its adapter, for a refresh (case 1) to fill.
						if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
							vipList = EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2);
							recommendAdapter = new RecommendBaseAdapter(vipList,EHistoryBuyActivity.this,EConsts.VIP);
							mPullDownView_vip.getListView().setAdapter(recommendAdapter);
							mPullDownView_vip.notifyDidDataLoad(true);
						}else{
							vipLV=mPullDownView_vip.getListView();
							vipList = EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2);
							recommendAdapter = new RecommendBaseAdapter(vipList,
									EHistoryBuyActivity.this,EConsts.VIP);
							vipLV.setAdapter(recommendAdapter);	
							mPullDownView_vip.enablePullDown(false);
							//启用自动加载更多数据的功能
							mPullDownView_vip.enableAutoFetchMore(true,0);
							// 14 is the page size sent with each request. A full page (14 or 28
							// items) passes false. A short page, e.g. 9 items, passes true, as an
							// empty page does.
							if(((LinkedList<HotExpertModel>)msg.obj).size()%Integer.valueOf("14")==0){
								mPullDownView_vip.notifyDidDataLoad(false);
							}
							else{
								mPullDownView_vip.notifyDidDataLoad(true);
							}
						}
					}
					if(msg.arg1==2){
						if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
							goldList = EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2);
							goldAdapter = new RecommendBaseAdapter(goldList,EHistoryBuyActivity.this,EConsts.GOLD);
							mPullDownView_gold.getListView().setAdapter(goldAdapter);
							mPullDownView_gold.notifyDidDataLoad(true);
						}
						else{
							goldLV=mPullDownView_gold.getListView();
							goldList = EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2);
							goldAdapter = new RecommendBaseAdapter(goldList,
									EHistoryBuyActivity.this,EConsts.GOLD);
							goldLV.setAdapter(goldAdapter);	
							mPullDownView_gold.enablePullDown(false);
							//启用自动加载更多数据的功能
							mPullDownView_gold.enableAutoFetchMore(true,0);
							if(((LinkedList<HotExpertModel>)msg.obj).size()%Integer.valueOf("14")==0){
								mPullDownView_gold.notifyDidDataLoad(false);
							}
							else{
								mPullDownView_gold.notifyDidDataLoad(true);
							}
						}
					}					
				} else {
					showToast(EHistoryBuyActivity.this,
							getResources().getString(R.string.error), Toast.LENGTH_SHORT);
				}
				break;
			}
			case 1:{
				if(msg.obj!=null){
					//得到Message任务，刷新市场数据
					//推荐
					if(msg.arg1==0){
						// This depends on case 0 having created vipList and recommendAdapter.
						// Clearing and refilling the same list lets the existing adapter show the
						// new rows.
						vipList.clear();
						vipList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2));
						recommendAdapter.notifyDataSetChanged();
						// After a refresh, the next load-more asks for page 2.
						pageNumber_vip=1;
						mPullDownView_vip.notifyDidRefresh(false);
						
					}
					if(msg.arg1==2){
						goldList.clear();
						goldList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2));
						goldAdapter.notifyDataSetChanged();
						pageNumber_gold=1;
						mPullDownView_gold.notifyDidRefresh(false);
					}
					
				}else{
					// 刷新失败也结束下拉刷新的状态
					if(msg.arg1==0){
						mPullDownView_vip.notifyDidRefresh(false);
					}
					if(msg.arg1==2){
						mPullDownView_gold.notifyDidRefresh(false);
					}
				}
				break;
			}
			case 2:{
				//加载更多数据
				if(msg.obj!=null){
					if(msg.arg1==0){
						if(EUtil.isNetworkAvailable(EHistoryBuyActivity.this)){
							// An empty page ends loading with true, and the page counter is not
							// lowered.
							if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
								mPullDownView_vip.notifyDidLoadMore(true);
							}else{
								vipList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2));
								recommendAdapter.notifyDataSetChanged();
								
								if(((LinkedList<HotExpertModel>)msg.obj).size()%Integer.valueOf("14")==0){
									mPullDownView_vip.notifyDidLoadMore(false);
								}
								else{
									mPullDownView_vip.notifyDidLoadMore(true);
								}
							}
						}else{
							showToast(EHistoryBuyActivity.this,
									getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
							// The counter is lowered so a retry asks for the same page again, e.g.
							// 3 back to 2 so the next request is 3 again.
							pageNumber_vip=pageNumber_vip-1;
							mPullDownView_vip.notifyDidLoadMore(false);
						}
						
					}
					if(msg.arg1==2){
						if(EUtil.isNetworkAvailable(EHistoryBuyActivity.this)){
							if(((LinkedList<HotExpertModel>)msg.obj).size()==0){
								mPullDownView_gold.notifyDidLoadMore(true);
							}else{
								goldList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>)msg.obj), 2));
								goldAdapter.notifyDataSetChanged();
								
								if(((LinkedList<HotExpertModel>)msg.obj).size()%Integer.valueOf("14")==0){
									mPullDownView_gold.notifyDidLoadMore(false);
								}
								else{
									mPullDownView_gold.notifyDidLoadMore(true);
								}
							}
						}else{
							showToast(EHistoryBuyActivity.this,
									getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
							pageNumber_gold=pageNumber_gold-1;
							mPullDownView_gold.notifyDidLoadMore(false);
						}
						
					}
				} else {
					showToast(EHistoryBuyActivity.this,
							getResources().getString(R.string.error), Toast.LENGTH_SHORT);
					// 加载失败：页码退回，列表的加载更多状态结束，下次仍请求同一页
					if(msg.arg1==0){
						pageNumber_vip=pageNumber_vip-1;
						mPullDownView_vip.notifyDidLoadMore(false);
					}
					if(msg.arg1==2){
						pageNumber_gold=pageNumber_gold-1;
						mPullDownView_gold.notifyDidLoadMore(false);
					}
				}				
				break;
			}
			default:break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper. Requests still queued on handler are not run.
		thread.quit();
	}
}
