/*
 * Static helpers for an Android app: reading a manifest meta-data value as text, producing a
 * random per-install identifier cached in memory and in shared preferences, masking a phone
 * number, and starting a task on a new thread.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;

import java.util.UUID;

public class GUtils {

    protected static String tempUid = null;

    public GUtils() {
    }

    /**
     * 获取AndroidManifest.xml中meta-data节点的值
     * @param key meta-data名称
     * @return meta-data对应的值
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(null != applicationInfo && null != applicationInfo.metaData && applicationInfo.metaData.containsKey(key)) {
                // Concatenating with "" turns non-string meta-data such as integers or booleans
                // into text; a missing key or any exception falls through to return "".
                return applicationInfo.metaData.get(key) + "";
            } else {
                Log.e("XSDK", "get meta-data value failed. key is not exists:" + key);
            }
        }catch(Exception e) {
            Log.e("XSDK", "get meta-data value failed with exception:" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    public static String getTempUID(Context context) {
        // The static field caches the id, so preferences are read at most once per process while
        // the id stays non-empty.
        if(TextUtils.isEmpty(tempUid)) {
            SharedPreferences preferences = context.getSharedPreferences("ug_temp_uid.xml", Context.MODE_PRIVATE);
            tempUid = preferences.getString("ug_temp_uid", null);
            if(TextUtils.isEmpty(tempUid)) {
                // A UUID without its dashes gives 32 hex characters; commit writes it
                // synchronously before the id is returned.
                tempUid = UUID.randomUUID().toString().replaceAll("-", "");
                preferences.edit().putString("ug_temp_uid", tempUid).commit();
            }
        }
        return tempUid;
    }


    public static String markPhone(String phone) {
        if(TextUtils.isEmpty(phone)) return phone;
        // The first three and last four digits are kept and the digits between become four stars,
        // so "13812345678" gives "138****5678"; text with fewer than seven digits in a row is
        // returned trimmed but otherwise unchanged.
        return phone.trim().replaceAll("(\\d{3})\\d*(\\d{4})", "$1****$2");
    }

    public static void runInThread(Runnable task) {
        new Thread(task).start();
    }


}
