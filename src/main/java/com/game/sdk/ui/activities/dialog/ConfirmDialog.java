/*
 * Shows a message in a transparent, non-cancelable AlertDialog with an OK button and an optional
 * cancel button, and reports the choice to an IConfirmListener. A static showing flag lets only
 * one ConfirmDialog show at a time across all instances. show() returns early while that flag is
 * set, and dismiss() clears it.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UIUtils;

/**
 * 全局确认框
 */
public class ConfirmDialog {
    private final String content;
    private final AlertDialog ad;
    private final Activity context;
    private IConfirmListener listener;

    /**
     * Static, so shared by every instance, and cleared only in dismiss().
     */
    private static boolean showing = false;

    public ConfirmDialog(Activity context, String content) {
        this.content = content;
        this.context = context;
        // The window type and full-screen adjustment are applied before the dialog is ever shown.
        ad = new AlertDialog.Builder(context).create();
        if (ad.getWindow() != null) {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            UIUtils.adjustFullScreen(ad.getWindow());
        }
    }

    public void dismiss() {
        showing = false;
        try {
            ad.dismiss();
        } catch (Exception e) {
            Log.e("XSDK", e.getMessage(), e);
        }
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Defaults to a visible cancel button, and either button closes the dialog.
        show(true, true);
    }

    public void show(final boolean isCancelAvailable, final boolean autoClose) {
        if (showing) {
            return;
        }
        showing = true;
        // The layout is installed on the window only after show(), replacing the AlertDialog's own
        // content.
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(View.inflate(context,
                ResourceUtils.getResourceID(context, "R.layout.ug_layout_confirm_dialog"), null));
        TextView contentView = ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_content");
        contentView.setText(content);
        Button negative = ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_cancel");
        Button positive = ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_ok");
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space.
        if (isCancelAvailable) {
            negative.setVisibility(View.VISIBLE);
        } else {
            negative.setVisibility(View.GONE);
        }
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoClose false the dialog stays up, and the shared flag stays set until
                // someone calls dismiss().
                if (autoClose) {
                    ConfirmDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoClose) {
                    ConfirmDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
