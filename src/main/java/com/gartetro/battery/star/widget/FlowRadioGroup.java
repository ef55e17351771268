/*
 * A RadioGroup that lays its children out in rows, left to right, starting a new row when the next
 * child would pass the right padding edge. onMeasure and onLayout walk the same children with the
 * same wrap rule, so the positions set in layout match the size found in measure. GONE children
 * take no space in either pass. Each child's width and height include its margins.
 */
package com.gartetro.battery.star.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * 自动换行的 RadioGroup：子 RadioButton 从左到右排列，一行放不下时换到下一行。
 * 单选互斥仍由 RadioGroup 完成（子视图必须是它的直接子 RadioButton）。
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// In UNSPECIFIED mode there is no width limit, so every child stays on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int widest = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// measureChildWithMargins needs MarginLayoutParams. RadioGroup's own layout params are
			// margin params, so the cast below holds for children it creates.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A child that starts a line never wraps, even when it is wider than the line. For
			// example, with maxLineWidth 300 and three children 120 wide, the first two fill 240,
			// the third would reach 360 and wraps, giving widest 240 and two rows of height.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				widest = Math.max(widest, lineWidth);
				totalHeight += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// The last line never meets the wrap branch, so its width and height are added here.
		widest = Math.max(widest, lineWidth);
		totalHeight += lineHeight;

		int width = widest + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size within the parent's spec: it is capped under AT_MOST
		// and replaced under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates here are relative to this view, so the right edge is the width minus the
		// right padding.
		int lineRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The same rule as onMeasure: only a child that is not the first on its line can move
			// to a new line.
			if (x > getPaddingLeft() && x + childWidth > lineRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// The child is placed inside its margins, while x and lineHeight move on by the size
			// including margins.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
