// Stand-in for the TapTap SDK (com.taptap.sdk:tap-review): TapTapReview. Counts the review pages asked for.
package com.taptap.sdk.review;

import java.util.concurrent.atomic.AtomicInteger;

public class TapTapReview {
    /**
     * How many times the review page was asked for, for tests.
     */
    public static final AtomicInteger openReviewCount = new AtomicInteger();

    public static void openReview() {
        openReviewCount.incrementAndGet();
    }
}
