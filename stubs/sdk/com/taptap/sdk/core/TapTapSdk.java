// Stand-in for the TapTap SDK (com.taptap.sdk:tap-core): TapTapSdk, the SDK start. Keeps what it was given.
package com.taptap.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapTapSdk {
    /**
     * Every init call, for tests: {"init", clientId, clientToken, region, enableLog, channel,
     * autoIAPEventEnabled, overrideBuiltInParameters, properties}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    private static volatile TapTapSdkOptions options;

    /**
     * The context is ignored in this stub, while the SDK's init uses it.
     */
    public static void init(Context context, TapTapSdkOptions sdkOptions, TapTapEventOptions eventOptions) {
        options = sdkOptions;
        sent.add(new Object[]{"init", sdkOptions.clientId, sdkOptions.clientToken, sdkOptions.region,
                sdkOptions.enableLog, eventOptions.channel, eventOptions.autoIAPEventEnabled,
                eventOptions.overrideBuiltInParameters, eventOptions.properties});
    }

    /**
     * Whether init has been called; login refuses to start before it.
     */
    public static boolean isInitialized() {
        return options != null;
    }

    /**
     * The log switch of the last init (read by logInfo).
     */
    public static boolean isLogEnabled() {
        TapTapSdkOptions current = options;
        return current != null && current.enableLog;
    }
}
