/*
 * The contract for a pluggable OAID provider: init runs first, fetchOAID delivers the result
 * through the listener, and getOAID and getVersion read the provider's state.
 */
package com.game.sdk.support.oaid;

import android.content.Context;

/**
 * An OAID implementation, created by class name in OAIDHelper.
 */
public interface OAIDInterface {

    /**
     * Called once from the Application's onCreate.
     */
    void init();

    /**
     * certName is the asset file holding the certificate for the OAID service.
     */
    void fetchOAID(Context ctx, String certName, IOAIDResultListener listener);

    String getOAID();

    String getVersion();
}
