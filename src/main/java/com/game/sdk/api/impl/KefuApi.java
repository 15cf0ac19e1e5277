/*
 * Fetches customer-service details from "/user/kefu" and builds a UKefuInfo from the reply's
 * "data". Only the common fields that execute adds are sent. Both a missing "data" and a JSON
 * error become R_CODE_EXCEPTION for the listener.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UKefuInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuApi {

    public static void getKefuInfo(final IApiListener<UKefuInfo> listener){
        new ApiRequest.Builder("/user/kefu")
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UKefuInfo kefuInfo = parseKefuResult(response);
                if (kefuInfo != null) {
                    listener.onSuccess(kefuInfo);
                } else {
                    // A null from parseKefuResult covers both a missing "data" and a JSON error;
                    // the listener cannot tell which one happened.
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "get kefu info response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Returns null instead of throwing when "data" is absent or when buildFromJSON throws
     * JSONException, so the caller only has to check for null.
     */
    private static UKefuInfo parseKefuResult(JSONObject result){
        try{
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return null;
            }
            UKefuInfo kefuInfo = new UKefuInfo();
            kefuInfo.buildFromJSON(data);
            return kefuInfo;
        } catch (JSONException e){
            Log.e("XSDK", "parseKefuResult failed. response parse failed with exception.", e);
            return null;
        }

    }
}
