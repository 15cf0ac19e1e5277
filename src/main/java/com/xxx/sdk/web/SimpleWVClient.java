/*
 * Forwards a WebView's page start and finish events to an optional IWebPageListener and logs them,
 * along with any load errors.
 */
package com.xxx.sdk.web;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SimpleWVClient extends WebViewClient {
    private static final String TAG = "U8SDK";
    private IWebPageListener  listener;

    public SimpleWVClient(IWebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every navigated URL itself, inside the same view,
        // rather than handing it elsewhere.
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "SimpleWVClient----->onPageFinished");
        // The listener may be null, in which case events are only logged.
        if (null != listener) {
            listener.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAG, "SimpleWVClient----->onPageStarted:" + url);
        if (null != listener) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors are only logged; the listener is not told about them.
        Log.d(TAG, "SimpleWVClient----->onReceivedError." + errorCode + ";msg:" + description + ";url:" + failingUrl);
    }
}
