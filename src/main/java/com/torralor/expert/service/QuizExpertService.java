/*
 * Repeating poll, every INTERVAL (30 s), that asks whether users posted questions after
 * EConsts.publishTime and always broadcasts the returned flag on EConsts.quizExpert.
 */
package com.torralor.expert.service;

import android.content.Intent;

import com.torralor.expert.util.EConsts;

import java.util.HashMap;

/**
 * 专家问答：定时查询是否有新的用户提问，广播flag（1000为有新提问）
 */
public class QuizExpertService extends EPollService {

	@Override
	protected void poll(Intent intent) {
		// 专家上次看到的提问时间之后是否有新提问
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", intent.getStringExtra("expertId"));
		// Read on each poll, so updating EConsts.publishTime moves the cutoff for the next query.
		map.put("publishTime", EConsts.publishTime);
		Intent result = new Intent(EConsts.quizExpert);
		result.putExtra("flag", eParseData.getNewUserQuestion(intent.getStringExtra("type"), map));
		sendBroadcast(result);
	}
}
