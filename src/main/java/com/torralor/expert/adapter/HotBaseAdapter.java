/*
 * Binds HotExpertModel entries to rows of the e_vip_hot_item layout, each with a head picture,
 * nickname, live marker, introduction and subscribe button. A head picture loads from its local
 * cache file when present; otherwise a default icon shows while a HeadThread fetches the URL into
 * that file. The type string given to the constructor decides how the button's visibility is
 * chosen and is passed on to whichever activity the button opens. The logged-in user is read from
 * EConsts.USERINFO on every bind and every click.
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
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.model.HotExpertModel;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * 推荐高手VipBaseAdapter
 * 
 */
public class HotBaseAdapter extends BaseAdapter {
	private LinkedList<HotExpertModel> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared with EConsts.VIP in getView and sent as the "type" extra when the button is
	 * clicked.
	 */
	private String type;

	public HotBaseAdapter(LinkedList<HotExpertModel> list, Context context,
			String type) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hot_ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.e_vip_hot_item, null);
			holder = new Hot_ViewHolder();
			holder.headPicIV = (ImageView) convertView
					.findViewById(R.id.headPicIV);
			holder.liveLL = (LinearLayout) convertView
					.findViewById(R.id.liveLL);
			holder.nickNameTV = (TextView) convertView
					.findViewById(R.id.nickNameTV);
			holder.introduceTV = (TextView) convertView
					.findViewById(R.id.introduceTV);
			holder.buyBtn = (Button) convertView.findViewById(R.id.buyBtn);
			convertView.setTag(holder);
		} else {
			holder = (Hot_ViewHolder) convertView.getTag();
		}
		final HotExpertModel info = (HotExpertModel) (getItem(position));
		String img_url = info.getHeadPic();
		// A null, empty or "0" value means no picture: the row shows the default head as
		// background, clears any bitmap left from a recycled row and empties the tag.
		if (img_url == null || img_url.equals("") || img_url.equals("0")) {
			holder.headPicIV
					.setBackgroundResource(R.drawable.ico_default_head);
			holder.headPicIV.setImageBitmap(null);
			holder.headPicIV.setTag("");
		} else {
			holder.headPicIV.setBackgroundResource(0);
			// Cache name is the group id, an underscore and the URL's last path segment, e.g.
			// group 7 with x/y/b.jpg gives 7_b.jpg; a URL with no slash keeps its whole text,
			// since lastIndexOf returns -1.
			String fileName = info.getGroupId()
					+ "_"
					+ img_url.substring(img_url.lastIndexOf("/") + 1,
							img_url.length());
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// The tag names the picture this row waits for, so a late download of an earlier
			// row's picture leaves the view alone (HeadThread).
			holder.headPicIV.setTag(img_path);
			File imgFile = new File(img_path);
			if (imgFile.exists()) {
				holder.headPicIV.setImageBitmap(EUtil.getLoaclBitmap(img_path,
						60, 60));
			} else {
				holder.headPicIV.setImageResource(R.drawable.ico_default_head);
				new HeadThread(img_url, img_path, holder.headPicIV, 60, 60)
						.start();
			}
		}
		holder.nickNameTV.setText(info.getNickName());
		if (info.getIsPlay() == 1) {
			holder.liveLL.setVisibility(View.VISIBLE);
		} else {
			holder.liveLL.setVisibility(View.GONE);
		}
		holder.introduceTV.setText(info.getIntroduce());
		// With no user logged in this block is skipped and the button keeps the visibility it
		// already had. In VIP mode the model's isMyself flag hides it; otherwise it is hidden when
		// the group id equals the user's id. INVISIBLE keeps the button's space.
		if (EConsts.USERINFO != null) {
			if (type.equals(EConsts.VIP)) {
				if (info.getIsMyself() == 1) {
					holder.buyBtn.setVisibility(View.INVISIBLE);
				} else {
					holder.buyBtn.setVisibility(View.VISIBLE);
				}
			} else {
				if (info.getGroupId() == Integer
						.valueOf(EConsts.USERINFO.getData().getUserid())) {
					holder.buyBtn.setVisibility(View.INVISIBLE);
				} else {
					holder.buyBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		// Only isBuy equal to 1 labels the button as a renewal; any other value offers a new
		// subscription.
		if (info.getIsBuy() != 1) {
			holder.buyBtn.setText("订阅");
		} else {
			holder.buyBtn.setText("续订");
		}
		// A new listener is set on every bind so that a recycled button captures this row's info.
		// Logged-out users go to the detail page; logged-in users go to the buy page, which also
		// gets the head picture URL.
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EConsts.USERINFO == null) {
					Intent intent = new Intent(context,
							EExpertDetailActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("groupId",
							String.valueOf(info.getGroupId()));
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("groupId",
							String.valueOf(info.getGroupId()));
					intent.putExtra("type", type);
					intent.putExtra("headPic", info.getHeadPic());
					intent.setClass(context, EBuyActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class Hot_ViewHolder {
		ImageView headPicIV;
		LinearLayout liveLL;
		TextView nickNameTV;
		TextView introduceTV;
		Button buyBtn;
	}
}
