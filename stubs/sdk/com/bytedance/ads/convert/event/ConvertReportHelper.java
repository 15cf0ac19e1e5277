// Stand-in for the ByteDance BDConvert SDK (com.bytedance.ads.convert): event.ConvertReportHelper, the event calls.
// Kept in BDConvert.sent.
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONObject;

public class ConvertReportHelper {
    /**
     * Each method here only appends its name and arguments to BDConvert.sent. The ByteDance
     * conversion SDK reports the event to its service instead.
     */
    public static void onEventV3(String event, JSONObject params) {
        BDConvert.sent.add(new Object[]{"onEventV3", event, params});
    }

    public static void onEventRegister(String method, boolean success) {
        BDConvert.sent.add(new Object[]{"onEventRegister", method, success});
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {
        BDConvert.sent.add(new Object[]{"onEventPurchase", type, name, id, count, channel, currency, success, amount});
    }
}
