/*
 * Reports init as either success or a failure with a numeric code and a message.
 */
package com.game.sdk.service;

/**
 * Result of the SDK's init.
 */
public interface IInitListener {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
