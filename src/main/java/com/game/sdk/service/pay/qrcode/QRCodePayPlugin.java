/*
 * Starts a QR-code H5 payment and confirms it later with a server order query. pay() stores the
 * order id, coin flag and listener in the singleton, then opens QRCodePayActivity with the order's
 * "webUrl". When that activity closes it calls onPayBack(), which runs checkOrder(): the logged-in
 * user's uid and the stored order id go to CoinPayApi or PayApi. apiListener then turns the reply
 * into onPaySuccess or onPayFailed on the stored listener. Because this state lives in the single
 * instance, a new pay() replaces the order that a later check will query.
 */
package com.game.sdk.service.pay.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.CoinPayApi;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPlatformPayListener;

import org.json.JSONObject;

public class QRCodePayPlugin {
    private static QRCodePayPlugin instance;
    /**
     * Shared by both query paths. Only status 3 in a successful query counts as paid. Any other
     * status, or a failed request, becomes onPayFailed with a fixed message, so the server's code
     * and message are not passed on.
     */
    private IApiListener<UOrderQueryResult> apiListener = new IApiListener<UOrderQueryResult>() {

        public void onFailed(int code, String msg) {
            QRCodePayPlugin.this.onPayFailed("order check failed");
        }

        public void onSuccess(UOrderQueryResult result) {
            if (result.getStatus() == 3) {
                QRCodePayPlugin.this.onPaySuccess();
            } else {
                QRCodePayPlugin.this.onPayFailed("order check result: not success");
            }
        }
    };
    private String currOrderID;
    private IPlatformPayListener listener;
    private boolean payForCoin;

    /**
     * Created on first call; every caller, QRCodePayActivity included, reaches the same stored
     * order and listener through it.
     */
    public static QRCodePayPlugin getInstance() {
        if (instance == null) {
            instance = new QRCodePayPlugin();
        }
        return instance;
    }

    /**
     * Both helpers drop the result when no listener is stored, which is the case if checkOrder
     * runs before any accepted pay().
     */
    private void onPayFailed(String errMsg) {
        if (this.listener != null) {
            this.listener.onPayFailed(errMsg);
        }
    }

    private void onPaySuccess() {
        if (this.listener != null) {
            this.listener.onPaySuccess();
        }
    }

    /**
     * Runs these checks in order. A missing logged-in user, then an empty order id, each end the
     * check with onPayFailed before any network call. Otherwise payForCoin picks the coin-charge
     * query over the game-charge one.
     */
    public void checkOrder() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
        } else if (TextUtils.isEmpty(this.currOrderID)) {
            onPayFailed("current order id is not exists");
        } else if (this.payForCoin) {
            Log.d("XSDK", "qrcode h5 pay begin check order for coin charge...");
            CoinPayApi.queryOrder(user.getUid(), this.currOrderID, this.apiListener);
        } else {
            Log.d("XSDK", "qrcode h5 pay begin check order for game charge...");
            PayApi.queryOrder(user.getUid(), this.currOrderID, this.apiListener);
        }
    }

    public void onPayBack() {
        checkOrder();
    }

    public void pay(Activity context, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        com.game.sdk.common.log.Log.d("XSDK", "qrcode pay enter. order data:" + orderData);
        // Rejected input only logs. With a null listener there is nobody to notify, and state
        // stored by an earlier call stays unchanged.
        if (TextUtils.isEmpty(orderData) || listener == null) {
            com.game.sdk.common.log.Log.e("XSDK", "qrcode pay failed. orderData and listener can not be null");
            return;
        }
        // Stored before the JSON is parsed, so a later onPayBack checks this order even when the
        // page URL turns out to be missing.
        this.payForCoin = payForCoin;
        this.currOrderID = orderID;
        this.listener = listener;
        try {
            JSONObject jsonObject = new JSONObject(orderData);
            // A missing key yields the empty default, which fails the check below.
            String webUrl = jsonObject.optString("webUrl", "");
            if (TextUtils.isEmpty(webUrl)) {
                Log.e("XSDK", "qrcode h5 pay failed. webUrl can not be null");
                listener.onPayFailed("qrcode h5 pay failed. webUrl can not be null");
                return;
            }
            Intent intent = new Intent(context, QRCodePayActivity.class);
            // CLEAR_TOP removes any activities above an existing QRCodePayActivity in the target
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("orderID", orderID);
            intent.putExtra("url", webUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            listener.onPayFailed("qrcode pay failed with exception:" + e.getMessage());
            com.game.sdk.common.log.Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }
}
