// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): TapUpdateDialogManager, which runs the update flow: loading,
// update-info request, then the retry dialog or the download confirmation. Dialogs are kept as state (no view).
package com.taptap.sdk.update.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;
import com.taptap.sdk.update.TapUpdateApiCallback;
import com.taptap.sdk.update.bean.UpdateResult;

import java.io.IOException;

public class TapUpdateDialogManager {
    public static volatile UpdateResult updateInfo;
    /**
     * The game's callback of the running update flow (set by TapTapUpdate.updateGame).
     */
    public static volatile TapTapUpdateCallback updateCallback;
    /**
     * Dialog state, for tests.
     */
    public static volatile boolean loadingShowing;
    public static volatile boolean confirmDownloadShowing;

    private static TapUpdateDialog updateDialog;

    /**
     * Shows the loading dialog and asks for the update info; the answer comes later on the main thread.
     */
    public static void startUpdateGame(Activity activity) {
        loadingShowing = true;
        // The answer goes to TapUpdateDialogManagerStartUpdateGameCallback, Kotlin code of this module.
        final TapUpdateApiCallback callback = new TapUpdateDialogManagerStartUpdateGameCallback(activity);
        final UpdateResult answer = TapTapUpdate.pendingUpdate;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    callback.onSuccess(answer);
                } else {
                    callback.onError(new IOException("TapTap update service unreachable"));
                }
            }
        });
    }

    public static void hideLoadingDialog() {
        loadingShowing = false;
    }

    public static synchronized TapUpdateDialog getUpdateDialog(Activity activity) {
        if (updateDialog == null) {
            updateDialog = new TapUpdateDialog();
        }
        return updateDialog;
    }

    public static synchronized void showUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.showing = true;
        }
    }

    public static void showConfirmDownloadDialog(Activity activity) {
        confirmDownloadShowing = true;
    }
}
