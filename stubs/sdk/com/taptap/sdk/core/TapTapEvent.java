// Stand-in for the TapTap SDK (com.taptap.sdk:tap-core): TapTapEvent, the event reporter. Keeps what it was sent.
package com.taptap.sdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TapTapEvent {
    /**
     * Every event sent, for tests: {"setUserId", userId, properties} or
     * {"logPurchasedEvent", orderId, productName, amount, currencyType, paymentMethod, properties}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void setUserId(String userId, JSONObject properties) {
        sent.add(new Object[]{"setUserId", userId, properties});
    }

    public static void logPurchasedEvent(TapTapPurchasedEvent event) {
        sent.add(new Object[]{"logPurchasedEvent", event.orderId, event.productName, event.amount,
                event.currencyType, event.paymentMethod, event.properties});
    }
}
