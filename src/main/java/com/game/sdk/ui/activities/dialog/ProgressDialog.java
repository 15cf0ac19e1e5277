/*
 * Shows a transparent, non-cancelable loading dialog with one line of text. show() and dismiss()
 * keep a per-instance showing flag, so the view is inflated only once per instance until dismiss()
 * clears the flag. isShowing reports that flag.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UIUtils;

/**
 * 全局加载框
 */
public class ProgressDialog {

    private final String content;
    private final Context context;
    /**
     * Per instance, unlike ConfirmDialog's static flag, so separate ProgressDialogs can be up at
     * once.
     */
    private boolean showing = false;
    private final AlertDialog ad;

    public ProgressDialog(Context context, String content) {
        this.content = content;
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        if (ad.getWindow() != null) {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            UIUtils.adjustFullScreen(ad.getWindow());
        }
    }

    public void dismiss(){
        showing = false;
        try {
            ad.dismiss();
        } catch (Exception e) {
            Log.e("XSDK", e.getMessage(), e);
        }
    }

    public boolean isShowing(){
        return showing;
    }

    public void show() {
        if (showing){
            return;
        }
        // Set before the window check, so isShowing returns true even when the window is null and
        // no content was set.
        showing = true;
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_custom_progress_view"),
                null);
        window.setContentView(root);
        TextView contentView = ResourceUtils.getViewByWindow(window, "R.id.ug_progress_txt");
        contentView.setText(content);
    }
}
