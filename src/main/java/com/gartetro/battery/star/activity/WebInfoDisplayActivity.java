/*
 * Shows one of two server pages in a WebView, both built from the base_url string resource. When
 * the intent's from_help_page extra is true it shows the usage guide and retitles the header;
 * otherwise it shows the registration info page. The WebViewClient shows a progress dialog when a
 * page starts and dismisses it when the page finishes. On a load error it replaces the content
 * with an inline error page. The on-screen back button and the hardware Back key both step back
 * through WebView history before closing the activity.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.DialogUtil;

public class WebInfoDisplayActivity extends BaseActivity {

	private WebView webView;

	private Button backBtn;

	/**
	 * Assembled in onCreate. It is inline HTML shown instead of any page that fails to load, with
	 * the asset image in img and a bold network hint.
	 */
	private String errorHtml = "";

	private String registerUrl;
	
	private String helpUrl;
	
	/**
	 * Absolute asset URL embedded in errorHtml, so the error page needs no base URL to find the
	 * image.
	 */
	private String img = "file:///android_asset/chuitou.png";
	
	private boolean fromHelpPage = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_info);
		errorHtml = "<html><body><img src='" + img + "' />"
				+ "<div style='font-weight:bold;font-size:18pt;margin-left:80px;'>请检查网络!</div></body></html>";
		registerUrl = getResources().getString(R.string.base_url) + "help/register_info.html";
		helpUrl = getResources().getString(R.string.base_url) + "help/index.html";
		fromHelpPage = getIntent().getBooleanExtra("from_help_page", false);
		TextView titleView = (TextView)findViewById(R.id.select_area);
		
		if(fromHelpPage) {
			titleView.setText("使用指南");
		}
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_info);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DialogUtil.dismissProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DialogUtil.showProgressDialog(WebInfoDisplayActivity.this);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				String mimeType = "text/html";
				String encoding = "utf-8";
				// Empty base and history URLs, so the error page relies only on the absolute asset
				// URL.
				webView.loadDataWithBaseURL("", errorHtml, mimeType, encoding, "");
			}
		});
		webView.getSettings().setJavaScriptEnabled(true); // 允许JavaScript
		// No caching, so every load goes to the network, and an offline load ends in
		// onReceivedError rather than stale content.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(fromHelpPage ? helpUrl : registerUrl);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			// Same rule as the Back key in onKeyDown: go back one page while history exists, close
			// only when none is left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * Returns true only when the WebView consumed Back; after finish() the event still falls
	 * through to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no history finishes the activity; other keys keep their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
