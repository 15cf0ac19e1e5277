/*
 * A function object that, when invoked, returns an open-log instance for the share module from
 * ShareTracker's open-log service.
 */
package com.taptap.sdk.share.internal

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

internal object ShareTrackerLoggerProvider : () -> ITapOpenlog {

    override fun invoke(): ITapOpenlog {
        // Each invoke asks the service anew, always with this module name and version.
        return ShareTracker.openLogService.obtainOpenlog("TapShare", "4.10.9")
    }
}
