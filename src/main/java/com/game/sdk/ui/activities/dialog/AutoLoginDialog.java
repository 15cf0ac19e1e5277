/*
 * Shows a full-screen, non-cancelable splash naming the last saved account, waits two seconds,
 * then closes itself and logs that account in again with its stored token. onCreate fills the
 * view, wires the switch button and calls reqLogin. reqLogin schedules the delayed close through
 * dismissDialog, and that close's callback calls the server. The callback then either completes
 * login through checkRealName or reports to the ChangeAccountListener. The delayed callback and a
 * switch click with a listener set race through the shared canceled flag, and whichever sets it
 * first wins. Every path that reports to the listener clears it afterwards.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.utils.UIUtils;
import com.game.sdk.utils.DeviceUtils;

public class AutoLoginDialog extends Dialog {
    /**
     * Used for resource lookups, the device ID, tips and the ID card screen.
     */
    private final Activity context;

    /**
     * The same object is changed in place and written back to AccountStore whenever its token is
     * cleared.
     */
    private AccountStore.UserAccountItem lastLoginAccount;

    /**
     * Volatile because several callbacks read and clear it; it is set to null right after each
     * notification, so it is told at most once.
     */
    private volatile ChangeAccountListener changeAccountListener;

    /**
     * True once the user has switched account; both API result handlers check it and drop their
     * result so they neither log in nor report after a switch.
     */
    private volatile boolean isChangeClicked;

    /**
     * Set once the dialog has handed off: login started, or switch clicked. After that the delayed
     * dismiss and switch clicks do nothing.
     */
    private volatile boolean canceled;

    /**
     * The flags come in three shapes: (true, true) when the saved login type is zero or below,
     * (false, true) on a switch or an exception, and (token invalid or fail code, false) when the
     * server call fails.
     */
    public interface ChangeAccountListener {
        void onChangeAccount(boolean success, boolean isBack);
    }

    public AutoLoginDialog(Activity context) {
        // The theme is looked up by its resource name at runtime.
        super(context, ResourceUtils.getResourceID(context, "R.style.ug_common_dialog_auto_login"));
        this.context = context;
    }

    public AutoLoginDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public AutoLoginDialog(Activity context, AccountStore.UserAccountItem account) {
        this(context);
        lastLoginAccount = account;
    }

    public void setChangeAccountListener(ChangeAccountListener listener) {
        changeAccountListener = listener;
    }

    /**
     * Finishes login for a user the server accepted. If real-name verification is needed, success
     * is reported only after the ID card screen verifies the user, and a cancel there reports
     * nothing; otherwise success is reported at once.
     */
    private void checkRealName(UUser user) {
        if (user.isNeedRealName()) {
            IDCardManager.getInstance().startIDCardActivity(context, new IIDCardListener() {
                @Override
                public void onIDCardVerifySuccess(UUser user) {
                    LoginManager.getInstance().onLoginSuccess();
                }

                @Override
                public void onIDCardVerifyCanceled(UUser user) {

                }
            });
        } else {
            LoginManager.getInstance().onLoginSuccess();
        }
    }

    /**
     * Closes the dialog after 2000 ms on the calling thread's looper, which is the UI thread since
     * reqLogin runs from onCreate. The callback sits in finally, so it fires even when dismiss
     * throws; if canceled is set by then, neither runs.
     */
    private void dismissDialog(DismissCallback callback) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                try {
                    AutoLoginDialog.this.dismiss();
                } catch (Exception e) {
                    Log.e("XSDK", e.getMessage(), e);
                } finally {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            }
        }, 2000);
    }

    private void reqLogin() {
        if (lastLoginAccount == null) {
            dismissDialog(null);
            return;
        }
        dismissDialog(new DismissCallback() {
            @Override
            public void onDismiss() {
                try {
                    // Set first so that switch clicks from here on are ignored.
                    canceled = true;
                    int loginType = lastLoginAccount.getLoginType();
                    // With a login type of zero or below, no server call is made: the token is
                    // wiped and saved, and the listener is told (true, true).
                    if (loginType <= 0) {
                        lastLoginAccount.setToken("");
                        AccountStore.getInstance().updateAccount(lastLoginAccount);
                        if (changeAccountListener != null) {
                            changeAccountListener.onChangeAccount(true, true);
                            changeAccountListener = null;
                        }
                        return;
                    }
                    // Sends the stored uid and token plus this device's ID; both handlers pass
                    // their work to ResourceUtils.runOnUIThread before touching the listener or
                    // the login state.
                    UserApi.autoLogin(lastLoginAccount.getLoginType(), lastLoginAccount.getUid(),
                            lastLoginAccount.getToken(), DeviceUtils.getDeviceID(context), new IApiListener<UUser>() {
                                @Override
                                public void onSuccess(final UUser data) {
                                    ResourceUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isChangeClicked) {
                                                Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                                return;
                                            }
                                            // The server's user takes the saved account name as
                                            // its quick name before it becomes the current login
                                            // user.
                                            data.setQuickName(lastLoginAccount.getName());
                                            LoginManager.getInstance().setCurrLoginUser(data);
                                            checkRealName(data);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(final int code, final String msg) {
                                    Log.d("XSDK", "auto login code send failed. code:" + code + "; msg:" + msg);
                                    ResourceUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The token is cleared and saved before the
                                            // isChangeClicked check, so a failed call forgets it
                                            // even when the rest of the result is ignored.
                                            lastLoginAccount.setToken("");
                                            AccountStore.getInstance().updateAccount(lastLoginAccount);
                                            if (isChangeClicked) {
                                                Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                                return;
                                            }
                                            ResourceUtils.showTip(context, "R" +
                                                    ".string.ug_auto_login_failed");
                                            if (changeAccountListener != null) {
                                                // The first flag is true only for the token-invalid
                                                // or fail codes: a token-invalid code gives (true,
                                                // false), and any other code gives (false, false).
                                                changeAccountListener.onChangeAccount(code == ApiRequest.R_CODE_TOKEN_INVALID || code == ApiRequest.R_CODE_FAIL, false);
                                                changeAccountListener = null;
                                            }
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    // An exception thrown while preparing or starting the request reports (false,
                    // true).
                    Log.e("XSDK", e.getMessage(), e);
                    if (changeAccountListener != null) {
                        changeAccountListener.onChangeAccount(false, true);
                        changeAccountListener = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.adjustFullScreen(getWindow());
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_auto_login_view"));
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView text = ResourceUtils.getViewByWindow(window, "R.id.ug_auto_login_username");
        // Only the constructor that takes an account sets lastLoginAccount. Without one the name
        // stays empty and reqLogin closes the dialog.
        if (lastLoginAccount != null && lastLoginAccount.isPhone()) {
            // Phone account names pass through markPhone before display.
            text.setText(GUtils.markPhone(lastLoginAccount.getName()));
        } else if (lastLoginAccount != null) {
            text.setText(lastLoginAccount.getName());
        }
        LinearLayout switchAccountBtn = ResourceUtils.getViewByWindow(window, "R.id.ug_login_switch");
        switchAccountBtn.setEnabled(true);
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once login has started or a switch was reported, further clicks do nothing.
                if (canceled) {
                    Log.d("XSDK", "sdk auto login ignore switch account click. canceled now");
                    return;
                }
                // Without a listener the click only closes the dialog: canceled stays false, so
                // the pending delayed callback still runs and starts the login.
                dismiss();
                if (changeAccountListener != null) {
                    canceled = true;
                    isChangeClicked = true;
                    changeAccountListener.onChangeAccount(false, true);
                    changeAccountListener = null;
                }
            }
        });
        // Cleared before reqLogin schedules the login, so the result handlers start from an
        // unswitched state.
        isChangeClicked = false;
        reqLogin();

        window.setWindowAnimations(ResourceUtils.getResourceID(context, "R.style.ug_anim_auto_login"));
    }

    /**
     * Run by dismissDialog after its delayed close.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
