// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): UpdateResult, the update info of the game on TapTap.
package com.taptap.sdk.update.bean;

public class UpdateResult {
    private final Long appId;

    public UpdateResult(Long appId) {
        this.appId = appId;
    }

    public Long getAppId() {
        return appId;
    }

    /**
     * Valid only when it names the game on TapTap.
     */
    public boolean isDataValid() {
        return appId != null && appId > 0;
    }

    @Override
    public String toString() {
        return "UpdateResult(appId=" + appId + ")";
    }
}
