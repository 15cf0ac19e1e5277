/*
 * Signs a QQ account onto an existing user. bind stores the target uid, registers for activity
 * results and then runs the shared QQ authorization in QQLoginBase. When QQ returns a token and
 * openid, doVerify sends them with the uid to the server's bind call and reports the outcome on
 * the main thread. Each path that reaches onFinished removes the lifecycle listener again.
 */
package com.game.sdk.service.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.activity.ActivityLifeCycleWrapper;
import com.game.sdk.common.activity.IActivityLifeCycleListener;
import com.game.sdk.data.UUser;

/**
 * QQ帐号绑定
 */
public class QQBindPlugin extends QQLoginBase {

    /**
     * Target user id captured by bind and read later in doVerify, so a second bind before the
     * first finishes replaces it.
     */
    private String uid;

    private static QQBindPlugin instance;
    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static QQBindPlugin getInstance() {
        if (instance == null) {
            instance = new QQBindPlugin();
        }
        return instance;
    }

    public void bind(Activity activity,String uid, IQQLoginListener listener) {
        this.uid = uid;
        // Registered before login starts so the QQ activity's result, delivered to the host
        // activity, is routed back to this plugin; the class name is the key used again for
        // removal in onFinished.
        ActivityLifeCycleManager.getInstance().addListener(QQBindPlugin.class.getName(),activityLifeCycleListener);
        super.login(activity,listener);
    }

    private IActivityLifeCycleListener activityLifeCycleListener = new ActivityLifeCycleWrapper() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.d("XSDK","QQBindPlugin::onActivityResult called");
            // Passes the result to QQLoginBase.onActivityResult, which hands only the QQ request
            // codes on to the Tencent SDK.
            QQBindPlugin.this.onActivityResult(requestCode,resultCode,data);
        }
    };

    @Override
    protected void onFinished() {
        ActivityLifeCycleManager.getInstance().removeListener(QQBindPlugin.class.getName());
    }

    @Override
    protected void doVerify(String accessToken, String openId) {
        UserApi.qqBind(accessToken, openId,uid, new IApiListener<UUser>() {
            @Override
            public void onFailed(int errCode, final String message) {
                // Posting to the main looper keeps listener calls and listener removal on the UI
                // thread, whatever thread the API callback runs on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQQLoginFailed(message);
                        }
                        onFinished();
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
                        onFinished();
                    }
                });
            }
        });
    }
}
