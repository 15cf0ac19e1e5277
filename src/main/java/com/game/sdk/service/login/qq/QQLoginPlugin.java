/*
 * Signs a user in with QQ. It reuses QQLoginBase for authorization, then in doVerify sends the
 * device id, access token and openid to the server's QQ login call and reports the returned user
 * or error on the main thread. This class registers no lifecycle listener itself, and its
 * onFinished does nothing.
 */
package com.game.sdk.service.login.qq;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;

/**
 * QQ帐号登陆
 */
public class QQLoginPlugin extends QQLoginBase {


    private static QQLoginPlugin instance;

    public static QQLoginPlugin getInstance() {
        if (instance == null) {
            instance = new QQLoginPlugin();
        }
        return instance;
    }

    @Override
    public void login(Activity activity, IQQLoginListener listener) {
        super.login(activity,listener);
    }


    /**
     * 处理授权信息，后台验证或第三方验证等
     */
    @Override
    protected void doVerify(String accessToken, String openId) {
        // Reads the activity from the weak reference; onVerify checked it just before calling
        // doVerify.
        String deviceID = DeviceUtils.getDeviceID(context.get());
        UserApi.qqLogin(deviceID, accessToken, openId, new IApiListener<UUser>() {
            @Override
            public void onFailed(int errCode, final String message) {
                // Posted to the main looper so the game's listener runs on the UI thread whatever
                // thread the API answers on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQQLoginFailed(message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final UUser user) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQQLoginSuccess(user);
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onFinished() {

    }


}
