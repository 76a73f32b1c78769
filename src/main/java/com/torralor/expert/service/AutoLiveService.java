/*
 * One-shot fetch of live messages newer than a given offset: poll() runs once on the EPollService
 * worker thread, stores a non-null result in the shared EConsts.autoLiveList and broadcasts
 * EConsts.autoLive, after which the base class stops the service because interval() is 0.
 */
package com.torralor.expert.service;

import android.content.Intent;

import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.util.EConsts;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 直播间自动获取新消息：每次启动取一次offsetid之后的新消息，放入EConsts.autoLiveList并广播，然后自行停止
 */
public class AutoLiveService extends EPollService {

	@Override
	protected long interval() {
		// Zero makes EPollService call stopSelf() right after the single poll.
		return 0;
	}

	@Override
	protected void poll(Intent intent) {
		// 与直播间刷新相同的参数：从最新一条之后取
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", "1.0");
		map.put("userID", intent.getStringExtra("userID"));
		map.put("groupId", intent.getStringExtra("groupId"));
		map.put("pageSize", EConsts.PAGESIZE);
		map.put("offsettype", "1");
		map.put("offsetid", intent.getStringExtra("offsetid"));
		LinkedList<LiveInfo> list = eParseData.getLive(intent.getStringExtra("type"), map,
				intent.getStringExtra("falseKey"), intent.getStringExtra("trueKey"));
		// 失败时不广播
		if (list != null) {
			EConsts.autoLiveList = list;
			sendBroadcast(new Intent(EConsts.autoLive));
		}
	}
}
