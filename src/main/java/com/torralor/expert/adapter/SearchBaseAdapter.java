/*
 * Binds a list of SearchExpertInfo entries to search result rows, one expert per row. getView
 * reuses row views through a holder. It shows the head picture from a cached file under
 * EConsts.SAVE_PATH_HEAD, or starts a HeadThread download to that path. It then sets name, group
 * name and title, and shows the live block only when isPlay is 1.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.model.SearchExpertInfo;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * 搜索页面的适配器
 */
public class SearchBaseAdapter extends BaseAdapter{

	/**
	 * Kept by reference, so edits to this list appear once the adapter is notified of the change.
	 */
	private LinkedList<SearchExpertInfo> list;//列表数据
	private Context context;
	private LayoutInflater inflater;
	
	public SearchBaseAdapter(LinkedList<SearchExpertInfo> list, Context context){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getView casts this result back to SearchExpertInfo.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Search_ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters of the item layout are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.e_search2_list_item, null);
			holder = new Search_ViewHolder();
			holder.liveLL = (LinearLayout)convertView.findViewById(R.id.liveLL);
			holder.headPicIV = (ImageView)convertView.findViewById(R.id.headPicIV);
			holder.nickNameTV = (TextView)convertView.findViewById(R.id.nickNameTV);
			holder.titleTV = (TextView)convertView.findViewById(R.id.titleTV);
			holder.groupNameTV = (TextView)convertView.findViewById(R.id.groupNameTV);
			convertView.setTag(holder);
		} else {
			holder = (Search_ViewHolder)convertView.getTag();
		}
		
		SearchExpertInfo info = (SearchExpertInfo) getItem(position);
		// 加载头像图片
		String img_url = info.getHeadPic();
		// A null, empty or "0" URL all mean no picture; the default head then serves as background
		// with no image on top.
		if(img_url == null || img_url.equals("") || img_url.equals("0")) {
			holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
			holder.headPicIV.setImageBitmap(null);
			// 标记为无头像：旧行晚到的下载不再显示到这一行
			holder.headPicIV.setTag("");
		} else {//有头像
			// Removes the default background a recycled row keeps from an entry without a picture.
			holder.headPicIV.setBackgroundResource(0);
			//当前文件名
			String fileName = info.getGroupId() + "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
			//图片在本地存放路径
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// 标记这一行要显示的头像，HeadThread只在标记仍相同时显示下载结果
			holder.headPicIV.setTag(img_path);
			// The cache path is the save folder plus group id, "_" and the text after the last
			// "/": group 3 and .../h/x.jpg give 3_x.jpg.
			File imgFile = new File(img_path);
			//判断本地是否已经有缓存图片
			if(imgFile.exists())
			{
				//如果存在，直接加载本地图片
				Bitmap bitmap = EUtil.getLoaclBitmap(img_path, 60, 60);
				// Decoded at 60 by 60, the same size passed to the download thread.
				holder.headPicIV.setImageBitmap(bitmap);
			}else {//如果不存在则网络获取图片
				// 下载完成前先显示默认头像，不留复用行的旧图
				holder.headPicIV.setImageResource(R.drawable.ico_default_head);
				HeadThread thread = new HeadThread(img_url, img_path, holder.headPicIV, 60, 60);
				thread.start();
			}
		}
		holder.nickNameTV.setText(info.getNickName());
		holder.groupNameTV.setText(info.getGroupName());
		
		// Only exactly 1 shows the live block. Any other value hides it, which also clears it from
		// a recycled row.
		if (info.getIsPlay()==1) {
			holder.liveLL.setVisibility(View.VISIBLE);
		} else {
			holder.liveLL.setVisibility(View.GONE);
		}
		holder.titleTV.setText(info.getArticleTitle());
		
		return convertView;
	}

	static class Search_ViewHolder {
		LinearLayout liveLL;
		ImageView headPicIV;//头像
		TextView nickNameTV;//昵称
		TextView titleTV;//文章or直播标题
		TextView groupNameTV;//专家所属组名
	}
	
}
