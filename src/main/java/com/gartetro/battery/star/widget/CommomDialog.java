/*
 * A prompt dialog with an optional title, a content text and two buttons. The texts given to the
 * constructor or setTitle are kept in fields and applied to the views in onCreate. setTitle called
 * after onCreate also updates the view right away. A click on either button dismisses the dialog
 * and then tells the listener which side was pressed.
 */
package com.gartetro.battery.star.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetro.battery.star.R;

/**
 * 带标题、内容和左右两个按钮的提示框。点任一按钮先关闭对话框，再回调
 * OnCloseListener：左按钮 confirm 为 false，右按钮 confirm 为 true。
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

	private TextView titleTxt;
	private TextView contentTxt;
	private Button leftBtn;
	private Button rightBtn;

	/**
	 * These hold the texts until onCreate builds the views, which stay null before then.
	 */
	private String title;
	private String content;
	private String leftText;
	private String rightText;
	private OnCloseListener listener;

	public CommomDialog(Context context, int themeResId, String title, String content,
			String left, String right, OnCloseListener listener) {
		super(context, themeResId);
		this.title = title;
		this.content = content;
		this.leftText = left;
		this.rightText = right;
		this.listener = listener;
	}

	/**
	 * Before onCreate the title is only stored, and onCreate applies it. After onCreate the view
	 * is updated at once.
	 */
	public CommomDialog setTitle(String title) {
		this.title = title;
		if (titleTxt != null) {
			showTitle();
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views exist only after this point, which is why showTitle is not called before
		// onCreate.
		setContentView(R.layout.dialog_commom);
		titleTxt = (TextView) findViewById(R.id.commom_dialog_title);
		contentTxt = (TextView) findViewById(R.id.commom_dialog_content);
		leftBtn = (Button) findViewById(R.id.commom_dialog_left);
		rightBtn = (Button) findViewById(R.id.commom_dialog_right);
		showTitle();
		contentTxt.setText(content);
		// An empty or null button text leaves the layout's own button label in place.
		if (!TextUtils.isEmpty(leftText)) {
			leftBtn.setText(leftText);
		}
		if (!TextUtils.isEmpty(rightText)) {
			rightBtn.setText(rightText);
		}
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	private void showTitle() {
		// An empty title hides the title view (GONE) rather than leaving a blank row.
		if (TextUtils.isEmpty(title)) {
			titleTxt.setVisibility(View.GONE);
		} else {
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, and is dismissed even when no listener
		// was given.
		dismiss();
		if (listener == null) {
			return;
		}
		// A click from any other view id dismisses the dialog but calls no listener.
		if (v.getId() == R.id.commom_dialog_left) {
			listener.onClick(this, false);
		} else if (v.getId() == R.id.commom_dialog_right) {
			listener.onClick(this, true);
		}
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
