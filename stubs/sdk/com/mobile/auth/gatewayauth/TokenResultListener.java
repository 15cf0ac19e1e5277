// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth): TokenResultListener, which hears the
// environment check and the login page's results, each a TokenRet JSON string.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
