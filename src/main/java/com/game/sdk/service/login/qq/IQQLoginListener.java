/*
 * Three outcomes of a QQ login: success with the user, failure with a message, or cancel.
 */
package com.game.sdk.service.login.qq;

import com.game.sdk.data.UUser;

/**
 * Result of a QQ login or bind.
 */
public interface IQQLoginListener {
    void onQQLoginSuccess(UUser user);

    void onQQLoginFailed(String errorMsg);

    void onQQLoginCanceled();
}
