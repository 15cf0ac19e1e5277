/*
 * Tracks the hosting activity between attach and detach, and wraps the SDK's loading indicator for
 * subclasses.
 */
package com.game.sdk.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the SDK's screens. activity is the hosting activity while the fragment is attached and
 * null otherwise, so late callbacks can tell that the screen is gone.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is used instead of the context argument, so the field always holds the
        // fragment's host Activity.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    protected void showLoading() {
        // Nothing is shown once the fragment is detached, since there is then no activity to show
        // it on.
        if (activity != null) {
            UGLoadingUtils.showCustomLoading(activity, ResourceUtils.getString(activity, "R.string.ug_loading"));
        }
    }

    protected void hideLoading() {
        // Hiding needs no activity, so it still runs after the fragment is detached.
        UGLoadingUtils.hideCustomLoading();
    }
}
