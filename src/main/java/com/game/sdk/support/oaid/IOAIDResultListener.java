/*
 * Delivers either the fetched OAID string or a failure without details.
 */
package com.game.sdk.support.oaid;

/**
 * Result of an OAID fetch.
 */
public interface IOAIDResultListener {

    void onOAIDValid(String oaid);

    void onOAIDFailed();
}
