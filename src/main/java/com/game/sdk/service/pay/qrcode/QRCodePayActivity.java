/*
 * Shows the web checkout page for a QR-code payment in a portrait WebView and hands the outcome
 * back to QRCodePayPlugin. onCreate reads the "url" extra, appends "&platform=android", and
 * initWebView loads the result. The page ends the flow by calling platform.payResult() from
 * JavaScript, and the back key ends it too. Both paths close the activity and call
 * QRCodePayPlugin.onPayBack(), which asks the server for the order state instead of relying on the
 * page.
 */
package com.game.sdk.service.pay.qrcode;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;

public class QRCodePayActivity extends Activity {
    private String url;
    private WebView webview;

    /**
     * Exposed to page scripts as the "platform" object; WebView calls such methods on a background
     * thread, not the main thread.
     */
    public class JsCallInterface {
        @JavascriptInterface
        public void payResult() {
            Log.d("XSDK", "qrcode h5 pay result callback called.");
            QRCodePayActivity.this.finish();
            QRCodePayPlugin.getInstance().onPayBack();
        }
    }

    private void initWebView() {
        this.webview = ResourceUtils.getView(this, "R.id.ug_qrcode_web_client");
        this.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSetting = this.webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webview.addJavascriptInterface(new JsCallInterface(), "platform");
        // The alert callback ignores both the message and the JsResult it receives.
        this.webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            public void onJsAlert(String message, JsResult result) {
            }
        }));
        this.webview.setDownloadListener(new SimpleWVDownloadListener(this));
        this.webview.loadUrl(this.url);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_qrcode_h5_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The "&" assumes the URL already has a query string, so "pay?id=1" becomes
        // "pay?id=1&platform=android".
        this.url = getIntent().getStringExtra("url") + "&platform=android";
        Log.d("XSDK", "qrcode h5 pay url:" + this.url);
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
     * Returning true consumes the key, so the WebView never walks back through its own history.
     * The order is then checked just as after payResult.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        QRCodePayPlugin.getInstance().onPayBack();
        return true;
    }
}
