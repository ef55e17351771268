package com.gartetro.battery.star.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.TransportActivity;
import com.gartetro.battery.star.adapter.MainAdapter;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.StarServer;
import server.Store;

/** What the logistics tests do as the user and the host: open 物流管理, type, choose. */
class Logistics {

	/**
	 * Set by open and replaced by each later call; rows and field read whichever server was
	 * started last.
	 */
	static StarServer server;

	/** Starts a fresh server, logs the user in and opens 物流管理 from the main page's grid. */
	static TransportActivity open(String userCode) throws Exception {
		server = Host.startServer();
		HomeActivity home = Host.login(userCode, "123456");
		MainPageActivity main = Host.openTab(home, "main");
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		MainAdapter items = (MainAdapter) grid.getAdapter();
		// The tile is clicked by its label. getChildAt takes the on-screen index, so the tile must
		// be visible. If no label matches, nothing is clicked.
		for (int i = 0; i < items.getCount(); i++) {
			if ("物流管理".equals(items.getItem(i).getItemName())) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
			}
		}
		TransportActivity transport = Host.next();
		// open returns only once the first load's progress dialog has closed.
		Host.waitUntil(() -> !Host.progressShowing());
		return transport;
	}

	static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
	}

	/** The view of a list's row, scrolled into sight. */
	static View row(ListView list, int position) {
		// After setSelection the row is visible only once layout has run, hence the wait. The
		// returned child index counts from the first visible row, not from the adapter.
		list.setSelection(position);
		Host.waitUntil(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts a view shows (its visible TextViews). */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden or gone view is skipped together with all its children. Empty TextViews add
		// nothing. Texts come in depth-first order.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the code into the app's 请输入电池条码 dialog and presses OK. */
	static void type(String code) {
		// Takes the most recently shown dialog, so call this only after the app has opened the
		// code dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog hands the click on through the main looper
		Host.waitUntil(() -> !dialog.isShowing());
	}

	/** Picks an item of the list dialog the app just opened. */
	static void choose(int item) {
		// Runs pending main-looper work so that the list dialog opened by the click exists before
		// it is fetched.
		Host.waitUntil(() -> true);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The rows of a server table whose field equals the value. */
	static List<JsonObject> rows(String table, String field, String value) {
		// Valid only after open has set server.
		return server.store().rows(table, field, value);
	}

	static String field(JsonObject row, String field) {
		return Store.text(row, field);
	}
}
