/*
 * A single callback with no arguments, called once logout is done.
 */
package com.game.sdk.service;

/**
 * Told after the SDK has logged the player out (SDKManager.onLogout).
 */
public interface ILogoutListener {
    void onLogout();
}
