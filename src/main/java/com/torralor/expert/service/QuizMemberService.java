/*
 * Repeating poll, every INTERVAL (30 s), that asks whether the expert replied to the logged-in
 * user and broadcasts the returned flag on EConsts.quizMember.
 */
package com.torralor.expert.service;

import android.content.Intent;

import com.torralor.expert.util.EConsts;

import java.util.HashMap;

/**
 * 用户问答：定时查询专家是否有新的回复，广播flag（1000为有新回复）
 */
public class QuizMemberService extends EPollService {

	@Override
	protected void poll(Intent intent) {
		// 未登录时不查询
		if (EConsts.USERINFO == null) {
			// The schedule keeps running, so polling resumes on its own once a user logs in.
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userID", EConsts.USERINFO.getData().getUserid());
		map.put("groupId", intent.getStringExtra("expertId"));
		Intent result = new Intent(EConsts.quizMember);
		result.putExtra("flag", eParseData.getNewExpertReply(intent.getStringExtra("type"), map));
		sendBroadcast(result);
	}
}
