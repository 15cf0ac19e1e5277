// Stand-in for the TapTap SDK (com.taptap.sdk:tap-kit): the top-level logInfo of com.taptap.sdk.kit.internal.
package com.taptap.sdk.kit.internal

import android.util.Log
import com.taptap.sdk.core.TapTapSdk

/**
 * Logs only when the SDK was started with logging on (TapTapSdkOptions.setEnableLog).
 */
fun logInfo(message: String) {
    if (TapTapSdk.isLogEnabled()) {
        Log.i("TapSDK", message)
    }
}
