package com.torralor.expert.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.util.EConsts;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 直播间自动获取新消息：每次启动取一次offsetid之后的新消息，放入EConsts.autoLiveList并广播，然后自行停止
 */
public class AutoLiveService extends Service {
	private HandlerThread thread;
	private Handler handler;
	private EParseData eParseData;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		eParseData = new EParseDataImpl();
		thread = new HandlerThread("AutoLiveService");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				String type = intent.getStringExtra("type");
				// 与直播间刷新相同的参数：从最新一条之后取
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("version", "1.0");
				map.put("userID", intent.getStringExtra("userID"));
				map.put("groupId", intent.getStringExtra("groupId"));
				map.put("pageSize", EConsts.PAGESIZE);
				map.put("offsettype", "1");
				map.put("offsetid", intent.getStringExtra("offsetid"));
				LinkedList<LiveInfo> list = eParseData.getLive(type, map,
						intent.getStringExtra("falseKey"), intent.getStringExtra("trueKey"));
				// 失败时不广播
				if (list != null) {
					EConsts.autoLiveList = list;
					sendBroadcast(new Intent(EConsts.autoLive));
				}
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		thread.quit();
	}
}
