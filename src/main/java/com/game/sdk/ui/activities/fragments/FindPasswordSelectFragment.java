/*
 * Inflates the find-password choice screen, finds its three controls by resource name, and passes
 * each click to one method of IFindPasswordSelectFlowCallback. The callback sits in a field and is
 * read only when a click happens, so it can be set before or after the view is created. A click
 * while it is null does nothing.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;

/**
 * First screen of the find-password flow: the player chooses to reset by phone, to ask support
 * (other means), or to go back to login. Each choice is only passed to the flow callback.
 */
public class FindPasswordSelectFragment extends BaseFragment {

    public interface IFindPasswordSelectFlowCallback {
        /**
         * 通过手机号找回
         */
        void onFindPasswordByPhone();

        /**
         * 通过其他方式（联系客服）找回
         */
        void onFindPasswordByOther();

        /**
         * 取消找回，返回登录
         */
        void onFindPasswordCancel();
    }

    /**
     * Null until setFlowCallback is called, which is why every click handler checks it first.
     */
    private IFindPasswordSelectFlowCallback flowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses activity from BaseFragment, which is set in onAttach, so this has to run while the
        // fragment is attached. A missing layout gives id 0, and inflating id 0 throws.
        View root = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_select_view"), container, false);

        // The layout must contain all three ids. A missing one leaves its variable null, and
        // setting its listener below then throws NullPointerException.
        Button btnByPhone = ResourceUtils.getViewByParent(root, "R.id.ug_find_pwd_by_phone");
        Button btnByOther = ResourceUtils.getViewByParent(root, "R.id.ug_find_pwd_by_other");
        LinearLayout btnBack = ResourceUtils.getViewByParent(root, "R.id.ug_btn_back");
        // A LinearLayout is not clickable by default; this marks it clickable before its listener
        // is set.
        btnBack.setClickable(true);

        btnByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordByPhone();
                }
            }
        });

        btnByOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordByOther();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordCancel();
                }
            }
        });
        return root;
    }

    /**
     * Replaces any earlier callback, and passing null turns all three controls into no-ops.
     */
    public void setFlowCallback(IFindPasswordSelectFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
