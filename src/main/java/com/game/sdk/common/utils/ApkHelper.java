/*
 * Helpers that read from the host app: asset files through AssetManager, and a package's version
 * code and the app label through PackageManager. Failures are logged through Log and turned into
 * an empty or zero result instead of an exception. The exception is readAll, which throws
 * IOException and is also what HttpClient uses to read response bodies.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.game.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the host APK: its assets, version and label.
 */
public class ApkHelper {

    /**
     * Loads a .properties file from assets (read as UTF-8). A missing or unreadable file gives an
     * empty map.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> result = new HashMap<String, String>();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            Properties props = new Properties();
            // Reading through a UTF-8 reader keeps non-ASCII values intact, whereas
            // Properties.load(InputStream) would decode the file as ISO-8859-1.
            props.load(new InputStreamReader(in, "UTF-8"));
            // stringPropertyNames returns each key once. If a key appears twice in the file, the
            // later line's value is the one kept.
            for (String key : props.stringPropertyNames()) {
                result.put(key, props.getProperty(key));
            }
        } catch (IOException e) {
            Log.e("XSDK", "load asset properties failed:" + assetName, e);
        } finally {
            // Runs whether or not load succeeded. A failed open leaves in null, and closeQuietly
            // skips it.
            closeQuietly(in);
        }
        return result;
    }

    /**
     * The whole text of an asset file (UTF-8), or "" when it is missing or unreadable.
     */
    public static String loadAssetFile(Context context, String assetName) {
        try {
            // readAll closes the asset stream itself, so no finally block is needed here.
            return readAll(context.getAssets().open(assetName));
        } catch (IOException e) {
            Log.e("XSDK", "load asset file failed:" + assetName, e);
            return "";
        }
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads in 4096-byte chunks and decodes only once the whole stream is in memory, so a
            // multi-byte character split across two chunks still decodes whole.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The installed version code of packageName, or 0 when the package is not found.
     */
    public static long getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode exists only from API 28 and also holds the major version in its
            // high 32 bits. Older systems have only the int versionCode.
            if (Build.VERSION.SDK_INT >= 28) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Exception e) {
            Log.e("XSDK", "get version code failed. package:" + packageName, e);
            return 0;
        }
    }

    /**
     * The app's label (android:label), or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            Log.e("XSDK", "get app name failed.", e);
            return "";
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
