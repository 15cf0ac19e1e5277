// Stand-in for the TapTap SDK (com.taptap.sdk:tap-share): ShareTracker, which holds the openlog service the share
// module logs through.
package com.taptap.sdk.share.internal;

import com.taptap.sdk.kit.internal.openlog.TapOpenlogService;

public class ShareTracker {
    public static final TapOpenlogService openLogService = new TapOpenlogService();
}
