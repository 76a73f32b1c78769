package com.torralor.expert.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.HashMap;

/**
 * 直播间手动刷新时，定时查询专家直播消息数，广播未读条数remainCount
 */
public class ManualLiveService extends Service {
	private static final long INTERVAL = 30 * 1000;						//查询间隔
	private HandlerThread thread;
	private Handler handler;
	private EParseData eParseData;
	private String type, groupId;

	private Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			if (EUtil.isNetworkAvailable(ManualLiveService.this)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("groupId", groupId);
				int count = eParseData.getExpertLivemsgCount(type, map);
				// 服务端消息数减去已加载的条数
				int remainCount = count - EConsts.liveCount;
				if (remainCount > 0) {
					Intent intent = new Intent(EConsts.manualLive);
					intent.putExtra("remainCount", remainCount);
					sendBroadcast(intent);
				}
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		eParseData = new EParseDataImpl();
		thread = new HandlerThread("ManualLiveService");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			type = intent.getStringExtra("type");
			groupId = intent.getStringExtra("groupId");
			// 重新开始计时
			handler.removeCallbacks(countRunnable);
			handler.post(countRunnable);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(countRunnable);
		thread.quit();
	}
}
