/*
 * Binds each purchased entry in a list of MyExpertInfo to a row. The row shows the owner's avatar,
 * nickname and name, an expiry date or countdown, a today-live marker, up to three live messages
 * and up to three posts, plus a buy button. getView inflates a row once, caches its child views in
 * a MyBuy_ViewHolder stored as the row's tag, and on every call, including for a recycled row,
 * resets each view's content and visibility from the entry at that position. Avatars come from a
 * local file when cached; otherwise HeadThread downloads them while a default picture shows. The
 * buy button starts EBuyActivity with the entry's id, the page type and the avatar URL.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.model.MyExpertInfo;
import com.torralor.expert.model.MyExpertInfo_Expert;
import com.torralor.expert.model.MyExpertInfo_LiveMsg;
import com.torralor.expert.model.MyExpertInfo_Post;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的天职（购买）列表Adapter
 *
 */
public class MyBuyBaseAdapter extends BaseAdapter {
	/**
	 * Built once from the context in the constructor and used to inflate every new row.
	 */
	private LayoutInflater inflater;
	/** 天职数据 */
	private List<MyExpertInfo> list;
	/** 上下文 */
	private Context context;
	/** 页面标识 */
	private String type;
	
	/**
	 * 构造方法
	 * @param list
	 * @param context
	 * @param type 页面标识
	 */
	public MyBuyBaseAdapter(List<MyExpertInfo> list, Context context,String type) {
		// The list is kept as given, not copied, so rows show whatever it holds when the list view
		// next asks for them.
		this.list = list;
		this.context = context;
		// Not used for display; it is only forwarded as the "type" extra when the buy button is
		// pressed.
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyBuy_ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so one is inflated and its children
		// are looked up once. A reused row brings its holder back through the tag, so every view
		// below must be set on each call or it keeps the old row's value.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.e_vip_my_buy_item, null);
			holder = new MyBuy_ViewHolder();
			holder.headPicIV = (ImageView) convertView.findViewById(R.id.headPicIV);
			holder.nickNameTV = (TextView) convertView.findViewById(R.id.nickNameTV);
			holder.groupNameTV = (TextView) convertView.findViewById(R.id.groupNameTV);
			holder.expiredTimeTV = (TextView) convertView.findViewById(R.id.expiredTimeTV);
			holder.live1 = (TextView) convertView.findViewById(R.id.live1);
			holder.live2 = (TextView) convertView.findViewById(R.id.live2);
			holder.live3 = (TextView) convertView.findViewById(R.id.live3);
			holder.liveCT1 = (TextView) convertView.findViewById(R.id.liveCT1);
			holder.liveCT2 = (TextView) convertView.findViewById(R.id.liveCT2);
			holder.liveCT3 = (TextView) convertView.findViewById(R.id.liveCT3);
			holder.post1 = (TextView) convertView.findViewById(R.id.post1);
			holder.post2 = (TextView) convertView.findViewById(R.id.post2);
			holder.post3 = (TextView) convertView.findViewById(R.id.post3);
			holder.postPT1 = (TextView) convertView.findViewById(R.id.postPT1);
			holder.postPT2 = (TextView) convertView.findViewById(R.id.postPT2);
			holder.postPT3 = (TextView) convertView.findViewById(R.id.postPT3);
			holder.liveLL = (LinearLayout) convertView.findViewById(R.id.liveLL);
			holder.postLL = (LinearLayout) convertView.findViewById(R.id.postLL);
			holder.todayLiveLL = (LinearLayout) convertView.findViewById(R.id.todayLiveLL);
			holder.buyBtn = (Button) convertView.findViewById(R.id.buyBtn);
			holder.expiredTipLL = (LinearLayout) convertView.findViewById(R.id.expiredTipLL);
			holder.expiredTipTV = (TextView) convertView.findViewById(R.id.expiredTipTV);
			convertView.setTag(holder);
		}else{
			holder = (MyBuy_ViewHolder) convertView.getTag();
		}
		// info is final because the click listener below reads it.
		final MyExpertInfo_Expert info = list.get(position).getExpertInfo();
		//用户头像展示
		String img_url = info.getUserIcon();
		// An icon of null, empty or "0" counts as no picture.
		if(img_url != null && !img_url.equals("") && !img_url.equals("0")){
			// Clears the default background that the no-picture branch may have left on a reused
			// row.
			holder.headPicIV.setBackgroundResource(0);
			// The cache file name joins the expert id and the last path segment of the URL; id 12
			// with a URL ending "/a/b.png" gives "12_b.png".
			String fileName = info.getExpertId()+ "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// The tag names the picture this row waits for, so a late download of an earlier
			// row's picture leaves the view alone (HeadThread).
			holder.headPicIV.setTag(img_path);
			File imgFile = new File(img_path);
			if (imgFile.exists()) {
				// Decodes the cached file at 60 by 60 through EUtil.
				holder.headPicIV.setImageBitmap(EUtil.getLoaclBitmap(img_path,60,60));
			}else{
				// Shows the default picture while HeadThread fetches img_url into img_path for
				// this view.
				holder.headPicIV.setImageResource(R.drawable.ico_default_head);
				new HeadThread(img_url, img_path, holder.headPicIV,60,60).start();
			}
		}else{
			// With no picture, the default head becomes the background, any bitmap left from a
			// reused row is removed, and the empty tag matches no download path.
			holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
			holder.headPicIV.setImageBitmap(null);
			holder.headPicIV.setTag("");
		}
		holder.nickNameTV.setText(info.getUserNick());
		holder.groupNameTV.setText(info.getExpertName());
		// getIsPlay must not return null, or equals throws; any value other than "1" hides the
		// marker.
		if(info.getIsPlay().equals("1")){
			holder.todayLiveLL.setVisibility(View.VISIBLE);
		}else{
			holder.todayLiveLL.setVisibility(View.GONE);
		}
		//到期时间展示
		String expTime = info.getExpiredTime().substring(0,10);
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		String newDate = sd.format(new Date());
		// day is whatever EUtil.getQuot returns for the two date strings.
		long day = EUtil.getQuot(expTime,newDate);
		// From 1 to 15 days the countdown tip shows the number, so a day of 7 shows "7". At 0,
		// below 0 or above 15 (for example 16), the plain expiry date shows instead.
		if(day>0&&day<=15){
			holder.expiredTipLL.setVisibility(View.VISIBLE);
			holder.expiredTimeTV.setVisibility(View.GONE);
			holder.expiredTipTV.setText(String.valueOf(day));
		}else{
			holder.expiredTipLL.setVisibility(View.GONE);
			holder.expiredTimeTV.setVisibility(View.VISIBLE);
			holder.expiredTimeTV.setText("到期时间："+info.getExpiredTime().substring(0,10));
		}
		
