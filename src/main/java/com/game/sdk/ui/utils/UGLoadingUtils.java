/*
 * Keeps at most one loading dialog alive across the SDK, in a static field.
 */
package com.game.sdk.ui.utils;

import android.content.Context;

import com.game.sdk.ui.activities.dialog.ProgressDialog;

/**
 * One loading dialog for the whole SDK. Showing a new one closes the previous one, so a show and a
 * hide from different screens of one flow always pair up.
 */
public class UGLoadingUtils {

    private static ProgressDialog loadingDialog;

    public static void showCustomLoading(Context context, String content) {
        // Closing any earlier dialog first keeps only one on screen and keeps the field pointing
        // at the one shown.
        hideCustomLoading();
        loadingDialog = new ProgressDialog(context, content);
        loadingDialog.show();
    }

    public static void hideCustomLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared, so a second hide does nothing.
            loadingDialog = null;
        }
    }
}
