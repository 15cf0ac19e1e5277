/*
 * Runs the SDK login flow in one activity by pushing fragments and reacting to their flow
 * callbacks. Most routes that yield a user end in doLoginSuc. It stores the user in LoginManager,
 * may push phone binding, then runs checkRealName. triggerLoginSuccess then closes the activity
 * and notifies LoginManager. Phone and SMS logins go through doPhoneLogin instead, which skips the
 * binding step. Each fragment is created once in onCreate and wired back to this activity in
 * onAttachFragment. Back actions pop the fragment back stack, while find-password and one-login
 * leave this activity entirely.
 */
package com.game.sdk.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.onelogin.AliYunOneLogin;
import com.game.sdk.service.login.qq.QQLoginPlugin;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;
import com.game.sdk.ui.activities.fragments.AutoRegisterTipFragment;
import com.game.sdk.ui.activities.fragments.LoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneBindFragment;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneSmsLoginFragment;
import com.game.sdk.ui.activities.fragments.QuickLoginFragment;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.ui.activities.fragments.SMSCodeFragment;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.utils.DeviceUtils;

public class LoginActivity extends BaseFragmentActivity
        implements QuickLoginFragment.IQuickLoginFlowCallback,
        LoginFragment.ILoginFlowCallback,
        PhoneLoginFragment.IPhoneLoginFlowCallback,
        SMSCodeFragment.ISMSCodeFlowCallback,
        UserRegisterFragment.IRegisterFlowCallback,
        PhoneBindFragment.IPhoneBindFlowCallback,
        RealNameFragment.IRealNameFlowCallback,
        AutoRegisterTipFragment.IAutoRegisterTipFlowCallback,
        PhoneSmsLoginFragment.IPhoneSmsLoginFlowCallback
{

    /**
     * Read once from the launching intent. When true and a previous account is stored, quick login
     * is the first screen instead of phone login.
     */
    private boolean showQuickLogin = false;
    /**
     * When true, the phone-login screen is prefilled with the last account's name, but only if
     * that account is a phone account.
     */
    private boolean fillAccount = false;

    /**
     * Each fragment field holds one instance for the activity's lifetime. Callbacks reuse it,
     * setting values such as a phone number before pushing it again.
     */
    private QuickLoginFragment quickLoginFragment;
    private PhoneLoginFragment phoneLoginFragment;
    private LoginFragment loginFragment;
    private SMSCodeFragment smsCodeFragment;
    private UserRegisterFragment userRegisterFragment;
    private PhoneBindFragment bindFragment;
    private RealNameFragment realNameFragment;
    private AutoRegisterTipFragment autoRegisterTipFragment;
    private PhoneSmsLoginFragment phoneSmsLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any fragment is created, only when the global
        // config asks for landscape.
        if(GlobalConfig.getInstance().isOrientationLandscape())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);

        showQuickLogin = getIntent().getBooleanExtra("showQuickLogin",false);
        fillAccount = getIntent().getBooleanExtra("fillAccount",false);

        // Runs on every creation, including recreation with saved state, so these fields are set
        // even when no start screen is pushed below.
        quickLoginFragment = findOrCreateFragment(QuickLoginFragment.class);
        phoneLoginFragment = findOrCreateFragment(PhoneLoginFragment.class);
        smsCodeFragment = findOrCreateFragment(SMSCodeFragment.class);
        loginFragment = findOrCreateFragment(LoginFragment.class);
        userRegisterFragment = findOrCreateFragment(UserRegisterFragment.class);
        bindFragment = findOrCreateFragment(PhoneBindFragment.class);
        realNameFragment = findOrCreateFragment(RealNameFragment.class);
        autoRegisterTipFragment = findOrCreateFragment(AutoRegisterTipFragment.class);
        phoneSmsLoginFragment = findOrCreateFragment(PhoneSmsLoginFragment.class);

        // Only the first creation pushes a start screen; on recreation nothing is pushed here.
        if(null == savedInstanceState){
            AccountStore.UserAccountItem lastAccount = AccountStore.getInstance().getLastAccount();
            // Example: showQuickLogin=true with no stored account still falls through to phone
            // login, since quick login needs a last account.
            if(lastAccount != null && showQuickLogin){
                push(quickLoginFragment);
            }else{
                if(fillAccount && lastAccount != null){
                    // Prefill happens only for phone accounts with a non-empty name; otherwise the
                    // phone screen opens empty.
                    if(lastAccount.isPhone() && !TextUtils.isEmpty(lastAccount.getName())){
                        phoneLoginFragment.setPhoneNum(lastAccount.getName());
                    }
                }
                push(phoneLoginFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each attached fragment of a known type, new or restored, gets this activity as its flow
        // callback; fragments of other types get none.
        if(fragment instanceof QuickLoginFragment){
            ((QuickLoginFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof LoginFragment){
            ((LoginFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof PhoneLoginFragment){
            ((PhoneLoginFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof SMSCodeFragment){
            ((SMSCodeFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof UserRegisterFragment){
            ((UserRegisterFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof PhoneBindFragment){
            ((PhoneBindFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof RealNameFragment){
            ((RealNameFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof AutoRegisterTipFragment){
            ((AutoRegisterTipFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof PhoneSmsLoginFragment){
            ((PhoneSmsLoginFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in LoginActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in LoginActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("XSDK", "onStop called in LoginActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("XSDK", "onDestroy called in LoginActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // QQ login results are forwarded for every request code, ahead of the base class handling.
        QQLoginPlugin.getInstance().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onQuickLoginGotoLogin(boolean isFromOtherLogin) {
        // Coming from another login screen keeps the back button visible; otherwise it is hidden.
        // The phone number is cleared so a prefill from an earlier visit does not linger.
        phoneLoginFragment.setHideBack(!isFromOtherLogin);
        phoneLoginFragment.setPhoneNum("");
        push(phoneLoginFragment);
    }

    /**
     * Reads back the user that doLoginSuc stored. Real-name verification is pushed only when the
     * config enables it after login and the user needs it; otherwise login completes at once.
     */
    private void checkRealName(){
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && user.isNeedRealName()) {
            //进行实名认证
            push(realNameFragment);
        } else {
            triggerLoginSuccess();
        }

    }

    /**
     * The user is stored as current login user first, because checkRealName and later steps read
     * it back from LoginManager. The order is bind phone, then real name, then success.
     */
    private void doLoginSuc(UUser user){
        LoginManager.getInstance().setCurrLoginUser(user);

        //首先验证用户是否绑定了手机号
        if(GlobalConfig.getInstance().isBindOpen() && user.isNeedBind()){
            push(bindFragment);
        }else{
            checkRealName();
        }
    }

    @Override
    public void onPhoneBindCancel() {
        onPhoneBindFinished();
    }

    @Override
    public void onPhoneBindSuccess() {
        onPhoneBindFinished();
    }

    private void onPhoneBindFinished(){
        checkRealName();
    }

    @Override
    public void onRealNameCheckCancel() {
        // Skipping real-name verification still completes login normally.
        triggerLoginSuccess();
    }

    @Override
    public void onRealNameCheckSuccess(final boolean disabled) {
        // The activity finishes before any tip dialog, so the dialog below is shown on
        // LoginManager's context rather than on this activity.
        finish();

        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // Adults complete login at once; others see an age-based tip first. Example: with
        // disabled=false, age 17 gets the over-16 tip, age 10 the over-8 tip, age 5 the below-8
        // tip. disabled=true overrides age and shows the limit tip.
        if(user.getAge() >= 18){
            LoginManager.getInstance().onLoginSuccess();
        }else{

            String msg = "";
            if(disabled){
                msg = ResourceUtils.getString(LoginManager.getInstance().getContext(),"R.string.ug_rn_tip_limit_after_realname");
            }else{
                if(user.getAge() >= 16){
                    msg = ResourceUtils.getString(LoginManager.getInstance().getContext(), "R.string.ug_rn_tip_over_16");
                }else if(user.getAge() >= 8){
                    msg = ResourceUtils.getString(LoginManager.getInstance().getContext(), "R.string.ug_rn_tip_over_8");
                }else{
                    msg = ResourceUtils.getString(LoginManager.getInstance().getContext(), "R.string.ug_rn_tip_below_8");
                }
            }
            // The third argument is !disabled. When disabled, a click finishes LoginManager's
            // activity and ends the process instead of completing login.
            RealNameTipDialog.showDialog(LoginManager.getInstance().getContext(), msg,
                    !disabled, new RealNameTipDialog.IRealNameTipClickListener() {
                        @Override
                        public void onClicked() {
                            if(disabled){
                                //退出app
                               LoginManager.getInstance().getContext().finish();
                               System.exit(0);
                            }else{
                                LoginManager.getInstance().onLoginSuccess();
                            }
                        }
                    });
        }
    }

    @Override
    public void onAutoRegisterTipClose(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onLoginBackTo() {
        // Back actions from sub-screens pop one fragment off the back stack.
        fragmentManager.popBackStack();
    }

    @Override
    public void onLoginGotoRegister() {
        push(userRegisterFragment);
    }

    @Override
    public void onSocialLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onSocialLoginFailed() {
        // A failed social login only shows a tip; the user stays on the current screen.
        ResourceUtils.showTip(LoginActivity.this, "R.string.ug_social_login_failed");
    }

    @Override
    public void onPhoneLoginBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneLoginContinue(String phoneNum) {
        // The number is set on the shared SMS code fragment before it is pushed, so that screen
        // receives the phone number entered here.
        smsCodeFragment.setPhoneNum(phoneNum);
        push(smsCodeFragment);
    }

    @Override
    public void onPhoneLoginGotoRegister() {
        push(userRegisterFragment);
    }

    @Override
    public void onPhoneLoginGotoOtherLogin() {
        push(loginFragment);
    }

    @Override
    public void onPhoneLoginGotoFindPassword() {
        //跳转到找回密码页面
        Intent intent = new Intent(LoginActivity.this,FindPasswordActivity.class);
        // Find-password runs in its own activity. This activity is finished right after starting
        // it, so it is not left underneath.
        UGActivityHelper.startForActivity(this, intent, 8002);
        finish();
    }

    @Override
    public void onSMSCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onSMSCodeContinue(String phoneNum, String smsCode) {
        // This path and onPhoneSmsLoginContinue share doPhoneLogin.
        doPhoneLogin(phoneNum,smsCode);
    }

    @Override
    public void onQuickLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onQuickLoginGotoLoginWithFillAccount(AccountStore.UserAccountItem account) {
        // Example: a stored normal account opens account/password login prefilled with its name,
        // but only if normal login is enabled. Any other case, including a null account, opens
        // phone login, prefilled only when the login type is 2.
        if(GlobalConfig.getInstance().isLoginNormalTypeOpen()
                && account != null && account.isNormalAccount()){
            loginFragment.setHideBack(false);
            loginFragment.setUsername(account.getName());
            push(loginFragment);
        }else{
            phoneLoginFragment.setHideBack(false);
            //手机号登录
            if(account != null && account.getLoginType() == 2){
                phoneLoginFragment.setPhoneNum(account.getName());
            }
            push(phoneLoginFragment);
        }
    }

    @Override
    public void onUserNameRegisterSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onFromUserRegisterBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onAutoRegisterSuccess(UUser user) {
        // Auto-registered users see a tip screen first; closing it reaches doLoginSuc through
        // onAutoRegisterTipClose.
        autoRegisterTipFragment.setUserInfo(user);
        push(autoRegisterTipFragment);
    }

    @Override
    public void onUserPasswordLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onLoginGotoFindPassword() {
        //跳转到找回密码页面
        Intent intent = new Intent(LoginActivity.this,FindPasswordActivity.class);
        UGActivityHelper.startForActivity(this, intent, 8002);
        finish();
    }

    @Override
    public void onGotoPhoneSmsLogin() {
        push(phoneSmsLoginFragment);
    }

    @Override
    public void onFromPhoneSmsLoginBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneSmsLoginContinue(String phoneNum, String smsCode) {
        doPhoneLogin(phoneNum,smsCode);
    }

    @Override
    public void onGotoOneLogin() {
        //关闭login activity
        finish();

        //跳转到oneLogin登录界面
        overridePendingTransition(
                ResourceUtils.getResourceID(this, "R.anim.ug_push_in_right"),
                ResourceUtils.getResourceID(this, "R.anim.ug_push_out_left"));

        // Started on LoginManager's context because this activity was finished above. The
        // transition override follows finish() so the slide animation applies to closing this
        // screen.
        AliYunOneLogin.getInstance().startLogin(LoginManager.getInstance().getContext());
    }

    private void doPhoneLogin(String phoneNum, String smsCode){

        // Loading is shown before the request and hidden in both callbacks.
        showLoading();

        //获取底层sdk的配置参数
        String autoRegisterCfg = GlobalConfig.getInstance().getLocalConfig("ug.phone.login.auto.register");
        // Auto-register defaults to on: a missing or empty setting means true, otherwise only a
        // case-insensitive "true" enables it. Example: "TRUE" enables it, "1" does not.
        boolean autoRegister = TextUtils.isEmpty(autoRegisterCfg) || "true".equalsIgnoreCase(autoRegisterCfg);

        // Both callbacks hop to the UI thread with runOnUiThread before touching the loading view,
        // fragments or toasts.
        UserApi.phoneLogin(phoneNum, smsCode,
                DeviceUtils.getDeviceID(this), autoRegister, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser user) {
                Log.d("XSDK","sdk phone login success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // The phone number becomes the user's quick name before the user is made
                        // current. Unlike doLoginSuc, this path has no phone-binding step and goes
                        // straight to the real-name check.
                        user.setQuickName(phoneNum);
                        LoginManager.getInstance().setCurrLoginUser(user);

                        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && user.isNeedRealName()) {
                            //进行实名认证
                            push(realNameFragment);
                        } else {
                            triggerLoginSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, final String msg) {
                Log.e("XSDK","sdk phone login failed. code:"+errCode+";msg:"+msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Failure shows the message from the failure callback and leaves the user
                        // on the current screen to try again.
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Finish comes before notifying LoginManager, so the login UI is already closing when success
     * is reported.
     */
    private void triggerLoginSuccess(){
        finish();
        LoginManager.getInstance().onLoginSuccess();
    }

}