		//若没获取到新视点，则不展示新视点模块
		if(list.get(position).getThreeLiveMsg()==null){
			holder.liveLL.setVisibility(View.GONE);
		}else{
			holder.liveLL.setVisibility(View.VISIBLE);
			//根据新视点个数展示匹配个数
			switch(list.get(position).getThreeLiveMsg().size()){
				case 3:
					if(list.get(position).getThreeLiveMsg().get(2).getContent()==null||list.get(position).getThreeLiveMsg().get(2).getCreateTime()==null){
						holder.live3.setVisibility(View.GONE);
						holder.liveCT3.setVisibility(View.GONE);
					}else{
						holder.live3.setVisibility(View.VISIBLE);
						holder.liveCT3.setVisibility(View.VISIBLE);
						holder.live3.setText(list.get(position).getThreeLiveMsg().get(2).getContent());
						// substring(5,16) keeps characters 5 to 15, so a time shaped "yyyy-MM-dd
						// HH:mm:ss" gives "MM-dd HH:mm"; a time shorter than 16 characters throws.
						holder.liveCT3.setText(list.get(position).getThreeLiveMsg().get(2).getCreateTime().substring(5,16));
					}
					// Runs after the null check above and sets all six views visible, so with
					// three items only the checks in cases 2 and 1 can still hide a row.
					if(list.get(position).getThreeLiveMsg().size()==3){
						holder.live3.setVisibility(View.VISIBLE);
						holder.liveCT3.setVisibility(View.VISIBLE);
						holder.live2.setVisibility(View.VISIBLE);
						holder.liveCT2.setVisibility(View.VISIBLE);
						holder.live1.setVisibility(View.VISIBLE);
						holder.liveCT1.setVisibility(View.VISIBLE);
					}
				case 2:
					if(list.get(position).getThreeLiveMsg().get(1).getContent()==null||list.get(position).getThreeLiveMsg().get(1).getCreateTime()==null){
						holder.live2.setVisibility(View.GONE);
						holder.liveCT2.setVisibility(View.GONE);
					}else{
						holder.live2.setVisibility(View.VISIBLE);
						holder.liveCT2.setVisibility(View.VISIBLE);
						holder.live2.setText(list.get(position).getThreeLiveMsg().get(1).getContent());
						holder.liveCT2.setText(list.get(position).getThreeLiveMsg().get(1).getCreateTime().substring(5,16));
					}
					// With two items, row 3 is hidden because a reused row may still show it, and
					// rows 1 and 2 are shown; case 1 then runs and may still hide row 1.
					if(list.get(position).getThreeLiveMsg().size()==2){
						holder.live3.setVisibility(View.GONE);
						holder.liveCT3.setVisibility(View.GONE);
						holder.live2.setVisibility(View.VISIBLE);
						holder.liveCT2.setVisibility(View.VISIBLE);
						holder.live1.setVisibility(View.VISIBLE);
						holder.liveCT1.setVisibility(View.VISIBLE);
					}
				case 1:
					if(list.get(position).getThreeLiveMsg().get(0).getContent()==null||list.get(position).getThreeLiveMsg().get(0).getCreateTime()==null){
						holder.live1.setVisibility(View.GONE);
						holder.liveCT1.setVisibility(View.GONE);
					}else{
						holder.live1.setVisibility(View.VISIBLE);
						holder.liveCT1.setVisibility(View.VISIBLE);
						holder.live1.setText(list.get(position).getThreeLiveMsg().get(0).getContent());
						holder.liveCT1.setText(list.get(position).getThreeLiveMsg().get(0).getCreateTime().substring(5,16));
					}
					// With one item, rows 2 and 3 are hidden, as a reused row may still show them,
					// and row 1 is set visible.
					if(list.get(position).getThreeLiveMsg().size()==1){
						holder.live3.setVisibility(View.GONE);
						holder.liveCT3.setVisibility(View.GONE);
						holder.live2.setVisibility(View.GONE);
						holder.liveCT2.setVisibility(View.GONE);
						holder.live1.setVisibility(View.VISIBLE);
						holder.liveCT1.setVisibility(View.VISIBLE);
					}
			}
		}
		//若没获取到策略，则不展示策略模块
		if(list.get(position).getThreePost()==null){
			holder.postLL.setVisibility(View.GONE);
		}else{
			holder.postLL.setVisibility(View.VISIBLE);
			//根据最新策略条数展示策略
			switch(list.get(position).getThreePost().size()){
				case 3:
					if(list.get(position).getThreePost().get(2).getPublishTime()==null||list.get(position).getThreePost().get(2).getTitle()==null){
						holder.post3.setVisibility(View.GONE);
						holder.postPT3.setVisibility(View.GONE);
					}else{
						holder.post3.setVisibility(View.VISIBLE);
						holder.postPT3.setVisibility(View.VISIBLE);
						holder.post3.setText(list.get(position).getThreePost().get(2).getTitle());
						holder.postPT3.setText(list.get(position).getThreePost().get(2).getPublishTime().substring(5,16));
					}
					if(list.get(position).getThreePost().size()==3){
						holder.post3.setVisibility(View.VISIBLE);
						holder.postPT3.setVisibility(View.VISIBLE);
						holder.post2.setVisibility(View.VISIBLE);
						holder.postPT2.setVisibility(View.VISIBLE);
						holder.post1.setVisibility(View.VISIBLE);
						holder.postPT1.setVisibility(View.VISIBLE);
					}
				case 2:
					if(list.get(position).getThreePost().get(1).getPublishTime()==null||list.get(position).getThreePost().get(1).getTitle()==null){
						holder.post2.setVisibility(View.GONE);
						holder.postPT2.setVisibility(View.GONE);
					}else{
						holder.post2.setVisibility(View.VISIBLE);
						holder.postPT2.setVisibility(View.VISIBLE);
						holder.post2.setText(list.get(position).getThreePost().get(1).getTitle());
						holder.postPT2.setText(list.get(position).getThreePost().get(1).getPublishTime().substring(5,16));
					}
					if(list.get(position).getThreePost().size()==2){
						holder.post3.setVisibility(View.GONE);
						holder.postPT3.setVisibility(View.GONE);
						holder.post2.setVisibility(View.VISIBLE);
						holder.postPT2.setVisibility(View.VISIBLE);
						holder.post1.setVisibility(View.VISIBLE);
						holder.postPT1.setVisibility(View.VISIBLE);
					}
				case 1:
					if(list.get(position).getThreePost().get(0).getPublishTime()==null||list.get(position).getThreePost().get(0).getTitle()==null){
						holder.post1.setVisibility(View.GONE);
						holder.postPT1.setVisibility(View.GONE);
					}else{
						holder.post1.setVisibility(View.VISIBLE);
						holder.postPT1.setVisibility(View.VISIBLE);
						holder.post1.setText(list.get(position).getThreePost().get(0).getTitle());
						holder.postPT1.setText(list.get(position).getThreePost().get(0).getPublishTime().substring(5,16));
					}
					if(list.get(position).getThreePost().size()==1){
						holder.post3.setVisibility(View.GONE);
						holder.postPT3.setVisibility(View.GONE);
						holder.post2.setVisibility(View.GONE);
						holder.postPT2.setVisibility(View.GONE);
						holder.post1.setVisibility(View.VISIBLE);
						holder.postPT1.setVisibility(View.VISIBLE);
					}
			}
		}
		
