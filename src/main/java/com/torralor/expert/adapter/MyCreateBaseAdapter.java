/*
 * Binds each entry the user created to a row with the owner's nickname, name and avatar. getView
 * inflates a row once and caches its three views in a MyCreate_ViewHolder kept as the row's tag; a
 * recycled row has all three reset from the entry at its position. The avatar is read from the
 * local cache file when present; otherwise a default picture shows while HeadThread downloads it.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.model.MyExpertInfo;
import com.torralor.expert.model.MyExpertInfo_Expert;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.List;

/**
 * 我的天职（我创建）列表Adapter
 *
 */
public class MyCreateBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/** 天职数据 */
	private List<MyExpertInfo> list;
	/** 上下文 */
	private Context context;
	
	/**
	 * 构造方法
	 * @param list
	 * @param context
	 */
	public MyCreateBaseAdapter(List<MyExpertInfo> list, Context context) {
		// Kept as given, not copied.
		this.list = list;
		this.context = context;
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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCreate_ViewHolder holder = null;
		// Inflates and looks up the child views only for a new row; a reused one returns its
		// holder through the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.e_vip_my_create_item, null);
			holder = new MyCreate_ViewHolder();
			holder.nickNameTV = (TextView) convertView.findViewById(R.id.nickNameTV);
			holder.groupNameTV = (TextView) convertView.findViewById(R.id.groupNameTV);
			holder.headPicIV = (ImageView) convertView.findViewById(R.id.headPicIV);
			convertView.setTag(holder);
		}else{
			holder = (MyCreate_ViewHolder) convertView.getTag();
		}
		MyExpertInfo_Expert info = list.get(position).getExpertInfo();
		holder.nickNameTV.setText(info.getUserNick());
		holder.groupNameTV.setText(info.getExpertName());
		//用户头像展示
		String img_url = info.getUserIcon();
		// Null, empty or "0" means no picture. Otherwise the cache name is the expert id, "_" and
		// the URL's last segment, so id 12 with a URL ending "/a/b.png" gives "12_b.png".
		if(img_url != null && !img_url.equals("") && !img_url.equals("0")){
			holder.headPicIV.setBackgroundResource(0);
			String fileName = info.getExpertId()+ "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// The tag names the picture this row waits for, so a late download of an earlier
			// row's picture leaves the view alone (HeadThread).
			holder.headPicIV.setTag(img_path);
			File imgFile = new File(img_path);
			if (imgFile.exists()) {
				holder.headPicIV.setImageBitmap(EUtil.getLoaclBitmap(img_path,60,60));
			}else{
				holder.headPicIV.setImageResource(R.drawable.ico_default_head);
				new HeadThread(img_url, img_path, holder.headPicIV,60,60).start();
			}
		}else{
			// The default head goes in the background, a reused row's bitmap is cleared, and the
			// empty tag matches no download path.
			holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
			holder.headPicIV.setImageBitmap(null);
			holder.headPicIV.setTag("");
		}
		return convertView;
	}
	
	/**
	 * Caches the row's views so findViewById runs once per inflated row.
	 */
	static class MyCreate_ViewHolder{
		TextView nickNameTV;
		TextView groupNameTV;
		ImageView headPicIV;
	}
}
