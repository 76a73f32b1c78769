/*
 * Base for background polling services. onCreate starts a HandlerThread named after the subclass;
 * each onStartCommand stores the start Intent, cancels any pending run and posts pollRunnable,
 * which calls the subclass poll() when a network is connected and then either reschedules itself
 * after interval() ms or stops the service when interval() is 0. onDestroy cancels the runnable
 * and quits the thread.
 */
package com.torralor.expert.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.util.EUtil;

/**
 * 直播间、问答的查询服务：在后台线程上按启动时的参数查询并广播结果，每隔interval()再查一次，
 * 直到服务停止；interval()为0时只查一次，然后自行停止
 */
public abstract class EPollService extends Service {
	protected static final long INTERVAL = 30 * 1000;					//查询间隔
	protected EParseData eParseData;
	private HandlerThread thread;
	private Handler handler;
	private Intent intent;

	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// With no connection the poll is skipped, but rescheduling or stopping still happens
			// below.
			if (EUtil.isNetworkAvailable(EPollService.this)) {
				poll(intent);
			}
			if (interval() > 0) {
				handler.postDelayed(this, interval());
			} else {
				stopSelf();
			}
		}
	};

	/** 在后台线程上查询一次并广播结果 */
	protected abstract void poll(Intent intent);

	/** 查询间隔，0表示只查一次 */
	protected long interval() {
		return INTERVAL;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		eParseData = new EParseDataImpl();
		thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The runnable reads this field on every run, so a later start replaces the parameters of
		// all following polls.
		this.intent = intent;
		// 按新的参数重新开始
		handler.removeCallbacks(pollRunnable);
		handler.post(pollRunnable);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(pollRunnable);
		thread.quit();
	}
}
