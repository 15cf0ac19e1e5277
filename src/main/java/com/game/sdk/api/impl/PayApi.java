/*
 * Three server calls for purchases. createOrder sends the order plus the coin cost to
 * "/order/create" and returns a UOrderResult. getPayInfo reads the user's coin balance, overall
 * discount and available payment methods. queryOrder reads an order's status from "/order/query".
 * Each one passes ApiRequest failures on unchanged. Missing or malformed "data" is reported as
 * R_CODE_RESPONSE_ERROR, except in getPayInfo, which reports R_CODE_EXCEPTION.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UOrderResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {


    /**
     * costCoinNum and costPrice are sent next to the order's own price, each converted to a
     * decimal string. String order fields that are null or empty, such as extra or vip, are left
     * out of the request.
     */
    public static void createOrder(final UOrder order, String uid, String deviceID,
                                   long costCoinNum, long costPrice, final IApiListener<UOrderResult> listener) {
        new ApiRequest.Builder("/order/create")
        .addParam("uid", uid)
        .addParam("channelID", GlobalConfig.getInstance().getSubChannel() + "")
        .addParam("deviceID", deviceID)
        .addParam("payType", order.getPayType() + "")
        .addParam("orderType", order.getOrderType() + "")
        .addParam("cpOrderID", order.getCpOrderID())
        .addParam("extra", order.getExtra())
        .addParam("payNotifyUrl", order.getPayNotifyUrl())
        .addParam("price", order.getPrice() + "")
        .addParam("costCoinNum", costCoinNum + "")
        .addParam("costPrice", costPrice + "")
        .addParam("currency", order.getCurrency())
        .addParam("productID", order.getProductID())
        .addParam("productName", order.getProductName())
        .addParam("productDesc", order.getProductDesc())
        .addParam("roleID", order.getRoleID())
        .addParam("roleName", order.getRoleName())
        .addParam("roleLevel", order.getRoleLevel())
        .addParam("serverID", order.getServerID())
        .addParam("serverName", order.getServerName())
        .addParam("vip", order.getVip())
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try{
                    JSONObject result = response.optJSONObject("data");
                    if (result == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                                "createOrder failed. response parse failed");
                        return;
                    }

                    UOrderResult orderResult = new UOrderResult();
                    // orderID and productID are required, and a missing one fails the whole call.
                    // realProductID and orderData default to "". payType falls back to the pay
                    // type of the order that was sent, and payProvider falls back to "direct".
                    orderResult.setOrderID(result.getString("orderID"));
                    orderResult.setProductID(result.getString("productID"));
                    orderResult.setRealProductID(result.optString("realProductID", ""));
                    orderResult.setOrderData(result.optString("orderData"));
                    orderResult.setPayType(result.optInt("payType", order.getPayType()));
                    orderResult.setPayProvider(result.optString("payProvider", "direct"));
                    listener.onSuccess(orderResult);
                } catch (JSONException e){
                    Log.e("XSDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                            "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    public static void getPayInfo(String uid, final IApiListener<PayInfo> listener) {
        new ApiRequest.Builder("/order/payInfo")
        .addParam("uid", uid)
        .addParam("platform", "1")
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                PayInfo payInfo = parsePayMethodsResult(response);
                if (payInfo != null) {
                    listener.onSuccess(payInfo);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "getPayMethods response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Returns null when "data" is missing or when any listed method lacks a required field;
     * getPayInfo turns null into R_CODE_EXCEPTION.
     */
    private static PayInfo parsePayMethodsResult(JSONObject result){
        try{
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return null;
            }

            PayInfo payInfo = new PayInfo();
            payInfo.setCoin(data.optLong("coin", 0));
            // The discount is read as text and parsed, defaulting to "10" when absent; a number in
            // the JSON such as 9.5 is read as "9.5". Non-numeric text throws
            // NumberFormatException, which this catch does not handle. It goes up to ApiRequest,
            // whose catch reports it as R_CODE_RESPONSE_ERROR.
            payInfo.setDiscount(Float.parseFloat(data.optString("discount", "10")));
            JSONArray methods = data.optJSONArray("methods");
            // When "methods" is absent or empty, setMethods is never called, so the PayInfo keeps
            // whatever default it has.
            if(methods != null && methods.length() != 0){
                List<PayMethod> payMethods = new ArrayList<>();
                for (int i = 0; i < methods.length(); i++) {
                    // One entry that is missing id, name or method throws, and that discards the
                    // whole result, not just that entry.
                    JSONObject methodObj= methods.getJSONObject(i);
                    PayMethod payMethod = new PayMethod();
                    payMethod.setId(methodObj.getInt("id"));
                    payMethod.setName(methodObj.getString("name"));
                    payMethod.setMethod(methodObj.getString("method"));
                    // Unlike the float discount at the top level, the discount for each method is
                    // an int, and so is the balance; both default to 0.
                    payMethod.setDiscount(methodObj.optInt("discount", 0));
                    payMethod.setBalance(methodObj.optInt("balance", 0));
                    payMethods.add(payMethod);
                }
                payInfo.setMethods(payMethods);
            }
            return payInfo;
        } catch (JSONException e){
            e.printStackTrace();
            Log.e("XSDK", "parsePayMethodsResult failed. response parse failed with exception.", e);
            return null;
        }
    }

    /**
     * Uses the same parsing as CoinPayApi.queryOrder but posts to "/order/query".
     */
    public static void queryOrder(String uid, String orderID, final IApiListener<UOrderQueryResult> listener) {
        new ApiRequest.Builder("/order/query")
        .addParam("uid", uid)
        .addParam("orderID", orderID)
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject result = response.optJSONObject("data");
                    if (result == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                                "queryOrder failed. response parse failed");
                        return;
                    }

                    UOrderQueryResult orderQueryResult = new UOrderQueryResult();
                    orderQueryResult.setOrderID(result.getString("orderID"));
                    orderQueryResult.setPlatformOrderID(result.optString("platformOrderID", ""));
                    // An absent status becomes 0; an absent orderID throws and is reported as
                    // R_CODE_RESPONSE_ERROR.
                    orderQueryResult.setStatus(result.optInt("status", 0));
                    listener.onSuccess(orderQueryResult);
                } catch (JSONException e) {
                    Log.e("XSDK", "queryOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                            "queryOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

}
