/*
 * The two outcomes of the real-name check, success or cancel, each carrying the logged-in user.
 */
package com.game.sdk.service.idcard;

import com.game.sdk.data.UUser;

/**
 * Result of the real-name (ID card) screen; user is the current login user.
 */
public interface IIDCardListener {
    void onIDCardVerifySuccess(UUser user);

    void onIDCardVerifyCanceled(UUser user);
}
