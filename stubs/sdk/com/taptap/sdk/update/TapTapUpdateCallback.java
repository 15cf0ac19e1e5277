// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): TapTapUpdateCallback, told when the player closes the
// update flow.
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
