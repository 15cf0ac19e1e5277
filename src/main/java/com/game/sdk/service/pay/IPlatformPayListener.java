/*
 * Three outcomes of one channel's payment, without the order object; only a failure carries text.
 */
package com.game.sdk.service.pay;

/**
 * Result of one pay channel (WeChat app/H5, QR code). It may be called on any thread.
 */
public interface IPlatformPayListener {
    void onPaySuccess();

    void onPayFailed(String errorMsg);

    void onPayCanceled();
}
