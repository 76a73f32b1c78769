/*
 * Updates an EExpertActivity screen in response to four app-defined broadcast actions: a
 * remaining-count badge, a merge and re-sort of the live list, and showing or hiding a tip icon
 * for two quiz events. Every branch casts the context to EExpertActivity, so registering this
 * receiver with any other context throws ClassCastException. Each action is checked with its own
 * if, and only one can match a given intent.
 */
package com.torralor.expert.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

public class MyBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(EConsts.manualLive)) {
			TextView remainCountTV = (TextView) ((EExpertActivity) context).findViewById(R.id.remainCountTV);
			int remainCount = intent.getIntExtra("remainCount", 0);
			// A count of 0, which is also the default when the extra is absent, leaves the view
			// untouched, so a count shown earlier stays visible.
			if (remainCount != 0) {
				remainCountTV.setVisibility(View.VISIBLE);
				remainCountTV.setText(String.valueOf(remainCount));
			}
		}
		
		if (intent.getAction().equals(EConsts.autoLive)) {
			EExpertActivity activity = (EExpertActivity) context;
			// Appends every entry of the shared static EConsts.autoLiveList without removing
			// duplicates, then re-sorts the whole list before the adapter redraws it.
			activity.getLiveList().addAll(EConsts.autoLiveList);
			EUtil.sortByDesc(activity.getLiveList());
			activity.getLiveAdapter().notifyDataSetChanged();
		}
		
		if (intent.getAction().equals(EConsts.quizExpert)) {
			EExpertActivity activity = (EExpertActivity) context;
			ImageView tipIV = (ImageView) activity.findViewById(R.id.tipIV);
			int flag = intent.getIntExtra("flag", 0);
			// A missing flag defaults to 0 and hides the tip. Only the expert event also clears
			// the activity's quiz flag.
			if (flag == 1000) {
				activity.setQuizFlag(false);
				tipIV.setVisibility(View.VISIBLE);
			}else {
				tipIV.setVisibility(View.GONE);
			}
		}
		
		if (intent.getAction().equals(EConsts.quizMember)) {
			EExpertActivity activity = (EExpertActivity) context;
			ImageView tipIV = (ImageView) activity.findViewById(R.id.tipIV);
			int flag = intent.getIntExtra("flag", 0);
			if (flag == 1000) {
				tipIV.setVisibility(View.VISIBLE);
			}else {
				tipIV.setVisibility(View.GONE);
			}
		}
		
	}

}
