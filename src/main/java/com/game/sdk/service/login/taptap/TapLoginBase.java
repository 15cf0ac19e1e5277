/*
 * Shared TapTap flow for login and bind. doLogin stores the listener and a weak activity,
 * initializes the TapTap SDK once per instance, then asks for the "public_profile" scope. Cancel
 * and failure go straight to the listener; success calls the subclass's onVerify, which does the
 * server step. init reads the client id, token and sub-channel from GlobalConfig and sets up event
 * reporting with automatic purchase events turned off.
 */
package com.game.sdk.service.login.taptap;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * taptap平台帐号登陆
 */
public abstract class TapLoginBase {
    /**
     * Per instance, so TapLoginPlugin and TapBindPlugin each run init once; volatile makes a value
     * set on one thread visible to others.
     */
    private volatile boolean alreadyInit = false;
    protected ITapLoginListener listener;
    protected WeakReference<Activity> context;

    protected TapLoginBase() {
    }

    protected void doLogin(Activity activity,final ITapLoginListener listener) {
        this.listener = listener;
        this.context = new WeakReference<Activity>(activity);
        try {
            if (!alreadyInit){
                init(activity);
            }
            // The callback uses the listener parameter, the same object just stored in the field
            // that onVerify reads.
            TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"}, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onCancel() {
                    Log.d("XSDK", "TapTap authorization cancelled");
                    listener.onTapLoginCanceled();
                }

                @Override
                public void onFail(TapTapException exception) {
                    Log.e("XSDK", "TapTap authorization failed. cause: " + exception.getMessage(), exception);
                    listener.onTapLoginFailed(exception.getMessage());
                }

                @Override
                public void onSuccess(TapTapAccount account) {
                    Log.d("XSDK", "TapTap authorization success");
                    TapLoginBase.this.onVerify(account);
                }

            });
        } catch (Exception e) {
            // Exceptions thrown while starting login, including from init, are reported to the
            // listener as a failure rather than thrown on.
            listener.onTapLoginFailed("TapTap login failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    protected abstract void onVerify(TapTapAccount account);

    public void init(Activity activity) {
        // Also called directly from TapAnalytics, so the flag guards both entry points.
        if (!alreadyInit) {
            String clientID = GlobalConfig.getInstance().getTapClientID();
            String clientToken = GlobalConfig.getInstance().getTapClientToken();

            // With an empty client id a tip is shown, the listener is told if one is set, and
            // alreadyInit stays false so the next call tries again.
            if (TextUtils.isEmpty(clientID)) {
                ResourceUtils.showTip(activity, "R.string.ug_tap_client_id_empty");
                if (listener != null) {
                    listener.onTapLoginFailed(ResourceUtils.getString(activity, "R.string.ug_tap_client_id_empty"));
                }
                return;
            }

            alreadyInit = true;

            //配置必要信息
            TapTapSdkOptions sdkOptions = new TapTapSdkOptions(clientID, clientToken, 0);

            // Turns the sub-channel value into its string form; a null reference would become
            // "null".
            String channelId = new StringBuilder().append(GlobalConfig.getInstance().getSubChannel()).toString();

            //配置上报选项
            TapTapEventOptions eventOptions = TapTapEventOptions.builder()
                    .channel(channelId)
                    .autoIAPEventEnabled(false)
                    .overrideBuiltInParameters(false)
                    .properties(new JSONObject())
                    .build();

            // SDK logging follows this SDK's own log switch.
            sdkOptions.setEnableLog(Log.logEnable());
            //初始化 TapSDK
            TapTapSdk.init(activity, sdkOptions, eventOptions);
        }
    }


    /**
     * Exceptions from the TapTap logout are printed and swallowed.
     */
    public void logout() {
        try {
            TapTapLogin.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
