// Stand-in for the TapTap SDK (com.taptap.sdk:tap-kit): ITapOpenlog, a module's log handle from TapOpenlogService.
package com.taptap.sdk.kit.internal.openlog;

public interface ITapOpenlog {
}
