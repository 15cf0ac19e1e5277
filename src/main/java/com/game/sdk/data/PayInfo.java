/*
 * A plain holder for a payment offer: a coin amount, a discount value and a list of PayMethod
 * entries. There is no validation, and methods is null until setMethods is called.
 */
package com.game.sdk.data;

import java.util.List;

public class PayInfo {
    private long coin;
    private float discount;
    private List<PayMethod> methods;

    public long getCoin() {
        return coin;
    }

    public float getDiscount() {
        return discount;
    }

    public List<PayMethod> getMethods() {
        return methods;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setMethods(List<PayMethod> methods) {
        this.methods = methods;
    }
}
