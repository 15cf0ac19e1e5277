/*
 * Sends MiHua payments through QRCodePayPlugin in one of two ways, chosen by payForCoin. Coin
 * purchases hand over the caller's listener directly. Game charges first check that orderData
 * holds a webUrl, then pass a listener that only logs, so after the page opens the caller hears
 * nothing more from this class. The caller's listener is used here only when the check fails.
 */
package com.game.sdk.service.pay.mihua;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.qrcode.QRCodePayPlugin;

import org.json.JSONObject;

/**
 * MiHua aggregated payment. It opens the order's cashier page ("webUrl" in orderData) in the SDK's
 * pay page (QRCodePayActivity). How the payment is settled depends on what is paid for:
 * - game charge: the pay screen shows the pay result screen (PayResultFragment) at once, and the
 *   player's answer there settles the order by query. Leaving the cashier page reports nothing.
 * - coins (user center): the order query made when the cashier page is left settles it, and the
 *   result goes to the listener.
 */
public class MiHuaPayPlugin {
    private static MiHuaPayPlugin instance;

    private MiHuaPayPlugin() {
    }

    public static MiHuaPayPlugin getInstance() {
        if (instance == null) {
            instance = new MiHuaPayPlugin();
        }
        return instance;
    }

    public void pay(Activity context, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        Log.d("XSDK", "mihua pay enter. payForCoin:" + payForCoin + "; order data:" + orderData);
        // Coin orders skip the webUrl check here, and QRCodePayPlugin receives orderData exactly
        // as it came in.
        if (payForCoin) {
            QRCodePayPlugin.getInstance().pay(context, true, orderID, orderData, listener);
            return;
        }

        // A cashier page that cannot be opened fails the payment here; after that only the result
        // screen reports.
        String webUrl = "";
        try {
            // optString gives "" for a missing key, and a parse failure leaves webUrl as "", so
            // both end in the failure below. For example, "{}" and "not json" both fail, while
            // {"webUrl":"x"} passes.
            webUrl = new JSONObject(orderData).optString("webUrl", "");
        } catch (Exception e) {
            Log.e("XSDK", "mihua pay failed. parse order data failed:" + orderData);
        }
        if (TextUtils.isEmpty(webUrl)) {
            // The caller's listener is called directly only here on the game-charge path, and it
            // must not be null.
            listener.onPayFailed("mihua pay failed. webUrl can not be null");
            return;
        }
        // The order check made when the page is left is only logged.
        QRCodePayPlugin.getInstance().pay(context, false, orderID, orderData, new IPlatformPayListener() {
            @Override
            public void onPaySuccess() {
                Log.d("XSDK", "mihua cashier page left. order paid.");
            }

            @Override
            public void onPayFailed(String msg) {
                Log.d("XSDK", "mihua cashier page left. " + msg);
            }

            @Override
            public void onPayCanceled() {
                Log.d("XSDK", "mihua cashier page left. canceled.");
            }
        });
    }
}
