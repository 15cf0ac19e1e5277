/*
 * Chooses how a WeChat payment is made. After checking the input and that WeChat is installed,
 * payType 6 goes to WXH5PayPlugin together with the coin flag. Every other payType goes to
 * WXAppPayPlugin, which takes no coin flag.
 */
package com.game.sdk.service.pay.weixin;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkCheckUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.weixin.app.WXAppPayPlugin;
import com.game.sdk.service.pay.weixin.h5.WXH5PayPlugin;

public class WXPayPlugin {
    private static WXPayPlugin instance;

    public static WXPayPlugin getInstance() {
        if (instance == null) {
            instance = new WXPayPlugin();
        }
        return instance;
    }

    public void pay(Activity context, int payType, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        Log.d("XSDK", "weixin pay enter. order data:" + orderData);
        // Null or empty order data, or a null listener, only logs and returns without any
        // callback.
        if (TextUtils.isEmpty(orderData) || listener == null) {
            Log.e("XSDK", "weixin pay failed. orderData and listener can not be null");
        } else if (ApkCheckUtils.isWeixinInstalled(context)) {
            try {
                if (payType == 6) {
                    Log.d("XSDK", "weixin use h5 pay.");
                    WXH5PayPlugin.getInstance().pay(context, payForCoin, orderID, orderData, listener);
                } else {
                    Log.d("XSDK", "weixin use app pay.");
                    WXAppPayPlugin.getInstance().pay(context, orderID, orderData, listener);
                }
            } catch (Exception e) {
                listener.onPayFailed("weixin pay failed with exception:" + e.getMessage());
                Log.e("XSDK", e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e("XSDK", "weixin not installed.");
            ResourceUtils.showTip(context, "R.string.ug_weixin_not_installed");
            listener.onPayFailed("weixin not installed");
        }
    }
}
