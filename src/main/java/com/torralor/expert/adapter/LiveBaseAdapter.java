/*
 * Binds LiveInfo posts to rows of the e_expert_play_item layout, showing time, text at
 * EConsts.TEXTSIZE and a strip of pictures. The picture field holds semicolon-separated URLs; each
 * becomes an ImageView filled from a cached file or, when the file is missing, by a HeadThread
 * writing to it. Tapping a picture opens ShowImageSingleActivity with its local path. Rows are
 * disabled as list items.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.showImage.ShowImageSingleActivity;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * 直播间BaseAdapter
 * 
 */
public class LiveBaseAdapter extends BaseAdapter {
	private LinkedList<LiveInfo> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rewritten on every bind that has pictures and read only within that getView call.
	 */
	private String[] playPics;

	public LiveBaseAdapter(LinkedList<LiveInfo> tmp, Context c) {
		this.list = tmp;
		this.context = c;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Live_ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.e_expert_play_item, null);
			holder = new Live_ViewHolder();
			holder.playTimeTV = (TextView) convertView
					.findViewById(R.id.playTimeTV);
			holder.playContentTV = (TextView) convertView
					.findViewById(R.id.playContentTV);
			holder.ll = (LinearLayout) convertView
					.findViewById(R.id.livePicLL);
			convertView.setTag(holder);
		} else {
			holder = (Live_ViewHolder) convertView.getTag();
		}
		LiveInfo liveInfo = (LiveInfo) (getItem(position));
		holder.playTimeTV.setText(liveInfo.getPlayTime());
		holder.playContentTV.setText(liveInfo.getPlayContent());
		holder.playContentTV.setTextSize(EConsts.TEXTSIZE);
		// Only an exactly empty string hides the picture strip.
		if (liveInfo.getPlayPic().equals("")) {
			holder.ll.setVisibility(View.GONE);
		} else {
			holder.ll.setVisibility(View.VISIBLE);
			// A recycled row still holds the previous post's images, so they are removed before
			// new ones are added.
			holder.ll.removeAllViews();
			// split drops trailing empty strings, so "a;b;" yields two entries.
			playPics = liveInfo.getPlayPic().split(";");
			int size = playPics.length;
			for (int i = 0; i < size; i++) {
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				
				// Naming files by play id, an underscore and the URL's last path segment keeps
				// same-named pictures from different posts in separate cache files.
				String fileName = liveInfo.getPlayID()
						+ "_"
						+ playPics[i].substring(
								playPics[i].lastIndexOf("/") + 1,
								playPics[i].length());
				String img_path = EConsts.SAVE_PATH_LIVE + fileName;
				File imgFile = new File(img_path);
				if (imgFile.exists()) {
					iv.setImageBitmap(EUtil.getLoaclBitmap(img_path, 100, 100));
				} else {
					new HeadThread(playPics[i], img_path,
							iv, 100, 100).start();
				}
				holder.ll.addView(iv);
				// The click handler passes this local path on as the "image" extra, whether or not
				// the download has finished.
				iv.setTag(img_path);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("image", v.getTag().toString());
						intent.setClass(context, ShowImageSingleActivity.class);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}


	/**
	 * Returning false makes every row unselectable as a list item; the picture views inside still
	 * take their own clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	static class Live_ViewHolder {
		TextView playTimeTV;
		TextView playContentTV;
		LinearLayout ll;
	}
}
