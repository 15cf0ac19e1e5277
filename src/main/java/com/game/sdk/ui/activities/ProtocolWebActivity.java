/*
 * Shows a titled page in a WebView, taking the URL and title from the launching intent, with a
 * close button that finishes the activity. onCreate looks up the views, then calls initWebView to
 * configure the WebView before loadUrl, so the page loads with those settings.
 */
package com.game.sdk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IWebPageListener;
import com.game.sdk.common.web.SimpleWVClient;

public class ProtocolWebActivity extends Activity{
    private WebView webview = null;

    /**
     * Enables JavaScript and DOM storage, and fits the page to the screen width by combining wide
     * viewport with overview mode.
     */
    private void initWebView(Context context) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Both listener callbacks of this client do nothing.
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
            }
        }));

        // Replaces the client set just above, since a WebView holds one client. Returning false
        // keeps every navigation inside this WebView.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(GlobalConfig.getInstance().isOrientationLandscape())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this,"R.layout.ug_protocol_dialog_view"));

        LinearLayout btn = ResourceUtils.getView(this,"R.id.ug_btn_close");
        btn.setClickable(true);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("name");

        TextView titleText = ResourceUtils.getView(this,"R.id.ug_protocol_title");
        titleText.setText(title);

        webview = ResourceUtils.getView(this,"R.id.ug_webview");
        // Scrollbars overlay the content inside the padding; only the vertical bar is enabled.
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);

        // Applied before loadUrl so the first page loads with these settings.
        initWebView(this);

        webview.loadUrl(url);
    }
}
