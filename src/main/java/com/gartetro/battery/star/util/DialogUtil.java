/*
 * Wraps Android dialogs behind static methods that keep one alert in alertDialog and one progress
 * dialog in progressDialog. Each alert or progress show method except showAlertDialog first
 * dismisses the dialog currently stored, then builds a new one, themed Holo Light on API 11 and
 * above, stores it and shows it. showAlertDialog instead builds a CommomDialog that is never
 * stored and reports the button choice to MyOnClickListener as a string. Because the fields are
 * static and shared, a call from one screen replaces a dialog opened from another.
 */
package com.gartetro.battery.star.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.widget.CommomDialog;

public class DialogUtil {

	public static final int HAS_NEGATIVE_BUTTON = 1;
	public static final int HAS_POSTIVE_BUTTON = 0;
	public static boolean isShowing = false;
	public static ProgressDialog progressDialog = null;

	/**
	 * 回调提交数据
	 * 
	 */
	public interface MyOnClickListener {
		void OnItemClickListener(String msg);
	}


	/**
	 * Not cleared on dismiss, so it may still point at a closed dialog after dismissAlertDialog.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Returns null before any alert was shown, and otherwise possibly a dismissed dialog; check
	 * isShowing before acting on it.
	 */
	public static AlertDialog getAlertDialog() {
		return alertDialog;
	}
	

	@SuppressLint("NewApi")
	public static android.app.AlertDialog.Builder getAlertDialogBuilder(
			Context mContext) {

		// HONEYCOMB is API 11; below it the two-argument theme constructor is not available, hence
		// the plain builder.
		AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new AlertDialog.Builder(
				mContext, AlertDialog.THEME_HOLO_LIGHT) : new AlertDialog.Builder(
				mContext);

		return builder;
	}



	public static void showAlertDialogWithItems(Context context,
			String[] items, DialogInterface.OnClickListener onClickListener) {
		DialogUtil.dismissAlertDialog();

		 alertDialog = getAlertDialogBuilder(context).setItems(items,
				onClickListener).create();
		 alertDialog.show();

	}
	
	
	/**
	 * The view becomes the dialog's custom title area, not its body; OK goes to the caller's
	 * listener, while Cancel only dismisses.
	 */
	public static void showAlertDialogWithView(Context context,View view,DialogInterface.OnClickListener onClickListener){
		DialogUtil.dismissAlertDialog();
		alertDialog= getAlertDialogBuilder(context).setCustomTitle(view)
				.setPositiveButton(R.string.ok, onClickListener)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.dismissAlertDialog();
					}
				}).create();
		alertDialog.show();
	}
	

	public static void showAlertDialogWithSingleItems(Context context,
			String[] items, int selectIndex,
			DialogInterface.OnClickListener onClickListener) {

		DialogUtil.dismissAlertDialog();
		// Item taps reach onClickListener with the tapped index; the button labelled OK is wired
		// as the negative button and only dismisses, so it reports nothing to the caller. A
		// selectIndex of -1 shows no item checked.
		alertDialog = getAlertDialogBuilder(context)
				.setSingleChoiceItems(items, selectIndex, onClickListener)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.dismissAlertDialog();
					}
				}).create();
		
		
		alertDialog.show();
		
	}

	public static void showAlertDialog(final Context context, String Title,
			String left, String right, String message,
			final MyOnClickListener myOnClickListener) {

		// Not stored in alertDialog, so dismissAlertDialog cannot close it and an earlier alert
		// stays open. The listener receives one of two fixed strings chosen by confirm, not the
		// left or right labels passed in.
		new CommomDialog(context, R.style.dialog, Title, message, left, right,

		new CommomDialog.OnCloseListener() {
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					myOnClickListener.OnItemClickListener("取消");
				} else {
					myOnClickListener.OnItemClickListener("确定");
				}
			}
		}).setTitle(Title).show();
		
		
		
	}

	public static void showAlertDialogNoCancel(Context context, String message,
			DialogInterface.OnClickListener onClickListener) {
		DialogUtil.dismissAlertDialog();
		android.app.AlertDialog.Builder builder = getAlertDialogBuilder(context);
		alertDialog = builder.setMessage(message)
				.setPositiveButton(R.string.ok, onClickListener).create();
		// Both calls are needed: setCancelable(false) blocks the back key and
		// setCanceledOnTouchOutside(false) blocks taps outside, so only the OK button closes it.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}





	

	public static void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			try {
				// dismiss throws IllegalArgumentException when the window is already detached, for
				// example after its Activity finished; the error is logged and the old reference
				// kept.
				alertDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}



	@SuppressLint("NewApi")
	private static ProgressDialog getProgressDialog(Context mContext) {

		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new ProgressDialog(
				mContext, AlertDialog.THEME_HOLO_LIGHT)
				: new ProgressDialog(mContext);
	}

	public static void showProgressDialog(Context context) {
		dismissProgressDialog();

		progressDialog = getProgressDialog(context);
		String loadingStr = context.getString(R.string.loading);
		progressDialog.setMessage(loadingStr);

		try {
			// show throws BadTokenException when the context's window is gone, e.g. for a
			// finishing Activity; it is logged, leaving progressDialog set but not showing.
			progressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	public static void showProgressNoCanceledDialog(Context context) {
		dismissProgressDialog();
		progressDialog = getProgressDialog(context);
		// Only touches outside are ignored; the back key keeps the dialog's default cancel
		// behaviour because setCancelable is not called.
		progressDialog.setCanceledOnTouchOutside(false);
		String loadingStr = context.getString(R.string.loading);
		progressDialog.setMessage(loadingStr);

		try {
			progressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用于网络请求的对话框，无法cancel
	 * <br/>完成的时候在主线程关闭
	 * @param context
	 */
	public static void showProgressNoCanceledDialog(Context context,String message) {
		dismissProgressDialog();
		progressDialog = getProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);

		try {
			progressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
	
	

	

	public static void dismissProgressDialog() {
		// Does nothing when no progress dialog exists or it is already hidden, so callers may
		// invoke it unconditionally.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}



}
