/*
 * Downloads an image URL to a local file on a worker thread, then shows that file in an ImageView.
 * run() sends a message to a handler, and the handler decodes the saved file at the requested
 * size. The ImageView's tag is checked so a reused view is not given an image for another path.
 */
package com.torralor.expert.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 保存本地图片类：
 */
public class HeadThread extends Thread {
	private String img_url;
	private String img_path;
	private ImageView img_iv;
	private HeadHandler meHandler;
	private int reqWidth,reqHeight;

	public HeadThread(String img_url,String img_path,ImageView img_iv,int reqWidth,int reqHeight){
		this.img_url = img_url;
		this.img_path = img_path;
		this.img_iv = img_iv;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	@Override
	public void run() {
		// A plain Thread has no looper unless one was prepared, so the handler normally binds to
		// the main looper and handleMessage runs on the UI thread.
		if (Looper.myLooper() != null)
			meHandler = new HeadHandler(Looper.myLooper());
		else
			meHandler = new HeadHandler(Looper.getMainLooper());
		meHandler.removeMessages(0);
		Message msg = new Message();
		boolean flag = false;
		// 下载头像
		URL url;
		try {
			url = new URL(img_url);
			flag = EUtil.saveLoaclPicture( url.openStream(), img_path);
			// When the save returns false, the message is still sent with what left at 0, which
			// the switch ignores.
			if (flag) {
				msg.what = EConsts.SUCCESS;
			}
			// 将结果信号发送至handler，成功时为0x1001
			meHandler.sendMessage(msg);
		} catch (MalformedURLException e1) {
			// A bad URL or a failed stream sends no message at all, so the view keeps whatever it
			// showed before.
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	class HeadHandler extends Handler {

		public HeadHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 监听到成功信号后，读取本地图片并显示
				case EConsts.SUCCESS:
					// 视图已被复用并标记为别的图片时不显示（未标记的照旧显示）
					if (img_iv.getTag() != null && !img_iv.getTag().equals(img_path))
						break;
					// The decode runs on the handler's thread, scaled by reqWidth and reqHeight.
					img_iv.setImageBitmap(EUtil.getLoaclBitmap(img_path,reqWidth,reqHeight));
					break;
			}
		}
	}
}
