package com.torralor.expert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.model.SubjectInfo;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * 专家专栏页面的适配器
 */
public class SubjectBaseAdapter extends BaseAdapter{

	private LinkedList<SubjectInfo> list;//列表数据
	private Context context;
	private LayoutInflater inflater;
	
	public SubjectBaseAdapter(LinkedList<SubjectInfo> list, Context context){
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Subject_ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.e_vip_subject_item, null);
			holder = new Subject_ViewHolder();
			holder.titleTV = (TextView)convertView.findViewById(R.id.titleTV);
			holder.publishTimeTV = (TextView)convertView.findViewById(R.id.publishTimeTV);
			holder.nickNameTV = (TextView)convertView.findViewById(R.id.nickNameTV);
			holder.headPicIV = (ImageView)convertView.findViewById(R.id.headPicIV);
			convertView.setTag(holder);
		} else {
			holder = (Subject_ViewHolder)convertView.getTag();
		}
		
		SubjectInfo info = (SubjectInfo) getItem(position);
		holder.titleTV.setText(info.getTitle());
		// Keeps the first 19 characters of the publish time. A null or shorter value throws.
		holder.publishTimeTV.setText(info.getPublishTime().substring(0, 19));
		holder.nickNameTV.setText(info.getUserNick());
		
		// 加载头像图片
		String img_url = info.getUserIcon();
		if(img_url == null || img_url.equals("") || img_url.equals("0")) {
			holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
			holder.headPicIV.setImageBitmap(null);
			holder.headPicIV.setTag("");
		} else {//有头像
			// Clear the default-head background a recycled view may still carry.
			holder.headPicIV.setBackgroundResource(0);
			//当前文件名
			String fileName = info.getUserId() + "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
			//图片在本地存放路径
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// Cache name is the user id, "_", then the text after the last "/": user 12 and
			// .../u/c.jpg give "12_c.jpg", so equal file names of two users stay apart. A URL
			// without "/" is used whole.
			// The tag names the picture this row waits for, so a late download of an earlier
			// row's picture leaves the view alone (HeadThread).
			holder.headPicIV.setTag(img_path);
			File imgFile = new File(img_path);
			//判断本地是否已经有缓存图片
			if(imgFile.exists())
			{
				//如果存在，直接加载本地图片
				Bitmap bitmap = EUtil.getLoaclBitmap(img_path, 60, 60);
				holder.headPicIV.setImageBitmap(bitmap);
			}else {//如果不存在则网络获取图片
				// A cache miss starts a new HeadThread on every bind. Hits are decoded to 60x60 on
				// the UI thread.
				holder.headPicIV.setImageResource(R.drawable.ico_default_head);
				HeadThread thread = new HeadThread(img_url, img_path, holder.headPicIV, 60, 60);
				thread.start();
			}
		}
		
		return convertView;
	}

	static class Subject_ViewHolder {
		TextView titleTV;//专栏标题
		TextView publishTimeTV;//更新时间
		TextView nickNameTV;//发布者昵称
		ImageView headPicIV;//头像
	}
	
}
