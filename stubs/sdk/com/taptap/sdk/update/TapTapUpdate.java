// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): TapTapUpdate. There is no TapTap update service here, so
// the update-info request fails unless a test sets pendingUpdate.
package com.taptap.sdk.update;

import android.app.Activity;

import com.taptap.sdk.update.bean.UpdateResult;
import com.taptap.sdk.update.dialog.TapUpdateDialogManager;

public class TapTapUpdate {
    /**
     * Test hook: the update info the update service answers with. Null (default): the request fails.
     */
    public static volatile UpdateResult pendingUpdate;

    /**
     * Starts the update flow; the callback hears when the player closes the update dialog.
     */
    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        TapUpdateDialogManager.updateCallback = callback;
        TapUpdateDialogManager.startUpdateGame(activity);
    }
}
