// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): TapUpdateApiCallback, the answer of the update-info request.
package com.taptap.sdk.update;

import com.taptap.sdk.update.bean.UpdateResult;

public interface TapUpdateApiCallback {
    void onSuccess(UpdateResult updateInfo);

    void onError(Throwable throwable);
}
