/*
 * Supplies a ListView built from the same layout attributes and reports it ready for pulling when
 * there is nothing more to scroll past.
 */
package com.gartetro.battery.star.pull.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可上拉加载更多的 ListView，布局中按类名使用。布局里的属性（分割线等）同时交给内部的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// 内部列表不能与外层控件同 id
		listView.setId(android.R.id.list);
		return listView;
	}

	/** 没有数据，或最后一项已完整显示 */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// With no adapter or no rows the list cannot scroll, so pulling is allowed at once.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (listView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View lastChild = listView.getChildAt(listView.getChildCount() - 1);
		// Ready only when the last row ends above the bottom padding; with height 800 and padding
		// 0, a last row ending at 805 px is still cut off and gives false.
		return lastChild != null
				&& lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
