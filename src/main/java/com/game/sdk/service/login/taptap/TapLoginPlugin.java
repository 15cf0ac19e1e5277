/*
 * Signs a user in with TapTap. login runs the shared authorization in TapLoginBase, and onVerify
 * turns the authorized account into a JSON token string. That string goes with the device id and
 * openid to the server's TapTap login call, and the user or error is reported on the main thread.
 * This singleton is also the instance TapAnalytics initializes, so its first login finds the SDK
 * already set up.
 */
package com.game.sdk.service.login.taptap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

import org.json.JSONObject;

/**
 * TapTap帐号登陆
 */
public class TapLoginPlugin extends TapLoginBase {

    private static TapLoginPlugin instance;

    public static TapLoginPlugin getInstance() {
        if (instance == null) {
            instance = new TapLoginPlugin();
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private TapLoginPlugin() {
    }

    public void login(Activity activity, final ITapLoginListener listener) {
        super.doLogin(activity,listener);
    }

    @Override
    protected void onVerify(TapTapAccount account) {

        // Fails early when the activity was collected, since the device id below is read from it.
        if (context.get() == null) {
            listener.onTapLoginFailed("TapTap verify failed. activity is null");
            return;
        }
        AccessToken token = account.getAccessToken();
        String tokenStr = null;
        try {
            // If any put throws, tokenStr stays null and the empty check below reports a parse
            // failure.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("unionID",account.getUnionId());
            jsonObject.put("nickName",account.getName());
            jsonObject.put("avatar",account.getAvatar());
            jsonObject.put("kid",token.getKid());
            jsonObject.put("mac_key",token.getMacKey());
            jsonObject.put("mac_algorithm",token.getMacAlgorithm());

            tokenStr = jsonObject.toString();
        }catch (Exception  e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(tokenStr)){
            listener.onTapLoginFailed("TapTap verify failed. access token parse failed");
            Log.e("XSDK", "TapTap verify failed. access token parse failed");
            return;
        }

        // The device id ties this login to the current device on the server side of the call.
        String deviceID = DeviceUtils.getDeviceID(context.get());
        UserApi.tapLogin(deviceID, account.getOpenId(), tokenStr,new IApiListener<UUser>() {
            @Override
            public void onFailed(int errCode, final String message) {
                // Both outcomes are posted to the main looper so the listener runs on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTapLoginFailed(message);
                    }
                });
            }

            @Override
            public void onSuccess(final UUser user) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTapLoginSuccess(user);
                    }
                });
            }

        });
    }

}
