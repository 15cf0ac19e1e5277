/*
 * Reads which sub-pack this build is from manifest meta-data, for use in API requests.
 */
package com.game.sdk.utils;

import android.content.Context;

import com.game.sdk.common.utils.GUtils;

/**
 * The sub-pack ID of this APK build, sent with every API request as "packID".
 */
public class PackIDUtils {

    /**
     * Reads the manifest meta-data XSDK_PACK_ID (beside XSDK_CHANNEL_ID, which GlobalConfig reads
     * as the sub-channel). A missing key, or a null context, gives "", never null.
     */
    public static String getSubPackID(Context context) {
        if (context == null) {
            return "";
        }
        return GUtils.getMetaData(context, "XSDK_PACK_ID");
    }
}
