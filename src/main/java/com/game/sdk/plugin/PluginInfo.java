/*
 * Describes one plugin entry: its name, type, implementation class name, the created instance, its
 * parameters and the channel IDs it applies to.
 */
package com.game.sdk.plugin;

import com.game.sdk.data.UParams;

import java.util.List;

public class PluginInfo {
    private String name;
    private String type;
    private String clazz;
    private IPlugin plugin;
    private UParams params;
    private List<Integer> channelScope;

    public List<Integer> getChannelScope() {
        return channelScope;
    }

    public String getClazz() {
        return clazz;
    }

    public String getName() {
        return name;
    }

    public UParams getParams() {
        return params;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns true when the scope is null, when it contains 0 (which matches every channel), or
     * when it contains channelID. An empty list matches no channel. For scope [0] any channel
     * matches; for [3, 7], channel 7 matches and channel 5 does not.
     */
    public boolean isMatchedChannelScope(int channelID) {
        if (channelScope == null) {
            return true;
        }
        for (Integer cid : channelScope) {
            if (cid == 0) {
                return true;
            }
            if (cid == channelID) {
                return true;
            }
        }
        return false;
    }

    public void setChannelScope(List<Integer> channelScope) {
        this.channelScope = channelScope;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(UParams params) {
        this.params = params;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }

    public void setType(String type) {
        this.type = type;
    }
}
