/*
 * A callback with a single method, for the agreed outcome only.
 */
package com.xxx.sdk.privacy;

/**
 * Told when the player agrees to the protocols in PrivacyDialog. Declining ends the process, so it
 * has no callback.
 */
public interface IProtocolListener {

    void onAgreed();
}
