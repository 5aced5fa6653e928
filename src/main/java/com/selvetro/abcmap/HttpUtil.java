/*
 * Fetches a URL by GET and returns its body as UTF-8 text. The server base URL is read from a
 * system property, so it can be redirected at run time.
 */
package com.selvetro.abcmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络访问工具类
 */
public class HttpUtil {
	// 服务器地址，可用系统属性abcmap.server另行指定
	private static final String URL_START = "http://203.0.113.10:18081/service/sims/sims.ashx?";

	public static String getServerUrl() {
		// The property is read on every call, so setting or clearing it takes effect for the next
		// request.
		return System.getProperty("abcmap.server", URL_START);
	}

	/**
	 * 以GET方式请求url，返回UTF-8文本；失败时返回"网络异常！"
	 */
	public static String queryStringForGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				// Any non-200 status and any exception give the same error text, which callers
				// cannot tell apart from a body; MainActivity's JSON parse fails on it and shows
				// its dialog.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "网络异常！";
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				// Decoding only after all bytes are read keeps a multi-byte character that is
				// split across two reads intact.
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "网络异常！";
		}
	}
}
