/*
 * Sends a WebView's JavaScript alerts to the IJsAlertListener given when the client is built.
 */
package com.game.sdk.common.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.game.sdk.common.log.Log;

/**
 * Hands the page's JavaScript alerts to the listener instead of the WebView's default dialog.
 * Without a listener the default handling applies.
 */
public class SimpleWCClient extends WebChromeClient {
    private IJsAlertListener listener;

    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d("XSDK", "SimpleWCClient----->onJsAlert:" + message);
        if (listener == null) {
            return super.onJsAlert(view, url, message, result);
        }
        listener.onJsAlert(message, result);
        // Returning true tells the WebView that the alert is handled, so the page stays blocked
        // until the listener confirms or cancels result.
        return true;
    }
}
