/*
 * Starts a WeChat H5 payment and confirms it afterwards with a server order query. pay() keeps the
 * listener, order id and coin flag in the singleton and checks that the order JSON carries
 * "webUrl", "referUrl" and "redirectUrl". It then opens WXH5Activity with those values, and the
 * activity calls onPayBack() when it closes. checkOrder() queries CoinPayApi or PayApi with the
 * logged-in user's uid and the stored order id, and apiListener maps the reply onto the stored
 * listener. A later pay() replaces the state that an earlier, still unchecked order relied on.
 */
package com.game.sdk.service.pay.weixin.h5;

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

public class WXH5PayPlugin {
    private static WXH5PayPlugin instance;
    /**
     * Only status 3 from a successful query becomes onPaySuccess. Another status, or a failed
     * request, becomes onPayFailed, and the server's code and message are not passed on.
     */
    private IApiListener<UOrderQueryResult> apiListener = new IApiListener<UOrderQueryResult>() {

        public void onFailed(int code, String msg) {
            WXH5PayPlugin.this.onPayFailed("order check failed");
        }

        public void onSuccess(UOrderQueryResult result) {
            if (result.getStatus() == 3) {
                WXH5PayPlugin.this.onPaySuccess();
            } else {
                WXH5PayPlugin.this.onPayFailed("order check result: not success");
            }
        }
    };
    private String currOrderID;
    private IPlatformPayListener listener;
    private boolean payForCoin;

    public static WXH5PayPlugin getInstance() {
        if (instance == null) {
            instance = new WXH5PayPlugin();
        }
        return instance;
    }

    /**
     * Results are dropped when no listener is stored, which happens if onPayBack runs before any
     * pay() stored one.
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
     * Fails early, with no request sent, if nobody is logged in or no order id is stored.
     * Otherwise payForCoin chooses the coin-charge query over the game-charge one.
     */
    public void checkOrder() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
        } else if (TextUtils.isEmpty(this.currOrderID)) {
            onPayFailed("current order id is not exists");
        } else if (this.payForCoin) {
            Log.d("XSDK", "wx h5 pay begin check order for coin charge...");
            CoinPayApi.queryOrder(user.getUid(), this.currOrderID, this.apiListener);
        } else {
            Log.d("XSDK", "wx h5 pay begin check order for game charge...");
            PayApi.queryOrder(user.getUid(), this.currOrderID, this.apiListener);
        }
    }

    public void onPayBack() {
        checkOrder();
    }

    public void pay(Activity context, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        // The state is stored before anything is validated, so even a rejected order becomes the
        // one a later onPayBack checks.
        try {
            this.listener = listener;
            this.currOrderID = orderID;
            this.payForCoin = payForCoin;
            JSONObject jsonObject = new JSONObject(orderData);
            String url = jsonObject.optString("webUrl", "");
            String referer = jsonObject.optString("referUrl", "");
            String redirectUrl = jsonObject.optString("redirectUrl", "");
            // All three fields are required; a missing key yields the empty default of optString
            // and fails here.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(referer) || TextUtils.isEmpty(redirectUrl)) {
                Log.e("XSDK", "wx h5 pay failed. url/redirectUrl/referUrl can not be null");
                listener.onPayFailed("wx h5 pay failed. url/redirectUrl/referUrl can not be null");
                return;
            }
            Intent intent = new Intent(context, WXH5Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("orderID", orderID);
            intent.putExtra("url", url);
            intent.putExtra("referer", referer);
            // The suffix starts a query with "?", so it expects a redirect URL without one.
            // WXH5Activity then URL-encodes this whole value into the page URL.
            intent.putExtra("redirectUrl", redirectUrl + "?platform=android");
            context.startActivity(intent);
        } catch (Exception e) {
            listener.onPayFailed("wx h5 pay failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }
}
