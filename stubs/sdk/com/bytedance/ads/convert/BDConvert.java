// Stand-in for the ByteDance BDConvert SDK (com.bytedance.ads.convert): BDConvert, the conversion reporter. Keeps
// what it was sent (init and the ConvertReportHelper events) in `sent`.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.depend.CustomOaidCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    /**
     * Every call, for tests, as {name, arguments...}: {"init", enableLog, oaid (from the config's OAID callback, or
     * null)}, {"onEventV3", event, params}, {"onEventRegister", method, success},
     * {"onEventPurchase", type, name, id, count, channel, currency, success, amount}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
        CustomOaidCallback oaidCallback = config.getCustomOaidCallback();
        // Reads the OAID once, during init.
        sent.add(new Object[]{"init", config.isEnableLog(), oaidCallback == null ? null : oaidCallback.get()});
    }
}
