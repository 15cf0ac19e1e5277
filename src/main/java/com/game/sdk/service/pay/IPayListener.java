/*
 * Three outcomes of a payment, each passing back its order so the caller can match the result to
 * its request.
 */
package com.game.sdk.service.pay;

import com.game.sdk.data.UOrder;

/**
 * Result of the game's pay call, with the order it was made for.
 */
public interface IPayListener {
    void onPaySuccess(UOrder order);

    void onPayFailed(UOrder order, String msg);

    void onPayCanceled(UOrder order);
}
