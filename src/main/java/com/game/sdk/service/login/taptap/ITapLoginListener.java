/*
 * Three outcomes of a TapTap login: success with the user, failure with a message, or cancel.
 */
package com.game.sdk.service.login.taptap;

import com.game.sdk.data.UUser;

/**
 * Result of a TapTap login or bind.
 */
public interface ITapLoginListener {
    void onTapLoginSuccess(UUser user);

    void onTapLoginFailed(String errorMsg);

    void onTapLoginCanceled();
}
