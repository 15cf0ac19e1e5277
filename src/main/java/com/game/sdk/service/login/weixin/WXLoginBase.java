/*
 * Runs the WeChat authorization flow shared by the login and bind subclasses. doLogin checks the
 * configured app id, lazily creates and registers the WeChat API object, checks that WeChat is
 * installed, and sends an authorization request. handleIntent feeds WeChat's reply into that API
 * object, and onResp turns the response into a verify, cancel or failure callback. A successful
 * code reaches the subclass's doVerify only while the requesting Activity is still reachable. The
 * static operation type is shared by all subclasses and records which flow was started last.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信登录
 */
public abstract class WXLoginBase {
    public static final int OP_TYPE_LOGIN = 1;
    public static final int OP_TYPE_BIND = 2;

    /**
     * Static and volatile so every instance and thread sees the last value set by login or bind.
     * It defaults to login.
     */
    private static volatile int currOPType = OP_TYPE_LOGIN;

    protected IWXAPI wxApi;
    protected IWXLoginListener listener;
    /**
     * Held weakly so a pending WeChat round trip does not keep the Activity alive. onVerify treats
     * a cleared reference as a failure.
     */
    protected WeakReference<Activity> context;

    protected WXLoginBase(){}

    public static int getOpType(){
        return currOPType;
    }

    private void onVerify(String code){
        Activity curr = context.get();
        if(curr == null){
            listener.onWXLoginFailed("wx verify failed. activity is null");
            return;
        }
        doVerify(code);
    }

    protected abstract void doVerify(String code);

    public static void setOpType(int type){
        currOPType = type;
    }

    protected void doLogin(Activity context, IWXLoginListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(context);
        try {
            String wxAppID = GlobalConfig.getInstance().getWxAppID();
            if (TextUtils.isEmpty(wxAppID)) {
                ResourceUtils.showTip(context, "R.string.ug_wx_appid_empty");
                listener.onWXLoginFailed(
                        ResourceUtils.getString(context, "R.string.ug_wx_appid_empty"));
                return;
            }

            // Created once per instance and then reused, so a later change of the configured app
            // id does not reach an instance that already has an API object.
            if(wxApi == null){
                wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppID);
                wxApi.registerApp(wxAppID);//注册ID到微信
            }

            if (!wxApi.isWXAppInstalled()) {
                Log.e("XSDK", "weixin is not installed");
                ResourceUtils.showTip(context, "R.string.ug_wx_not_install");
                listener.onWXLoginFailed(
                        ResourceUtils.getString(context, "R.string.ug_wx_not_install"));
                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "xsdk_wx_login";
            wxApi.sendReq(req);
        } catch (Exception e) {
            listener.onWXLoginFailed("weixin login failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching the intent when doLogin never created the API object on this
     * instance, for example because the app id was empty.
     */
    public boolean handleIntent(Intent data, IWXAPIEventHandler handler){
        if(wxApi != null){
            wxApi.handleIntent(data, handler);
            return true;
        }
        return false;
    }

    public void onResp(BaseResp baseResp) {
        Log.d("XSDK", "weixin login callback resp:" + baseResp.errCode + ";msg:" + baseResp.errStr);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // On success the response is cast to an authorization response to read its code.
                String code = ((SendAuth.Resp) baseResp).code;
                onVerify(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onWXLoginCanceled();
                break;
            default:
                listener.onWXLoginFailed("weixin login failed");
        }
    }

}
