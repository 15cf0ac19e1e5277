// Stand-in for the Gravity Engine SDK (cn.gravity.android): InitializeCallback, the answer of GravityEngineSDK.initialize.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onFailed(String errorMsg, JSONObject initializeBody);

    void onSuccess(JSONObject responseJson, JSONObject initializeBody);
}
