/*
 * post encodes the pairs into a byte body first, then opens the connection, writes the body,
 * checks the status and hands the stream to readBody; the connection is disconnected in every
 * case.
 */
package com.gartetro.battery.star.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * 网络请求：以 application/x-www-form-urlencoded（UTF-8）POST 参数，返回响应内容。
 */
public class StarHttpClient {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * @param url    请求地址
	 * @param params 表单参数，值为 null 时按空字符串发送
	 * @return 响应内容（UTF-8）
	 * @throws Exception 网络错误，或响应码不是 2xx
	 */
	public static String post(String url, NameValuePair... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// With no pairs the body is empty and zero bytes are sent; a pair named "a b" with a null
		// value becomes "a+b=", because URLEncoder turns a space into a plus.
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			String value = pair.getValue() == null ? "" : pair.getValue();
			form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
					.append(URLEncoder.encode(value, CHARSET));
		}
		byte[] body = form.toString().getBytes(CHARSET);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			// The declared length must match the bytes written exactly; declaring it lets the body
			// stream out without buffering or chunked encoding.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// Non-2xx responses throw before the body is read, so the server's error text is never
			// returned.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return readBody(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
