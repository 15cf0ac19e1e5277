// Stand-in for the TapTap SDK (com.taptap.sdk:tap-update): UpdateTracker, the update module's event tracker. Keeps
// what it was sent.
package com.taptap.sdk.update.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateTracker {
    /**
     * Every event sent, for tests: {"setGameId", gameId}, {"trackUpdateGameFail", code, message} or
     * {"trackRequestFailedPositiveButtonClick"}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void setGameId(String gameId) {
        sent.add(new Object[]{"setGameId", gameId});
    }

    public static void trackUpdateGameFail(int code, String message) {
        sent.add(new Object[]{"trackUpdateGameFail", code, message});
    }

    public static void trackRequestFailedPositiveButtonClick() {
        sent.add(new Object[]{"trackRequestFailedPositiveButtonClick"});
    }
}
