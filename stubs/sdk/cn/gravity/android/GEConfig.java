// Stand-in for the Gravity Engine SDK (cn.gravity.android): GEConfig, the settings GravityEngineSDK starts with.
package cn.gravity.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GEConfig {
    public enum ClientIdType {
        CLIENTID_OAID,
        CLIENTID_ANDROID_ID
    }

    final String accessToken;
    boolean androidIdEnabled;
    boolean oaidEnabled;
    boolean imeiEnabled;
    boolean macEnabled;
    List<ClientIdType> clientIdPriorityOrder = new ArrayList<>();

    private GEConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(accessToken);
    }

    public void enableAndroidId(boolean enable) {
        this.androidIdEnabled = enable;
    }

    public void enableOAID(boolean enable) {
        this.oaidEnabled = enable;
    }

    public void enableIMEI(boolean enable) {
        this.imeiEnabled = enable;
    }

    public void enableMAC(boolean enable) {
        this.macEnabled = enable;
    }

    public void setClientIdPriorityOrder(List<ClientIdType> order) {
        this.clientIdPriorityOrder = new ArrayList<>(order);
    }
}
