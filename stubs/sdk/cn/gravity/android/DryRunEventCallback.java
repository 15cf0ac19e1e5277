// Stand-in for the Gravity Engine SDK (cn.gravity.android): DryRunEventCallback, the answer of
// GravityEngineSDK.dryRunEventWithCallback (which ad platform a pay event is reported to).
package cn.gravity.android;

import org.json.JSONObject;

public interface DryRunEventCallback {
    void onEmpty(GravityEngineSDK.GEDryRunEventEmptyType emptyType);

    void onFailed(String errorMessage);

    void onTrackKeyActive(String platform, String discountId, JSONObject properties);

    void onTrackPay(String platform, int discountPrice, String orderId, JSONObject properties);
}
