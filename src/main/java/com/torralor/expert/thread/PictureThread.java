/*
 * Loads a local image file at a requested size on a worker thread and hands it to an ImageView
 * through a handler. run() decodes the bitmap into the shared bm field first and only then posts
 * the success message. The handler reads bm when the message arrives.
 */
package com.torralor.expert.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

public class PictureThread extends Thread {
	private PictureHandler meHandler;
	/**
	 * Written by the worker thread and read by the handler; the message is sent only after the
	 * write.
	 */
	private Bitmap bm = null;
	private ImageView img_iv;
	private String picPath;
	private int reqWidth,reqHeight;

	public PictureThread(String picPath, ImageView img_iv,int reqWidth,int reqHeight) {
		this.picPath = picPath;
		this.img_iv = img_iv;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	@Override
	public void run() {
		if (Looper.myLooper() != null)
			meHandler = new PictureHandler(Looper.myLooper());
		else
			meHandler = new PictureHandler(Looper.getMainLooper());
		// With no looper of its own the thread binds the handler to the main looper, so
		// setImageBitmap runs on the UI thread.
		meHandler.removeMessages(0);
		Message msg = new Message();
		try {
			bm = EUtil.getLoaclBitmap(picPath,reqWidth,reqHeight);
			msg.what = EConsts.SUCCESS;
			// 如果成功将成功信号发送至handler
			meHandler.sendMessage(msg);
		} catch (Exception e) {
       // Any exception from decoding skips the message, so the view is left unchanged.
       e.printStackTrace();
		}
	}

	class PictureHandler extends Handler {

		public PictureHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 监听到成功信号后，显示读取到的本地图片
			case EConsts.SUCCESS:
				img_iv.setImageBitmap(bm);
				break;
			}
		}
	}
}
