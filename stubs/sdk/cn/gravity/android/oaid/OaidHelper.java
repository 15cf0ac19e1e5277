// Stand-in for the Gravity Engine SDK (cn.gravity.android): oaid.OaidHelper, where the game hands Gravity its OAID
// and the OAID certificate. Kept in GravityEngineSDK.sent.
package cn.gravity.android.oaid;

import android.content.Context;

import cn.gravity.android.GravityEngineSDK;

public class OaidHelper {
    public static void setOaid(Context context, String oaid) {
        GravityEngineSDK.sent.add(new Object[]{"setOaid", oaid});
    }

    public static void setOaidCertFilePath(String path) {
        GravityEngineSDK.sent.add(new Object[]{"setOaidCertFilePath", path});
    }
}
