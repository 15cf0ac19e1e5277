/*
 * Shows a notice as a titled dialog whose body is HTML rendered in a WebView, and tells a
 * NoticeManager callback when it closes. showDialog builds the instance, fills in context, title,
 * content and callback, then calls doShow. doShow sizes the window, inflates the layout and loads
 * the content wrapped in a fixed HTML page. Back presses and outside taps do not close it; the
 * close button calls dismiss().
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.ui.utils.UIUtils;

public class NoticeWebDialog {
    /**
     * Page head whose CSS keeps images, figures, tables, iframes and video within the view width
     * and wraps long words; the notice body goes inside the rich-content div.
     */
    private static final String HTML_TEMPLATE_PREFIX = "<!doctype html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta charset=\"utf-8\">\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            "<style>\n" +
            "  body { margin: 0;}\n" +
            "  .rich-content { padding: 12px; overflow-wrap: break-word; }\n" +
            "  .rich-content img { max-width: 100%; height: auto !important; display: block; }\n" +
            "  .rich-content figure { max-width: 100%; margin: 0; }\n" +
            "  .rich-content table { width: 100%; border-collapse: collapse; }\n" +
            "  .rich-content iframe, .rich-content video { max-width: 100%; height: auto; }\n" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "  <div class=\"rich-content\">\n";

    /**
     * Closes the div, body and html tags that the prefix opened.
     */
    private static final String HTML_TEMPLATE_SUBFIX = "" +
            "  </div>\n" +
            "</body>\n" +
            "</html>";
    private final Dialog dialog;
    private Context context;
    private String content;
    private String title;
    private NoticeManager.INoticeCallback noticeCallback;
    private WebView webview;

    public NoticeWebDialog(Context context, int themeResId) {
        this.context = context;
        dialog = new Dialog(context, themeResId);
        dialog.setCancelable(false);//设置不可取消
        dialog.setCanceledOnTouchOutside(false);//点击外部不关闭
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            UIUtils.adjustFullScreen(dialog.getWindow());
        }
    }

    /**
     * Must run after showDialog has set the title and content, since both are read here.
     */
    private void doShow() {
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();//获取对话框当前的参值
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Window width as a share of screen width. On a 1080 px wide screen, portrait gives
        // (int)(1080 * 0.98) = 1058 px and landscape gives (int)(1080 * 0.6) = 648 px; the height
        // is left as is.
        float width = 0.98f;
        if(GlobalConfig.getInstance().isOrientationLandscape()){
            width = 0.6f;
        }
        lp.width = (int) (metrics.widthPixels * width);
        dialog.getWindow().setAttributes(lp);//set width first

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_notice_dialog_view"));
        LinearLayout close = ResourceUtils.getViewByWindow(window, "R.id.ug_btn_close");
        close.setClickable(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView titleView = ResourceUtils.getViewByWindow(window, "R.id.ug_notice_title");
        titleView.setText(title);
        webview = ResourceUtils.getViewByWindow(window, "R.id.ug_webview");
        initWebView(context);
        // The content is inserted between prefix and suffix as raw HTML and loaded with a null
        // base URL.
        webview.loadDataWithBaseURL(null, HTML_TEMPLATE_PREFIX + content + HTML_TEMPLATE_SUBFIX, "text/html", "utf-8", null);
    }

    /**
     * Turns on JavaScript and DOM storage and turns caching off, so each show loads fresh. Wide
     * viewport with overview mode fits the page to the view, and text is drawn at 90% size.
     */
    private void initWebView(Context context) {
        //WebSettings
        WebSettings s = webview.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setDomStorageEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setTextZoom(90);
    }

    /**
     * The theme is looked up by name; the fields are assigned before doShow because the
     * constructor does not take them.
     */
    public static void showDialog(Context context, String title, String content, NoticeManager.INoticeCallback noticeCallback) {
        NoticeWebDialog dialog = new NoticeWebDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
        dialog.context = context;
        dialog.content = content;
        dialog.title = title;
        dialog.noticeCallback = noticeCallback;
        dialog.doShow();
    }

    /**
     * The callback is told even if closing the dialog throws, so the notice manager hears about
     * every close made through this method.
     */
    public void dismiss() {
        if (dialog != null) {
            {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (noticeCallback != null) {
            noticeCallback.onNoticeClosed();
        }
    }
}
