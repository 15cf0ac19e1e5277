/*
 * Reports the device's identifiers, OS and screen details to the server. init posts to
 * "/user/device/init" and fills a UGConfig from the reply's "data" through fromJson. update posts
 * the same fields to "/user/device/updateForAndroid" and ignores the reply body. Both add the
 * current sub-channel as channelID. Any field that is null or empty is left out of the request by
 * addParam.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {

    /**
     * osType is turned into text by appending "", while the screen sizes are passed directly as
     * strings. A device with no oaid or imei simply omits that key.
     */
    public static void init(UDevice device, final IApiListener<UGConfig> listener) {
        new ApiRequest.Builder("/user/device/init")
        .addParam("deviceID", device.getDeviceID())
        .addParam("oaid", device.getOaid())
        .addParam("imei", device.getImei())
        .addParam("mac", device.getMac())
        .addParam("androidID", device.getAndroidID())
        .addParam("deviceType", device.getDeviceType())
        .addParam("osType", device.getOsType() + "")
        .addParam("osVersion", device.getOsVersion())
        .addParam("screenHeight", device.getScreenHeight())
        .addParam("screenWidth", device.getScreenWidth())
        .addParam("language", device.getLanguage())
        .addParam("channelID", GlobalConfig.getInstance().getSubChannel() + "")
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // When "data" is missing, the call fails with R_CODE_RESPONSE_ERROR and no
                    // config object is built.
                    JSONObject result = response.optJSONObject("data");
                    if (result == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                                "user/init failed. response parse failed");
                        return;
                    }

                    UGConfig config = new UGConfig();
                    // fromJson can throw JSONException; the catch below reports it as
                    // R_CODE_RESPONSE_ERROR, so the listener never gets a partly filled config.
                    config.fromJson(result);
                    listener.onSuccess(config);
                } catch (JSONException e) {
                    Log.e("XSDK", "user/init failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                            "user/init failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Takes a raw IApiListener because success carries a fixed text string, not data from the
     * server.
     */
    public static void update(UDevice device, final IApiListener listener) {
        new ApiRequest.Builder("/user/device/updateForAndroid")
        .addParam("deviceID", device.getDeviceID())
        .addParam("oaid", device.getOaid())
        .addParam("imei", device.getImei())
        .addParam("androidID", device.getAndroidID())
        .addParam("mac", device.getMac())
        .addParam("deviceType", device.getDeviceType())
        .addParam("osType", device.getOsType() + "")
        .addParam("osVersion", device.getOsVersion())
        .addParam("screenHeight", device.getScreenHeight())
        .addParam("screenWidth", device.getScreenWidth())
        .addParam("language", device.getLanguage())
        .addParam("channelID", GlobalConfig.getInstance().getSubChannel() + "")
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Reached only when the server's code was 0; the rest of the reply is not read.
                listener.onSuccess("update device success");
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }
}
