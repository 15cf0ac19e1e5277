/*
 * A WebView client that passes page start and finish events on to an optional IWebPageListener,
 * logs resource loads and errors, and decides how SSL certificate errors are handled. Each page
 * callback runs the framework behaviour first, then logs, then notifies the listener if one was
 * given. SSL errors go through handleSSLError, which reads the sslErrHandle flag. That flag starts
 * false and nothing in this class changes it, so those loads are cancelled.
 */
package com.game.sdk.common.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.common.log.Log;

public class SimpleWVClient extends WebViewClient {
    private static final String TAG = "XSDK";
    private IWebPageListener listener;

    /**
     * When true, an SSL error lets the page continue; when false, its initial value, the load is
     * cancelled.
     */
    private boolean sslErrHandle = false;

    /**
     * The listener may be null; each callback checks it before calling it.
     */
    public SimpleWVClient(IWebPageListener listener) {
        this.listener = listener;
    }

    /**
     * sslError的处理方法
     */
    private void handleSSLError(SslErrorHandler errorHandler) {
        // 允许忽略sslError时继续访问，否则取消
        if (sslErrHandle) {
            errorHandler.proceed();
        } else {
            errorHandler.cancel();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "SimpleWVClient----->onPageFinished");
        if (listener != null) {
            listener.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAG, "SimpleWVClient----->onPageStarted:" + url);
        if (listener != null) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Load errors are only logged; the listener is not told about them.
        Log.d(TAG, "SimpleWVClient----->onReceivedError." + errorCode +";msg:"+ description +";url:"+failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e(TAG, "ssl error:" + error.getUrl());
        // Super is not called here, so the handler gets exactly one decision, the one from
        // handleSSLError.
        handleSSLError(handler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself instead of handing navigation to
        // the app.
        return false;
    }
}
