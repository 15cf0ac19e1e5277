/*
 * Collects device identifiers, the screen size and emulator signs for requests to the server.
 * getDeviceID picks one ID on the first call and stores it, so later calls and later runs return
 * the same value; getAndroidID and GUtils.getTempUID are its fallbacks. The other readers each
 * catch their own failures and check first for the Android version or missing permission that
 * would make the platform refuse, returning an empty string in those cases. isEmulator only
 * compares lower-cased build strings against fixed patterns.
 */
package com.game.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.StoreUtils;
import com.game.sdk.support.oaid.OAIDHelper;

import java.net.NetworkInterface;

/**
 * Device facts sent to the server. Values the platform does not give out come back as "", never
 * null.
 */
public class DeviceUtils {

    /**
     * The key under which StoreUtils keeps the chosen ID; renaming it would make existing installs
     * choose an ID again.
     */
    private static final String DEVICE_ID_KEY = "ug.store.deviceID";

    /**
     * The device ID the SDK uses. It is chosen once and then kept (SharedPreferences key
     * ug.store.deviceID): the OAID when there is one, else the Android ID, else a random ID kept
     * by GUtils.getTempUID. Later calls return the kept ID whatever oaid they pass, so the ID sent
     * at init stays the one used afterwards.
     */
    public static String getDeviceID(Context context, String oaid) {
        // A stored value wins, so once it is set neither oaid nor the Android ID is read.
        String deviceID = StoreUtils.getString(context, DEVICE_ID_KEY);
        if (!TextUtils.isEmpty(deviceID)) {
            return deviceID;
        }

        // Example: a first call with an empty oaid and an Android ID of "abc" stores "abc", and a
        // later call with a real oaid still returns "abc".
        if (!TextUtils.isEmpty(oaid)) {
            deviceID = oaid;
        } else {
            deviceID = getAndroidID(context);
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = GUtils.getTempUID(context);
            }
        }
        // Stored before returning, so the overload without oaid, called later, sees the same
        // choice.
        StoreUtils.putString(context, DEVICE_ID_KEY, deviceID);
        return deviceID;
    }

    /**
     * Same ID as the one init used (see getDeviceID(Context, String)); the OAID fetched so far is
     * used only if no ID was chosen yet.
     */
    public static String getDeviceID(Context context) {
        // The cached OAID matters only on the first call, when nothing is stored yet.
        return getDeviceID(context, OAIDHelper.getCachedOAID());
    }

    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The platform can return null, which becomes "" so callers only need to test for
            // empty.
            return id == null ? "" : id;
        } catch (Exception e) {
            Log.e("XSDK", "get android id failed with exception.", e);
            return "";
        }
    }

    /**
     * Empty from Android 10 on (apps may no longer read it) and without READ_PHONE_STATE.
     */
    public static String getIMEI(Context context) {
        // Tested before the permission, so from API 29 on TelephonyManager is never touched.
        if (Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        // checkCallingOrSelfPermission counts this app's own grant as well as that of a calling
        // process.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager is handled like a missing IMEI.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.e("XSDK", "get imei failed with exception.", e);
            return "";
        }
    }

    /**
     * The Wi-Fi MAC as "aa:bb:cc:dd:ee:ff". Empty from Android 11 on (no longer given to apps),
     * and when the device has no wlan0 or hides it (02:00:00:00:00:00).
     */
    public static String getMacAddress(Context context) {
        // API 30 is Android 11.
        if (Build.VERSION.SDK_INT >= 30) {
            return "";
        }
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] addr = wlan == null ? null : wlan.getHardwareAddress();
            if (addr == null || addr.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // b & 0xff reads the signed byte as 0 to 255, so byte -1 prints as "ff" and 10 as
            // "0a"; colons go only between bytes, never before the first.
            for (byte b : addr) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            String mac = sb.toString();
            return "02:00:00:00:00:00".equals(mac) ? "" : mac;
        } catch (Exception e) {
            Log.e("XSDK", "get mac address failed with exception.", e);
            return "";
        }
    }

    /**
     * Current display metrics in pixels, the same value UIUtils.getPhoneWidthPixels gives.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True on an emulator (Android Studio, Genymotion, or a VirtualBox-based PC emulator
     * such as MuMu, BlueStacks or Nox), judged from the build properties.
     */
    public static boolean isEmulator(Context context) {
        // Each property goes through lower, so case does not matter and a null build field becomes
        // "", which matches none of the patterns below.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);

        // One match is enough, except for the brand test, which needs both brand and device to
        // start with generic.
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("sdk")
                || product.contains("google_sdk")
                || product.contains("sdk_gphone")
                || product.contains("vbox86p")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || hardware.contains("nox")
                || hardware.contains("ttvm");
    }

    private static String lower(String s) {
        // Maps null to "" so that the pattern tests never throw.
        return s == null ? "" : s.toLowerCase();
    }
}
