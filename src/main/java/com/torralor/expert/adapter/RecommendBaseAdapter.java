/*
 * Binds a list of rows, each holding one or two HotExpertModel experts shown side by side, to
 * recommendation items. getView reuses row views through a holder and clears the second slot
 * first. It then fills the slots from the row's list. Tapping a head opens the expert detail
 * screen. Tapping a button opens the detail screen when EConsts.USERINFO is null, or the buy
 * screen when it is not. Each target gets the adapter's type and the expert's group id. getHeadPic
 * shows the default head, a cached file under EConsts.SAVE_PATH_HEAD, or the default while a
 * HeadThread downloads to that path.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.model.HotExpertModel;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.List;

/**
 * 专家推荐页面的适配器
 */
public class RecommendBaseAdapter extends BaseAdapter{

	/**
	 * Each inner list is one row, and getView reads its first and second entries as the two
	 * experts.
	 */
	private List<List<HotExpertModel>> list;//列表数据
	private Context context;
	private LayoutInflater inflater;
	private String type;//专家类型，传给详情和订阅页面
	
	public RecommendBaseAdapter(List<List<HotExpertModel>> list, Context context, String type){
		this.list = list;
		this.context = context;
		this.type = type;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		// Counts rows, not experts: three inner lists of two experts give 3.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's whole inner list, not a single expert.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Recommend_ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters of the item layout are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.e_recommend_item, null);
			holder = new Recommend_ViewHolder();
			holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
			holder.iv1 = (ImageView)convertView.findViewById(R.id.iv1);
			holder.iv2 = (ImageView)convertView.findViewById(R.id.iv2);
			holder.btn1 = (Button)convertView.findViewById(R.id.btn1);
			holder.btn2 = (Button)convertView.findViewById(R.id.btn2);
			convertView.setTag(holder);
		} else {
			holder = (Recommend_ViewHolder)convertView.getTag();
		}
		
		// A row with one expert leaves the second slot as a fresh view has it (no name, the default
		// head, no listeners), also in a recycled view that showed two experts.
		holder.tv2.setText("");
		getHeadPic(new HotExpertModel(), holder.iv2);
		holder.iv2.setOnClickListener(null);
		holder.btn2.setOnClickListener(null);
		// Case 2 has no break, so after filling slot 2 control falls into case 1 and fills slot 1
		// too; a row of one fills only slot 1.
		switch (list.get(position).size()) {
			case 2://有两个元素（两个专家），处理完第二个后继续处理第一个
				final HotExpertModel info2 = list.get(position).get(1);
				holder.tv2.setText(info2.getNickName());
				getHeadPic(info2, holder.iv2);
				
				holder.iv2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//跳转到专家详情
						Intent intent = new Intent(context, EExpertDetailActivity.class);
						intent.putExtra("type", type);
						// The group id is sent as a String, so the detail screen must read a
						// string extra.
						intent.putExtra("groupId", String.valueOf(info2.getGroupId()));
						context.startActivity(intent);
					}
				});
				
				holder.btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checked at click time, not at bind time, so logging in after the row was
						// drawn already leads to the buy screen.
						if (EConsts.USERINFO == null) {//未登录
							//跳转到专家详情
							Intent intent = new Intent(context, EExpertDetailActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("groupId", String.valueOf(info2.getGroupId()));
							context.startActivity(intent);
						} else {//已登录
							//跳转到订阅确认页面
							Intent intent = new Intent();
							intent.putExtra("groupId", String.valueOf(info2.getGroupId()));
							intent.putExtra("type", type);
							// The buy screen gets the head URL from the model, not the local cache
							// path.
							intent.putExtra("headPic", info2.getHeadPic());
							intent.setClass(context, EBuyActivity.class);
							context.startActivity(intent);
						}
					}
				});
			case 1://有一个元素（一个专家）
				final HotExpertModel info1 = list.get(position).get(0);
				holder.tv1.setText(info1.getNickName());
				getHeadPic(info1, holder.iv1);
				
				holder.iv1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//跳转到专家详情
						Intent intent = new Intent(context, EExpertDetailActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("groupId", String.valueOf(info1.getGroupId()));
						context.startActivity(intent);
					}
				});
				
				holder.btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (EConsts.USERINFO == null) {//未登录
							//跳转到专家详情
							Intent intent = new Intent(context, EExpertDetailActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("groupId", String.valueOf(info1.getGroupId()));
							context.startActivity(intent);
						} else {//已登录
							//跳转到订阅确认页面
							Intent intent = new Intent();
							intent.putExtra("groupId", String.valueOf(info1.getGroupId()));
							intent.putExtra("type", type);
							intent.putExtra("headPic", info1.getHeadPic());
							intent.setClass(context, EBuyActivity.class);
							context.startActivity(intent);
						}
					}
				});
		}
		
		return convertView;
	}

	static class Recommend_ViewHolder {
		
		TextView tv1;//专家1的名字
		TextView tv2;
		ImageView iv1;//头像
		ImageView iv2;
		Button btn1;//订阅
		Button btn2;
	}
	
	private void getHeadPic(HotExpertModel info, final ImageView iv) {
		//==============显示头像==============
		String img_url = info.getHeadPic();
		// A null, empty or "0" URL all count as no picture; the default head is then the
		// background, with no image on top.
		if(img_url == null || img_url.equals("") || img_url.equals("0")) {
			iv.setBackgroundResource(R.drawable.ico_default_head);
			iv.setImageBitmap(null);
			iv.setTag("");
		} else {//有头像
			// Removes the default background this view may keep from an earlier binding with no
			// picture.
			iv.setBackgroundResource(0);
			//当前文件名
			String fileName = info.getGroupId() + "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
			//图片在本地存放路径
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// The tag names the picture this view waits for, so a late download of an earlier
			// row's picture leaves the view alone (HeadThread).
			iv.setTag(img_path);
			// The cache path is the save folder plus group id, "_" and the text after the last
			// "/": group 7 and .../a/b.png give 7_b.png. A URL without "/" is kept whole.
			File imgFile = new File(img_path);
			//判断本地是否已经有缓存图片
			if(imgFile.exists())
			{
				//如果存在，直接加载本地图片
				Bitmap bitmap = EUtil.getLoaclBitmap(img_path, 60, 60);
				// Decoded at 60 by 60, the same size handed to the download thread.
				iv.setImageBitmap(bitmap);
			}else {//如果不存在则网络获取图片
				iv.setImageResource(R.drawable.ico_default_head);
				// Each cache miss starts a new thread, even if a download of the same path is
				// already running.
				HeadThread thread = new HeadThread(img_url, img_path, iv, 60, 60);
				thread.start();
			}
		}
	}
	
	/**
	 * 使该条目组件不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// Rows never take list clicks, so only the heads and buttons inside them respond.
		return false;
	}
}
