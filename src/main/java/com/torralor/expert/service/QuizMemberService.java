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
 * 用户问答：定时查询专家是否有新的回复，广播flag（1000为有新回复）
 */
public class QuizMemberService extends Service {
	private static final long INTERVAL = 30 * 1000;						//查询间隔
	private HandlerThread thread;
	private Handler handler;
	private EParseData eParseData;
	private String type, expertId;

	private Runnable quizRunnable = new Runnable() {
		@Override
		public void run() {
			// 未登录时不查询
			if (EConsts.USERINFO != null && EUtil.isNetworkAvailable(QuizMemberService.this)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userID", EConsts.USERINFO.getData().getUserid());
				map.put("groupId", expertId);
				int flag = eParseData.getNewExpertReply(type, map);
				Intent intent = new Intent(EConsts.quizMember);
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
		thread = new HandlerThread("QuizMemberService");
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
