/*
 * Asks "/user/limit/query" for a user's age-limit information and builds a UAgeLimitInfo from the
 * reply's "data". A missing "data" or a JSON error is passed to the listener as R_CODE_EXCEPTION.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UAgeLimitInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgeLimitApi {

    /**
     * Returns null rather than throwing when "data" is absent or buildFromJSON throws
     * JSONException; queryLimitInfo treats null as failure.
     */
    private static UAgeLimitInfo parseResult(JSONObject result){
        try{
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return null;
            }
            UAgeLimitInfo ageLimitInfo = new UAgeLimitInfo();
            ageLimitInfo.buildFromJSON(data);
            return ageLimitInfo;
        } catch (JSONException e){
            Log.e("XSDK", "parseResult failed. response parse failed with exception.", e);
            return null;
        }

    }

    public static void queryLimitInfo(String uid, final IApiListener<UAgeLimitInfo> listener){
        new ApiRequest.Builder("/user/limit/query")
        .addParam("uid", uid + "")
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UAgeLimitInfo ageLimitInfo = parseResult(response);
                if (ageLimitInfo != null) {
                    listener.onSuccess(ageLimitInfo);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "queryLimitInfo response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

}
