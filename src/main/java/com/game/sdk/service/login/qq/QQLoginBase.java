/*
 * Runs the QQ authorization flow shared by login and bind. login prepares the Tencent instance,
 * checks that QQ is installed and starts authorization, and the result comes back through
 * onActivityResult into authListener. On completion the token and openid are parsed and passed
 * through onVerify to the subclass's doVerify, which does the server-side step. Cancel, error and
 * parse failure report to the listener and call onFinished, the subclass's cleanup hook. listener
 * and context are overwritten by each login call, so one flow at a time per instance is assumed.
 */
package com.game.sdk.service.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * QQ登陆的基础方法，拆分原因是绑定和登陆的处理不一样.
 */
public abstract class QQLoginBase {
    /**
     * Created in the first login and reused afterwards, so the app id read from config at that
     * moment stays fixed for this instance.
     */
    protected Tencent tencent;
    protected IQQLoginListener listener;
    /**
     * Weak so a finished activity can be collected while authorization is pending; onVerify checks
     * it before going on.
     */
    protected WeakReference<Activity> context;
    /**
     * 登陆授权回调
     */
    private IUiListener authListener = new IUiListener() {
        @Override
        public void onCancel() {
            Log.e("XSDK", "qq login canceled");
            if (listener != null) {
                listener.onQQLoginCanceled();
            }
            onFinished();
        }

        @Override
        public void onComplete(Object response) {
            // getString throws when a key is absent, which lands in the catch below and reports a
            // failure instead of verifying.
            JSONObject json = (JSONObject) response;
            Log.d("XSDK", "qq login complete:" + json.toString());
            try {
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                String openID = json.getString("openid");
                // Only a fully populated response is stored on the Tencent instance; onVerify is
                // called either way with whatever values were read.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openID)) {
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openID);
                }
                onVerify(accessToken,openID);
            } catch (Exception e) {
                Log.e(e);
                if (listener != null) {
                    listener.onQQLoginFailed("qq auth failed." + e.getMessage());
                }
                onFinished();
            }
        }

        @Override
        public void onError(UiError error) {
            Log.e("XSDK", "qq login error:" + error.toString());
            if (listener != null) {
                listener.onQQLoginFailed(error.errorMessage);
            }
            onFinished();
        }

        @Override
        public void onWarning(int code) {
            Log.w("XSDK", "qq login warning..." + code);
        }
    };

    /**
     * 处理授权信息，后台验证或第三方验证等
     */
    private void onVerify(String accessToken, String openId) {

        // If the activity has been collected, the flow stops here with a failure and doVerify is
        // not reached.
        Activity activity = context.get();
        if (activity == null) {
            Log.e("XSDK", "qq verify failed. activity is null");
            if (listener != null) {
                listener.onQQLoginFailed("qq verify failed. activity is null");
            }
            return;
        }
        doVerify(accessToken,openId);
    }

    protected abstract void doVerify(String accessToken, String openId) ;

    public void login(Activity activity, IQQLoginListener listener) {

        this.listener = listener;
        this.context = new WeakReference<Activity>(activity);

        Tencent.setIsPermissionGranted(true, Build.MODEL);
        if (tencent == null) {
            tencent = Tencent.createInstance(GlobalConfig.getInstance().getQQAppID(),activity.getApplicationContext());
        }
        Tencent.resetTargetAppInfoCache();
        if (!tencent.isQQInstalled(activity)) {
            Log.e("XSDK", "qq is not installed");
            ResourceUtils.showTip(activity, "R.string.ug_qq_not_installed");
            listener.onQQLoginFailed(ResourceUtils.getString(activity, "R.string.ug_qq_not_installed"));
            onFinished();
            return;
        }

        // The outcome arrives later via onActivityResult, which feeds authListener.
        tencent.login(activity,"all", authListener);
    }

    protected abstract void onFinished();


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("XSDK", "qq login onActivityResult:" + requestCode);
        // QQ SDK login / app bar request codes
        if (requestCode == 10102 || requestCode == 11101) {
            Tencent.onActivityResultData  (requestCode, resultCode, data, authListener);
        }
    }

}
