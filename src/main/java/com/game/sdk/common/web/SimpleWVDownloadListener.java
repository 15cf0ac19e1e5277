/*
 * Answers a WebView download request by opening its URL in another app through a VIEW intent. The
 * context is fixed when the listener is built.
 */
package com.game.sdk.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.game.sdk.common.log.Log;

/**
 * Downloads started by a page are handed to the system (usually the browser) as a VIEW intent.
 */
public class SimpleWVDownloadListener implements DownloadListener {
    /**
     * Either an Activity or some other Context; which kind it is decides whether the new-task flag
     * is added.
     */
    private Context context;

    public SimpleWVDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d("XSDK", "SimpleWVDownloadListener----->onDownloadStart:" + url);
        try {
            // Uri.parse accepts any text, so a bad URL only shows up when startActivity fails.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Started from a non-activity context the intent needs its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are logged and the download is dropped. They include
            // ActivityNotFoundException when no app can handle the URL, and NullPointerException
            // for a null context.
            Log.e("XSDK", "open download url failed:" + url, e);
        }
    }
}
