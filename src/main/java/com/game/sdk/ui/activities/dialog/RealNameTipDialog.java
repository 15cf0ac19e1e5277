/*
 * Shows a tip message in a dialog that cannot be cancelled and has one button. The button's label
 * and behaviour depend on canDismiss. showDialog creates the instance, stores content, canDismiss
 * and the listener, then calls doShow to show the dialog and bind the views. When canDismiss is
 * true, the button reads the "ok" string, closes the dialog and then calls the listener. When it
 * is false, the button reads the "exit" string, leaves the dialog open and only calls the
 * listener.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UIUtils;

public class RealNameTipDialog {
    private Context context;
    private String content;
    private boolean canDismiss;

    private IRealNameTipClickListener clickListener;

    private final Dialog dialog;

    public RealNameTipDialog(Context context, int themeResId) {
        this.context = context;
        dialog = new Dialog(context, themeResId);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The window is set up only when it exists. Full-screen adjustment happens here, before
        // show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            UIUtils.adjustFullScreen(dialog.getWindow());
        }
    }

    private void doShow() {
        // The dialog is shown first and filled in afterwards. If the window is null, no content is
        // set.
        dialog.show();

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_real_name_tip_layout"));
        Button ok = ResourceUtils.getViewByWindow(window, "R.id.ug_rn_ok");
        // The label follows canDismiss: true gives ug_rn_tip_ok, false gives ug_rn_tip_exit.
        if (canDismiss) {
            ok.setText(ResourceUtils.getString(context, "R.string.ug_rn_tip_ok"));
        } else {
            ok.setText(ResourceUtils.getString(context, "R.string.ug_rn_tip_exit"));
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canDismiss is false, the dialog stays on screen and the click only reaches
                // the listener.
                if (canDismiss) {
                    dismiss();
                }
                // The listener may be null, in which case a click with canDismiss false does
                // nothing.
                if (clickListener != null) {
                    clickListener.onClicked();
                }
            }
        });
        TextView tip = ResourceUtils.getViewByWindow(window, "R.id.ug_rn_tip_content");
        tip.setText(content);
    }

    public static void showDialog(Context context, String content, boolean canDismiss, IRealNameTipClickListener listener) {
        RealNameTipDialog dialog = new RealNameTipDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
        dialog.context = context;
        dialog.content = content;
        dialog.canDismiss = canDismiss;
        dialog.clickListener = listener;
        dialog.doShow();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on every button click, after the dialog has closed when canDismiss is true.
     */
    public interface IRealNameTipClickListener {
        void onClicked();
    }
}
