/*
 * Sends a payment request to the WeChat app through the WeChat open SDK and relays its answer.
 * pay() parses the order JSON into a PayReq, creates and registers the IWXAPI the first time, then
 * sends the request. The SDK result comes back as an Intent, which callers pass to handleIntent
 * together with an event handler. onResp maps a BaseResp onto the listener stored by the latest
 * pay().
 */
package com.game.sdk.service.pay.weixin.app;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.common.log.Log;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXAppPayPlugin {
    private static WXAppPayPlugin instance;
    /**
     * Set on the first request that parses, so the API is created and registered with that order's
     * appId and later orders reuse it.
     */
    private boolean init = false;
    private IPlatformPayListener listener;
    private IWXAPI wxApi;

    private WXAppPayPlugin() {
    }

    public static WXAppPayPlugin getInstance() {
        if (instance == null) {
            instance = new WXAppPayPlugin();
        }
        return instance;
    }

    /**
     * Every key is required: getString throws for any missing one, and that turns into a null
     * return. The JSON key "timestamp" fills the timeStamp field.
     */
    private PayReq parsePayReq(String orderData) {
        try {
            JSONObject jsonObject = new JSONObject(orderData);
            PayReq payReq = new PayReq();
            payReq.appId = jsonObject.getString("appId");
            payReq.partnerId = jsonObject.getString("partnerId");
            payReq.prepayId = jsonObject.getString("prepayId");
            payReq.packageValue = jsonObject.getString("packageValue");
            payReq.nonceStr = jsonObject.getString("nonceStr");
            payReq.timeStamp = jsonObject.getString("timestamp");
            payReq.sign = jsonObject.getString("sign");
            return payReq;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false until the first successful pay() has created the API, so an intent arriving
     * before that is not handled.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (this.wxApi == null) {
            return false;
        }
        this.wxApi.handleIntent(intent, handler);
        return true;
    }

    /**
     * Code -2 is reported as a cancel, 0 as success, and any other code as a failure. A listener
     * must have been stored by pay() first.
     */
    public void onResp(BaseResp baseResp) {
        Log.d("XSDK", "weixin pay callback resp:" + baseResp.errCode + ";msg:" + baseResp.errStr);
        switch (baseResp.errCode) {
            case -2:
                this.listener.onPayCanceled();
                return;
            case 0:
                this.listener.onPaySuccess();
                return;
            default:
                this.listener.onPayFailed("weixin pay failed");
                return;
        }
    }

    public void pay(Activity context, String orderID, String orderData, IPlatformPayListener listener) {
        this.listener = listener;
        try {
            PayReq payReq = parsePayReq(orderData);
            if (payReq == null) {
                Log.e("XSDK", "weixin pay failed. parse order data failed:" + orderData);
                listener.onPayFailed("parse order data failed");
                return;
            }
            // Comes after parsing because the appId used to create and register the API is taken
            // from the order data.
            if (!this.init) {
                this.init = true;
                this.wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), payReq.appId);
                this.wxApi.registerApp(payReq.appId);
            }
            this.wxApi.sendReq(payReq);
        } catch (Exception e) {
            listener.onPayFailed("weixin pay failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }
}
