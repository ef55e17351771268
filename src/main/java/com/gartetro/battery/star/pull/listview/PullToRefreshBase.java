/*
 * Wraps a subclass-made content view above a footer label and decides, from touch events, when an
 * upward drag past the end counts as a load request. Intercept and touch handling share mInitialY
 * and mBeingDragged through checkStartDrag, and startRefreshing sets mRefreshing, which blocks all
 * dragging until the owner calls onRefreshComplete.
 */
package com.gartetro.battery.star.pull.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上拉加载控件的基类：竖直的 LinearLayout，上面是可滚动的内容视图，下面是一行提示文字。
 * 在 PULL_FROM_END 模式下，内容已滚到最后一项时向上拖动超过一定距离再松手，会回调一次
 * OnRefreshListener.onRefresh，并显示"加载中..."，直到调用 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 上拉多远（dp）松手才触发加载 */
	private static final int PULL_DISTANCE_DP = 40;

	private static final String LABEL_PULL = "上拉加载更多";
	private static final String LABEL_REFRESHING = "加载中...";

	public static enum Mode {
		/** 不响应拖动 */
		DISABLED,
		/** 列表到底后上拉，加载更多 */
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mFooterView;
	private Mode mMode = Mode.DISABLED;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	private float mInitialY;
	private final int mTouchSlop;
	private final int mRefreshDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5 this is 40 × 1.5 + 0.5 = 60.5, truncated to
		// 60 px.
		mRefreshDistance = (int) (PULL_DISTANCE_DP * density + 0.5f);

		// Called from the constructor, before a subclass's own field initialisers run, so an
		// implementation must not rely on its instance fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the content take all the height left after the footer.
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		int padding = (int) (10 * density + 0.5f);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText(LABEL_PULL);
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** 创建被包裹的内容视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已经滚到最后，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	/**
	 * Resets any drag in progress but leaves mRefreshing as it is, so switching mode mid-load does
	 * not end the load.
	 */
	public final void setMode(Mode mode) {
		mMode = mode;
		mBeingDragged = false;
		mFooterView.setVisibility(mode == Mode.PULL_FROM_END ? View.VISIBLE : View.GONE);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 加载结束，提示文字恢复为"上拉加载更多" */
	public final void onRefreshComplete() {
		// Until this runs, isPullEnabled stays false and no further pull is accepted.
		mRefreshing = false;
		mFooterView.setText(LABEL_PULL);
	}

	private boolean isPullEnabled() {
		return mMode == Mode.PULL_FROM_END && !mRefreshing;
	}

	/**
	 * 手指在列表上按下时由这里判断：列表到底且向上移动超过 touch slop，就接管后续事件。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Returning true takes the gesture away from the child list, which then gets a cancel, and
		// later moves arrive in onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接收按下事件时（例如列表为空），由自己接收整个手势
			mInitialY = event.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				// Distance is measured from where the list first reached its end: with a slop of
				// 16 px and a distance of 60 px, moving up 20 px starts the drag, and releasing 70
				// px above that point loads while 50 px does nothing.
				if (mInitialY - event.getY() >= mRefreshDistance) {
					startRefreshing();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			return true;
		}
		return false;
	}

	private void checkStartDrag(float y) {
		if (mBeingDragged) {
			return;
		}
		if (!isReadyForPullEnd()) {
			// 列表还在滚动，起点跟着手指走，到底后才开始计算上拉距离
			mInitialY = y;
		} else if (mInitialY - y > mTouchSlop) {
			mBeingDragged = true;
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		// The flag and label change before the listener runs, so a listener that calls
		// onRefreshComplete at once still leaves the footer showing the pull label.
		mFooterView.setText(LABEL_REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
