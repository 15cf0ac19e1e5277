/*
 * Static entry point that creates the OAID implementation from its class name and keeps one shared
 * instance. init builds that instance and calls its init; fetchOAID also builds it lazily, picks
 * the certificate file name from local config and wraps the caller's listener. The wrapper stores
 * a successful id in a static cache that getCachedOAID reads. When no instance exists, init only
 * logs and fetchOAID reports failure.
 */
package com.game.sdk.support.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ClassUtils;

public class OAIDHelper {
    private static OAIDInterface oaidInterface;

    private static String oaid = "";

    public static void init(Context ctx) {
        oaidInterface = getOAIDInterface();
        if (oaidInterface == null) {
            Log.e("XSDK", "oaid init failed. oaidInterface is null. are u add oaid impl module?");
            return;
        }
        oaidInterface.init();
    }

    private static OAIDInterface getOAIDInterface() {
        if (oaidInterface == null) {
            // Created through ClassUtils from the fully qualified name; both callers treat a null
            // result as the implementation being absent.
            oaidInterface = (OAIDInterface) ClassUtils.doNoArgsInstance("com.game.sdk.support.oaid.OAIDDefaultImpl");
        }
        return oaidInterface;
    }

    public static void fetchOAID(Context ctx, final IOAIDResultListener listener) {
        oaidInterface = getOAIDInterface();
        if (oaidInterface == null) {
            Log.e("XSDK", "fetchOAID failed. oaidInterface is null. are u add oaid impl module?");
            if (listener != null) {
                listener.onOAIDFailed();
            }
            return;
        }

        // Read on every fetch, so a changed config value applies to the next call.
        String certName = GlobalConfig.getInstance().getLocalConfig("ug.oaid.cert.name");
        if (TextUtils.isEmpty(certName)) {
            // 若接入方未设置自定义证书文件名称时 使用默认文件名称
            // default game.cert.pem
            certName = "game.cert.pem";
        }

        IOAIDResultListener workListener = new IOAIDResultListener() {
            @Override
            public void onOAIDValid(String aid) {
                android.util.Log.d("XSDK", "sdk fetched oaid:" + aid);
                // Cached before forwarding, so getCachedOAID already returns the new id inside the
                // caller's onOAIDValid.
                oaid = aid;
                if (listener != null) {
                    listener.onOAIDValid(aid);
                }
            }

            @Override
            public void onOAIDFailed() {
                android.util.Log.e("XSDK", "sdk fetched oaid failed");
                if (listener != null) {
                    listener.onOAIDFailed();
                }
            }
        };
        oaidInterface.fetchOAID(ctx, certName, workListener);
    }

    /**
     * Returns "" until a fetch succeeds; a failed fetch leaves the previous value as it was.
     */
    public static String getCachedOAID(){
        return oaid;
    }
}
