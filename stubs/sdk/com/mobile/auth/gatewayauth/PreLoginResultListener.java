// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth): PreLoginResultListener, the answer of
// the number prefetch (accelerateLoginPage).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String code, String message);
}
