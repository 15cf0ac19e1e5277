/*
 * Asks the server for the state of a coin-paid order at "/user/center/coin/status" and turns the
 * reply's "data" object into a UOrderQueryResult. A reply without "data", or a reply that fails to
 * parse, is reported as R_CODE_RESPONSE_ERROR. Failures from ApiRequest are passed on with their
 * code and message unchanged.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrderQueryResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinPayApi {

    /**
     * listener is used without a null check on every path, so callers must supply one. A null or
     * empty uid or orderID is dropped by addParam rather than sent.
     */
    public static void queryOrder(final String uid, final String orderID, final IApiListener<UOrderQueryResult> listener) {

        new ApiRequest.Builder("/user/center/coin/status")
        .addParam("uid", uid)
        .addParam("orderID", orderID)
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply that lacks "data", or whose "data" is not an object, is treated as a
                    // parse failure rather than an empty result.
                    JSONObject result = response.optJSONObject("data");
                    if (result == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                                "queryOrder failed. response parse failed");
                        return;
                    }

                    UOrderQueryResult orderQueryResult = new UOrderQueryResult();
                    // orderID is required: getString throws when it is absent, and the catch below
                    // reports that. platformOrderID and status default to "" and 0.
                    orderQueryResult.setOrderID(result.getString("orderID"));
                    orderQueryResult.setPlatformOrderID(result.optString("platformOrderID", ""));
                    orderQueryResult.setStatus(result.optInt("status", 0));
                    listener.onSuccess(orderQueryResult);
                } catch (JSONException e) {
                    Log.e("XSDK", "queryOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                            "queryOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

}
