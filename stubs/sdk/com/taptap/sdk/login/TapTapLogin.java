// Stand-in for the TapTap SDK (com.taptap.sdk:tap-login): TapTapLogin. The TapTap app is absent here, so a login
// fails as on a device without it, unless a test hands in the player's answer (pendingAccount / pendingCancel).
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public class TapTapLogin {
    /**
     * Test hook: the account the player signs in with on the next login (used once). Null: no TapTap app,
     * the login fails.
     */
    public static volatile TapTapAccount pendingAccount;
    /**
     * Test hook: the player cancels the next login (used once; wins over pendingAccount).
     */
    public static volatile boolean pendingCancel;
    /**
     * The answer comes later on the main thread, as from the TapTap app.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        // The activity and scopes are ignored in this stub, while the SDK opens the TapTap sign-in
        // from the activity and asks for those scopes.
        final boolean initialized = TapTapSdk.isInitialized();
        final boolean cancel = pendingCancel;
        final TapTapAccount account = pendingAccount;
        pendingCancel = false;
        pendingAccount = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onFail(new TapTapException("TapTap SDK is not initialized"));
                } else if (cancel) {
                    callback.onCancel();
                } else if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onFail(new TapTapException("TapTap app is not installed"));
                }
            }
        });
    }

    /**
     * No account is kept here, so there is nothing to sign out of.
     */
    public static void logout() {
    }
}
