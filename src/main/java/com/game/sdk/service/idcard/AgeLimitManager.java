/*
 * Applies age-based limits to a logged-in user, both when entering the game and before each
 * payment. The limits are skipped when the global identity-card switch is off or the user is 18 or
 * older. checkAgeLimit stores the activity and user that every later call depends on, queries the
 * server's limit info and shows a rule tip on the UI thread. If entry is allowed, it starts a
 * timer that counts down the server's remaining seconds locally; at zero the limit state is set
 * and a blocking tip ends the process. checkAgeLimitBeforePay queries the server again and checks
 * the order price against single and monthly caps set by age band.
 */
package com.game.sdk.service.idcard;

import android.app.Activity;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserAgeLimitApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UAgeLimitInfo;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class AgeLimitManager {
    // 本地校验的间隔
    private static final int LOCAL_CHECK_INTERVAL_SECS = 60;

    // 状态
    private static final int STATE_STARTING = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_LIMITED = 3;


    /**
     * Latest server answer. updateLeftTime sets its limit state locally, so checkOnlineLimitTip
     * blocks without another query.
     */
    private volatile UAgeLimitInfo limitInfo;
    private volatile UUser user;
    /**
     * Seconds left before the limit applies. A fresh counter replaces it on each successful entry
     * query, and the timer thread decrements it, hence the atomic type.
     */
    private AtomicLong leftLimitTime;
    /**
     * Created in the constructor so stopLeftTimeClock has something to cancel on the first start,
     * and set to null after each cancel.
     */
    private volatile Timer timer;

    /**
     * Activity that hosts every dialog and UI-thread hop. Only checkAgeLimit sets it, so the pay
     * check relies on an earlier checkAgeLimit call.
     */
    private Activity context;

    private static AgeLimitManager instance;

    private AgeLimitManager(){
        timer = new Timer();
    }

    public static AgeLimitManager getInstance(){
        if(null == instance){
            instance = new AgeLimitManager();
        }

        return instance;
    }

    /**
     * 检测游戏限制
     * @param limitCheckListener
     */
    public void checkAgeLimit(Activity context, UUser user, final IAgeLimitCheckListener limitCheckListener){
        // With a missing argument the method returns silently and the listener is never called.
        if(null == context || null == user || null == limitCheckListener){
            return;
        }

        // Stored before the early exits, so the pay check can read the user even when no entry
        // limit applies.
        this.user = user;
        this.context = context;

        if(!GlobalConfig.getInstance().isIDCardLimitOpen()){
            Log.w("XSDK", "id card limit is not open. just ignore");
            limitCheckListener.onCheckResult(true);
            return;
        }

        if(this.user.getAge() >= 18){
            Log.w("XSDK", "the user now is over 18. don't apply age limit");
            limitCheckListener.onCheckResult(true);
            return;
        }

        doCheckAgeLimit(limitCheckListener);
    }

    /**
     * 查询游戏限制状态
     * @param limitCheckListener
     */
    private void doCheckAgeLimit(final IAgeLimitCheckListener limitCheckListener){


        // A failed query blocks entry: the listener gets false and a non-closable rule tip appears
        // whose click exits the process.
        UserAgeLimitApi.queryLimitInfo(user.getUid(), new IApiListener<UAgeLimitInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                Log.e("XSDK", "AgeLimitManager doStartGame failed. code:" + code +";msg:"+msg);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        limitCheckListener.onCheckResult(false);

                        showOnlineTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule"), false, false, null);
                    }
                });
            }

            @Override
            public void onSuccess(UAgeLimitInfo info) {
                limitInfo = info;
                // 重置剩余时间
                leftLimitTime = new AtomicLong(info.getLimitLeftTimeSecs());

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Entry is reported only once the tip closes, and the countdown starts
                        // only when that close passes.
                        checkOnlineLimitTip(new ITipCloseListener() {
                            @Override
                            public void onClose(boolean result) {
                                if(result){
                                    // 当前可以进入游戏
                                    limitCheckListener.onCheckResult(true);

                                    // 设置起始本地定时器
                                    startLeftTimeClock();
                                }else{
                                    limitCheckListener.onCheckResult(false);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 限制游戏前的提示
     * @return  true:允许游戏 false:不允许游戏
     */
    private boolean checkOnlineLimitTip(final ITipCloseListener tipListener){
        // 拦截时间状态
        if(limitInfo.isLimitState()){
            // In limit state the blocking tip is shown and the listener gets false at once,
            // without waiting for a click; clicking the tip later exits the process.
            Log.d("XSDK", "online rule. curr time is in age limit. can not game.");
            showOnlineTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_limit_after_realname"), false, false, null);
            if(null != tipListener){
                tipListener.onClose(false);
            }
            return false;
        }

        // Minors must click a closable tip that passes true to the listener, while adults pass at
        // once. The return value only says whether the limit state was hit.
        if(user.getAge() < 18){
            showOnlineTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule"), true, true, tipListener);
        } else{
            if(null != tipListener){
                tipListener.onClose(true);
            }
        }

        return true;
    }


    /**
     * 检测充值限制
     * @param payOrder
     * @param checkListener
     */
    public void checkAgeLimitBeforePay(final UOrder payOrder, final IPayCheckListener checkListener){
        // 如果没有开启实名验证，直接通过验证
        if(!GlobalConfig.getInstance().isIDCardLimitOpen()){
            Log.w("XSDK", "id card limit is not open. just ignore");
            checkListener.onCheckResult(true);
            return;
        }

        // The user and context read here come from the last checkAgeLimit call, and checkListener
        // is not null-checked.
        if(user.getAge() >= 18){
            Log.d("XSDK", "the user now is over 18. just ignore age limit");
            // In sandbox mode adults first see an informational tip, and payment is allowed once
            // it is clicked.
            if(GlobalConfig.getInstance().isSandboxPay()){
                showPayTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_for_sandbox"), true, new IPayCheckListener() {
                    @Override
                    public void onCheckResult(boolean result) {
                        checkListener.onCheckResult(true);
                    }
                });
            }else{
                checkListener.onCheckResult(true);
            }
            return;
        }

        // 如果是未成年，需要限制充值逻辑
        UserAgeLimitApi.queryLimitInfo(user.getUid(), new IApiListener<UAgeLimitInfo>() {
            // A failed query lets the payment through, the opposite of what happens on entry.
            @Override
            public void onFailed(int code, String msg) {
                // 查询失败时直接放行
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkListener.onCheckResult(true);
                    }
                });
            }

            @Override
            public void onSuccess(final UAgeLimitInfo info) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkPayTip(info, payOrder, new IPayCheckListener() {
                            @Override
                            public void onCheckResult(boolean result) {
                                checkListener.onCheckResult(result);
                            }
                        });
                    }
                });

            }
        });
    }


    /**
     * Under 8 is refused outright. For [8,16) and [16,18) the order price, as an int, is compared
     * with a single cap, and the month's paid total plus this order with a monthly cap. Example:
     * age 12, price 3000 and month total 18000 give 21000 > 20000, so the over-limit tip shows and
     * false is returned at once. Ages 18 and up match no branch and never call the listener, but
     * the caller returns before reaching here for them.
     */
    private void checkPayTip(UAgeLimitInfo info, UOrder order, final IPayCheckListener listener){
        if(user.getAge() < 8){
            Log.d("XSDK", "pay rule. age < 8 . can not pay.");
            showPayTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule4"), false, null);
            // Refusals report false immediately; the tip has a null listener, so its click changes
            // nothing.
            listener.onCheckResult(false);
        }else if(user.getAge() < 16){
            Log.d("XSDK", "pay rule. age < 16 . check pay.");
            // [8,16)岁：单次限额5000，月累计限额20000
            if(order.getPrice().intValue() <= 5000 && (info.getMonthTotalPay()+order.getPrice().intValue()) <= 20000L){
                // 正常可以充值-弹出提示
                showPayTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule5"), true, new IPayCheckListener() {
                    @Override
                    public void onCheckResult(boolean result) {
                        listener.onCheckResult(result);
                    }
                });
            }else{
                showPayTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule5_over"), false, null);
                listener.onCheckResult(false);
            }
        }else if(user.getAge() < 18){
            Log.d("XSDK", "pay rule. age < 18 . check pay.");
            // [16,18)岁：单次限额10000，月累计限额40000
            if(order.getPrice().intValue() <= 10000 && (info.getMonthTotalPay()+order.getPrice().intValue()) <= 40000L){
                // 正常可以充值-弹出提示
                showPayTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule6"), true, new IPayCheckListener() {
                    @Override
                    public void onCheckResult(boolean result) {
                        listener.onCheckResult(result);
                    }
                });
            }else{
                showPayTip(ResourceUtils.getString(context,"R.string.ug_rn_tip_rule6_over"), false, null);
                listener.onCheckResult(false);
            }
        }
    }


    /**
     *弹出游戏信息提示
     *
     */
    private void showOnlineTip(String tipMsg, final boolean canClose, final boolean canEnter, final ITipCloseListener closeListener){
        // When canClose is false the click never reaches closeListener; otherwise the listener
        // receives canEnter.
        RealNameTipDialog.showDialog(context, tipMsg, canClose, new RealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {
                if(!canClose){
                    // 直接退出游戏的,需要关闭进程(因为游戏已经启动了,只能关闭游戏进程)
                    context.finish();
                    System.exit(0);
                }else{
                    if(null != closeListener){
                        closeListener.onClose(canEnter);
                    }
                }
            }
        });
    }

    /**
     * 支付前弹出提示
     */
    private void showPayTip(String tipMsg, final boolean canPay, final IPayCheckListener listener){
        // Always shown as closable. canPay is what the listener receives on click, and a null
        // listener makes the tip purely informational.
        RealNameTipDialog.showDialog(context, tipMsg, true, new RealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {
                if(null != listener){
                    listener.onCheckResult(canPay);
                }
            }
        });
    }

    /**
     * 启动本地定时器
     */
    private void startLeftTimeClock(){
        // A cancelled java.util.Timer cannot schedule new tasks, so each start cancels the old
        // timer and creates a fresh one.
        stopLeftTimeClock();
        Log.d("XSDK", "begin start local timer to check online left time.");

        try{
            timer = new Timer();
            // First tick after 60 seconds, then every 60 seconds, running on the timer's own
            // thread rather than the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLeftTime();
                }
            }, LOCAL_CHECK_INTERVAL_SECS * 1000, LOCAL_CHECK_INTERVAL_SECS * 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 关闭定时器
     */
    private void stopLeftTimeClock(){
        Log.d("XSDK", "begin stop local timer.");
        if(null != timer){
            try{
                // purge drops the cancelled tasks, and setting the field to null lets the next
                // stop skip the cancel.
                timer.cancel();
                timer.purge();
                timer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 本地校验到自然时间点前剩余的时间
     */
    private void updateLeftTime(){
        // 每次减去一个检测间隔
        leftLimitTime.addAndGet(-LOCAL_CHECK_INTERVAL_SECS);
        Log.d("XSDK", "update local time. curr left time to next hour:"+leftLimitTime.get());
        // At or below zero the limit state is set and the blocking tip is posted to the UI thread.
        if(leftLimitTime.get() <= 0){
            // 正式超时
            limitInfo.setLimitState(true);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkOnlineLimitTip(new ITipCloseListener() {
                        @Override
                        public void onClose(boolean result) {
                            // The blocking path reports false right away, so the timer stops and
                            // no further tips are posted; the process exit comes from the tip's
                            // click.
                            if(!result){
                                // 这里不需要做任何操作，因为对方会强制退出游戏，只管停止定时器就行了
                                stopLeftTimeClock();
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * 提示关闭的回调
     */
    public interface ITipCloseListener {
        void onClose(boolean pass);
    }

    /**
     * 检测查询后的回调通知
     */
    public interface IAgeLimitCheckListener {
        void onCheckResult(boolean pass);
    }

    /**
     * 充值检测
     */
    public interface IPayCheckListener{
        void onCheckResult(boolean pass);
    }

}
