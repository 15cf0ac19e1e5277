/*
 * Logs the call, then opens the TapTap review flow through the review SDK.
 */
package com.game.sdk.service.review;

import com.game.sdk.common.log.Log;
import com.taptap.sdk.review.TapTapReview;

public class TapReview {
    public static void review() {
        Log.d("XSDK", "TapReview->review called.");
        TapTapReview.openReview();
    }
}
