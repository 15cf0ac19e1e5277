/*
 * Builds a login screen that shows either a phone-number-first form or a username/password form,
 * depending on the global login entry type. It then shows or hides each alternative login entry
 * according to the channel flags in GlobalConfig. All navigation and every login result go out
 * through IPhoneLoginFlowCallback, and the fragment never changes screens itself. Network calls go
 * through UserApi and third-party plugins, each wrapped in showLoading/hideLoading, and UserApi
 * replies are posted back to the UI thread. The shared "phone_sms_code" timer task links sending a
 * code to the next-step button. setHideBack and setPhoneNum work both before and after the view is
 * created.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.onelogin.AliYunOneLogin;
import com.game.sdk.service.login.qq.IQQLoginListener;
import com.game.sdk.service.login.qq.QQLoginPlugin;
import com.game.sdk.service.login.taptap.ITapLoginListener;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.game.sdk.service.login.weixin.IWXLoginListener;
import com.game.sdk.service.login.weixin.WXLoginPlugin;
import com.game.sdk.ui.activities.dialog.ProtocolWebDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.ui.widgets.NoUnderlineClickableSpan;
import com.game.sdk.utils.DeviceUtils;

/**
 * Uses the activity field and showLoading/hideLoading inherited from BaseFragment. Views, strings
 * and drawables are fetched through ResourceUtils by name strings such as "R.id.ug_phone_num", so
 * those strings must match the resource names in the layout and resource files.
 */
public class PhoneLoginFragment extends BaseFragment {

    /**
     * Set by setFlowCallback and null until then; every handler checks it, so clicks and login
     * results that arrive with no callback are dropped without error.
     */
    private IPhoneLoginFlowCallback flowCallback;

    // 密码输入框
    private ExtendEditText txtPassword;

    // 用户名输入框
    private ExtendEditText txtUserName;

    // 手机号输入框
    private ExtendEditText txtPhoneNum;

    // 协议选择框
    private CheckBox checkProtocol;

    /**
     * Its label and its action both depend on the mode: a direct login in username/password mode,
     * or the next step toward SMS verification otherwise.
     */
    private Button btnLogin;

    /**
     * Kept as a field so setHideBack can change its visibility after the view exists; it is null
     * before onCreateView runs.
     */
    private LinearLayout btnLoginBack;

    /**
     * Holds the last number passed to setPhoneNum, so onResume can fill the input when setPhoneNum
     * ran before the view existed.
     */
    private String phoneNum;

    // 密码是否可见
    private boolean passwordVisible = false;

    // 是否隐藏返回按钮
    private boolean hideBack = true;

