/*
 * Binds ExpertThemeInfo topics to rows of the e_expert_expert_item layout in an Android list. The
 * caller's LinkedList backs getCount, getItem and getView directly, so changes to it appear once
 * the list is redrawn. getView inflates a row only when none is recycled, caches its child views
 * in a holder kept as the view tag, then sets the flag icons, the title and a shortened publish
 * time.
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
import com.torralor.expert.model.ExpertThemeInfo;

import java.util.LinkedList;

/**
 * 高手BaseAdapter
 * 
 */
public class ExpertBaseAdapter extends BaseAdapter {
	private LinkedList<ExpertThemeInfo> list;
	private Context context;
	private LayoutInflater inflater;

	public ExpertBaseAdapter(LinkedList<ExpertThemeInfo> tmp, Context c) {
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
		Expert_ViewHolder holder;
		// Inflation and findViewById run only for new rows; a recycled row gets its holder back
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.e_expert_expert_item, null);
			holder = new Expert_ViewHolder();
			holder.goodIV = (ImageView) convertView.findViewById(R.id.goodIV);
			holder.topIV = (ImageView) convertView.findViewById(R.id.topIV);
			holder.lockIV = (ImageView) convertView.findViewById(R.id.lockIV);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.publishTimeTV = (TextView) convertView
					.findViewById(R.id.publishTimeTV);
			convertView.setTag(holder);
		} else {
			holder = (Expert_ViewHolder) convertView.getTag();
		}
		ExpertThemeInfo info = list.get(position);
		// Each flag shows its icon only when its state is exactly 1; any other value hides it with
		// GONE, so the row closes the gap.
		if (info.getFineState() == 1) {
			holder.goodIV.setVisibility(View.VISIBLE);
		} else {
			holder.goodIV.setVisibility(View.GONE);
		}
		if (info.getTopState() == 1) {
			holder.topIV.setVisibility(View.VISIBLE);
		} else {
			holder.topIV.setVisibility(View.GONE);
		}
		if (info.getLockState() == 1) {
			holder.lockIV.setVisibility(View.VISIBLE);
		} else {
			holder.lockIV.setVisibility(View.GONE);
		}
		holder.titleTV.setText(info.getTitle());
		holder.titleTV.setTextSize(20);
		
		// Keeps characters 5 to 15, so a time laid out as yyyy-MM-dd HH:mm:ss shows as MM-dd
		// HH:mm; a string shorter than 16 characters throws StringIndexOutOfBoundsException.
		holder.publishTimeTV.setText(info.getPublishTime()
				.substring(5, 16));
		holder.publishTimeTV.setTextSize(20);
		return convertView;
	}

	static class Expert_ViewHolder {
		ImageView goodIV;
		ImageView topIV;
		ImageView lockIV;
		TextView titleTV;
		TextView publishTimeTV;
	}
}
