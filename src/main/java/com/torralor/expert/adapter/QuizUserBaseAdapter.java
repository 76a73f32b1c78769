/*
 * Binds QuizInfo items to read-only rows showing asker, ask time, question, flower count and, for
 * answered items, the answerer and answer. It uses the same holder caching as the expert adapter
 * but has no listeners, threads or network calls.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.model.QuizInfo;

import java.util.LinkedList;

/**
 * 问答 listview 适配器
 */
public class QuizUserBaseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private LinkedList<QuizInfo> list;// 问答
	private String groupId;// 账号

	public QuizUserBaseAdapter(LinkedList<QuizInfo> tmp, Context c, String groupId) {
		list = tmp;
		context = c;
		this.groupId = groupId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean isEnabled(int position) {
		// false for every position, so rows cannot be selected or clicked as list items.
		return false;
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
		QuizUser_ViewHolder holder;
		// A view is inflated and its children are looked up only when no recycled view is
		// supplied; otherwise the holder is taken from the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.e_expert_quiz_user_item, null);
			holder = new QuizUser_ViewHolder();
			holder.askerTV = (TextView) convertView.findViewById(R.id.askerTV);
			holder.askTimeTV = (TextView) convertView.findViewById(R.id.askTimeTV);
			holder.flowerNumTV = (TextView) convertView.findViewById(R.id.flowerNumTV);
			holder.questionTV = (TextView) convertView.findViewById(R.id.questionTV);
			holder.answererTV = (TextView) convertView.findViewById(R.id.answererTV);
			holder.answerTimeTV = (TextView) convertView.findViewById(R.id.answerTimeTV);
			holder.answerTV = (TextView) convertView.findViewById(R.id.answerTV);
			holder.answerLL = (LinearLayout) convertView.findViewById(R.id.answerLL);
			convertView.setTag(holder);
		} else {
			holder = (QuizUser_ViewHolder) convertView.getTag();
		}

		QuizInfo info = (QuizInfo) getItem(position);
		holder.askerTV.setText(info.getAsker());
		holder.askTimeTV.setText(info.getAskTime());
		holder.questionTV.setText(info.getQuestion());
		holder.flowerNumTV.setText(String.valueOf(info.getFlowerNum()));
		// An empty answer string marks an unanswered question and hides the whole answer block
		// with GONE; getAnswer must not return null.
		if (!info.getAnswer().equals("")) {
			holder.answerLL.setVisibility(View.VISIBLE);
			holder.answererTV.setText(info.getAnswerer());
			holder.answerTV.setText(info.getAnswer());
		}else{
			// Setting the visibility in both branches matters, because a recycled view may come
			// from an answered row.
			holder.answerLL.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class QuizUser_ViewHolder {
		TextView askerTV, askTimeTV, flowerNumTV, questionTV, answererTV,
				answerTimeTV, answerTV;
		LinearLayout answerLL;
	}
}
