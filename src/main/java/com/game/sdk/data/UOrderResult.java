/*
 * A serializable record of a placed order: order ID, product ID and a separate real product ID,
 * pay provider, pay type and an orderData string. UOrder holds one in its orderResult field, which
 * is why this class must be Serializable as well.
 */
package com.game.sdk.data;

import java.io.Serializable;

public class UOrderResult implements Serializable{

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4874446542921682170L;

    private String orderData;
    private String orderID;//此次充值的订单号
    private String payProvider;
    /**
     * A primitive int, so it reads 0 until setPayType is called.
     */
    private int payType;
    private String productID;//游戏计费点ID
    private String realProductID;

    public UOrderResult() {

    }

    public String getOrderData() {
        return orderData;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPayProvider() {
        return payProvider;
    }

    public int getPayType() {
        return payType;
    }

    public String getProductID() {
        return productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayProvider(String payProvider) {
        this.payProvider = payProvider;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }
}
