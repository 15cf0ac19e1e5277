/*
 * Logs a user in with WeChat. login sets the shared operation type to login and starts the base
 * class authorization. doVerify then sends the device id, taken from the still-held Activity,
 * together with the returned code to the login API. It posts the resulting failure or user to the
 * main thread for the listener.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;

public class WXLoginPlugin extends WXLoginBase {
    private static WXLoginPlugin instance;

    public static WXLoginPlugin getInstance(){
        if(instance == null){
            instance = new WXLoginPlugin();
        }
        return instance;
    }

    @Override
    protected void doVerify(String code) {
        UserApi.wxLogin(DeviceUtils.getDeviceID(context.get()), code, new IApiListener<UUser>() {
            @Override
            public void onFailed(int code, String msg) {
                // Posting through a main-looper Handler makes the listener run on the main thread,
                // whichever thread the API callback uses.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWXLoginFailed(msg);
                    }
                });
            }

            @Override
            public void onSuccess(UUser data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWXLoginSuccess(data);
                    }
                });
            }
        });
    }

    public void login(Activity context, IWXLoginListener listener){
        WXLoginBase.setOpType(OP_TYPE_LOGIN);
        super.doLogin(context, listener);
    }
}
