/*
 * Reports a one-tap login either with the logged-in user or with a failure message.
 */
package com.game.sdk.service.login.onelogin;

import com.game.sdk.data.UUser;

/**
 * Result of a carrier one-tap login. onFailed with an empty msg means no tip is to be shown.
 */
public interface IOneLoginListener {
    void onSuccess(UUser user);

    void onFailed(String msg);
}
