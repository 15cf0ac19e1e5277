/*
 * The common entry point every plugin implements, so it can be created by class name and then
 * given its configuration in a single init call.
 */
package com.game.sdk.plugin;

import android.content.Context;

import com.game.sdk.data.UParams;

/**
 * A plugin listed in the ug_plugins.json asset, created by class name with its no-argument
 * constructor. init gets the entry's "params" object (null when the entry has none).
 */
public interface IPlugin {

    void init(Context context, UParams params);
}
