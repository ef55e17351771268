/*
 * A DatePickerDialog that shows only year and month, by hiding the picker's day column after the
 * dialog is built. It works only when the picker's layout has a view with the platform id "day".
 */
package com.gartetro.battery.star.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 只选年月的日期对话框：在滚轮式 DatePickerDialog 中隐藏"日"一列。
 * theme 用滚轮样式的主题（如 AlertDialog.THEME_HOLO_LIGHT = 3）。
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, int theme, OnDateSetListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
		hideDayField();
	}

	private void hideDayField() {
		DatePicker datePicker = getDatePicker();
		// The day column is looked up by the id "day" in the android package. getIdentifier
		// returns 0 when no such id exists, and then nothing is hidden.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View dayView = datePicker.findViewById(dayId);
			// A picker layout without that view returns null, and all three columns stay visible.
			if (dayView != null) {
				dayView.setVisibility(View.GONE);
			}
		}
	}
}
