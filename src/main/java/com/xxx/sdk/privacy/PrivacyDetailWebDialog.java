/*
 * Shows a privacy document in a modal dialog with a back button, a title and the shared WebView
 * from WebViewHelper loading the given URL. Callers use the static showDialog, which builds a new
 * instance, sets the URL, title and orientation fields and then calls doShow. doShow reads those
 * fields, so they must be set before it runs. The back button is the only way out, because the
 * dialog ignores the back key and outside touches.
 */
package com.xxx.sdk.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.xxx.sdk.web.WebViewHelper;

public class PrivacyDetailWebDialog {
    private Context context;
    private String url;
    private String title;
    private WebView webview;
    private String orientation;
    private Dialog dialog;

    /**
     * The dialog cannot be cancelled, and its window gets a transparent background so only the
     * layout's own drawing shows.
     */
    public PrivacyDetailWebDialog(Context context, int themeResId) {
        this.context = context;
        this.dialog = new Dialog(context, themeResId);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void doShow() {
        this.dialog.show();
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // narrower dialog when the game runs in landscape
        float tw = "landscape".equalsIgnoreCase(this.orientation) ? 0.6f : 0.9f;
        // The window is shown first and then resized, because its attributes are changed only
        // after show. For example, a 1080-pixel-wide portrait screen gives 972 pixels, and a
        // 2340-pixel landscape screen gives 1404. A null orientation counts as portrait.
        lp.width = (int) (dm.widthPixels * tw);
        this.dialog.getWindow().setAttributes(lp);

        Window window = this.dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.xg_protocol_detail_view"));

        LinearLayout btnBack = ResourceUtils.getViewByWindow(window, "R.id.xg_protocol_detail_back");
        btnBack.setClickable(true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView xg_protocol_detail_title = ResourceUtils.getViewByWindow(window, "R.id.xg_protocol_detail_title");
        xg_protocol_detail_title.setText(this.title);
        webview = WebViewHelper.getInstance().getWebView(context);

        if (null != webview) {
            // The WebView is shared, so it may still sit in an earlier dialog's wrapper. It is
            // detached first because a view can have only one parent. If no WebView comes back,
            // the dialog shows with an empty wrapper.
            ResourceUtils.removeSelfFromParent(webview);
            LinearLayout wrapper = ResourceUtils.getViewByWindow(window, "R.id.xg_webview_wrapper");
            wrapper.addView(webview);
            webview.loadUrl(this.url);
        }
    }

    public static void showDialog(Context context, String title, String url, String orientation) {
        int theme = ResourceUtils.getResourceID(context, "R.style.xg_privacy_dialog");

        PrivacyDetailWebDialog pdialog = new PrivacyDetailWebDialog(context, theme);
        pdialog.context = context;
        pdialog.url = url;
        pdialog.title = title;
        pdialog.orientation = orientation;
        pdialog.doShow();
    }

    public void dismiss() {
        // Any exception thrown while dismissing is printed and swallowed.
        if (null != dialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
