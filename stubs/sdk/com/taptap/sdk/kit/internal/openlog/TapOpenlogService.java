// Stand-in for the TapTap SDK (com.taptap.sdk:tap-kit): the openlog service that hands out a log handle per module.
package com.taptap.sdk.kit.internal.openlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapOpenlogService {
    /**
     * Every handle asked for, for tests: {module, version}.
     */
    public static final List<String[]> obtained = Collections.synchronizedList(new ArrayList<String[]>());

    public ITapOpenlog obtainOpenlog(String module, String version) {
        obtained.add(new String[]{module, version});
        return new ITapOpenlog() {
        };
    }
}
