/*
 * Shows a full-screen dialog with a title and a WebView that loads a given URL, and only its close
 * button closes it. showDialog builds the instance, fills in context, url and title, then calls
 * doShow. doShow shows the dialog, sets the layout by resource name, wires up the close button and
 * title, configures the WebView and loads the url. The url and title must be set before doShow,
 * which reads each of them once.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IWebPageListener;
import com.game.sdk.common.web.SimpleWVClient;
import com.game.sdk.ui.utils.UIUtils;

public class ProtocolWebDialog {
    private Context context;
    private WebView webview;

    private String url;
    private String title;

    private final Dialog dialog;

    public ProtocolWebDialog(Context context, int themeResId) {
        this.context = context;
        dialog = new Dialog(context, themeResId);
        // Back presses and touches outside do not close the dialog, so dismiss() is the only way
        // to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void doShow() {
        // The dialog is shown before any content is set, so the window setup below applies to a
        // dialog already on screen. If the window is null, the method returns and the dialog stays
        // empty.
        dialog.show();

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        UIUtils.adjustFullScreen(window);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout, and each view below, is looked up at runtime by its resource name string
        // through ResourceUtils.
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_protocol_dialog_view"));
        // MATCH_PARENT on both axes makes the window fill the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        LinearLayout close = ResourceUtils.getViewByWindow(window, "R.id.ug_btn_close");
        close.setClickable(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_title");
        // The local TextView named title shadows the field, so this.title is needed to read the
        // text passed to showDialog.
        title.setText(this.title);

        webview = ResourceUtils.getViewByWindow(window, "R.id.ug_webview");

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        // The settings are applied before loadUrl so JavaScript, DOM storage and the encoding
        // already hold for the first page.
        initWebView(context);

        webview.loadUrl(this.url);
    }

    private void initWebView(Context context) {
        WebSettings wSet = webview.getSettings();

        wSet.setJavaScriptEnabled(true);
        wSet.setDefaultTextEncodingName("utf-8");
        wSet.setDomStorageEnabled(true);

        // A wide viewport together with overview mode scales the page to fit the screen width.
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }
        });
        // Set last, so this client, which also keeps links inside, is the one the WebView uses.
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished() {
                // Once the page has loaded, the WebView's height switches to WRAP_CONTENT so it
                // sizes to the page content.
                webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }));
    }

    /**
     * The static entry point, so each call creates and shows a new dialog.
     */
    public static void showDialog(Context context, String title, String url) {
        ProtocolWebDialog dialog = new ProtocolWebDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
        dialog.context = context;
        dialog.url = url;
        dialog.title = title;
        dialog.doShow();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                // Any exception from Dialog.dismiss is printed and swallowed, so callers never see
                // it.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
