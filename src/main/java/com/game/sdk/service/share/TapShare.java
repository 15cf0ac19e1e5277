/*
 * Shares a post through the TapTap share SDK from a host Activity and reports the outcome to an
 * optional listener. The caller fills a TapShareParams, then calls share. share first turns local
 * image paths into URIs another app can read and stores that list back into the params. It then
 * builds the share request and maps its integer return code onto one of three listener callbacks.
 */
package com.game.sdk.service.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.game.sdk.common.log.Log;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.taptap.sdk.share.TapTapShareBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class TapShare {
    /**
     * Plain holder for the share fields; share reads the fields directly and replaces imgUrls with
     * its converted list.
     */
    public static class TapShareParams {
        private String title;
        private String content;
        private ArrayList<Uri> imgUrls;
        private String hashTagIDs;
        private String groupLabelID;
        private String failedUrl;

        public String getContent() {
            return content;
        }
        public String getFailedUrl() {
            return failedUrl;
        }
        public String getGroupLabelID() {
            return groupLabelID;
        }
        public String getHashTagIDs() {
            return hashTagIDs;
        }
        public ArrayList<Uri> getImgUrls() {
            return imgUrls;
        }
        public String getTitle() {
            return title;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public void setFailedUrl(String failedUrl) {
            this.failedUrl = failedUrl;
        }
        public void setGroupLabelID(String groupLabelID) {
            this.groupLabelID = groupLabelID;
        }
        public void setHashTagIDs(String hashTagIDs) {
            this.hashTagIDs = hashTagIDs;
        }
        public void setImgUrls(ArrayList<Uri> imgUrls) {
            this.imgUrls = imgUrls;
        }
        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Mutates params: a non-null, non-empty image list is swapped for a new list with null entries
     * dropped. A null or empty list goes to the builder unchanged.
     */
    public static void share(Activity activity, TapShareParams params, TapShareListener listener) {
        //call taptap login plugin
        TapLoginPlugin.getInstance().init(activity);
        //deal with the image uris
        ArrayList<Uri> imgs = new ArrayList<>();
        if (params.getImgUrls() != null && !params.getImgUrls().isEmpty()) {
            Iterator<Uri> imgItr = params.getImgUrls().iterator();
            while (imgItr.hasNext()) {
                Uri uri = imgItr.next();
                if (uri == null) {
                    continue;
                }
                String uriStr = uri.toString();
                // Only strings with this shared-storage prefix are treated as file paths; other
                // URIs are added as given. A path whose file does not exist is also added
                // unchanged, with a warning.
                if (uriStr.startsWith("/storage/emulated/0/")) {
                    File file = new File(uriStr);
                    if (file.exists()) {
                        // From API 24, handing a file URI to another app throws
                        // FileUriExposedException. So the file is wrapped as a content URI from
                        // the FileProvider under the package name plus .fileprovider, and read
                        // access goes to the com.taptap package. Older releases get a plain file
                        // URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(
                                    activity, activity.getPackageName() + ".fileprovider",
                                    file);
                            activity.grantUriPermission("com.taptap", uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Log.d("XSDK", "\u4f18\u5316\u672c\u5730\u56fe\u7247Uri\uff1a" + uriStr + " -> " + uri);
                    } else {
                        Log.w("XSDK", "\u672c\u5730\u56fe\u7247\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a" + uriStr);
                    }
                }
                imgs.add(uri);
            }
            params.setImgUrls(imgs);
        }
        //start share
        Log.d("XSDK", "taptap share called.");
        int retCode = new TapTapShareBuilder()
                .addTitle(params.title)
                .addContents(params.content)//文字内容
                .addHashtagIds(params.hashTagIDs)//话题
                .addGroupLabelId(params.groupLabelID)//自定义标签
                .addFailUrl(params.failedUrl)//分享失败引导
                .addFooterImageUrls(params.imgUrls)//图片
                .build()
                .share(activity);
        // -1 maps to onNotInstalled, 0 to onSuccess, any other value to onFailed; with a null
        // listener the result is dropped.
        switch (retCode) {
            case -1:
                if (listener != null) {
                    listener.onNotInstalled();
                }
                break;
            case 0:
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            default:
                if (listener != null) {
                    listener.onFailed();
                }
                break;
        }
    }

    public interface TapShareListener {
        void onSuccess();
        void onFailed();
        void onNotInstalled();
    }

}
