package com.gartetro.battery.star.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.adapter.MainAdapter;
import com.gartetro.battery.star.widget.NoScrollGridView;

import org.robolectric.RuntimeEnvironment;

/** Steps of the business tests: the home grid, what the screen started. */
class Biz {

	/** Taps the item of the main page's grid with the name, and opens the screen it starts. */
	static <T extends Activity> T openGridItem(HomeActivity home, String name) {
		Activity main = Host.openTab(home, "main");
		NoScrollGridView grid = (NoScrollGridView) main.findViewById(R.id.main_gridview);
		MainAdapter adapter = (MainAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i).getItemName())) {
				// Clicks through the grid with the item's view and position, as a tap would; the
				// position also goes as the id.
				grid.performItemClick(adapter.getView(i, null, grid), i, i);
				return Host.next();
			}
		}
		// A missing name fails the test instead of returning null.
		throw new AssertionError("no grid item " + name);
	}

	/** The intent of the activity the screen just started (for a result), as the host sees it. */
	static Intent started() {
		// Robolectric removes the intent from its queue, so each call gives the next started
		// activity, and null once none is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing was started");
		}
		return intent;
	}
}
