/*
 * Shows an expert's profile and their latest articles, with a right-side sliding menu. onCreate
 * starts a one-shot HandlerThread that runs getExpert. getExpert fetches the profile and the
 * article list and packs them into a two-element list, or returns null if either fetch failed.
 * UIHandler receives that list on the main looper as message 0x1001, stores expertInfo and
 * themeInfo, fills the views and only then attaches the adapter, because the adapter reads
 * themeInfo. Buying and tapping an article both need a login; when USERINFO is null the login
 * activity is opened for a result.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomListView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.ExpertInfo;
import com.torralor.expert.model.ExpertThemeInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EExpertDetailActivity extends EBaseActivity {
	
	private EParseData eParseData;
	private UIHandler mUIHandler;
	private ProgressDialog progress;
	private LayoutInflater inflater;
	
	private String groupId;
	private String userId;
	private String type;
	private String headPic;
	private String introduce;
	
	private ExpertInfo expertInfo;
	/**
	 * Article rows read by ThemeInfoBaseAdapter. The field is set only when the 0x1001 message
	 * arrives.
	 */
	private List<ExpertThemeInfo> themeInfo;
	private ThemeInfoBaseAdapter adapter;
	
	private ImageView headPicIV;
	private TextView nickNameTV;
	private TextView groupNameTV;
	private TextView moneyTV;
	private TextView moreTV;
	private TextView introduceTV;
	private LinearLayout liveLL;
	private CustomListView themeInfoLV;
	 
	private BidirSlidingLayout bidirSldingLayout;
	/**
	 * Raw x positions of the last touch down and up, compared in onTouchEvent to detect a
	 * rightward swipe.
	 */
	private int downX;
	private int upX;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_expert_detail);
		eParseData = new EParseDataImpl(this);
		inflater = LayoutInflater.from(this);
		groupId = getIntent().getStringExtra("groupId");
		userId = getIntent().getStringExtra("userId");
		type = getIntent().getStringExtra("type");
		mUIHandler = new UIHandler(Looper.getMainLooper());
		bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
		headPicIV = (ImageView) findViewById(R.id.headPicIV);
		nickNameTV = (TextView) findViewById(R.id.nickNameTV);
		groupNameTV = (TextView) findViewById(R.id.groupNameTV);
		// The type extra is required, since equals is called on it. Only VIP experts show the
		// group name.
		if(type.equals(EConsts.VIP)){
			groupNameTV.setVisibility(View.VISIBLE);
		}else{
			groupNameTV.setVisibility(View.GONE);
		}		
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		moreTV = (TextView) findViewById(R.id.moreTV);
		introduceTV = (TextView) findViewById(R.id.introduceTV);
		liveLL = (LinearLayout) findViewById(R.id.liveLL);
		themeInfoLV = (CustomListView) findViewById(R.id.themeInfoLV);
		adapter = new ThemeInfoBaseAdapter();
		
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.progress_tip_1));
		progress.setCancelable(false);
		progress.show();
		
		// The thread is local, and the posted task quits it after sending its single message, so
		// onDestroy needs no cleanup for it.
		HandlerThread thread = new HandlerThread("EExpertDetailActivity");
		thread.start();
		Handler handler = new Handler(thread.getLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = getExpert();
				// 0x1001 is the only what code UIHandler handles.
				msg.what = 0x1001;
				mUIHandler.sendMessage(msg);
				thread.quit();
			}
		});

	}
	
	/**
	 * 获取专家详情以及最新文章信息
	 */
	private List getExpert(){			
		// Runs on the worker thread. userId is added only when someone is logged in. Non-VIP
		// experts request showType 3 from getExpertTheme, while VIP experts use
		// getVIPTopTenExpertTheme. Index 0 holds the ExpertInfo and index 1 the theme list, and
		// UIHandler reads them in that order.
		HashMap<String,String> map1 = new HashMap<String,String>();
		if(EConsts.USERINFO != null){
			map1.put("userId",EConsts.USERINFO.getData().getUserid());
		}		
		map1.put("groupId",groupId);		
		ExpertInfo expertInfo = eParseData.getExpertInfo(type, map1);
		
		HashMap<String,String> map2 = new HashMap<String,String>();
		map2.put("expertId", groupId);
		List<ExpertThemeInfo> themeInfo = null;
		if(!type.equals(EConsts.VIP)){
			map2.put("showType", "3");
			themeInfo = eParseData.getExpertTheme(type, map2);
		}else{
			themeInfo = eParseData.getVIPTopTenExpertTheme(type, map2);
		}
		
		List list = new ArrayList();
		if(expertInfo == null || themeInfo == null){
			list = null;
		}else{
			list.add(expertInfo);
			list.add(themeInfo);
		}
		
		return list;
	}
	
	public void onClick_back(View v){
		finish();
	}
	
	public void onClick_right(View v){
		if (bidirSldingLayout.isRightLayoutVisible()){
			bidirSldingLayout.scrollToContentFromRightMenu();
			themeInfoLV.setScrollable(true);
		} else {
			bidirSldingLayout.scrollToRightMenu();
			themeInfoLV.setScrollable(false);
		}
	}
	
	public void onClick_menuRightBack(View v){
		if (bidirSldingLayout.isRightLayoutVisible()){
            bidirSldingLayout.scrollToContentFromRightMenu();
        }
	}
	
	public void onClick_more(View v){
		
		// The state is read from the label text. Expanding shows the full text, and collapsing
		// repeats the 47-character cut made in UIHandler.
		if(moreTV.getText().equals("更多>>")){
			introduceTV.setText(introduce);			
			moreTV.setText("缩起>>");
		}else{
			introduceTV.setText(introduce.substring(0, 47) + "...");
			moreTV.setText("更多>>");
		}
	}
	
	public void onClick_buy(View v){
		// Without a network only a toast is shown. When logged out the user goes to login, and
		// when logged in the user goes to the buy screen with the expert id, the type and the head
		// picture.
		if(EUtil.isNetworkAvailable(this)){
			if(EConsts.USERINFO == null){ //没有登陆,进入用户登陆页面
				Intent intent = new Intent();
				intent.setClass(EExpertDetailActivity.this, EUserLoginActivity.class);
				startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
			}else{ //已经登陆,直接购买
				Intent intent = new Intent();
				intent.putExtra("groupId", groupId);
				intent.putExtra("type", type);
				intent.putExtra("headPic", expertInfo.getHeadPic());
				intent.setClass(EExpertDetailActivity.this, EBuyActivity.class);
				startActivity(intent);
			}
		}else{
			showToast(this, getResources().getString(R.string.networkerror),0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login only EUtil.initFlag runs; no purchase is started.
		if(requestCode == EConsts.REQUESTCODE_LOGIN && resultCode == RESULT_OK){ //登陆成功返回
			EUtil.initFlag();
		}
	}
	
	/**
	 * On release, an open right menu is closed if the finger moved more than 100 pixels to the
	 * right. For example, down at 50 and up at 200 gives 150, which closes the menu. Otherwise the
	 * list stays unscrollable while the menu is open. Returning false leaves the event unconsumed.
	 */
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getRawX();
			if(!bidirSldingLayout.isRightLayoutVisible()){
				themeInfoLV.setScrollable(true);
			}else{
				if(upX - downX > 100 && bidirSldingLayout.isRightLayoutVisible()){
					bidirSldingLayout.scrollToContentFromRightMenu();
					themeInfoLV.setScrollable(true);
				}else{
					themeInfoLV.setScrollable(false);
				}
			}
			break;
		}
		return false;
	}
	
    class UIHandler extends Handler {

		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1001:
				progress.dismiss();
				if(msg.obj == null){
					showToast(EExpertDetailActivity.this, getResources().getString(R.string.networkerror),0);
					finish();
				}else{
					expertInfo = (ExpertInfo) (((List)msg.obj).get(0));//获取专家基本信息
					themeInfo = (List<ExpertThemeInfo>) (((List)msg.obj).get(1));//获取专家最新文章信息
					// A group id of 0 in the returned profile is treated as an invalid expert, and
					// the screen closes.
					if(expertInfo.getGroupId() == 0){
						showToast(EExpertDetailActivity.this, "专家异常",0);
						finish();
						return;
					}
					
					if(expertInfo.getIsPlay() == 1){
						liveLL.setVisibility(View.VISIBLE);
					}else{
						liveLL.setVisibility(View.GONE);
					}
					
					headPicIV.setImageBitmap(expertInfo.getBm());
					groupNameTV.setText(expertInfo.getGroupName());
					nickNameTV.setText(expertInfo.getNickName());
					moneyTV.setText(String.valueOf(expertInfo.getMoney()) + "金币/月");
					introduce = expertInfo.getIntroduce();
					// An introduction longer than 48 characters is cut to its first 47 plus "..."
					// and shows the more button, while one of exactly 48 is shown whole. A
					// 60-character text shows 47 characters plus "...".
					int len = 48;
					int startLen = 47;
					if(introduce != null){
						if(introduce.length() > len){
							introduceTV.setText(introduce.substring(0, startLen) + "...");
							moreTV.setVisibility(View.VISIBLE);
						}else{
							introduceTV.setText(introduce);
							moreTV.setVisibility(View.GONE);
						}
					}
					
					themeInfoLV.setSelector(R.drawable.selector_list);
					themeInfoLV.setAdapter(adapter);
					themeInfoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// A tap never opens the article. A logged-out user is sent to login,
							// and a logged-in user sees a toast asking them to subscribe first.
							if(EConsts.USERINFO == null){ //未登录
								Intent intent = new Intent(EExpertDetailActivity.this, EUserLoginActivity.class);
								startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
							}else{ //已登录
								showToast(EExpertDetailActivity.this, "请先订阅",0);
							}
						}
					});
					
					// Called after the views are filled and the adapter is attached.
					bidirSldingLayout.setContentLayoutParams(); 
				}
				break;
			}
		}
	}
    
    class ThemeInfoBaseAdapter extends BaseAdapter{

		public int getCount() {
			return themeInfo.size();
		}

		public Object getItem(int position) {
			return themeInfo.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeInfo_ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when no convertView is given, and its
			// holder is kept in the view tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.e_expert_detail_item, null);
				holder = new ThemeInfo_ViewHolder();
				holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
				holder.publishTimeTV = (TextView) convertView.findViewById(R.id.publishTimeTV);
				convertView.setTag(holder);
			}else{
				holder = (ThemeInfo_ViewHolder) convertView.getTag();
			}
			
			ExpertThemeInfo info = (ExpertThemeInfo) getItem(position);
			holder.titleTV.setText(info.getTitle());
			String publishTime = info.getPublishTime();
			// Keeps characters 5 to 15 of the time string. If the text follows yyyy-MM-dd
			// HH:mm:ss, this leaves MM-dd HH:mm. A string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			holder.publishTimeTV.setText(publishTime.substring(5, 16));
			
			return convertView;
		}
    	
    }
	
    /**
     * Caches the two text views of a row so a recycled row skips findViewById.
     */
    static class ThemeInfo_ViewHolder{
    	TextView titleTV;
    	TextView publishTimeTV;
    }
}
