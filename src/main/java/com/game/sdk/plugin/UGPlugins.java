/*
 * Reads plugin entries from the ug_plugins.json asset, creates each plugin object by class name,
 * and initializes those whose channel scope fits the current sub-channel. initPlugins drives the
 * flow: loadFromFile parses the array, parsePlugin turns each element into a PluginInfo, and
 * analytics-type plugins are handed to UGAnalytics before their init runs.
 */
package com.game.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.ClassUtils;
import com.game.sdk.data.UParams;
import com.game.sdk.plugin.analytics.UGAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGPlugins {

    private static UGPlugins instance;

    private UGPlugins() {

    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static UGPlugins getInstance() {
        if (instance == null) {
            instance = new UGPlugins();
        }
        return instance;
    }

    private List<PluginInfo> loadFromFile(Context context) {
        final String pluginsConfig = "ug_plugins.json";

        String pluginsJSON = ApkHelper.loadAssetFile(context,
                pluginsConfig);

        // A null or empty asset text gives an empty list rather than an error, so initPlugins then
        // does nothing.
        if (TextUtils.isEmpty(pluginsJSON)) {
            Log.w("XSDK", "there is no plugin in " + pluginsConfig);
            return new ArrayList<PluginInfo>();
        }

        List<PluginInfo> result = new ArrayList<PluginInfo>();

        try {
            JSONArray array = new JSONArray(pluginsJSON);
            for(int i = 0; i < array.length(); i ++) {
                PluginInfo plugin = parsePlugin(array.getJSONObject(i));
                if (plugin != null) {
                    result.add(plugin);
                }
            }
        } catch (JSONException e) {
            // A parse error ends the loop but keeps the entries already added; if the third
            // element is not an object, the first two are still returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when any step outside the channelScope block throws, including a class that is
     * not an IPlugin, and loadFromFile then drops that entry.
     */
    private PluginInfo parsePlugin(JSONObject json) {
        try {
            PluginInfo plugin = new PluginInfo();
            plugin.setType(json.optString("type"));
            plugin.setClazz(json.optString("class"));
            plugin.setName(json.optString("name"));
            try {
                // An absent or empty channelScope still sets an empty list, which matches no
                // channel. Only if reading the array throws does the scope stay null, and a null
                // scope matches every channel.
                List<Integer> scopes = new ArrayList<Integer>();
                JSONArray arr = json.optJSONArray("channelScope");
                if (arr != null && arr.length() > 0) {
                    for(int i = 0; i < arr.length(); i ++) {
                        scopes.add(arr.getInt(i));
                    }
                }
                plugin.setChannelScope(scopes);
            } catch (Exception e) {
                Log.e("XSDK", "parse plugin channelScope with exception:" + json.toString());
            }
            JSONObject paramsJSON = json.optJSONObject("params");
            if (paramsJSON != null) {
                UParams params = new UParams();
                Iterator<String> keys = paramsJSON.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is stored as its string form: the number 5 becomes "5", and a
                    // nested object becomes its JSON text.
                    String val = paramsJSON.optString(key, null);
                    params.put(key, val);
                }
                plugin.setParams(params);
            }
            // With no class name the instance stays null, and initPlugins later skips the entry.
            if (!TextUtils.isEmpty(plugin.getClazz())) {
                plugin.setPlugin((IPlugin) ClassUtils.doNoArgsInstance(plugin.getClazz()));
            }

            return plugin;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XSDK", "parse plugin with exception:" + json.toString());
        }
        return null;
    }

    public void initPlugins(Context context) {
        int channelID = GlobalConfig.getInstance().getSubChannel();
        List<PluginInfo> plugins = loadFromFile(context);
        for(PluginInfo p : plugins) {
            if (p.getPlugin() == null) {
                Log.e("XSDK", "plugin instance failed." + p.getClazz());
                continue;
            }
            if (!p.isMatchedChannelScope(channelID)) {
                Log.e("XSDK", "plugin instance not matched curr channelID." + channelID + "; plugin clazz:" + p.getClazz());
                continue;
            }
            Log.d("XSDK", "begin to register a new plugin type:" + p.getType() + "; class:" + p.getClazz());
            // Registration comes before init, so an analytics plugin whose init throws stays
            // registered with UGAnalytics.
            if ("analytics".equals(p.getType())) {
                UGAnalytics.getInstance().registerPlugin(p);
            }
            // Each init runs in its own try block, so one failing plugin does not stop the others
            // from initializing.
            try {
                p.getPlugin().init(context, p.getParams());
            } catch (Exception e) {
                Log.e("XSDK", "plugin " + p.getName() + " init failed with exception." + e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

}
