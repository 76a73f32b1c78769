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
 * 专家问答：定时查询是否有新的用户提问，广播flag（1000为有新提问）
 */
public class QuizExpertService extends Service {
	private static final long INTERVAL = 30 * 1000;						//查询间隔
	private HandlerThread thread;
	private Handler handler;
	private EParseData eParseData;
	private String type, expertId;

	private Runnable quizRunnable = new Runnable() {
		@Override
		public void run() {
			if (EUtil.isNetworkAvailable(QuizExpertService.this)) {
				// 专家上次看到的提问时间之后是否有新提问
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("groupId", expertId);
				map.put("publishTime", EConsts.publishTime);
				int flag = eParseData.getNewUserQuestion(type, map);
				Intent intent = new Intent(EConsts.quizExpert);
				intent.putExtra("flag", flag);
				sendBroadcast(intent);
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
		thread = new HandlerThread("QuizExpertService");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			type = intent.getStringExtra("type");
			expertId = intent.getStringExtra("expertId");
			// 重新开始计时
			handler.removeCallbacks(quizRunnable);
			handler.post(quizRunnable);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(quizRunnable);
		thread.quit();
	}
}
