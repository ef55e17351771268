/*
 * Shows a short Toast from any thread: at once on the main thread, otherwise by posting the same
 * call to the main looper.
 */
package com.gartetro.battery.star.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可在任意线程调用的 Toast：非主线程时转到主线程显示（如蓝牙 GATT 回调线程）。
 */
public class ToastUtil {

	public static void toast(final Context context, final String text) {
		// On the main thread the toast is shown directly, with nothing posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return;
		}
		// Handler is bound to the main looper, so the Runnable runs there later; context and text
		// are captured until it runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
