/*
 * Blocking HTTP helpers built on HttpURLConnection: queryStringForPost sends form-encoded
 * parameters, queryStringForGet sends none, and both read the body through readResponse and
 * disconnect in finally. Any exception, timeout or non-200 status yields "", so callers cannot
 * tell a failed request from an empty reply. Calls must run off the main thread, since Android
 * rejects network access there.
 */
package com.torralor.expert.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具类，请求失败（异常、超时、状态码非200）时一律返回""，不返回null
 */
public final class EHttpUtil {

	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 15000;
	/** 读取超时（毫秒） */
	private static final int READ_TIMEOUT = 30000;

	private EHttpUtil() {
	}

	/**
	 * POST请求，参数以表单形式提交
	 * 
	 * @param url
	 *            请求地址，原样使用（可能已带有"?"参数）
	 * @param params
	 *            请求参数，可为null
	 * @param charset
	 *            参数编码及返回内容的编码
	 * @return 返回内容，失败时返回""
	 */
	public static String queryStringForPost(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
			// 拼接表单参数
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Ampersands go only between pairs, so a single parameter gives "a=1" with no
					// leading or trailing separator.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), charset));
					body.append('=');
					String value = entry.getValue();
					// A null value is sent as an empty one, e.g. "key="; a null key fails in
					// URLEncoder and the whole call returns "".
					body.append(URLEncoder.encode(value == null ? "" : value, charset));
				}
			}
			byte[] data = body.toString().getBytes(charset);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			// Fixed-length streaming sends the exact byte count as Content-Length instead of
			// buffering the body first.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			return readResponse(conn, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求
	 * 
	 * @param url
	 *            完整的请求地址，原样使用
	 * @param charset
	 *            返回内容的编码
	 * @return 返回内容，失败时返回""
	 */
	public static String queryStringForGet(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			return readResponse(conn, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取返回内容，状态码非200时返回""
	 */
	private static String readResponse(HttpURLConnection conn, String charset) throws IOException {
		// For a GET, getResponseCode() is what actually sends the request, since no stream was
		// opened before.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are collected first and decoded once, so multi-byte characters split across
			// 4096-byte reads stay intact.
			return new String(out.toByteArray(), charset);
		} finally {
			is.close();
		}
	}
}
