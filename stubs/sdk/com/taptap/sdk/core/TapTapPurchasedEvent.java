// Stand-in for the TapTap SDK (com.taptap.sdk:tap-core): TapTapPurchasedEvent, a purchase reported through TapTapEvent.
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapPurchasedEvent {
    final String orderId;
    final String productName;
    final int amount;
    final String currencyType;
    final String paymentMethod;
    final JSONObject properties;

    public TapTapPurchasedEvent(String orderId, String productName, int amount, String currencyType,
                                String paymentMethod, JSONObject properties) {
        this.orderId = orderId;
        this.productName = productName;
        this.amount = amount;
        this.currencyType = currencyType;
        this.paymentMethod = paymentMethod;
        this.properties = properties;
    }
}
