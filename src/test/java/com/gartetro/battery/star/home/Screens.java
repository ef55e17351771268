package com.gartetro.battery.star.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the tests of the home area need beyond Host. */
class Screens {

	/** The intents the app started since the last call, in order. */
	static List<Intent> started() {
		// getNextStartedActivity removes each intent it returns, so this drains the queue. Calling
		// it and ignoring the result drops intents started earlier, so the next action's intents
		// stand alone.
		List<Intent> intents = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			intents.add(intent);
		}
		return intents;
	}

	/** The class name of the one activity the app started since the last call. */
	static String startedOne() {
		List<Intent> intents = started();
		// Zero intents and several intents both fail, and the message lists what was started.
		if (intents.size() != 1) {
			throw new AssertionError("started " + intents);
		}
		// The intent needs an explicit component, or getComponent returns null here.
		return intents.get(0).getComponent().getClassName();
	}

	/**
	 * Clicks the view until the app starts an activity (a picker whose list is still loading
	 * only starts the load), and opens that activity.
	 */
	static <T extends Activity> T clickUntilStarted(Activity activity, int viewId) {
		// One-element arrays let the lambda write values that the method reads after waitUntil
		// returns.
		final Intent[] started = new Intent[1];
		// Starting at 0 makes the first poll click at once.
		final long[] last = {0};
		Host.waitUntil(() -> {
			// Clicks at most once per 200 ms, so a list that is still loading is not clicked on
			// every poll. Each poll still checks for a started intent.
			if (System.currentTimeMillis() - last[0] > 200) {
				last[0] = System.currentTimeMillis();
				activity.findViewById(viewId).performClick();
			}
			// Also takes an intent that was started before the first click, if the queue still
			// holds one.
			started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started[0] != null;
		});
		return Host.open(started[0]);
	}

	/** Opens the area picker from the parent's view, picks the named area and hands it back. */
	static void pickArea(Activity parent, int viewId, String name) {
		Activity picker = clickUntilStarted(parent, viewId);
		pickItem(picker, name);
		Host.result(picker, parent);
		Host.waitUntil(() -> true);
	}

	/** Taps the row of the activity's list that shows the text. */
	static void pickItem(Activity activity, String text) {
		ListView list = (ListView) withClass(activity.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares each item's String.valueOf with the text, so items must print as the row's
			// text. The first match wins.
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				// The row view is passed as null, and the position doubles as the id.
				list.performItemClick(null, i, i);
				Host.waitUntil(() -> true);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Searches depth-first, the view itself first, and returns the first instance of the class, or
	 * null.
	 */
	static View withClass(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withClass(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Presses and releases a key, as the system hands it to the activity. */
	static void press(Activity activity, int keyCode) {
		// Sends a down and an up event, because handlers may act on either one.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Host.waitUntil(() -> true);
	}

	/** Clicks the visible view under root whose text is the text. */
	static void clickText(View root, String text) {
		View view = withText(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
		Host.waitUntil(() -> true);
	}

	/**
	 * Needs an exact, case-sensitive text match and finds the first match depth-first. It does not
	 * check visibility.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The root view of a dialog. */
	static View root(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** Loads a page as a web view would: the body of a GET of the address. */
	static String fetch(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// getInputStream throws for an error status of 400 or above, so a failed page fails the
		// test rather than returning its body.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// Always decodes the body as UTF-8, whatever charset the response declares.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
