/*
 * Lazily creates and configures the single WebView that the privacy detail dialog embeds.
 * getWebView builds it on the first call, using only that caller's context, and returns the same
 * view on every later call. Creation and setup call each other: initWebView creates the view
 * through instanceWebView, which runs initWebView once more on the new view, so the setup runs
 * twice on the first call.
 */
package com.xxx.sdk.web;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Holds one WebView for the whole process. It is built on the application context and returned
 * to every later caller, who must detach it from any previous parent.
 */
public class WebViewHelper {
    private WebView webview;

    private static WebViewHelper instance;

    public static WebViewHelper getInstance() {
        if (null == instance) {
            instance = new WebViewHelper();
        }
        return instance;
    }

    private void initWebView(Context context) {
        if (null == webview) {
            instanceWebView(context);
        }

        // The settings turn off JavaScript, DOM storage, content access and geolocation, and keep
        // the wide viewport. The database path is a private app directory named cache, since mode
        // 0 is MODE_PRIVATE.
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowContentAccess(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDatabasePath(context.getApplicationContext().getDir("cache", 0).getPath());
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageFinished() {
                // After each page finishes, the view changes from filling its parent to full width
                // with a height that wraps the content.
                webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            @Override
            public void onPageStarted() {

            }
        }));
        // Starts the view on an empty HTML page until a real URL is loaded.
        webview.loadData("", "text/html", "UTF-8");
    }

    public WebView getWebView(Context context) {
        if (null == webview) {
            initWebView(context);
        }
        return webview;
    }

    public void instanceWebView(Context context) {
        // Built on the application context, so the shared view outlives no activity.
        webview = new WebView(context.getApplicationContext());
        webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        try {
            // Only this nested call is guarded: a failure here is printed, while the same setup
            // run by the outer initWebView is not guarded.
            initWebView(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
