/*
 * Asks the user to update the game to a given version. The confirm button leads either to TapTap's
 * in-game update or to opening the version URL with an ACTION_VIEW intent. show creates the
 * instance, sets the listener and calls showUpdate, which sets the layout, fills in the version
 * texts and hides the cancel button for forced updates. A static showing flag stops a second
 * instance from showing while one is up; only dismiss clears it, and dismiss also reports
 * onCanceled. gotoUrl picks the path from two local config values and the current sub-channel.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.game.sdk.ui.utils.UIUtils;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

public class UpdateDialog {
    /**
     * This flag is per instance, so each new UpdateDialog initializes the TapTap login plugin
     * again before its first TapTap update.
     */
    private boolean tapInit = false;
    private AlertDialog ad;
    private VersionUpdateListener updateListener;
    private TextView confirmText;
    private Activity context;
    private UGConfig.Version version;

    public static void show(Activity context, UGConfig.Version version, VersionUpdateListener listener) {
        UpdateDialog dialog = new UpdateDialog(context, version);
        dialog.updateListener = listener;
        dialog.showUpdate();
    }

    public UpdateDialog(Activity context, UGConfig.Version version) {
        this.version = version;
        this.context = context;
        // The AlertDialog is created empty; showUpdate gives it its content.
        ad = new AlertDialog.Builder(context).create();
        if (ad.getWindow() != null) {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            UIUtils.adjustFullScreen(ad.getWindow());
        }
    }

    private void doTapUpdate() {
        if (!tapInit) {
            TapLoginPlugin.getInstance().init(context);
            tapInit = true;
        }
        // If the user cancels the TapTap update, a ConfirmDialog appears. Confirming starts
        // doTapUpdate again, so the user can retry any number of times; cancelling it does
        // nothing.
        TapTapUpdate.updateGame(context, new TapTapUpdateCallback() {
            @Override
            public void onCancel() {
                Log.d("U8SDK", "check update. user canceled");
                ConfirmDialog confirm = new ConfirmDialog(context, ResourceUtils.getString(context, "R.string.ug_update_user_cancel_tip"));
                confirm.setListener(new ConfirmDialog.IConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doTapUpdate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirm.show(false, true);
            }
        });
    }

    private void gotoUrl() {
        // An empty or null URL shows an error tip and stops there, so even the TapTap path needs a
        // non-empty URL.
        if (!TextUtils.isEmpty(version.getUrl())) {
            String type = GlobalConfig.getInstance().getLocalConfig("ug.version.update.type");
            String tapChannel = GlobalConfig.getInstance().getLocalConfig("ug.version.update.tap.channel");
            int current = GlobalConfig.getInstance().getSubChannel();
            Log.d("XSDK", "current version update type:" + type);
            // A type of "tap" or "taptap", in any letter case, always selects the TapTap update.
            if ("tap".equalsIgnoreCase(type) || "taptap".equalsIgnoreCase(type)) {
                doTapUpdate();
            } else {
                // Otherwise TapTap is used only when the configured channel matches the current
                // sub-channel as a decimal string. For example, a tapChannel of "12" and
                // getSubChannel() returning 12 give "12".equals("12"), so TapTap is chosen.
                if (!TextUtils.isEmpty(tapChannel) && tapChannel.equals("" + current)) {
                    doTapUpdate();
                } else {
                    Log.w("XSDK", "use default update.");
                    Uri uri = Uri.parse(version.getUrl());
                    // The version URL is opened by whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        } else {
            ResourceUtils.showTip(context, "R.string.ug_update_url_error");
        }
    }

    /**
     * The flag is static, so it is shared by all instances. Once set, every showUpdate call
     * returns at once until dismiss runs.
     */
    private static boolean showing = false;

    public void dismiss() {
        showing = false;
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateListener != null) {
            // onCanceled is reported on every dismiss, whatever caused it.
            updateListener.onCanceled();
        }
    }

    public void showUpdate() {
        if (showing) return;
        showing = true;
        // show comes before setting cancelable and the content view, so the window exists when it
        // is configured below.
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();

        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_layout_update_dialog"), null);
        window.setContentView(v);

        confirmText = ResourceUtils.getViewByWindow(window, "R.id.ug_update_content");

        String contentStr;
        // Forced and optional updates use different format strings. Each has the version name
        // substituted through String.format.
        if (version.isForceUpdate()) {
            contentStr = String.format(ResourceUtils.getString(context, "R.string.ug_update_content_force"), version.getVersionName());
        } else {
            contentStr = String.format(ResourceUtils.getString(context, "R.string.ug_update_content"), version.getVersionName());
        }

        confirmText.setText(contentStr);

        TextView descText = ResourceUtils.getViewByWindow(window, "R.id.ug_update_desc");
        // The description view may be missing from the layout. When the description is empty, the
        // view is hidden instead of showing blank text.
        if (descText != null) {
            if (!TextUtils.isEmpty(version.getVersionDesc())) {
                descText.setText(version.getVersionDesc());
            } else {
                descText.setVisibility(View.GONE);
            }
        }

        Button cancel = ResourceUtils.getViewByWindow(window, "R.id.ug_update_cancel");
        Button ok = ResourceUtils.getViewByWindow(window, "R.id.ug_update_ok");

        // For a forced update the cancel button is hidden, and the dialog cannot be cancelled, so
        // only the update button remains.
        if (!version.isForceUpdate()) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update button does not dismiss the dialog, so it stays on screen while the
                // update or the browser runs.
                gotoUrl();
            }
        });
    }

    public interface VersionUpdateListener {
        void onCanceled();
    }
}