		// A new listener is set on every bind so a click uses the info of the row now shown, not
		// the one the reused view first held.
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转
				Intent intent = new Intent();
				// The id goes out as a string under "groupId", along with the page type and the
				// avatar URL.
				intent.putExtra("groupId", String.valueOf(info.getExpertId()));
				intent.putExtra("type", type);
				intent.putExtra("headPic", info.getUserIcon());
				intent.setClass(context, EBuyActivity.class);
				context.startActivity(intent );
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views so findViewById runs once per inflated row. live1 to live3 and
	 * liveCT1 to liveCT3 hold a live message's content and time, and post1 to post3 and postPT1 to
	 * postPT3 a post's title and publish time, for list indexes 0 to 2.
	 */
	static class MyBuy_ViewHolder{
		ImageView headPicIV;
		TextView nickNameTV;
		TextView groupNameTV;
		TextView expiredTimeTV;
		TextView live1;
		TextView live2;
		TextView live3;
		TextView liveCT1;
		TextView liveCT2;
		TextView liveCT3;
		TextView post1;
		TextView post2;
		TextView post3;
		TextView postPT1;
		TextView postPT2;
		TextView postPT3;
		LinearLayout liveLL;
		LinearLayout postLL;
		LinearLayout todayLiveLL;
		LinearLayout  expiredTipLL;
		TextView expiredTipTV;
		Button buyBtn;
	}
}
