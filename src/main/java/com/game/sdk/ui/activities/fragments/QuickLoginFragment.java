/*
 * Shows the most recently used saved account and lets the user log back in with its stored login
 * type, uid and token through UserApi.autoLogin. The lastAccount field holds the current
 * selection. updateAccount sets it and redraws the icon, name and last-login time, and the
 * account-list dialog can switch it or replace it when the shown entry is removed. doAutoLogin
 * reads it to log in. Results go to IQuickLoginFlowCallback: success carries the logged-in user,
 * while failure or an unusable account sends the flow to full login with the account to prefill.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.dialog.UserListDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.TimeUtils;
import com.game.sdk.utils.DeviceUtils;

/**
 * 功能描述: 快速登陆
 **/
public class QuickLoginFragment extends BaseFragment {
    private TextView txtCurrSelected;
    private TextView txtLoginedTime;
    private Button btnLogin;

    private ImageView imgQuickLogin;

    private IQuickLoginFlowCallback flowCallback;
    /**
     * Kept so the removal handler can close the dialog once no saved account is left.
     */
    private UserListDialog userListDialog;
    /**
     * Current selection, also what doAutoLogin logs in with; null when AccountStore returns no
     * last account.
     */
    private AccountStore.UserAccountItem lastAccount;

    public interface IQuickLoginFlowCallback {
        void onQuickLoginSuccess(UUser loginedUser);
        void onQuickLoginGotoLogin(boolean isFromOtherLogin);
        // 转向其他登录填充信息
        void onQuickLoginGotoLoginWithFillAccount(AccountStore.UserAccountItem account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_quick_login_view"), container,false);
        txtCurrSelected = ResourceUtils.getViewByParent(root,"R.id.ug_selected_account");
        txtLoginedTime = ResourceUtils.getViewByParent(root,"R.id.ug_last_time");
        imgQuickLogin = ResourceUtils.getViewByParent(root,"R.id.ug_quick_login_img");
        LinearLayout btnCurrAccount = ResourceUtils.getViewByParent(root,"R.id.btn_curr_account");
        btnCurrAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userListDialog = UserListDialog.show(activity, new UserListDialog.UserAccountChangedListener() {
                    @Override
                    public void onAccountChanged(AccountStore.UserAccountItem item) {
                        updateAccount(item);
                    }

                    @Override
                    public void onAccountRemoved(AccountStore.UserAccountItem item) {
                        // Only removing the entry currently shown matters. The next last account
                        // from AccountStore then becomes the selection, or, when none is left, the
                        // dialog is closed and the flow goes to login.
                        if(item.getUid().equals(lastAccount.getUid())){
                            if((lastAccount = AccountStore.getInstance().getLastAccount()) == null){
                                if(userListDialog != null){
                                    userListDialog.closeSelf();
                                }
                                if (flowCallback != null) {
                                    flowCallback.onQuickLoginGotoLogin(false);
                                }
                             }else{
                                // updateAccount receives a second read of getLastAccount and
                                // stores it again before redrawing.
                                updateAccount(AccountStore.getInstance().getLastAccount());
                            }
                        }
                    }
                });

            }
        });

        TextView btnOtherLogin = ResourceUtils.getViewByParent(root,"R.id.ug_other_login");
        btnOtherLogin.setClickable(true);
        btnOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    // Passes true here, while removing the last saved account passes false.
                    flowCallback.onQuickLoginGotoLogin(true);
                }

            }
        });
        btnLogin = ResourceUtils.getViewByParent(root,"R.id.ug_login_ok");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAutoLogin();
            }
        });
        // 首先从本地加载最后一个登陆成功账号
        updateAccount(AccountStore.getInstance().getLastAccount());
        return root;
    }

    private void doAutoLogin() {
        // A missing account, or a login type of zero or below, cannot be auto-logged in. A tip is
        // shown and the flow opens login with the account prefilled; that account may be null.
        if(lastAccount == null || lastAccount.getLoginType() <= 0){
            Log.e("XSDK","the lastAccount is null. can not login");
            ResourceUtils.showTip(activity,"R.string.ug_auto_login_failed");
            if(flowCallback != null){
              flowCallback.onQuickLoginGotoLoginWithFillAccount(lastAccount);
            }
            return;
        }

        showLoading();
        // Sends the saved login type, uid and token plus this device's ID, so the user enters
        // nothing.
        UserApi.autoLogin(lastAccount.getLoginType(), lastAccount.getUid(), lastAccount.getToken(), DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.d("XSDK","auto login code send failed. code:"+code+"; msg:"+msg);
                // Failure ends the same way as the unusable-account branch above: same tip and the
                // same prefill callback with lastAccount.
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity,"R.string.ug_auto_login_failed");
                        if(flowCallback != null){
                            flowCallback.onQuickLoginGotoLoginWithFillAccount(lastAccount);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final UUser data) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The returned user takes the saved account's display name as its quick
                        // name, read from lastAccount when the result arrives.
                        data.setQuickName(lastAccount.getName());
                        if(flowCallback != null){
                            flowCallback.onQuickLoginSuccess(data);
                        }
                    }
                });
            }
        });
    }

    // 根据记录更新显示信息
    private void updateAccount(AccountStore.UserAccountItem item){
        // The item is stored before drawing, so the account shown is the one doAutoLogin will use.
        lastAccount = item;
        if(lastAccount != null){
            // 按登录类型选择图标
            switch(lastAccount.getLoginType()){
                // Only type 2 shows its name through GUtils.markPhone. Types 4, 8 and 6 change
                // just the icon, and any other value, including 0, reaches the default.
                case 2:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_common_iphone"));
                    txtCurrSelected.setText(GUtils.markPhone(lastAccount.getName()));
                    break;
                case 4:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_login_wx"));
                    txtCurrSelected.setText(lastAccount.getName());
                    break;
                case 8:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_login_qq"));
                    txtCurrSelected.setText(lastAccount.getName());
                    break;
                case 6:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_login_tap"));
                    txtCurrSelected.setText(lastAccount.getName());
                    break;
                default: // 默认使用用户图标
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_login_user"));
                    txtCurrSelected.setText(lastAccount.getName());
            }
            // The stored last-login time is formatted by TimeUtils.formatLastTime and placed into
            // the ug_last_login_time pattern.
            txtLoginedTime.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_last_login_time"),TimeUtils.formatLastTime(activity,lastAccount.getLastLoginTime())));
        }else{
            // With no account both labels are cleared, but the icon keeps whatever it showed
            // before.
            txtCurrSelected.setText("");
            txtLoginedTime.setText("");
        }
    }

    public void setFlowCallback(IQuickLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
