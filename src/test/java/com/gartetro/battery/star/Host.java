package com.gartetro.battery.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StarServer;

/**
 * The host's part in tests: starts the server stand-in, launches the manifest's launcher, and
 * opens each activity the app starts, as the system would.
 */
public class Host {

	/**
	 * Kept so that back and close can reach the controllers. The list is static and lasts across
	 * tests until close clears it.
	 */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Starts the server stand-in, fresh, on the port of the string "url". */
	public static StarServer startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return StarServer.start(new URL(app.getString(R.string.url)).getPort());
	}

	/** Launches the activity of the manifest's launcher intent. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first match, so the manifest should name exactly one launcher; with none,
		// get(0) throws.
		main.setClassName(app, found.get(0).activityInfo.name);
		return open(main);
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate and resume, and makes the activity visible.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			opened.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the app as a user who has seen the guide, logs in with the code and password on the
	 * login screen, and opens the HomeActivity that the login opens.
	 */
	public static HomeActivity login(String userCode, String password) {
		// commit writes at once, so the value is stored before the launched activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("StarAppInfo", 0).edit()
				.putBoolean("isFirstLogin", false).commit();
		launch();
		// The first activity started after launch must be LoginActivity, or the assignment throws
		// ClassCastException.
		LoginActivity login = next();
		((EditText) login.findViewById(R.id.login_et_user)).setText(userCode);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return next();
	}

	/**
	 * Opens the activity of one of HomeActivity's tabs ("main", "message", "more"): the system
	 * embeds it in the tab; Robolectric's TabHost does not, so the host opens it.
	 */
	public static <T extends Activity> T openTab(HomeActivity home, String tag) {
		TabHost.TabSpec spec = shadowOf(home.getTabHost()).getSpecByTag(tag);
		return open(shadowOf(spec).getContentAsIntent());
	}

	/** Brings the activity back to the front, as the system does when the one over it finishes. */
	public static void back(Activity activity) {
		for (ActivityController<? extends Activity> controller : opened) {
			if (controller.get() == activity) {
				// Runs onPause then onResume. Activities that Host did not open are left alone.
				controller.pause().resume();
			}
		}
	}

	/**
	 * The user scrolls the pull-to-refresh list to its end, then drags upward from near its
	 * bottom and lets go.
	 */
	public static void pullUp(PullToRefreshListView pull) {
		final ListView list = pull.getRefreshableView();
		waitUntil(() -> {
			// && binds tighter than ||: an empty list counts as scrolled to the end; otherwise the
			// last row must be on screen with its bottom inside the list.
			if (list.getCount() == 0 || list.getChildCount() > 0
					&& list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()) {
				return true;
			}
			// Scrolls half a screen per pass, and waitUntil idles the looper between passes.
			list.scrollListBy(list.getHeight() / 2);
			return false;
		});
		float x = pull.getWidth() / 2f;
		// 5 px above the bottom, so the down event lands inside the list.
		float from = list.getHeight() - 5;
		// A 100 dp drag: at density 2 the finger moves up 200 px.
		float to = from - 100 * pull.getResources().getDisplayMetrics().density;
		long down = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, from - 30, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, to, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Destroys the activities opened so far. */
	public static void close() {
		for (ActivityController<? extends Activity> controller : opened) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		opened.clear();
	}

	/** Hands the result that the child activity set (before finishing) to the parent. */
	public static void result(Activity child, Activity parent) {
		// The child's starting intent identifies which request of the parent's this result
		// answers.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** The text of the latest toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the latest alert dialog, or null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** True while the app's progress dialog shows. */
	public static boolean progressShowing() {
		return DialogUtil.progressDialog != null && DialogUtil.progressDialog.isShowing();
	}

	/** Waits until the app starts an activity, and opens it. */
	public static <T extends Activity> T next() {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started activity
				// is opened once, in order.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return open(started[0]);
	}

	/** Runs the main looper, and lets the app's worker threads run, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		// Gives up after 15 s and polls every 10 ms; the sleep lets the app's worker threads run.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			// The timeout is rethrown as it is so its message survives; other exceptions from the
			// condition are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Whether the text view shows its whole text once scrolled into view: not cut short with an
	 * ellipsis, and not clipped by its parents.
	 */
	public static boolean readsWhole(TextView view) {
		// Asks scrolling parents to bring the whole view on screen at once, before it is checked.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Layout layout = view.getLayout();
		Rect shown = new Rect();
		// There is no layout before the view is measured, and getGlobalVisibleRect is false when
		// no part of the view shows.
		if (layout == null || !view.getGlobalVisibleRect(shown)) {
			return false;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int left = at[0] + view.getTotalPaddingLeft();
		int top = at[1] + view.getTotalPaddingTop();
		for (int line = 0; line < layout.getLineCount(); line++) {
			// Each line's box, with its right edge rounded up, must lie inside the visible rect,
			// and no line may be ellipsized.
			if (layout.getEllipsisCount(line) > 0 || !shown.contains(left + (int) layout.getLineLeft(line),
					top + layout.getLineTop(line), left + (int) Math.ceil(layout.getLineRight(line)),
					top + layout.getLineBottom(line))) {
				return false;
			}
		}
		return true;
	}

	/** The text view of the row a spinner shows for its choice (a more_account_list_item row). */
	public static TextView chosen(Spinner spinner) {
		return (TextView) spinner.getSelectedView().findViewById(R.id.more_account_item_tv);
	}

	/** The texts of the visible TextViews (buttons and fields included) of the activity. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty field counts by its hint.
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
