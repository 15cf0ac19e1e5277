// Stand-in for the Gravity Engine SDK (cn.gravity.android): GravityEngineSDK, the analytics reporter. Keeps what it
// was sent in `sent`; the callbacks of initialize and dryRunEventWithCallback are kept there too, for a test to answer
// as the Gravity server would.
package cn.gravity.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class GravityEngineSDK {
    /**
     * Answer kinds of DryRunEventCallback.onEmpty.
     */
    public enum GEDryRunEventEmptyType {
    }

    /**
     * Every call, for tests, as {name, arguments...}: {"setOaid", oaid}, {"setOaidCertFilePath", path},
     * {"setupAndStart", accessToken, androidIdEnabled, oaidEnabled, imeiEnabled, macEnabled, clientIdPriorityOrder},
     * {"initialize", accessToken, userId, userName, channel, callback, asyncInit}, {"track", event, properties},
     * {"bindTAThirdPlatform", id, name}, {"user_set", properties}, {"trackLoginEvent"}, {"trackRegisterEvent"},
     * {"trackPayEvent", amount, currency, orderId, itemName, payMethod, traceId},
     * {"dryRunEventWithCallback", traceId, event, callback}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    private GravityEngineSDK() {
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        sent.add(new Object[]{"setupAndStart", config.accessToken, config.androidIdEnabled, config.oaidEnabled,
                config.imeiEnabled, config.macEnabled, config.clientIdPriorityOrder});
        return new GravityEngineSDK();
    }

    public void initialize(String accessToken, String userId, String userName, String channel,
                           InitializeCallback callback, boolean asyncInit) {
        sent.add(new Object[]{"initialize", accessToken, userId, userName, channel, callback, asyncInit});
    }

    /**
     * Only records the call; nothing is uploaded, unlike the real SDK, which sends tracked events
     * on to the Gravity server.
     */
    public void track(String event, JSONObject properties) {
        sent.add(new Object[]{"track", event, properties});
    }

    public void bindTAThirdPlatform(String id, String name) {
        sent.add(new Object[]{"bindTAThirdPlatform", id, name});
    }

    public void user_set(JSONObject properties) {
        sent.add(new Object[]{"user_set", properties});
    }

    public void trackLoginEvent() {
        sent.add(new Object[]{"trackLoginEvent"});
    }

    public void trackRegisterEvent() {
        sent.add(new Object[]{"trackRegisterEvent"});
    }

    /**
     * Returns the trace id of the pay event, which dryRunEventWithCallback refers to.
     */
    public String trackPayEvent(int amount, String currency, String orderId, String itemName, String payMethod) {
        String traceId = UUID.randomUUID().toString();
        sent.add(new Object[]{"trackPayEvent", amount, currency, orderId, itemName, payMethod, traceId});
        return traceId;
    }

    public void dryRunEventWithCallback(String traceId, JSONObject event, DryRunEventCallback callback) {
        sent.add(new Object[]{"dryRunEventWithCallback", traceId, event, callback});
    }
}
