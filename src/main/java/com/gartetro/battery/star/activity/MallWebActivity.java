/*
 * Opens the mall site in a WebView and logs in by loading the mobilelogin address with the stored
 * user code and password as query parameters. The chrome client copies each page title into the
 * header. The view client shows a progress dialog while a page loads and swaps in a local error
 * page when loading fails. Back handling depends on the page: on the front page the Back key opens
 * HomeActivity, and elsewhere it walks the WebView history first.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;

public class MallWebActivity extends BaseActivity {

	private Button backBtn;
	private WebView webView;
	private TextView titlemall_id;
	/**
	 * Front page address; dispatchKeyEvent compares the current URL with it to choose the Back
	 * behaviour.
	 */
	private String MainUrl;
	private String MallUrl;
	private String Url;
	private String userCode, userPwd;
	private String errorHtml = "";
	/**
	 * Asset image referenced by errorHtml.
	 */
	private String img = "file:///android_asset/chuitou.png";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_mall);
		MallUrl = SAL_URL + "appnt/mobilelogin";
		MainUrl = SAL_URL + "appnt/front";

		errorHtml = "<html><body><img src='" + img
				+ "' /><div style='font-weight:bold;font-size:18pt;margin-left:80px;'>请检查网络!</div></body></html>";
		SharedPreferences sharedPreferences = getSharedPreferences("Star",
				Context.MODE_PRIVATE);
		userCode = sharedPreferences.getString("usercode", "");
		userPwd = sharedPreferences.getString("userpwd", "");

		Url = MallUrl + "?userCode=" + userCode + "&userPwd=" + userPwd;

		titlemall_id = (TextView) findViewById(R.id.titlemall_id);

		backBtn = (Button) findViewById(R.id.mallback_btn);
		backBtn.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.mallweb_info);
		webView.setWebChromeClient(new WebChromeClient() {

			// 获取网页的name
			@Override
			public void onReceivedTitle(WebView webview, String title) {
				super.onReceivedTitle(webview, title);
				Log.i("ANDROID_TITLE", "TITLE=" + title);
				// A page without a title leaves a fixed default text in the header.
				if (ConstantUtil.isEmpty(title)) {
					titlemall_id.setText("星恒电源-商城");
				} else {
					titlemall_id.setText(title);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pairs with onPageStarted, so each page load, redirects included, shows and then
				// closes its own dialog.
				DialogUtil.dismissProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DialogUtil.showProgressDialog(MallWebActivity.this);
			}

			@SuppressLint("NewApi") @Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Returning null lets the WebView fetch every request itself.
				return null;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load instead of continuing past the certificate error.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				String mimeType = "text/html";
				String encoding = "utf-8";
				// Replaces whatever failed with errorHtml, loaded as data with an empty base URL.
				webView.loadDataWithBaseURL("", errorHtml, mimeType, encoding,
						"");
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// With no cache, every load goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(Url);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mallback_btn:
			// Opens HomeActivity with forward2Maintan set to "true"; this activity is not finished
			// here.
			Intent myIntent = new Intent(MallWebActivity.this,
					HomeActivity.class);
			myIntent.putExtra("forward2Maintan", "true");
			startActivity(myIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// If getUrl returns null, equalsIgnoreCase is false and the history branch is used.
		if (MainUrl.equalsIgnoreCase(webView.getUrl())) {
			// Acts on key release only; the event still goes on to the default handling below.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				Intent myIntent = new Intent(MallWebActivity.this,
						HomeActivity.class);
				myIntent.putExtra("forward2Maintan", "true");
				startActivity(myIntent);
			}
		} else {
			// Both the down and up events are consumed, while goBack runs only on the up event, so
			// the activity's own Back handling never sees them while history remains.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					&& webView.canGoBack()) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					webView.goBack();
				}
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			}
		}
		// Other keys, and Back with no history left, get the default handling.
		return super.dispatchKeyEvent(event);
	}

}
