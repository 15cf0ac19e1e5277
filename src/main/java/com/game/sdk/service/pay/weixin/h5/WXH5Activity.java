package com.game.sdk.service.pay.weixin.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WXH5Activity extends Activity {
    private String redirectUrl;
    private String referer;
    private String url;
    private WebView webview;

    /**
     * Exposed to page scripts as "platform"; WebView calls this method on a background thread, not
     * the main thread.
     */
    public class JsCallInterface {
        @JavascriptInterface
        public void payResult() {
            Log.d("XSDK", "weixin h5 pay result callback called.");
            WXH5Activity.this.finish();
            WXH5PayPlugin.getInstance().onPayBack();
        }
    }

    private void initWebView() {
        this.webview = ResourceUtils.getView(this, "R.id.ug_wx_web_client");
        this.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSetting = this.webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webview.addJavascriptInterface(new JsCallInterface(), "platform");
        // Both overloads return true, so the WebView never follows a URL on its own and this
        // client handles every navigation.
        this.webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Lets platforms that call the request-based overload share the String-based logic
                // below.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("XSDK", "weixin h5 pay url:" + url);
                // Payment links with this prefix are opened with ACTION_VIEW instead of inside the
                // WebView, so an app registered for the scheme can take them.
                if (url.startsWith("weixin://wap/pay?")) {
                    WXH5Activity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } else {
                    Log.d("XSDK", "load url with referer............." + url);
                    // Reloading through loadUrl with headers is what keeps the Referer on followed
                    // links. A navigation the WebView followed by itself would not carry this
                    // header.
                    Map<String, String> headers = new HashMap();
                    headers.put("Referer", WXH5Activity.this.referer);
                    view.loadUrl(url, headers);
                }
                return true;
            }
        });
        this.webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            public void onJsAlert(String message, JsResult result) {
            }
        }));
        this.webview.setDownloadListener(new SimpleWVDownloadListener(this));
        Log.d("XSDK", "weixin h5 pay refer url:" + this.referer);
        Map<String, String> headers = new HashMap();
        headers.put("Referer", this.referer);
        this.webview.loadUrl(this.url, headers);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_wx_h5_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Intent intent = getIntent();
        this.redirectUrl = intent.getStringExtra("redirectUrl");
        this.url = intent.getStringExtra("url");
        this.referer = intent.getStringExtra("referer");
        // A missing url or referer ends the flow at once. onPayBack still runs, so the stored
        // listener hears the order-check result, and then the activity finishes.
        if (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.referer)) {
            Log.e("XSDK", "url and referer can not be null");
            WXH5PayPlugin.getInstance().onPayBack();
            finish();
            return;
        }
        this.referer = this.referer.trim();
        if (!this.referer.startsWith("http")) {
            this.referer = "http://" + this.referer;
        }
        try {
            // WXH5PayPlugin passes a redirect ending in "?platform=android". For a redirect of
            // "r", the page URL therefore gains "&redirect_url=r%3Fplatform%3Dandroid"; encoding
            // stops the redirect's own "?" and "=" from merging into the page's query.
            this.url += "&redirect_url=" + URLEncoder.encode(this.redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("XSDK", "weixin h5 pay redirect url:" + this.redirectUrl + ";url:" + this.url + ";referer:" + this.referer);
        initWebView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in WXH5Activity. enter weixin pay ");
    }

    public void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in WXH5Activity");
    }

    /**
     * Returning true consumes the key, so the WebView history is never walked. The order is
     * checked just as after payResult.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        WXH5PayPlugin.getInstance().onPayBack();
        return true;
    }
}
