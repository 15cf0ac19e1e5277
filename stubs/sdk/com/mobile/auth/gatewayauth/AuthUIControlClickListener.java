// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth): AuthUIControlClickListener, told of
// clicks on the login page's controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
