/*
 * Uploads one file as a multipart/form-data POST on a new thread per call, and shrinks oversized
 * images to JPEG first. uploadFile checks the path, then toUploadFile reads or rescales the bytes,
 * builds the text head and the closing boundary, and streams all three with a fixed length.
 * Progress and the final result reach the listener on the main looper through post and sendResult.
 * The listener is read once when uploadFile starts; with no listener the upload still runs but
 * reports nothing.
 */
package com.gartetro.battery.star.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传：在后台线程以 multipart/form-data POST 文件（字段名 fileKey）和其他参数。
 * 结果和进度回调都在主线程，上传成功时 message 是服务器返回的内容（保存的文件名）。
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** 上传成功 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错或网络错误 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	/**
	 * Lazily created singleton whose only state is the listener, which all callers share.
	 */
	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件。图片大于 w x h 时先按 2 的倍数缩小并存为 JPEG 再上传。
	 *
	 * @param filePath   本地文件路径
	 * @param fileKey    文件的表单字段名
	 * @param requestURL 上传地址
	 * @param params     其他表单字段
	 * @param w          图片最大宽度（像素）
	 * @param h          图片最大高度（像素）
	 */
	public void uploadFile(String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params, final float w, final float h) {
		// Captured here so the background thread reports to the listener set at call time, even if
		// another caller replaces it during the upload.
		final OnUploadProcessListener listener = onUploadProcessListener;
		// A missing path, a nonexistent path or a directory fails at once, and that result is
		// still delivered on the main thread.
		if (filePath == null || !new File(filePath).isFile()) {
			sendResult(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		final File file = new File(filePath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(listener, file, fileKey, requestURL, params, w, h);
			}
		}).start();
	}

	private void toUploadFile(final OnUploadProcessListener listener, File file, String fileKey,
			String requestURL, Map<String, String> params, float w, float h) {
		HttpURLConnection conn = null;
		try {
			// The type is guessed from the file name, for example "a.png" gives image/png. It
			// becomes image/jpeg when the image is re-encoded, and application/octet-stream when
			// no type can be guessed.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			byte[] data = readScaledPicture(file, w, h);
			if (data == null) {
				data = readFile(file);
			} else {
				contentType = "image/jpeg";
			}
			if (contentType == null) {
				contentType = "application/octet-stream";
			}

			// A random UUID as the boundary makes a clash with bytes inside the file unlikely.
			String boundary = UUID.randomUUID().toString();
			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					head.append(PREFIX).append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"").append(LINE_END);
					head.append(LINE_END);
					// A null parameter value is sent as an empty field.
					head.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
				}
			}
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(contentType).append(LINE_END);
			head.append(LINE_END);
			byte[] headBytes = head.toString().getBytes(CHARSET);
			// The closing delimiter is CRLF (ending the file part), "--", the boundary and "--"
			// plus CRLF; with a 36-character UUID that comes to 44 bytes.
			byte[] endBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET);

			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The body length is known in advance, so the body streams without buffering; the
			// three arrays written below must add up exactly to this length, for example 200 +
			// 20000 + 44 = 20244.
			conn.setFixedLengthStreamingMode(headBytes.length + data.length + endBytes.length);

			// After scaling this is the JPEG size, not the size of the file on disk.
			final int fileSize = data.length;
			post(listener, new Runnable() {
				@Override
				public void run() {
					listener.initUpload(fileSize);
				}
			});
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			int written = 0;
			while (written < data.length) {
				// The data is written in 8192-byte chunks so progress can be reported: 20000 bytes
				// gives callbacks at 8192, 16384 and 20000.
				int count = Math.min(8192, data.length - written);
				out.write(data, written, count);
				written += count;
				// Copied into a final local so that each posted Runnable reports its own count,
				// not the final one.
				final int uploadSize = written;
				post(listener, new Runnable() {
					@Override
					public void run() {
						listener.onUploadProcess(uploadSize);
					}
				});
			}
			out.write(endBytes);
			out.flush();
			out.close();

			int responseCode = conn.getResponseCode();
			// Any 2xx status counts as success, and the response body becomes the message.
			if (responseCode >= 200 && responseCode < 300) {
				String result = new String(readStream(conn.getInputStream()), CHARSET);
				Log.i(TAG, "upload result: " + result);
				sendResult(listener, UPLOAD_SUCCESS_CODE, result);
			} else {
				Log.e(TAG, "upload failed, code=" + responseCode);
				sendResult(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + responseCode);
			}
		} catch (IOException e) {
			// Read and write failures, timeouts and connection errors all end up here as
			// UPLOAD_SERVER_ERROR_CODE.
			Log.e(TAG, "upload failed", e);
			sendResult(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		} finally {
			if (conn != null) {
				// Runs on every path, after success or failure, to release the connection.
				conn.disconnect();
			}
		}
	}

	/** 图片超过 w x h 时返回缩小后的 JPEG 数据，否则（或不是图片）返回 null */
	private byte[] readScaledPicture(File file, float w, float h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the dimensions are read into options and no pixels are
		// allocated.
		BitmapFactory.decodeFile(file.getPath(), options);
		// A non-positive size, as for a file that cannot be decoded, or a non-positive limit means
		// the file is uploaded as it is.
		if (options.outWidth <= 0 || options.outHeight <= 0 || w <= 0 || h <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles until both sides fit. Example: 4000x3000 with a 1280x720 limit goes 2
		// (2000x1500), then 4 (1000x750, height still too big), then 8 (500x375).
		while (options.outWidth / sampleSize > w || options.outHeight / sampleSize > h) {
			sampleSize *= 2;
		}
		// The image is already within the limits, so the caller uploads the original bytes
		// untouched.
		if (sampleSize == 1) {
			return null;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Always re-encoded as JPEG at quality 90, whatever the source format, which is why the
		// caller switches the content type to image/jpeg.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	private byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the stream it was given, so callers do not need to close it themselves.
		in.close();
		return out.toByteArray();
	}

	private void sendResult(final OnUploadProcessListener listener, final int responseCode,
			final String message) {
		post(listener, new Runnable() {
			@Override
			public void run() {
				listener.onUploadDone(responseCode, message);
			}
		});
	}

	/** 回调交给主线程执行（调用方在回调里更新界面） */
	private void post(OnUploadProcessListener listener, Runnable runnable) {
		// With no listener nothing is posted, so the listener calls inside the runnables never run
		// against null.
		if (listener != null) {
			// Every Runnable goes to the same main looper queue, so callbacks run in the order
			// they were posted.
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Callbacks arrive on the main thread in this order: initUpload once, onUploadProcess once per
	 * chunk, then onUploadDone once. A failure before the request is set up, such as a missing
	 * file, produces only onUploadDone.
	 */
	public interface OnUploadProcessListener {
		/** 上传结束：responseCode 为 UPLOAD_*_CODE，成功时 message 为服务器返回内容 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，文件字节数 */
		void initUpload(int fileSize);
	}
}
