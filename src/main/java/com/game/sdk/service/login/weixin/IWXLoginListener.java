/*
 * Three outcomes of a WeChat login: success with the user, failure with a message, or cancel.
 */
package com.game.sdk.service.login.weixin;

import com.game.sdk.data.UUser;

/**
 * Result of a WeChat login or bind.
 */
public interface IWXLoginListener {
    void onWXLoginSuccess(UUser user);

    void onWXLoginFailed(String errorMsg);

    void onWXLoginCanceled();
}
