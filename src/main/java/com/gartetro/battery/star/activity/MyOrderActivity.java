/*
 * Shows the user's orders in a WebView by loading a server page, with the stored user code and
 * password appended as URL-encoded query parameters. The WebViewClient shows the progress dialog
 * when a page starts and dismisses it when it finishes. On a load error it swaps in a local HTML
 * notice that uses an asset image. The on-screen back button steps back through WebView history
 * before closing, while the hardware back key closes the activity.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.DialogUtil;

public class MyOrderActivity extends BaseActivity {
    private String OrderUrl;//查询订单的URl
    private String userCode;//用户名
    private WebView webView;
    private Button backBtn; //返回键
    private String userPwd;//用户密码
    private String Url;
    private String errorHtml = "";
    private String img = "file:///android_asset/chuitou.png";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Built here rather than at the field so it can embed img; it shows the asset image above
        // a bold "check network" line.
        errorHtml = "<html><body><img src='"+img+"' /><div style='font-weight:bold;font-size:18pt;margin-left:80px;'>请检查网络!</div></body></html>";
        SharedPreferences sharedPreferences = getSharedPreferences("Star", MODE_PRIVATE);
        userCode = sharedPreferences.getString("usercode", "");
        userPwd = sharedPreferences.getString("userpwd", "");
        OrderUrl = SAL_URL + "appnt/app_readorder";
        // Uri.encode escapes reserved characters, so a password containing "&" or "=" cannot split
        // the query string.
        Url =OrderUrl +"?userCode="+Uri.encode(userCode)+"&userPwd="+Uri.encode(userPwd);

        backBtn = (Button) findViewById(R.id.orderback_btn);
        backBtn.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.myorder_info);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtil.dismissProgressDialog();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DialogUtil.showProgressDialog(MyOrderActivity.this);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch every request itself.
                return null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Delegates to the default handling, which cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String mimeType = "text/html";
                String encoding = "utf-8";
                // Replaces the failed page with errorHtml in the same WebView, so the user sees
                // the network notice instead.
                webView.loadDataWithBaseURL("", errorHtml, mimeType, encoding, "");
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // 不使用缓存，只从网络获取数据
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(Url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.orderback_btn:
                // Walks back through pages visited inside the WebView and closes the screen only
                // when there is no history left.
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always finishes. With history it consumes the event by returning
        // true; without history it finishes and still passes the key to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            finish();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
