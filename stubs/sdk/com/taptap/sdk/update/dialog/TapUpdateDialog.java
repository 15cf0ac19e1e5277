// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): the update dialog of TapUpdateDialogManager, kept as state
// (no view). retry() and cancel() are the player's buttons, for tests.
package com.taptap.sdk.update.dialog;

import com.taptap.sdk.update.TapTapUpdateCallback;

public class TapUpdateDialog {
    boolean showing;
    private boolean downloadReady;
    private Runnable retryAction;

    /**
     * Not ready: the dialog offers a retry button that runs onRetry.
     */
    public void onDownloadReady(boolean ready, Runnable onRetry) {
        this.downloadReady = ready;
        this.retryAction = ready ? null : onRetry;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isDownloadReady() {
        return downloadReady;
    }

    /**
     * Test hook: the player presses the retry button.
     */
    public void retry() {
        showing = false;
        if (retryAction != null) {
            retryAction.run();
        }
    }

    /**
     * Test hook: the player closes the dialog; the game's TapTapUpdateCallback hears onCancel.
     */
    public void cancel() {
        showing = false;
        TapTapUpdateCallback callback = TapUpdateDialogManager.updateCallback;
        if (callback != null) {
            callback.onCancel();
        }
    }
}
