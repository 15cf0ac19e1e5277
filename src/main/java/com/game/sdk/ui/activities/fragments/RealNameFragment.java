/*
 * Collects a real name and an ID number for the current logged-in user, verifies them with the
 * server, and reports the result through IRealNameFlowCallback. After a successful check it clears
 * the user's need-real-name flag, sets an age derived from the ID number, and passes on the
 * server's Boolean. When GlobalConfig's ID card type is 2, a close button skips the check: it
 * clears the flag, sets the age to 18 and reports success with false. Both paths change the user
 * returned by LoginManager.getCurrLoginUser.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 功能描述: 实名制认证controller
 **/
public class RealNameFragment extends BaseFragment {
    private ExtendEditText txtName;
    private ExtendEditText txtIDCard;
    /**
     * Root view inflated in onCreateView and kept as a field.
     */
    private View view;
    private IRealNameFlowCallback flowCallback;

    public interface IRealNameFlowCallback {
        void onRealNameCheckSuccess(boolean isLimited);
        void onRealNameCheckCancel();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_real_name_view"), container,false);
        txtName = ResourceUtils.getViewByParent(view,"R.id.ug_real_name");
        txtIDCard = ResourceUtils.getViewByParent(view,"R.id.ug_real_name_card");
         Button btn = ResourceUtils.getViewByParent(view,"R.id.ug_real_name_ok");
         btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The name is checked before the ID number, so when both are empty only the name
                 // prompt appears.
                 if(UGActivityHelper.checkEmpty(activity,txtName,"R.string.ug_real_name_empty")){
                     return;
                 }

                 if(UGActivityHelper.checkEmpty(activity,txtIDCard,"R.string.ug_id_card_empty")){
                     return;
                 }

                 // The ID number goes first and the name second, matching doVerify's parameter
                 // order.
                 doVerify(txtIDCard.getText().toString(),txtName.getText().toString());
             }
         });

        LinearLayout btnClose = ResourceUtils.getViewByParent(view,"R.id.ug_btn_close");
        btnClose.setClickable(true);
        // Only type 2 shows the close control; for any other value it is gone and the verify
        // button is the only way on from this screen.
        if(GlobalConfig.getInstance().getIDCardType() == 2){
            btnClose.setVisibility(View.VISIBLE);
        }else{
            btnClose.setVisibility(View.GONE);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the close click leaves the user unchanged as well.
                if(flowCallback != null){
                    // 关闭窗口
                    UUser user = LoginManager.getInstance().getCurrLoginUser();
                    user.setNeedRealName(false);
                    // 直接提升为18岁
                    user.setAge(18);
                    // Reports success with false as the limit state, the same value a verified
                    // user gets when the server returns false.
                    flowCallback.onRealNameCheckSuccess(false);
                }
             }
        });
        return view;
    }

    // 执行验证过程
    private void doVerify(final String idCard, final String name) {
         showLoading();
        // The uid is read from the current login user at call time, so a user must already be
        // logged in when verification runs.
        UserApi.verifyIDCard(LoginManager.getInstance().getCurrLoginUser().getUid(), idCard, name, new IApiListener<Boolean>() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK","sdk verify id card failed. code:"+code+";msg:"+msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         hideLoading();
                        // On failure the user is not changed; the server message is shown and the
                        // form stays filled for another try.
                        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(final Boolean limitState) {
                Log.d("XSDK","sdk verify id card success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // 实名认证成功
                        ResourceUtils.showTip(activity,"R.string.ug_verify_id_card_suc");
                        UUser user = LoginManager.getInstance().getCurrLoginUser();
                        user.setNeedRealName(false);
                        // 设置年龄
                        user.setAge(AgeUtils.getAgeByIDNumber(idCard));
                         if(flowCallback != null){
                            flowCallback.onRealNameCheckSuccess(limitState);
                        }
                    }
                });
            }
        });
    }

    public void setFlowCallback(IRealNameFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
