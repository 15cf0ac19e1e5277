/*
 * Hosts a stack of fragment screens in one container view that the activity builds in code rather
 * than inflating. onCreate sets up the fragment manager and the container. push replaces the shown
 * fragment, tagging it with its class name, and records the step on the back stack.
 * findOrCreateFragment looks that tag up again, so a subclass reuses a restored fragment instead
 * of adding a second one. onBackPressed pops steps but never the last, and showLoading and
 * hideLoading forward to the loading dialog shared across the SDK.
 */
package com.game.sdk.ui.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the SDK's multi-screen activities. Each screen is a fragment shown in one full-size
 * container; push() shows the next screen and back returns to the previous one. Subclasses wire
 * their fragments' callbacks in onAttachFragment, which also runs for fragments restored after
 * recreation.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Fixed id of the container, so fragments restored from saved state find it again. It lies
     * below the range aapt gives resource ids (0x01000000 and up).
     */
    private static final int CONTAINER_ID = 0x00ff0001;

    /**
     * Assigned in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        // The container gets the same fixed id on every creation, which is what lets restored
        // fragments be put back into it.
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The fragment of this class already known to the fragment manager (tagged with the class
     * name by push, also after recreation), else a new instance.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T findOrCreateFragment(Class<T> clazz) {
        Fragment fragment = fragmentManager.findFragmentByTag(clazz.getName());
        // isInstance is false for null, so a missing tag falls through to a new instance; so does
        // a tag held by a fragment of another class.
        if (clazz.isInstance(fragment)) {
            return (T) fragment;
        }
        try {
            // newInstance needs a public no-argument constructor; any failure is rethrown
            // unchecked with the class name in the message.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("create fragment failed:" + clazz.getName(), e);
        }
    }

    /**
     * Replaces the current screen with the fragment and adds the step to the back stack, so back
     * (or fragmentManager.popBackStack()) returns to the previous screen.
     */
    protected void push(Fragment fragment) {
        // The class name serves as both the fragment tag and the back-stack entry name, and
        // findOrCreateFragment depends on this tag.
        String tag = fragment.getClass().getName();
        Log.d("XSDK", "push fragment:" + tag);
        // Pushes often follow a server answer, which may arrive after the state was saved.
        fragmentManager.beginTransaction()
                .replace(CONTAINER_ID, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Back pops one screen. The first screen stays: the flows end only through their own
     * buttons, which report the result.
     */
    @Override
    public void onBackPressed() {
        // The first pushed screen is entry 1, so with 0 or 1 entries back does nothing; super is
        // never called, so back never finishes the activity.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * The text is looked up by resource name on each call, and the dialog is the single one held
     * by UGLoadingUtils, so hideLoading from any screen closes it.
     */
    public void showLoading() {
        UGLoadingUtils.showCustomLoading(this, ResourceUtils.getString(this, "R.string.ug_loading"));
    }

    public void hideLoading() {
        UGLoadingUtils.hideCustomLoading();
    }
}
