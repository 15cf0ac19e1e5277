/*
 * Gets the logged-in user on success, or an error code and a message on failure.
 */
package com.game.sdk.service.login;

import com.game.sdk.data.UUser;

/**
 * Result of the game's login call.
 */
public interface ILoginListener {
    void onLoginSuccess(UUser user);

    void onLoginFailed(int code, String msg);
}
