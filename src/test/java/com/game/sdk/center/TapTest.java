/*
 * Tests TapShare and TapReview against the TapTap classes, whose static fields record what they
 * were given and choose the share outcome. resetTapTap restores those statics after every test,
 * because they persist across tests in the same JVM. The share test writes a real file under a
 * device-style storage root and, in finally, removes it along with any directories it created.
 */
package com.game.sdk.center;

import android.net.Uri;

import com.game.sdk.example.ExampleActivity;
import com.game.sdk.service.review.TapReview;
import com.game.sdk.service.share.TapShare;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.share.TapTapShareBuilder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class TapTest extends CenterCase {

    @After
    public void resetTapTap() {
        // Restored to -1, the value the first share call below runs with, and which TapShare
        // reports as not installed.
        TapTapShareBuilder.shareResult = -1;
        TapTapShareBuilder.sent.clear();
        TapTapReview.openReviewCount.set(0);
    }

    @Test
    public void shareHandsLocalImagesThroughTheFileProviderAndReportsEachResult() throws Exception {
        // TapShare takes paths under the device's external storage root as they are written on a device.
        File root = new File("/storage/emulated/0");
        // Records whether the root had to be created, so cleanup deletes only directories this
        // test made.
        boolean made = !root.exists();
        assertTrue(root.isDirectory() || root.mkdirs());
        File image = new File(root, "ug_share_test.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        try {
            // Points the shadowed external storage at the same directory so the file provider can
            // map the image's path.
            ShadowEnvironment.setExternalStorageDirectory(root.toPath());
            game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            TapShare.TapShareParams params = new TapShare.TapShareParams();
            params.setTitle("标题");
            params.setContent("内容");
            params.setHashTagIDs("11");
            params.setGroupLabelID("g1");
            params.setFailedUrl("https://example.com/fail");
            // Four entries: an existing local file, a null, a local path with no file behind it,
            // and a remote URL.
            params.setImgUrls(new ArrayList<>(Arrays.asList(Uri.parse(image.getPath()), null,
                    Uri.parse("/storage/emulated/0/missing.png"), Uri.parse("https://example.com/a.png"))));
            List<String> results = new ArrayList<>();
            TapShare.TapShareListener listener = new TapShare.TapShareListener() {
                public void onSuccess() {
                    results.add("success");
                }

                public void onFailed() {
                    results.add("failed");
                }

                public void onNotInstalled() {
                    results.add("not installed");
                }
            };
            // Three calls run with outcomes -1, 0 and 2, which must reach exactly one callback
            // each, in order: not installed, success, failed.
            TapShare.share(game, params, listener);
            TapTapShareBuilder.shareResult = 0;
            TapShare.share(game, params, listener);
            TapTapShareBuilder.shareResult = 2;
            TapShare.share(game, params, listener);

            assertEquals(Arrays.asList("not installed", "success", "failed"), results);
            // The first call's arguments: the five text params in order, then the image list at
            // index 5.
            Object[] sent = TapTapShareBuilder.sent.get(0);
            assertEquals(Arrays.asList("标题", "内容", "11", "g1", "https://example.com/fail"), Arrays.asList(sent).subList(0, 5));
            // Of four entries three remain. The null is dropped, the existing file becomes a
            // content URI under the file provider's ug_external root, and the missing path and the
            // remote URL pass through unchanged.
            assertEquals(Arrays.asList(Uri.parse("content://com.game.sdk.fileprovider/ug_external/ug_share_test.png"),
                    Uri.parse("/storage/emulated/0/missing.png"), Uri.parse("https://example.com/a.png")), sent[5]);
        } finally {
            image.delete();
            if (made) {
                root.delete();
                root.getParentFile().delete();
                // Deletes up to /storage level by level; File.delete returns false and leaves a
                // directory that is not empty.
                root.getParentFile().getParentFile().delete();
            }
        }
    }

    @Test
    public void reviewOpensTapTapsReviewPage() {
        // Needs no activity or login; one call opens the review page exactly once.
        TapReview.review();
        assertEquals(1, TapTapReview.openReviewCount.get());
    }
}
