/*
 * Shows a short toast; the caller must be on a Looper thread, normally the main thread.
 */
package com.gartetro.battery.star.util;

import android.content.Context;
import android.widget.Toast;

public class GugleUtils {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
