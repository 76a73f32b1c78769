/*
 * Static helpers used across the app: screen metrics, network checks, local and remote bitmap
 * loading with downsampling, stream copying, date differences, error text, live list sorting and
 * row splitting. They keep no state of their own; several read or write the global fields of
 * EConsts and EVIPActivity.
 */
package com.torralor.expert.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.model.LiveInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 公共工具类
 */
public final class EUtil {

	private EUtil() {
	}

	/**
	 * 重置专家页面的加载标识，使EVIPActivity重新加载数据
	 */
	public static void initFlag() {
		EVIPActivity.subjectFlag = false;
		EVIPActivity.hotFlag = false;
		EVIPActivity.allFlag = false;
		EVIPActivity.myFlag = false;
	}

	/**
	 * 友盟发送默认策略
	 * <p>
	 * 不做任何操作：友盟默认的发送策略即为启动时发送，无需额外设置；统计由EBaseActivity中的
	 * MobclickAgent.onResume/onPause完成。
	 */
	public static void initUMeng(Context context) {
		// 使用友盟默认发送策略
	}

	/**
	 * 获取并设置屏幕宽、高和密度
	 */
	public static void getAndSetScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Overwrites the global screen fields on each call, so they reflect the orientation at the
		// time of the call.
		EConsts.WIDTH = dm.widthPixels;
		EConsts.HEIGHT = dm.heightPixels;
		EConsts.DISPLAYDM = dm.density;
	}

	/**
	 * 判断网络是否可用，任一网络已连接即返回true
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Every network type is checked, so any single connected one returns true, even if it
			// has no internet access.
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 读取本地图片，按请求的宽高压缩，文件不存在时返回null
	 */
	public static Bitmap getLoaclBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		// 先只读取图片尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		// 计算压缩比例
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Example: a 4000x3000 image for 360x360 doubles to 8 and decodes as 500x375, since
			// halving again to 250x187 would fall below the request. An undecodable file leaves
			// outWidth at -1, so the loop never runs.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 从网络下载图片（同步），失败返回null，不保存到本地
	 */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 将输入流保存为本地图片，保存成功返回true，输入流在方法内关闭
	 */
	public static boolean saveLoaclPicture(InputStream in, String path) throws IOException {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			// Missing parent directories are created first so the FileOutputStream can open the
			// path.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/**
	 * 获取用户头像地址：通行证服务器 + "/head/" + 用户ID + ".png"
	 */
	public static String getUserHeadUrl(String userid) {
		// Blank or null IDs give "" instead of a URL ending in "/head/.png".
		if (userid == null || userid.trim().length() == 0) {
			return "";
		}
		return EConsts.PASSPORT_ADDRESS + "/head/" + userid + ".png";
	}

	/**
	 * 读取assets中的文本（UTF-8），读取完毕后关闭输入流
	 */
	public static String getStringByAssets(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * 计算两个日期（yyyy-MM-dd）相差的天数：date1 - date2，日期格式错误时返回0
	 */
	public static long getQuot(String date1, String date2) {
		// A new SimpleDateFormat per call because the class is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = sdf.parse(date1);
			// Dividing by a day in milliseconds and rounding absorbs 23- or 25-hour days, e.g. 23
			// hours gives 0.96, rounded to 1. A null date is not covered by the catch and throws
			// NullPointerException.
			Date d2 = sdf.parse(date2);
			// 按自然日计算，避免夏令时造成的误差
			return Math.round((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24.0));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 根据操作类型和服务器返回的错误码获取错误提示
	 * 
	 * @param type
	 *            vip或gold
	 * @param op
	 *            操作：buygroup购买、livemsgadd发送直播、sendFlower送花、questionadd提问
	 * @param code
	 *            服务器返回的错误码，0表示请求异常
	 */
	public static String getErrorInfo(String type, String op, int code) {
		// Code 0 takes priority over op, so every operation shows the same network message for it.
		if (code == 0) {
			return "网络异常，请稍后重试";
		}
		String opName;
		if ("buygroup".equals(op)) {
			opName = "购买失败";
		} else if ("livemsgadd".equals(op)) {
			opName = "直播发送失败";
		} else if ("sendFlower".equals(op)) {
			opName = "送花失败";
		} else if ("questionadd".equals(op)) {
			opName = "提问失败";
		} else {
			opName = "操作失败";
		}
		// Example: op "sendFlower" with code 5 gives the send-flower text followed by the code in
		// full-width brackets.
		return opName + "（错误码：" + code + "）";
	}

	/**
	 * 直播列表按playID从大到小排序（最新的在前）
	 */
	public static void sortByDesc(List<LiveInfo> list) {
		Collections.sort(list, new Comparator<LiveInfo>() {
			@Override
			public int compare(LiveInfo lhs, LiveInfo rhs) {
				long l = toLong(lhs.getPlayID());
				long r = toLong(rhs.getPlayID());
				// Reversed comparison puts larger IDs first; numeric parsing keeps "12" ahead of
				// "9", which string order would invert.
				return l < r ? 1 : (l == r ? 0 : -1);
			}
		});
	}

	/**
	 * playID转数字，为空或非数字时按0处理
	 */
	private static long toLong(String s) {
		try {
			// Null throws NullPointerException at trim() and is caught like a parse error, so
			// null, blank and non-numeric IDs all become 0 and sort after positive IDs.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 将列表按每行perRow个拆分为多行，最后一行可能不足perRow个；返回的集合可修改
	 */
	public static <T> List<List<T>> getAllList(List<T> src, int perRow) {
		List<List<T>> rows = new ArrayList<List<T>>();
		List<T> row = null;
		for (int i = 0; i < src.size(); i++) {
			// A new row starts at indices 0, perRow, 2*perRow and so on; e.g. 7 items with perRow
			// 3 give rows of 3, 3 and 1. perRow 0 throws ArithmeticException, and an empty src
			// gives an empty list.
			if (i % perRow == 0) {
				row = new ArrayList<T>();
				rows.add(row);
			}
			row.add(src.get(i));
		}
		return rows;
	}
}
