/*
 * A LinearLayoutManager that measures every item itself, so the RecyclerView's size covers the
 * whole list instead of the visible part. onMeasure binds and measures each row, including margins
 * and item decorations, then gives it back to the recycler. Rows are stacked along the
 * orientation, and the total is clamped by the parent's spec. onLayoutCompleted compares the count
 * measured with the count laid out and, when they differ, asks for another pass on the next frame.
 */
package com.gartetro.battery.star.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 放在 ScrollView 中的 RecyclerView 用的 LinearLayoutManager：测量时逐行测量全部条目，
 * 让 RecyclerView 的尺寸包住所有行（高度不受限时显示完整列表）。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	/**
	 * One Rect is reused for each child's decoration insets, so onMeasure allocates nothing per
	 * row.
	 */
	private final Rect mDecorInsets = new Rect();
	// 上次 onMeasure 测量的行数
	private int mMeasuredCount;

	public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		// 由下面的 onMeasure 自己测量
		setAutoMeasureEnabled(false);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
			int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();

		int width = 0;
		int height = 0;
		// with a fixed size the state's count is the last layout's; the adapter may hold fewer rows now
		mMeasuredCount = Math.min(state.getItemCount(), getItemCount());
		for (int i = 0; i < mMeasuredCount; i++) {
			// Each row is bound, measured and then handed back to the recycler, so layout can
			// reuse it rather than bind again.
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			calculateItemDecorationsForChild(view, mDecorInsets);
			// The padding, margins and decoration insets are subtracted, so a MATCH_PARENT row
			// gets what is left of the parent's size.
			int childWidthSpec = getChildMeasureSpec(widthSize, widthMode,
					horizontalPadding + lp.leftMargin + lp.rightMargin + mDecorInsets.left + mDecorInsets.right,
					lp.width, canScrollHorizontally());
			int childHeightSpec = getChildMeasureSpec(heightSize, heightMode,
					verticalPadding + lp.topMargin + lp.bottomMargin + mDecorInsets.top + mDecorInsets.bottom,
					lp.height, canScrollVertically());
			view.measure(childWidthSpec, childHeightSpec);
			int childWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
					+ mDecorInsets.left + mDecorInsets.right;
			int childHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
					+ mDecorInsets.top + mDecorInsets.bottom;
			recycler.recycleView(view);
			// Vertical lists add up the heights and keep the widest row. Horizontal lists do the
			// reverse. For example, three 40-pixel rows with 8 pixels of vertical padding give a
			// height of 128.
			if (getOrientation() == VERTICAL) {
				width = Math.max(width, childWidth);
				height += childHeight;
			} else {
				width += childWidth;
				height = Math.max(height, childHeight);
			}
		}
		width += horizontalPadding;
		height += verticalPadding;

		// EXACTLY replaces the content size, AT_MOST caps it, and UNSPECIFIED keeps the full sum.
		if (widthMode == View.MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == View.MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		if (heightMode == View.MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == View.MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		// 测量时的行数不是这次布局的行数（setHasFixedSize 时不重新测量）：下一帧重新测量、布局
		if (state.getItemCount() != mMeasuredCount) {
			// requestLayout is posted to the next animation frame instead of being called inside
			// the layout pass that is finishing.
			postOnAnimation(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
