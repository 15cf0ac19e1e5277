// Stand-in for the TapTap SDK (com.taptap.sdk:tap-share): TapTapShareBuilder. Keeps every share it was sent; the
// TapTap app is absent here, so share() answers "not installed" (-1) unless a test sets shareResult.
package com.taptap.sdk.share;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapTapShareBuilder {
    /**
     * Test hook: what share() returns. -1 = TapTap not installed (default), 0 = shared, other = failed.
     */
    public static volatile int shareResult = -1;
    /**
     * Every share sent, for tests: {title, contents, hashtagIds, groupLabelId, failUrl, footerImageUrls}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    private String title;
    private String contents;
    private String hashtagIds;
    private String groupLabelId;
    private String failUrl;
    private ArrayList<Uri> footerImageUrls;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        this.failUrl = failUrl;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> footerImageUrls) {
        this.footerImageUrls = footerImageUrls;
        return this;
    }

    public Share build() {
        return new Share(new Object[]{title, contents, hashtagIds, groupLabelId, failUrl, footerImageUrls});
    }

    public static class Share {
        private final Object[] params;

        Share(Object[] params) {
            this.params = params;
        }

        /**
         * The activity is ignored and nothing opens in this stub, while the SDK hands the share to
         * the TapTap app through it.
         */
        public int share(Activity activity) {
            sent.add(params);
            return shareResult;
        }
    }
}
