/*
 * Binds a WeChat account to an existing user id. bind stores the uid, sets the shared operation
 * type to bind, and starts the WeChat authorization in the base class. When the base class later
 * passes the returned code to doVerify, the code is sent with the uid to the bind API. The result
 * is posted to the main thread for the listener.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;

public class WXBindPlugin extends WXLoginBase{
    private static WXBindPlugin instance;

    public static WXBindPlugin getInstance(){
        if(instance == null){
            instance = new WXBindPlugin();
        }
        return instance;
    }

    private String uid;

    /**
     * The uid must be stored before doLogin runs, because doVerify reads it only when WeChat
     * answers. A second bind before that answer overwrites it.
     */
    public void bind(Activity activity, String uid, IWXLoginListener listener){
        this.uid = uid;
        WXLoginBase.setOpType(OP_TYPE_BIND);
        super.doLogin(activity, listener);
    }

    @Override
    protected void doVerify(String code) {
        UserApi.wxBind(code, uid, new IApiListener<UUser>() {
            @Override
            public void onFailed(int code, String msg) {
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

}
