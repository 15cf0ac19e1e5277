/*
 * The Alipay entry point, which hands every payment to QRCodePayPlugin. payType is only logged and
 * never changes the path taken.
 */
package com.game.sdk.service.pay.alipay;

import android.app.Activity;

import com.game.sdk.common.log.Log;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.qrcode.QRCodePayPlugin;

/**
 * Alipay payment (pay types 1 and 7). The order's pay page ("webUrl" in orderData) opens in the
 * SDK's pay page, and the result comes from the server's order query when the page is left, as
 * for the other H5 payments. Alipay's app-pay SDK is not part of this build, so app pay (type 1)
 * takes the same page path as H5 pay (type 7).
 */
public class AliPayPugin {
    private static AliPayPugin instance;

    private AliPayPugin() {
    }

    public static AliPayPugin getInstance() {
        // Made on the first call and returned on every later one; the null check is not
        // synchronized.
        if (instance == null) {
            instance = new AliPayPugin();
        }
        return instance;
    }

    /**
     * orderData and the listener are passed on unchanged, and payForCoin decides how the settled
     * order is applied.
     */
    public void pay(Activity context, int payType, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        Log.d("XSDK", "alipay pay enter. payType:" + payType + "; order data:" + orderData);
        // QRCodePayPlugin opens the page in QRCodePayActivity and settles by order query (coin or
        // game charge by payForCoin).
        QRCodePayPlugin.getInstance().pay(context, payForCoin, orderID, orderData, listener);
    }
}
