// Stand-in for the TapTap SDK (com.taptap.sdk:tap-kit): the object TapWebClock adds to a WebView as "TapSDKTime",
// whose now() the page's clock patch calls.
package com.taptap.sdk.kit.internal.time;

import android.webkit.JavascriptInterface;

public class TapTimeJavascriptInterface {
    @JavascriptInterface
    public long now() {
        return TapTime.getCurrentTimeInMillis();
    }
}
