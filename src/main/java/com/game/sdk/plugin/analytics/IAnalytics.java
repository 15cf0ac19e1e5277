/*
 * Event hooks that cover the SDK's lifecycle: init, login and register, role milestones,
 * purchases, tutorial steps and custom events.
 */
package com.game.sdk.plugin.analytics;

import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.IPlugin;

import java.util.Map;

/**
 * An analytics plugin (type "analytics" in ug_plugins.json). UGAnalytics forwards every event to
 * each registered one.
 */
public interface IAnalytics extends IPlugin {

    void onInitBegin();

    void onInitSuc();

    void onLoginBegin();

    /**
     * isSuc tells success from failure, and loginType is an int code for the way the player logged
     * in.
     */
    void onLogin(int loginType, UUser user, boolean isSuc);

    void onRegister(int registerType, UUser user, boolean isSuc);

    void onCreateRole(URoleData roleData);

    void onEnterGame(URoleData roleData);

    void onLevelUp(URoleData roleData);

    /**
     * A purchase is reported twice: once when it begins and once when it completes, both with a
     * UOrder.
     */
    void onPurchaseBegin(UOrder order);

    void onPurchase(UOrder order);

    void onCompleteTutorial(int step, String stepDesc);

    void onCustomEvent(String eventName, Map<String, Object> customData);
}
