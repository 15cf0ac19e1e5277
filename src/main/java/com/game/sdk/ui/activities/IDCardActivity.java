/*
 * Shows the real-name check as a single fragment and forwards its outcome to IDCardManager.
 * onAttachFragment wires the callback on each attach, including after recreation, and the fragment
 * is pushed only on a fresh start.
 */
package com.game.sdk.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;

public class IDCardActivity extends BaseFragmentActivity implements
        RealNameFragment.IRealNameFlowCallback{

    private RealNameFragment realNameFragment;

    @Override
    public void onAttachFragment(Fragment fragment) {

        if (fragment instanceof RealNameFragment) {
            RealNameFragment f = (RealNameFragment) fragment;
            f.setFlowCallback(this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, in the same order as in FindPasswordActivity.
        if (GlobalConfig.getInstance().isOrientationLandscape()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        this.realNameFragment = findOrCreateFragment(RealNameFragment.class);
        // Skipped on recreation because the fragment manager already restores the pushed fragment.
        if (savedInstanceState == null){
            this.push(this.realNameFragment);
        }
    }

    @Override
    public void onRealNameCheckCancel() {
        finish();
        IDCardManager.getInstance().onIDCardVerifyCancel();
    }

    /**
     * Both outcomes call finish first, so the manager is told after this screen's close has
     * already been requested.
     */
    @Override
    public void onRealNameCheckSuccess(boolean isLimited) {
        finish();
        // isLimited is passed through to the manager unchanged.
        IDCardManager.getInstance().onIDCardVerifySuccess(isLimited);
    }
}
