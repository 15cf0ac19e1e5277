/*
 * The result of an order-status query: an order ID, a platform order ID and an int status, filled
 * through setters.
 */
package com.game.sdk.data;

public class UOrderQueryResult {

    private String orderID;
    private String platformOrderID;
    /**
     * A primitive with default 0, so an unset status cannot be told apart from a status of 0.
     */
    private int status;     //支付状态

    public UOrderQueryResult() {

    }

    public String getOrderID() {
        return orderID;
    }

    public String getPlatformOrderID() {
        return platformOrderID;
    }

    public int getStatus() {
        return status;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPlatformOrderID(String platformOrderID) {
        this.platformOrderID = platformOrderID;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
