/*
 * The callback through which an alert's message, and the JsResult still waiting for an answer,
 * reach the code that answers it.
 */
package com.game.sdk.common.web;

import android.webkit.JsResult;

/**
 * Receives the page's JavaScript alerts from SimpleWCClient. The listener owns the result: it
 * calls result.confirm() or result.cancel() when the page may go on.
 */
public interface IJsAlertListener {

    void onJsAlert(String message, JsResult result);
}
