/*
 * Starts the identity-card activity and forwards verification outcomes to the listener passed at
 * start, using the current user and activity held by LoginManager. Adults are reported as
 * successful at once. Minors first see a tip chosen by age band; if isAgeLimitNow is true, that
 * tip's click exits the process instead of reporting success.
 */
package com.game.sdk.service.idcard;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.IDCardActivity;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;

public class IDCardManager {
    /**
     * Replaced on each startIDCardActivity call. Both callbacks use whichever listener was set
     * last and do nothing while it is null.
     */
    private IIDCardListener listener;

    private static IDCardManager instance;
    private IDCardManager(){

    }

    public static IDCardManager getInstance(){
        if(null == instance){
            instance = new IDCardManager();
        }

        return instance;
    }

    public void onIDCardVerifyCancel(){
        if(listener != null){
            listener.onIDCardVerifyCanceled(LoginManager.getInstance().getCurrLoginUser());
        }
    }

    /**
     * Example: for a 10-year-old with no current limit, the over_8 tip shows as closable and
     * success is reported on click. With isAgeLimitNow, the limit message is used instead and the
     * tip is not closable.
     */
    public void onIDCardVerifySuccess(final boolean isAgeLimitNow){
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        if(user.getAge() >= 18){
            // 年满18岁，直接回调
            if(listener != null){
                listener.onIDCardVerifySuccess(LoginManager.getInstance().getCurrLoginUser());
            }

        }else{
            String  msg = isAgeLimitNow ? ResourceUtils.getString(LoginManager.getInstance().getContext(),"R.string.ug_rn_tip_limit_after_realname"):
                    user.getAge() >= 16 ? ResourceUtils.getString(LoginManager.getInstance().getContext(),"R.string.ug_rn_tip_over_16"):
                            user.getAge() >= 8 ? ResourceUtils.getString(LoginManager.getInstance().getContext(),"R.string.ug_rn_tip_over_8"):
                                    ResourceUtils.getString(LoginManager.getInstance().getContext(),"R.string.ug_rn_tip_below_8");
            RealNameTipDialog.showDialog(LoginManager.getInstance().getContext(), msg, !isAgeLimitNow, new RealNameTipDialog.IRealNameTipClickListener() {
                @Override
                public void onClicked() {
                    // 如果受限，不能玩游戏
                    if(isAgeLimitNow){
                        LoginManager.getInstance().getContext().finish();
                        System.exit(0);
                    }else{
                        if(listener != null){
                            listener.onIDCardVerifySuccess(LoginManager.getInstance().getCurrLoginUser());
                        }
                    }
                }});
        }
    }



    /**
     * The listener is stored before the launch, so it is in place before any verification result
     * is reported.
     */
    public void startIDCardActivity(Activity context, IIDCardListener listener){
        this.listener = listener;

        Intent idCard = new Intent(context, IDCardActivity.class);
        context.startActivity(idCard);
    }
}
