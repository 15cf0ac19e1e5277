/*
 * Runs the find-password flow as a stack of four fragments and implements each fragment's
 * callback, so the activity alone decides which screen comes next. The select screen branches to
 * phone-number input or to help; phone input continues to password reset and passes the number
 * along; the back actions pop the stack. Cancelling on the select screen, or finishing the reset,
 * opens LoginActivity and closes this activity. Fragment references are obtained once in onCreate
 * and pushed on demand, while onAttachFragment wires the callbacks on each attach.
 */
package com.game.sdk.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.ui.activities.fragments.FindPasswordSelectFragment;
import com.game.sdk.ui.activities.fragments.PhoneNumInputFragment;
import com.game.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;
import com.game.sdk.ui.utils.UGActivityHelper;

public class FindPasswordActivity extends BaseFragmentActivity implements
        FindPasswordSelectFragment.IFindPasswordSelectFlowCallback,
        PhoneNumInputFragment.IFindPasswordFlowCallback,
        ResetPasswordFragment.IResetPasswordFlowCallback,
        UserHelpFragment.IUserHelpFlowCallback {

    private FindPasswordSelectFragment selectFragment;
    private PhoneNumInputFragment phoneNumInputFragment;
    private ResetPasswordFragment resetPasswordFragment;
    private UserHelpFragment helpFragment;

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Also runs for fragments the system restores after recreation, so their callbacks point
        // at the new activity instance.
        if (fragment instanceof FindPasswordSelectFragment) {
            FindPasswordSelectFragment f = (FindPasswordSelectFragment) fragment;
            f.setFlowCallback(this);
        } else if (fragment instanceof PhoneNumInputFragment) {
            PhoneNumInputFragment f = (PhoneNumInputFragment) fragment;
            f.setFlowCallback(this);
        } else if (fragment instanceof ResetPasswordFragment) {
            ResetPasswordFragment f = (ResetPasswordFragment) fragment;
            f.setFlowCallback(this);
        } else if (fragment instanceof UserHelpFragment) {
            UserHelpFragment f = (UserHelpFragment) fragment;
            f.setFlowCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, ahead of any fragment lookup or push.
        if (GlobalConfig.getInstance().isOrientationLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置横屏
        }

        super.onCreate(savedInstanceState);
        // The four references are kept for the activity's lifetime, so the callbacks below can
        // push them directly.
        this.selectFragment = findOrCreateFragment(FindPasswordSelectFragment.class);
        this.phoneNumInputFragment = findOrCreateFragment(PhoneNumInputFragment.class);
        this.resetPasswordFragment = findOrCreateFragment(ResetPasswordFragment.class);
        this.helpFragment = findOrCreateFragment(UserHelpFragment.class);


        // On recreation the fragment manager restores its own back stack, so pushing here again
        // would add a second select screen.
        if (savedInstanceState == null) {
            this.push(selectFragment);
        }
    }

    // ----------------------------------
    // IFindPasswordSelectFlowCallback
    // ----------------------------------

    @Override
    public void onFindPasswordByOther() {
        this.push(this.helpFragment);
    }

    @Override
    public void onFindPasswordByPhone() {
        this.push(this.phoneNumInputFragment);
    }

    @Override
    public void onFindPasswordCancel() {
        // Returns to login with showQuickLogin true and fillAccount false, unlike the success
        // path, which sends no extras; both pass 8000 to startForActivity.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("showQuickLogin", true);
        intent.putExtra("fillAccount", false);
        UGActivityHelper.startForActivity(this, intent, 8000);
        finish();
    }

    // ------------------------------------------------
    // IFindPasswordFlowCallback
    // ------------------------------------------------

    @Override
    public void onPhoneNumBack() {
        // Pops only the top entry, returning to the screen that pushed phone input.
        this.fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneNumContinue(String phoneNum) {
        // The number is handed over before the push, so the reset screen already holds it when it
        // is shown.
        this.resetPasswordFragment.setPhoneNum(phoneNum);
        this.push(this.resetPasswordFragment);
    }

    // ------------------------------------------------
    // IResetPasswordFlowCallback
    // ------------------------------------------------

    @Override
    public void onResetPasswordBack() {
        this.fragmentManager.popBackStack();
    }

    @Override
    public void onResetPasswordSuccess() {
        // Uses the same 8000 value as onFindPasswordCancel but adds no extras.
        Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
        UGActivityHelper.startForActivity(this, intent, 8000);
        finish();
    }

    // ------------------------------------------------
    // IUserHelpFlowCallback
    // ------------------------------------------------

    @Override
    public void onHelpBack() {
        this.fragmentManager.popBackStack();
    }
}
