/*
 * Runs one-tap phone number login through PhoneNumberAuthHelper and reports the result to an
 * IOneLoginListener. initSDK stores the listener and Activity, builds the single
 * TokenResultListener, sets the SDK info, creates the dialog UI config and pre-fetches the login
 * page. startLogin later reuses that token listener and UI config to show the auth page and
 * request a token, so initSDK is called first. A token with code 600000 goes to UserApi.oneLogin,
 * whose result reaches the listener on the main thread, while a token failure closes the page and
 * reports onFailed with an empty message.
 */
package com.game.sdk.service.login.onelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.onelogin.config.BaseUIConfig;
import com.game.sdk.utils.DeviceUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.lang.ref.WeakReference;

public class AliYunOneLogin {

    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static AliYunOneLogin instance;

    /**
     * Held weakly so the shared instance does not keep the Activity alive; handleOneLogin falls
     * back to the application when the reference has been cleared.
     */
    protected WeakReference<Activity> context;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private IOneLoginListener listener;
    private BaseUIConfig mUIConfig;
    //一键登录功能在当前配置参数下是否可用
    private boolean currEnvAvailable = true;

    public static AliYunOneLogin getInstance() {
        if (instance == null) {
            instance = new AliYunOneLogin();
        }
        return instance;
    }

    /**
     * Hides loading, reports failure with an empty message, then closes the page and detaches the
     * auth listener so later helper events no longer reach this instance's token listener.
     */
    private void gotoOtherLogin() {
        mPhoneNumberAuthHelper.hideLoginLoading();
        if (listener != null) {
            listener.onFailed("");
        }
        mPhoneNumberAuthHelper.quitLoginPage();
        mPhoneNumberAuthHelper.setAuthListener(null);
    }

    /**
     * Exchanges the carrier token for a UUser, with the device ID read from the Activity or from
     * the application if the Activity is gone. Both callbacks post to the main looper, so the
     * IOneLoginListener runs on the UI thread whichever thread UserApi calls back on.
     */
    private void handleOneLogin(String token) {
        Context ctx = context.get();
        UserApi.oneLogin(token, DeviceUtils.getDeviceID(ctx == null ? UGApplicationWrapper.getCurrApplication() : ctx), new IApiListener<UUser>() {
            @Override
            public void onFailed(final int code, final String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final UUser data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                });
            }
        });
    }

    public void initSDK(Activity activity, String info, IOneLoginListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(activity);

        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                Log.e("XSDK", "one login. get token failed:" + s);
                TokenRet tr = TokenRet.fromJson(s);

                // Any code other than 700001 marks one-tap login unusable for the current setup.
                // DefaultDialogConfig's click listener logs 700001 as the tap on the
                // switch-to-other-login entry.
                if (!tr.getCode().equals("700001"))
                {
                    currEnvAvailable = false;
                }
                gotoOtherLogin();
            }

            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tr = TokenRet.fromJson(s);
                    // 600001 is only logged. 600000 carries the token, which is handed on before
                    // the page is closed and the listener detached. A parse exception is logged
                    // and swallowed, so the caller gets no callback in that case.
                    if ("600001".equals(tr.getCode())) {
                        Log.d("XSDK", "one login. start auth page success.");
                    }
                    if ("600000".equals(tr.getCode())) {
                        Log.d("XSDK", "one login. get token success." + tr.getToken());
                        handleOneLogin(tr.getToken());
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        };

        // Obtained here with the Activity; startLogin fetches the helper again with the
        // application context and the same listener.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);

        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(Log.logEnable());
        mPhoneNumberAuthHelper.setAuthSDKInfo(info);
        // Built once here and reused by every startLogin call.
        mUIConfig = BaseUIConfig.init(activity, GlobalConfig.getInstance().isOrientationLandscape(), mPhoneNumberAuthHelper);

        //预取号
        mPhoneNumberAuthHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
            // The pre-fetch outcome is only logged; it neither calls the listener nor changes
            // currEnvAvailable.
            @Override
            public void onTokenFailed(String s, String s1) {
                Log.d("XSDK", "accelerateLoginPage failed. " + s);
            }

            @Override
            public void onTokenSuccess(String s) {
                Log.d("XSDK", "accelerateLoginPage success. " + s);
            }
        });
    }

    /**
     * Starts true and only ever turns false, after a token failure other than 700001; this class
     * never resets it.
     */
    public boolean isCurrEnvAvailable() {
        return currEnvAvailable;
    }

    /**
     * Only logs a warning when one login is switched off in GlobalConfig. Otherwise it refreshes
     * the Activity reference, applies the UI config and page options, and requests a token with a
     * 5000 timeout. The result arrives at the token listener from initSDK.
     */
    public void startLogin(Activity activity) {
        if(!GlobalConfig.getInstance().isOneLoginOpen()) {
            Log.w("XSDK", "one login is closed. just ignored");
            return;
        }
        this.context = new WeakReference<>(activity);

        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity.getApplicationContext(), mTokenResultListener);

        mPhoneNumberAuthHelper.checkEnvAvailable(2);

        if (mUIConfig != null) {
            mUIConfig.configAuthPage();
        }

        //设置AuthPageCancel回调
        mPhoneNumberAuthHelper.userControlAuthPageCancel();

        mPhoneNumberAuthHelper.setAuthPageUseDayLight(false);
        mPhoneNumberAuthHelper.closeAuthPageReturnBack(true);
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        mPhoneNumberAuthHelper.getLoginToken(activity, 5000);
    }
}
