package com.gartetro.battery.star.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.adapter.MainAdapter;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.widget.NoScrollGridView;

import org.robolectric.RuntimeEnvironment;

/** Steps of the business tests: the home grid, the scanner's result, an upward drag on a list. */
class Biz {

	/** Taps the item of the main page's grid with the name, and opens the screen it starts. */
	static <T extends Activity> T openGridItem(HomeActivity home, String name) {
		Activity main = Host.openTab(home, "main");
		NoScrollGridView grid = (NoScrollGridView) main.findViewById(R.id.main_gridview);
		MainAdapter adapter = (MainAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i).getItemName())) {
				grid.performItemClick(adapter.getView(i, null, grid), i, i);
				return Host.next();
			}
		}
		throw new AssertionError("no grid item " + name);
	}

	/** The intent of the activity the screen just started (for a result), as the host sees it. */
	static Intent started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing was started");
		}
		return intent;
	}

	/** The scanner (started by the screen for a result) reads the code: result 16, "barcodeStr". */
	static void scan(Activity screen, String code) {
		Intent capture = started();
		if (!capture.getComponent().getClassName().endsWith("CaptureActivity")) {
			throw new AssertionError("the scanner was not started: " + capture);
		}
		shadowOf(screen).receiveResult(capture, 16, new Intent().putExtra("barcodeStr", code));
	}

	/**
	 * The user scrolls the pull-to-refresh list to its end, then drags upward from near its
	 * bottom and lets go.
	 */
	static void pullUp(PullToRefreshListView pull) {
		final ListView list = pull.getRefreshableView();
		Host.waitUntil(() -> {
			if (list.getCount() == 0 || list.getChildCount() > 0
					&& list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()) {
				return true;
			}
			list.scrollListBy(list.getHeight() / 2);
			return false;
		});
		float x = pull.getWidth() / 2f;
		float from = list.getHeight() - 5;
		float to = from - 100 * pull.getResources().getDisplayMetrics().density;
		long down = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, from - 30, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, to, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, to, 0));
	}
}
