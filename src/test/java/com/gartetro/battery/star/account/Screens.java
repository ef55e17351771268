package com.gartetro.battery.star.account;

import android.app.Activity;
import android.widget.TextView;

import com.gartetro.battery.star.Host;

import org.robolectric.RuntimeEnvironment;

import server.StarServer;
import server.Store;

/** Small steps the account tests share: typing, clicking, and what the server store holds. */
class Screens {

	/**
	 * Sets the text directly; no key events are sent.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the app's progress dialog is gone. */
	static void waitForProgress() {
		Host.waitUntil(() -> !Host.progressShowing());
	}

	/** Waits until a toast with the text shows. */
	static void waitForToast(String text) {
		Host.waitUntil(() -> text.equals(Host.toast()));
	}

	/** A field of the user's row in the server store. */
	static String stored(String userCode, String field) {
		return Store.text(StarServer.get().store().find("users", "usercode", userCode), field);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The app as a user who has seen the guide starts it: to the login screen. */
	static <T extends Activity> T start() {
		// commit writes the flag synchronously, so it is stored before the launch reads it;
		// without the flag the first-start guide would show instead of login. Mode 0 is
		// MODE_PRIVATE.
		RuntimeEnvironment.getApplication().getSharedPreferences("StarAppInfo", 0).edit()
				.putBoolean("isFirstLogin", false).commit();
		Host.launch();
		return Host.next();
	}
}
