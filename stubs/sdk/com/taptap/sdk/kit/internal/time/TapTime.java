// Stand-in for the TapTap SDK (com.taptap.sdk:tap-kit): TapTime, the SDK clock. No TapTap time server here, so it
// is the device clock.
package com.taptap.sdk.kit.internal.time;

public class TapTime {
    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }
}
