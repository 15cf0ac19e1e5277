/*
 * Sends analytics events to every registered analytics plugin, in the order they were registered.
 * registerPlugin keeps one entry per implementation class name in a map and appends the instance
 * to a list. Each event method walks that list and calls the matching IAnalytics method inside its
 * own try block. A plugin that throws is logged by class name and the loop moves on, so the
 * remaining plugins still get the event.
 */
package com.game.sdk.plugin.analytics;

import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGAnalytics {

    /**
     * Created on first use by getInstance and shared by all callers.
     */
    private static UGAnalytics instance;

    /**
     * Keyed by implementation class name, and used only to reject a second registration of the
     * same class.
     */
    private Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();
    /**
     * Delivery order for every event; holds the same instances as the map, in the order
     * registerPlugin accepted them.
     */
    private List<IAnalytics> analyticPlugins = new ArrayList<IAnalytics>();

    private UGAnalytics() {

    }

    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    /**
     * Events fired before any registration reach no plugin, because the list is still empty and
     * the loop does nothing.
     */
    public void onCompleteTutorial(int stepID, String stepName) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onCompleteTutorial(stepID, stepName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onCompleteTutorial failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * The same role object goes to every plugin in turn, as in onEnterGame and onLevelup.
     */
    public void onCreateRole(URoleData role) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onCreateRole(role);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onCreateRole failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * The same map object is handed to each plugin in turn; it is not copied per plugin.
     */
    public void onCustomEvent(String eventName, Map<String, Object> customParams) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onCustomEvent(eventName, customParams);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onCustomEvent failed."
                        + analytics.getClass().getName());
            }
        }
    }

    public void onEnterGame(URoleData role) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onEnterGame(role);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onEnterGame failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * Init events go only to plugins already registered, so a plugin registered after this call
     * misses onInitBegin.
     */
    public void onInitBegin() {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onInitBegin();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onInitBegin failed."
                        + analytics.getClass().getName());
            }
        }
    }

    public void onInitSuc() {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onInitSuc();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onInitSuc failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * Forwards to the interface method onLevelUp, whose spelling differs from this method's name.
     */
    public void onLevelup(URoleData role) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onLevelUp(role);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onLevelUp failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * status, user and success are passed through unchanged; the success flag is separate from the
     * status code.
     */
    public void onLogin(int status, UUser user, boolean success) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onLogin(status, user, success);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onLogin failed."
                        + analytics.getClass().getName());
            }
        }
    }

    public void onLoginBegin() {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onLoginBegin();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onLoginBegin failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * Pairs with onPurchaseBegin; both hand the caller's order object to each plugin as given.
     */
    public void onPurchase(UOrder order) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onPurchase(order);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onPurchase failed."
                        + analytics.getClass().getName());
            }
        }
    }

    public void onPurchaseBegin(UOrder order) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onPurchaseBegin(order);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onPurchaseBegin failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * Same pattern as onLogin, with the same three arguments passed through.
     */
    public void onRegister(int status, UUser user, boolean success) {
        for(IAnalytics analytics : analyticPlugins) {
            try {
                analytics.onRegister(status, user, success);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XSDK", "analytic plugin onRegister failed."
                        + analytics.getClass().getName());
            }
        }
    }

    /**
     * Rejects a null entry, an entry with no instance, and an instance that is not an IAnalytics,
     * logging a warning for each. A later entry with an already registered class name is ignored
     * with no log, even if its params differ. A null class name is also a valid map key, so only
     * one such entry is kept.
     */
    public void registerPlugin(PluginInfo plugin) {
        if (plugin == null || plugin.getPlugin() == null) {
            Log.w("XSDK", "registerPlugin in UGAnalytics failed. plugin is null");
            return ;
        }
        if (!(plugin.getPlugin() instanceof IAnalytics)) {
            Log.w("XSDK", "registerPlugin in UGAnalytics failed. plugin is not implement IAnalytics");
            return;
        }
        if (!plugins.containsKey(plugin.getClazz())) {
            plugins.put(plugin.getClazz(), plugin);
            analyticPlugins.add((IAnalytics) plugin.getPlugin());
        }
    }

}
