/*
 * Repeating poll, every INTERVAL (30 s), that fetches the expert's live message count and
 * broadcasts EConsts.manualLive with how many messages are not yet loaded.
 */
package com.torralor.expert.service;

import android.content.Intent;

import com.torralor.expert.util.EConsts;

import java.util.HashMap;

/**
 * 直播间手动刷新时，定时查询专家直播消息数，广播未读条数remainCount
 */
public class ManualLiveService extends EPollService {

	@Override
	protected void poll(Intent intent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", intent.getStringExtra("groupId"));
		int count = eParseData.getExpertLivemsgCount(intent.getStringExtra("type"), map);
		// 服务端消息数减去已加载的条数
		int remainCount = count - EConsts.liveCount;
		// Example: count 25 with liveCount 20 broadcasts remainCount 5; a result of zero or below
		// sends nothing.
		if (remainCount > 0) {
			Intent result = new Intent(EConsts.manualLive);
			result.putExtra("remainCount", remainCount);
			sendBroadcast(result);
		}
	}
}