    /**
     * Inflates the layout, chooses the form by login entry type, sets the visibility of each
     * alternative entry from GlobalConfig flags, and wires every click handler. Visibility is
     * decided once here, so a later change to GlobalConfig does not update an already created
     * screen, although some handlers read the config again at click time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View vRoot = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_phone_login_view"), container, false);

        TextView txtTitle = ResourceUtils.getViewByParent(vRoot, "R.id.ug_login_title");

        View phoneLoginPanel = ResourceUtils.getViewByParent(vRoot, "R.id.ug_phone_login_panel");

        View userLoginPanel = ResourceUtils.getViewByParent(vRoot, "R.id.ug_user_login_panel");

        TextView txtPasswordLogin = ResourceUtils.getViewByParent(vRoot, "R.id.ug_password_login");
        txtPasswordLogin.setClickable(true);

        btnLogin = ResourceUtils.getViewByParent(vRoot, "R.id.ug_login_ok");

        // 三方登录布局容器
        LinearLayout loginSocials = ResourceUtils.getViewByParent(vRoot, "R.id.ug_login_socials");

        // Holds all the alternative login entries and is hidden as a whole when the current mode
        // has no alternative enabled.
        RelativeLayout layoutOtherLoginTypes = ResourceUtils.getViewByParent(vRoot, "R.id.ug_other_login_types");
        // 登录入口类型为3时，显示用户名密码输入框
        // 需要隐藏手机号登录
        if (GlobalConfig.getInstance().getLoginEntryType() == 3) {
            // Username/password mode: the user panel replaces the phone panel, and the main button
            // becomes a login action.
            txtTitle.setText(ResourceUtils.getString(activity, "R.string.ug_login_title"));
            phoneLoginPanel.setVisibility(View.GONE);
            userLoginPanel.setVisibility(View.VISIBLE);
            btnLogin.setText(ResourceUtils.getString(activity, "R.string.ug_login_ok"));
            loginSocials.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, so the socials row is centered in its parent; these new
            // params replace whatever layout params the XML gave it.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            loginSocials.setLayoutParams(params);
            // In username/password mode, SMS and one-tap login count as alternatives, but the
            // normal password login does not, because it is already the main form here.
            if (!GlobalConfig.getInstance().isWxLoginOpen()
                    && !GlobalConfig.getInstance().isQQLoginOpen()
                    && !GlobalConfig.getInstance().isTapLoginOpen()
                    && !GlobalConfig.getInstance().isAutoRegOpen()
                    && !GlobalConfig.getInstance().isSmsLoginOpen()
                    && !GlobalConfig.getInstance().isOneLoginOpen()
            ) {
                // For example, with entry type 3 and only password login enabled, every flag
                // checked here is false, so the whole alternatives area is hidden.
                layoutOtherLoginTypes.setVisibility(View.GONE);
            } else {
                layoutOtherLoginTypes.setVisibility(View.VISIBLE);
                layoutOtherLoginTypes.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // The password-login link is always hidden in this mode, because the password form is
            // already on screen.
            txtPasswordLogin.setVisibility(View.GONE);
        } else {
            // Phone-first mode: the main button moves on toward SMS verification instead of
            // logging in.
            txtTitle.setText(ResourceUtils.getString(activity, "R.string.ug_login_or_register"));
            userLoginPanel.setVisibility(View.GONE);
            phoneLoginPanel.setVisibility(View.VISIBLE);
            txtPasswordLogin.setText(ResourceUtils.getString(activity, "R.string.ug_password_login"));
            btnLogin.setText(ResourceUtils.getString(activity, "R.string.ug_next_step"));

            loginSocials.setGravity(Gravity.CENTER_VERTICAL);
            // 其它登录方式都关闭时隐藏其它登录方式区域

            if (GlobalConfig.getInstance().isLoginNormalTypeOpen()
                    || GlobalConfig.getInstance().isWxLoginOpen()
                    || GlobalConfig.getInstance().isQQLoginOpen()
                    || GlobalConfig.getInstance().isTapLoginOpen()
                    || GlobalConfig.getInstance().isAutoRegOpen()
            ) {
                // This check differs from the other branch: it includes normal password login but
                // leaves out SMS and one-tap login.
                layoutOtherLoginTypes.setVisibility(View.VISIBLE);

                if (!GlobalConfig.getInstance().isLoginNormalTypeOpen()) {
                    // With password login closed, its link is hidden and the remaining icons are
                    // centered. For example, if only WeChat is open, the area shows just the
                    // WeChat icon, centered, as set further down.
                    layoutOtherLoginTypes.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtPasswordLogin.setVisibility(View.GONE);
                } else {
                    // When password login is open, its link is shown and the area keeps its
                    // default alignment.
                    layoutOtherLoginTypes.setGravity(Gravity.NO_GRAVITY);
                    txtPasswordLogin.setVisibility(View.VISIBLE);
                }
            } else {
                layoutOtherLoginTypes.setVisibility(View.GONE);
            }
        }

        // 注册布局容器
        LinearLayout layoutRegister = ResourceUtils.getViewByParent(vRoot, "R.id.ug_goto_register");
        layoutRegister.setClickable(true);

        // 忘记密码按钮
        TextView txtForget = ResourceUtils.getViewByParent(vRoot, "R.id.ug_login_forget_password");
        txtForget.setClickable(true);

        // 手机号框
        txtPhoneNum = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_phone_num");

        // 用户名框
        txtUserName = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_login_username");

        // 密码框
        txtPassword = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_login_password");

        // 密码显示/隐藏按钮
        LinearLayout passwordSwitch = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_password_switch");
        passwordSwitch.setClickable(true);

        // 密码显示/隐藏图标
        final ImageView eyeIcon = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_password_switch_img");
        // Flips passwordVisible, has UGActivityHelper switch how the field displays its text, then
        // picks the matching eye drawable. The flag starts false, so the first tap reveals the
        // password.
        passwordSwitch.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                // -1 is only a starting value; both branches below overwrite it with a real
                // drawable id.
                int eyeResId = -1;
                UGActivityHelper.switchPasswordVisibility(txtPassword,
                        passwordVisible);
                if (passwordVisible) {
                    eyeResId = ResourceUtils.getResourceID(v.getContext(),
                            "R.drawable.ug_password_show");
                } else {
                    eyeResId = ResourceUtils.getResourceID(v.getContext(),
                            "R.drawable.ug_password_hidden");
                }

                eyeIcon.setImageResource(eyeResId);
            }

        });

        // 展示一键登录
        TextView oneLogin = ResourceUtils.getViewByParent(vRoot, "R.id.ug_one_login");
        View oneDiv = ResourceUtils.getViewByParent(vRoot, "R.id.ug_one_login_divider");
        oneLogin.setClickable(true);
        // The one-tap link and its divider are shown only when the config flag is set and
        // AliYunOneLogin reports that the current environment is available; if either is false,
        // both are hidden.
        if (GlobalConfig.getInstance().isOneLoginOpen() && AliYunOneLogin.getInstance().isCurrEnvAvailable()) {
            oneLogin.setVisibility(View.VISIBLE);
            oneDiv.setVisibility(View.VISIBLE);
        } else {
            oneLogin.setVisibility(View.GONE);
            oneDiv.setVisibility(View.GONE);
        }

        // 手机登录
        ImageView imgPhoneLogin = ResourceUtils.getViewByParent(vRoot, "R.id.ug_local_phone_login");
        ImageView imgPhoneSmsLogin = ResourceUtils.getViewByParent(vRoot, "R.id.ug_sms_login");
        ImageView imgAutoRegister = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_auto_register");
        ImageView imgWxLogin = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_wx_login");
        ImageView imgQqLogin = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_qq_login");
        ImageView imgTapLogin = ResourceUtils.getViewByParent(vRoot,
                "R.id.ug_tap_login");
        TextView registerTxt = ResourceUtils.getViewByParent(vRoot, "R.id.ug_user_register");
        registerTxt.setClickable(true);
        imgTapLogin.setClickable(true);
        imgWxLogin.setClickable(true);
        imgQqLogin.setClickable(true);
        imgAutoRegister.setClickable(true);
        imgPhoneSmsLogin.setClickable(true);
        imgPhoneLogin.setClickable(true);

        // 没有三方登录及自动注册及一键登录
        if (!GlobalConfig.getInstance().isWxLoginOpen()
                && !GlobalConfig.getInstance().isTapLoginOpen()
                && !GlobalConfig.getInstance().isQQLoginOpen()
                && !GlobalConfig.getInstance().isAutoRegOpen()
                && !(GlobalConfig.getInstance().getLoginEntryType() == 3 && GlobalConfig.getInstance().isOneLoginOpen())
                && !(GlobalConfig.getInstance().getLoginEntryType() == 3 && GlobalConfig.getInstance().isSmsLoginOpen())
        ) {
            // 显示用户注册
            registerTxt.setVisibility(View.VISIBLE);
            // No third-party login, no trial login, and (in entry type 3) no one-tap or SMS entry:
            // the plain register link takes the place of the icon row.
            imgTapLogin.setVisibility(View.GONE);
            imgWxLogin.setVisibility(View.GONE);
            imgQqLogin.setVisibility(View.GONE);
            imgAutoRegister.setVisibility(View.GONE);
            // 手机登录
            imgPhoneLogin.setVisibility(View.GONE);
            imgPhoneSmsLogin.setVisibility(View.GONE);
        } else {
            registerTxt.setVisibility(View.GONE);
            // The SMS icon is made visible here, but its own line below overrides this, so it ends
            // up visible only with entry type 3 and SMS login open.
            imgPhoneSmsLogin.setVisibility(View.VISIBLE);
            // Each icon follows its own flag. For example, with WeChat and trial login open and an
            // entry type other than 3, only those two icons show, and the QQ, TapTap, phone and
            // SMS icons are hidden.
            imgWxLogin.setVisibility(GlobalConfig.getInstance().isWxLoginOpen() ? View.VISIBLE : View.GONE);
            imgTapLogin.setVisibility(GlobalConfig.getInstance().isTapLoginOpen() ? View.VISIBLE : View.GONE);
            imgQqLogin.setVisibility(GlobalConfig.getInstance().isQQLoginOpen() ? View.VISIBLE : View.GONE);
            imgAutoRegister.setVisibility(GlobalConfig.getInstance().isAutoRegOpen() ? View.VISIBLE : View.GONE);
            // 手机登录
            imgPhoneLogin.setVisibility(GlobalConfig.getInstance().getLoginEntryType() == 3 && GlobalConfig.getInstance().isOneLoginOpen() ? View.VISIBLE : View.GONE);
            imgPhoneSmsLogin.setVisibility(GlobalConfig.getInstance().getLoginEntryType() == 3 && GlobalConfig.getInstance().isSmsLoginOpen() ? View.VISIBLE : View.GONE);
        }

        // 返回按钮
        btnLoginBack = ResourceUtils.getViewByParent(vRoot, "R.id.ug_login_back");
        // setHideBack may have stored a value before the view existed; that value is applied here.
        btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        btnLoginBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back only notifies the callback; the fragment does not remove itself.
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginBack();
                }
            }
        });

        // 协议勾选和文本
        checkProtocol = ResourceUtils.getViewByParent(vRoot, "R.id.ug_protocol_check");
        TextView txtProtocol = ResourceUtils.getViewByParent(vRoot, "R.id.ug_protocol_txt");

        // The tip text comes from a string resource, and the spans below use fixed character
        // offsets into it. If the wording of that string changes, the offsets must be moved to
        // match.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceUtils.getString(activity, "R.string.ug_protocol_tip"));

        // 用户协议
        builder.setSpan(new NoUnderlineClickableSpan(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the user protocol in a web dialog, using the URL GlobalConfig returns at
                // tap time.
                ProtocolWebDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_user"), GlobalConfig.getInstance().getUserProtocolURL());
            }
        }), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私政策
        builder.setSpan(new NoUnderlineClickableSpan(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The privacy link works the same way as the user protocol link, with its own
                // title and URL.
                ProtocolWebDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_private"), GlobalConfig.getInstance().getPrivacyProtocolURL());
            }
        }), 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 生成协议文本
        txtProtocol.setText(builder);
        // Each color span reaches one character further on both sides than its click span: 7 to 13
        // around the 8 to 12 link, and 14 to 20 around the 15 to 19 link.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
                7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
                14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the ClickableSpans respond to taps. The text is set again so
        // the view shows the builder with the color spans included.
        txtProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        txtProtocol.setText(builder);

        // 按钮事件绑定
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Protocol consent gate: if the box is unticked, a toast is shown and nothing else
                // happens.
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                //登录方式有账号密码登录
                if (GlobalConfig.getInstance().getLoginEntryType() == 3) {
                    // The entry type is read again at click time. Username is checked before
                    // password, each with its own message resource, and the first empty field
                    // stops the login.
                    if (UGActivityHelper.checkEmpty(activity, txtUserName,
                            "R.string.ug_username_empty")) {
                        return;
                    }
                    if (UGActivityHelper.checkEmpty(activity, txtPassword,
                            "R.string.ug_password_empty")) {
                        return;
                    }
                    // The field text is sent exactly as typed; this class does no trimming or
                    // format check.
                    doUserPasswordLogin(txtUserName.getText().toString(),
                            txtPassword.getText().toString());
                } else {
                    // In phone-first mode only emptiness is checked here, not the format of the
                    // number.
                    if (UGActivityHelper.checkEmpty(activity, txtPhoneNum,
                            "R.string.ug_phone_empty")) {
                        return;
                    }
                    // 是否已发送短信验证码
                    GlobalTimer.TDelayTask timer = GlobalTimer.getInstance().getTask(
                            "phone_sms_code");
                    // The "phone_sms_code" task is created by appendTimeDelay after a successful
                    // send. While it exists, the button skips resending and goes straight to code
                    // entry; otherwise it requests a new code, and doSendSMSCode moves on once
                    // that succeeds.
                    if (timer != null) {
                        if (flowCallback != null) {
                            // 验证短信验证码
                            flowCallback.onPhoneLoginContinue(txtPhoneNum
                                    .getText().toString());
                        }
                    } else {
                        // 发送验证码
                        doSendSMSCode(txtPhoneNum.getText().toString());
                    }
                }
            }
        });
        //手机快捷登录
        imgPhoneSmsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS shortcut also requires the protocol box, then only hands navigation to
                // the callback.
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // 跳转手机快捷登录UI
                if (flowCallback != null) {
                    flowCallback.onGotoPhoneSmsLogin();
                }
            }
        });
        //一键登录入口
        oneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-tap login goes to the callback without the protocol check, and the phone
                // icon below calls the same callback method.
                if (flowCallback != null) {
                    flowCallback.onGotoOneLogin();
                }
            }
        });
        //手机登录
        imgPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onGotoOneLogin();
                }
            }
        });
        //qq登录
        imgQqLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Loading is shown before the plugin call and hidden again in each of the three
                // listener outcomes.
                showLoading();

                QQLoginPlugin.getInstance().login(activity, new IQQLoginListener() {

                    @Override
                    public void onQQLoginSuccess(UUser data) {
                        hideLoading();
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginSuccess(data);
                        }
                    }

                    @Override
                    public void onQQLoginFailed(String reason) {
                        // Failure and cancel both map to onSocialLoginFailed, and the reason
                        // string is not passed on.
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onQQLoginCanceled() {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });
        //微信登录
        imgWxLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                showLoading();

                // Follows the QQ flow: loading around the plugin call, success forwards the user,
                // and failure or cancel both report onSocialLoginFailed.
                WXLoginPlugin.getInstance().login(activity, new IWXLoginListener() {

                    @Override
                    public void onWXLoginSuccess(UUser data) {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginSuccess(data);
                        }
                    }

                    @Override
                    public void onWXLoginFailed(String reason) {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onWXLoginCanceled() {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });

        //TapTap登录
        imgTapLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                showLoading();

                // TapTap uses the same pattern as QQ and WeChat, including reporting failure and
                // cancel the same way.
                TapLoginPlugin.getInstance().login(activity, new ITapLoginListener() {

                    @Override
                    public void onTapLoginSuccess(UUser data) {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginSuccess(data);
                        }
                    }

                    @Override
                    public void onTapLoginFailed(String reason) {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onTapLoginCanceled() {
                        hideLoading();

                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });
        //试玩
        imgAutoRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                showLoading();

                // Trial login registers an account tied to the device ID from DeviceUtils; both
                // outcomes are posted to the UI thread before they touch views or toasts.
                UserApi.registerWithAuto(DeviceUtils.getDeviceID(activity),
                        new IApiListener<UUser>() {

                            @Override
                            public void onFailed(int code, final String msg) {
                                Log.e("XSDK", "sdk register with auto failed. code:"
                                        + code + ";msg:" + msg);

                                // On failure the server message is shown as a toast and the screen
                                // stays as it is, so the user can try again.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();

                                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final UUser data) {
                                Log.d("XSDK", "sdk register with auto success");

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();

                                        // The new account's name is stored as its quick name
                                        // before the callback receives the user.
                                        data.setQuickName(data.getName());
                                        ResourceUtils.showTip(activity, "R.string.ug_register_suc");

                                        if (flowCallback != null) {
                                            flowCallback.onAutoRegisterSuccess(data);
                                        }
                                    }
                                });
                            }

                        });
            }
        });
        // The register text and the register layout both raise the same callback.
        registerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginGotoRegister();
                }
            }
        });
        layoutRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginGotoRegister();
                }
            }
        });

        // Raises onPhoneLoginGotoOtherLogin; which screen follows is up to the host.
        txtPasswordLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginGotoOtherLogin();
                }
            }
        });

        // Forgot-password only notifies the callback; no input is read or checked.
        txtForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginGotoFindPassword();
                }
            }
        });

        return vRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume the stored number is written back into the field. A number given before
        // the view existed appears once the view is ready, but any text the user typed in the
        // field is replaced by that stored value.
        if (!TextUtils.isEmpty(phoneNum)) {
            setPhoneNum(phoneNum);
        }
    }

    /**
     * Handlers read the field at event time, so the callback can be set before or after
     * onCreateView.
     */
    public void setFlowCallback(IPhoneLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * Before the view exists only the flag is stored, and onCreateView applies it. After that, the
     * button is updated directly.
     */
    public void setHideBack(boolean hide) {
        this.hideBack = hide;
        if (btnLoginBack != null) {
            btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Before the view exists only the number is stored, and onResume writes it into the input
     * later.
     */
    public void setPhoneNum(String phone) {
        this.phoneNum = phone;
        if (txtPhoneNum != null) {
            txtPhoneNum.setText(phone);
        }
    }

    /**
     * 开始短信验证码的60秒冷却计时
     */
    private void appendTimeDelay() {
        // Registers the "phone_sms_code" task with a delay of 60. Both listener methods are empty,
        // so the task serves only as the marker that the login button checks.
        GlobalTimer.getInstance().delayRun("phone_sms_code", 60,
                new GlobalTimer.TTimerListener() {

                    @Override
                    public void onLeftTimeChanged(GlobalTimer.TDelayTask timerTask) {
                    }

                    @Override
                    public void onTimeOver() {
                    }
                });
    }



    // 发送短信验证码
    private void doSendSMSCode(String phoneNum) {
        // Loading stays visible until UserApi replies; both reply paths hide it on the UI thread.
        showLoading();
        // The listener is a raw IApiListener, so success data arrives as Object and is not used.
        UserApi.sendSMSCode(0,phoneNum,
                  new IApiListener() {

                      @Override
                      public void onFailed(int code, final String msg) {
                          Log.e("XSDK", "sms code send failed. code:" + code + "; msg:" + msg);

                          activity.runOnUiThread(new Runnable() {

                              @Override
                              public void run() {
                                  hideLoading();

                                  Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                              }
                          });
                      }

                      @Override
                      public void onSuccess(Object data) {
                          Log.d("XSDK", "sdk sms code send success");

                          activity.runOnUiThread(new Runnable() {

                              @Override
                              public void run() {
                                  hideLoading();

                                  // The cooldown starts only after a successful send, so after a
                                  // failed send the button can request a code again.
                                  appendTimeDelay();

                                  ResourceUtils.showTip(activity,"R.string.ug_code_sent");
                                  if (flowCallback != null) {
                                      // The number passed on is read from the field when the reply
                                      // arrives, not taken from the phoneNum argument.
                                      flowCallback.onPhoneLoginContinue(txtPhoneNum.getText().toString());
                                  }
                              }
                          });
                      }

                  });
    }



    /**
     * Logs in with username, password and the device ID from DeviceUtils. Both outcomes are posted
     * to the UI thread, and the success path hands the user to onUserPasswordLoginSuccess.
     */
    private void doUserPasswordLogin(final String username,
                                     final String password) {
        showLoading();

        UserApi.login(username, password, DeviceUtils.getDeviceID(activity),
                new IApiListener<UUser>() {

                    @Override
                    public void onFailed(int code, final String msg) {
                        // On failure the form keeps its contents and the server message is shown
                        // as a toast.
                        Log.e("XSDK", "sdk login failed. code:" + code + ";msg:" + msg);

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideLoading();

                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final UUser data) {
                        Log.d("XSDK", "sdk login success");

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideLoading();

                                // The quick name is the username as typed, whereas trial login
                                // uses the name returned in the user data.
                                data.setQuickName(username);
                                ResourceUtils.showTip(activity,
                                        "R.string.ug_login_suc");

                                if (flowCallback != null) {
                                    flowCallback.onUserPasswordLoginSuccess(data);
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Contract the host implements to react to this screen. Every navigation choice and every
     * login outcome from the fragment arrives through one of these methods.
     */
    public static interface IPhoneLoginFlowCallback {

        // 跳转登录主页
        public void onPhoneLoginBack();

        // 验证短信验证码
        public void onPhoneLoginContinue(String phone);

        // 跳转忘记密码
        public void onPhoneLoginGotoFindPassword();

        // 跳转注册
        public void onPhoneLoginGotoRegister();

        // 跳转其它登录方式
        public void onPhoneLoginGotoOtherLogin();

        // 跳转一键登录
        public void onGotoOneLogin();

        // 跳转手机快捷登录
        public void onGotoPhoneSmsLogin();

        // QQ、微信、TapTap登录成功
        public void onSocialLoginSuccess(UUser userInfo);

        // QQ、微信、TapTap登录失败或取消
        public void onSocialLoginFailed();

        // 用户名、密码登录成功
        public void onUserPasswordLoginSuccess(UUser user);

        // 试玩登录成功
        public void onAutoRegisterSuccess(UUser userInfo);

    }
}
