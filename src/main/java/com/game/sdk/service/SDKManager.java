/*
 * SDKManager is the single entry point the game calls for init, login, logout, pay, role data and
 * activity lifecycle events, created lazily on first use. Init first asks for an OAID, then doInit
 * checks the params, loads plugins, builds a UDevice and sends it through DeviceApi.init; on
 * success the server config is stored and the login subsystem is set up on the UI thread. One int
 * state moves through none, initializing, initialized, login and login-success, and login reads it
 * to decide whether to run now, wait for init, or start init itself with the params that init
 * saved. Lifecycle calls are forwarded to ActivityLifeCycleManager, some to LoginManager first,
 * while pay and role upload need LoginManager to report a login.
 */
package com.game.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.DeviceApi;
import com.game.sdk.api.impl.RoleApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.permission.UGPermission;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.UGPlugins;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.service.pay.IPayListener;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.oaid.IOAIDResultListener;
import com.game.sdk.support.oaid.OAIDHelper;
import com.game.sdk.ui.activities.dialog.UpdateDialog;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.utils.DeviceUtils;

import java.util.Locale;

/**
 * sdkManager类，sdk管理类，用于处理所有功能调用的入口..
 */
public class SDKManager {

    private final int PERMISSION_REQ_CODE = 20211215;

    /**
     * The values rise in the order the SDK moves through them, so doInit can test state >=
     * STATE_INITIALIZING to mean initializing or any later state.
     */
    private final int STATE_NONE = 0;
    private final int STATE_INITIALIZING = 1;
    private final int STATE_INITIALIZED = 2;
    private final int STATE_LOGIN = 3;
    private final int STATE_LOGIN_SUC = 4;

    /**
     * Starts at 0, which is STATE_NONE, since Java zeroes int fields; it is written from network
     * callbacks as well as from the game's calls.
     */
    private int state;
    private static SDKManager instance;
    private UInitParams initParams;
    /**
     * lastLoginListener and currActivity are stored by login so that a login queued during init
     * can be replayed once DeviceApi.init succeeds, or failed if it does not.
     */
    private ILoginListener lastLoginListener;
    private Activity currActivity;
    private IInitListener initListener;
    /**
     * Set by login while init has not finished, and cleared by whichever init callback runs; it
     * decides whether init success goes on to login or to the update check.
     */
    private boolean loginAfterInit = false;
    /**
     * Time when login last reached LoginManager, used for the two second guard against a repeated
     * login.
     */
    private long lastOpTime;
    /**
     * True while the update dialog is open; login refuses to run in that time, and the flag is
     * cleared on cancel or by the next doInit.
     */
    private boolean checkUpdating = false;

    /**
     * Built once in doInit; updateDevice later changes its oaid and sends the same object again.
     */
    private UDevice deviceInfo;

    private ILogoutListener logoutListener;

    private SDKManager() {
    }

    /**
     * Fetches the OAID, then inits whether or not an OAID is obtained.
     */
    private void fetchOAIDAndInit(final Activity context, final UInitParams params, final IInitListener listener){
        // Both outcomes lead to doInit, so init goes on without an OAID; a failed fetch passes an
        // empty string as the oaid.
        OAIDHelper.fetchOAID(context, new IOAIDResultListener() {
            @Override
            public void onOAIDFailed() {
                doInit(context, "", params, listener);
            }

            @Override
            public void onOAIDValid(String oaid) {
                doInit(context, oaid, params, listener);
            }
        });

    }

    /**
     * Compares the installed version code with the one from the server config, e.g. installed 5
     * and server 7 opens the update dialog, while installed 7 and server 7 goes to the notice
     * check instead.
     */
    private void checkUpdate(final Activity activity){

        Log.d("XSDK", "begin to check apk version update...");

        // No version in the config means no update dialog and no notice either, since the method
        // returns here.
        if (GlobalConfig.getInstance().getVersion() == null){
            Log.w("XSDK", "apk version check ignored. version is null.");
            return;
        }
        long vc = GlobalConfig.getInstance().getVersion().getVersionCode();

        if (ApkHelper.getVersionCode(activity, activity.getPackageName()) < vc){
            // Set before the dialog is shown, so a login the game starts from onInitSuccess is
            // already refused.
            checkUpdating = true;
            UpdateDialog.show(activity, GlobalConfig.getInstance().getVersion(),
                    new UpdateDialog.VersionUpdateListener() {
                        @Override
                        public void onCanceled() {
                            checkUpdating = false;
                        }
                    });
        }
        else{
            NoticeManager.getInstance().checkAndShowNotice(activity, 1, null);
        }
    }

    /**
     * Precondition: a listener, params and non-empty app ID and key; otherwise it throws instead
     * of calling back. A login made before any init call reaches here with null params and throws.
     */
    private void doInit(final Activity context, String oaid,
                        UInitParams params, final IInitListener listener){
        if (listener == null || params == null || TextUtils.isEmpty(params.getAppID()) || TextUtils.isEmpty(params.getAppKey())){
            state = STATE_NONE;
            Log.e("XSDK", "sdk init failed. params not valid.");
            throw new RuntimeException("init params not valid.");
        }

        // A second init while one is running or done returns without calling its listener.
        if (state >= STATE_INITIALIZING){
            Log.w("XSDK", "sdk now is initialing or already initialized. please don't repeat " +
                    "initialize. curr state:"+state);
            return;
        }
        checkUpdating = false;
        initParams = params;
        initListener = listener;
        // Set before any asynchronous work, so a login arriving before the server answers queues
        // itself instead of starting another init.
        state = STATE_INITIALIZING;

        //加载所有支持的插件信息
        Log.d("XSDK", "begin to load plugins.");
        // A plugin load failure is only printed, and init goes on.
        try {
            UGPlugins.getInstance().initPlugins(context);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        UGAnalytics.getInstance().onInitBegin();

        GlobalConfig.getInstance().setInitParams(params);

        try {

            Log.d("XSDK", "androidID:"+DeviceUtils.getAndroidID(context));

            // Screen size and OS version are stored as strings, e.g. SDK_INT 30 becomes "30"; the
            // device type joins brand and model with one space.
            deviceInfo = new UDevice();
            deviceInfo.setDeviceID(DeviceUtils.getDeviceID(context, oaid));
            deviceInfo.setDeviceType(Build.BRAND + " "+Build.MODEL);
            deviceInfo.setOsVersion(""+Build.VERSION.SDK_INT);
            deviceInfo.setScreenWidth(""+DeviceUtils.getScreenWidth(context));
            deviceInfo.setScreenHeight(""+DeviceUtils.getScreenHeight(context));
            deviceInfo.setLanguage(Locale.getDefault().getLanguage());
            deviceInfo.setOsType(1);
            deviceInfo.setOaid(oaid);
            deviceInfo.setImei(DeviceUtils.getIMEI(context));
            deviceInfo.setAndroidID(DeviceUtils.getAndroidID(context));
            deviceInfo.setMac(DeviceUtils.getMacAddress(context));

            // The result arrives through the callback; state and global config change on the
            // callback's thread, while UI and listener work is posted to the activity's UI thread.
            DeviceApi.init(deviceInfo, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig config) {
                    state = STATE_INITIALIZED;
                    Log.d("XSDK", "ug sdk init success.");
                    GlobalConfig.getInstance().setConfig(config);
                    UGAnalytics.getInstance().onInitSuc();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserCenterHelper.getInstance().instanceWebView(UGApplicationWrapper.getCurrApplication());
                            LoginManager.getInstance().init(context);

                            // For a queued login the update check is skipped, so checkUpdating
                            // stays false and the replayed login is not refused; the game's init
                            // listener is told first.
                            if(loginAfterInit){
                                listener.onInitSuccess();
                                loginAfterInit = false;
                                // The replay uses the activity and listener saved by the latest
                                // login call, not the activity that started init.
                                login(currActivity, lastLoginListener);
                            }
                            else {
                                // The update check runs before onInitSuccess so checkUpdating is
                                // already set if the game logs in from that callback.
                                checkUpdate(context);
                                listener.onInitSuccess();

                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, final String msg) {
                    // Back to STATE_NONE so a later init or login can start over.
                    state = STATE_NONE;
                    Log.e("XSDK", "ug sdk init failed. code:" + code + ";msg:" + msg);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInitFailed(1, msg);
                            // A login queued during this init fails with it.
                            if (loginAfterInit) {
                                loginAfterInit = false;
                                lastLoginListener.onLoginFailed(-1, msg);
                            }
                        }
                    });
                }
            });
        }
        catch (Exception e){
            // Covers exceptions thrown while building the device or starting DeviceApi.init; the
            // listener is called on the current thread here, not posted to the UI thread.
            state = STATE_NONE;
            listener.onInitFailed(1,
                    "sdk init failed with exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Created on first call and reused after, so all callers share the state fields above.
     */
    public static SDKManager getInstance(){
        if (instance == null){
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * Works only after doInit built deviceInfo and only when no OAID is cached yet; then it
     * fetches one and sends the device again with the new oaid.
     */
    private void updateDevice(final Activity activity){
        if (deviceInfo == null){
            return;
        }

        if (!TextUtils.isEmpty(OAIDHelper.getCachedOAID())){
            Log.d("XSDK", "oaid is already cached. device update ignored.");
            return;
        }

        try {
            OAIDHelper.fetchOAID(activity, new IOAIDResultListener() {
                @Override
                public void onOAIDFailed() {
                    Log.w("XSDK", "oaid fetch failed.");
                }

                @Override
                public void onOAIDValid(final String oaid) {
                    deviceInfo.setOaid(oaid);

                    DeviceApi.update(deviceInfo, new IApiListener() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d("XSDK", "update device info success. oaid:"+oaid+";device id:"+deviceInfo.getDeviceID());
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.w("XSDK", "update device info failed. code:"+code+";msg:"+msg);
                        }
                    });
                }
            });
        }catch (Exception ex){
            Log.e("XSDK", "updateDevice failed with exception:" + ex.getMessage(),ex);
            ex.printStackTrace();
        }
    }

    public void attachBaseContext(Activity activity, Context base) {
        ActivityLifeCycleManager.getInstance().attachBaseContext(activity, base);
    }

    /**
     * 手动退出游戏的接口
     * @param activity
     */
    public void exit(Activity activity) {
        // Only shuts down the login subsystem; the activity argument is not used.
        LoginManager.getInstance().onDestroy();
    }

    /**
     * 客户端手动隐藏浮标
     * @param activity 当前游戏的实例对象
     */
    public void hideFloatView(Activity activity) {
        LoginManager.getInstance().hideFloatingView();
    }

    /**
     * sdk的初始化入口.
     * @param activity 当前游戏的实例对象
     * @param initParams 初始化参数
     * @param listener 初始化回调
     */
    public void init(Activity activity, UInitParams initParams, IInitListener listener) {
        Log.d("XSDK", "sdk init begin. begin to check permission...");
        // Kept now, so a login made before the OAID answer can start the init with them.
        this.initParams = initParams;
        this.initListener = listener;
        // Params are passed on directly here; login reads the saved copies instead.
        fetchOAIDAndInit(activity, initParams, listener);
    }

    /**
     * sdk的登录入口
     * @param activity 当前游戏的实例对象
     * @param listener 登录回调
     */
    public void login(Activity activity, final ILoginListener listener) {

        // Stored before the state checks so every branch, including a queued one, has the caller's
        // activity and listener.
        currActivity = activity;
        lastLoginListener = listener;

        // Example: init was called but the OAID has not come back, so state is still none; login
        // starts doInit with the cached OAID, and when the OAID arrives its doInit sees state
        // initializing and returns.
        if (state == STATE_NONE){
            loginAfterInit = true;
            Log.w("XSDK", "sdk now is not initialized. sdk will auto call login after initialized.");
            doInit(currActivity, OAIDHelper.getCachedOAID(), initParams, initListener);
            return;
        }

        // Init already running: login is only marked to be replayed by the init callback.
        if (state == STATE_INITIALIZING){
            loginAfterInit = true;
            Log.w("XSDK", "sdk now is initializing. sdk will auto call login after initializing.");
            return;
        }

        // Within two seconds a repeat is ignored, e.g. started at 10000 ms and called again at
        // 11500 gives 1500 < 2000; at 12500 it goes on. STATE_LOGIN_SUC has no such guard, so a
        // new login proceeds.
        if (state == STATE_LOGIN){
            if (System.currentTimeMillis() - lastOpTime < 2000){
                Log.w("XSDK", "sdk now is login, please don't login repeat. just ignore.");
                return;
            }
        }

        if (state == STATE_NONE){
            Log.e("XSDK", "sdk now is not inited.");
            listener.onLoginFailed(-1, "sdk is not initialized");
            return;
        }

        if (checkUpdating){
            Log.e("XSDK", "sdk now is checking update. please retry later");
            listener.onLoginFailed(-1, "sdk is checking update. please retry later");
            return;
        }
        // Set before LoginManager.login so the two second guard applies while the login UI is
        // open.
        state = STATE_LOGIN;
        lastOpTime = System.currentTimeMillis();

        Log.d("XSDK", "xsdk login begin...");
        LoginManager.getInstance().login(activity, new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                // A failed login returns to STATE_INITIALIZED, so the next login is not held by
                // the two second guard.
                state = STATE_LOGIN_SUC;
                if (listener != null){
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                state = STATE_INITIALIZED;
                if (listener != null){
                    listener.onLoginFailed(code, msg);
                }
            }
        });
    }

    /**
     * 登出入口
     * @param activity 当前游戏的实例对象
     */
    public void logout(Activity activity) {
        // Resets the login state without notifying the logout listener; onLogout does both.
        LoginManager.getInstance().logout();
        state = STATE_INITIALIZED;
    }

    /**
     * activity的生命周期回调.
     * @param activity 当前游戏的实例对象
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This and the other lifecycle methods only pass the event on; the game must call each
        // from the matching activity callback.
        ActivityLifeCycleManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 处理物理按键回退事件的调用
     * @param activity 当前游戏的实例对象
     */
    public void onBackPressed(Activity activity) {
        ActivityLifeCycleManager.getInstance().onBackPressed(activity);
    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     * @param newConfig
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifeCycleManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     */
    public void onCreate(Activity activity) {ActivityLifeCycleManager.getInstance().onCreate(activity);
    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     */
    public void onDestroy(Activity activity) {
        ActivityLifeCycleManager.getInstance().onDestroy(activity);

    }

    /**
     * Unlike logout, also calls the listener set by setLogoutListener, if any.
     */
    public void onLogout(){
        state = STATE_INITIALIZED;
        LoginManager.getInstance().logout();

        if (logoutListener != null){
            logoutListener.onLogout();
        }
    }

    /**
     * activity的生命周期回调..
     * @param activity 当前游戏的实例对象
     * 例如activity设置为singleTop或者singleTask模式时，再次启动到栈顶时，第二次启动的intent通过这个回调传递过来.
     * @param intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        ActivityLifeCycleManager.getInstance().onNewIntent(activity, intent);
    }

    /**
     * activity的生命周期回调..
     * @param activity 当前游戏的实例对象
     */
    public void onPause(Activity activity) {
        Log.d("XSDK","onPause in SDKManager");
        // LoginManager gets the event before ActivityLifeCycleManager, as in onResume, onStart and
        // onStop.
        LoginManager.getInstance().onPause(activity);
        ActivityLifeCycleManager.getInstance().onPause(activity);
    }

    /**
     * 权限回调接口回调入口
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults 授予结果，此处结果顺序一定要和申请的顺序一致.
     */
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The permission helper sees the result before the lifecycle listeners do.
        UGPermission.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        ActivityLifeCycleManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     */
    public void onRestart(Activity activity) {
        ActivityLifeCycleManager.getInstance().onRestart(activity);
    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     */
    public void onResume(Activity activity) {

        Log.d("XSDK","onResume in SDKManager");
        LoginManager.getInstance().onResume(activity);
        ActivityLifeCycleManager.getInstance().onResume(activity);

    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     */
    public void onStart(Activity activity) {
        LoginManager.getInstance().onStart(activity);
        ActivityLifeCycleManager.getInstance().onStart(activity);
    }

    /**
     * activity的生命周期回调
     * @param activity 当前游戏的实例对象
     */
    public void onStop(Activity activity) {

        LoginManager.getInstance().onStop(activity);
        ActivityLifeCycleManager.getInstance().onStop(activity);
    }

    /**
     * sdk的支付操作入口.
     * @param activity 当前游戏的实例对象
     * @param order 支付订单信息
     * @param payListener 支付回调.
     */
    public void pay(Activity activity, UOrder order, IPayListener payListener) {
        // Without a login a tip is shown and the pay listener is never called.
        if (!LoginManager.getInstance().isLogin()){
            // The argument is a resource name passed as a string and looked up by ResourceUtils.
            ResourceUtils.showTip(activity, "R.string.ug_login_invalid");
            return;
        }
        PayManager.getInstance().pay(activity, order, payListener);
    }

    public void setLogoutListener(ILogoutListener listener){
        logoutListener = listener;
    }

    /**
     * 客户端显示浮标的接口
     * @param activity 当前游戏的实例对象
     */
    public void showFloatView(Activity activity) {
        LoginManager.getInstance().showFloatingView(activity);
    }

    /**
     * 显示用户中心..
     * @param activity 当前游戏的实例对象
     */
    public void showUserCenter(Activity activity) {
        // A new dialog is made on each call; its close listener only logs.
        UserCenterDrawerDialog dialog = new UserCenterDrawerDialog(activity);

        dialog.setClosedListener(new UserCenterDrawerDialog.IUserCenterClosedListener() {
            @Override
            public void onClosed() {
                Log.d("XSDK", "user center view closed....");

            }
        });

        dialog.show();
    }

    /**
     * 上传游戏数据接口
     * @param activity 当前游戏的实例对象
     * @param roleData 角色数据
     */
    public void submitGameData(Activity activity, URoleData roleData) {

        // The analytics report and the server upload sit in separate try blocks, so a failure in
        // the first does not stop the second.
        try {
            // 1: 创建角色, 2: 进入游戏, 3: 升级
            switch (roleData.getType()){
                // Types other than 1 to 3 send nothing to analytics; a null type fails when the
                // switch unboxes it and is caught below.
                case 1:{
                    UGAnalytics.getInstance().onCreateRole(roleData);
                    break;
                }
                case 2:{
                    UGAnalytics.getInstance().onEnterGame(roleData);
                    break;
                }
                case 3:{
                    UGAnalytics.getInstance().onLevelup(roleData);
                    break;
                }
            }
        }catch (Exception ex){
            Log.e("XSDK", "submitGameData failed with exception. msg:" + ex.getMessage());
            ex.printStackTrace();
        }

        //上传数据到xsdk服务器..
        try {
            // Analytics above are sent even when no user is logged in; only the server upload
            // needs a login.
            if (!LoginManager.getInstance().isLogin()){
                Log.e("XSDK", "submitGameData failed. curr no login.");
                return;
            }


            // The upload needs a positive type and non-empty server and role IDs, e.g. type 2 with
            // an empty roleID is logged and dropped.
            if (roleData.getType() == null || roleData.getType() <= 0 ||
                    TextUtils.isEmpty(roleData.getServerID()) ||
                    TextUtils.isEmpty(roleData.getRoleID())) {
                Log.e("XSDK", "submitGameData failed. invalid params.");
                return;
            }
                // The device ID here is read again from the activity, not taken from deviceInfo,
                // and the user ID comes from LoginManager's current user.
                RoleApi.upload(roleData, LoginManager.getInstance().getCurrLoginUser().getUid(),
                        DeviceUtils.getDeviceID(activity), new IApiListener() {
                            @Override
                            public void onFailed(int code, String msg) {
                                Log.e("XSDK", "submitGameData failed. msg:" + msg);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                Log.d("XSDK", "submitGameData success");
                            }
                        });
        }
        catch (Exception ex){
            Log.e("XSDK", "submitGameData failed with exception. msg:" + ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * 切换下次打开游戏是否自动登录..
     * @param autoLogin
     */
    public void switchAutoLogin(boolean autoLogin){
        // Saved through UserStore for the next game start; the current login state is not changed.
        UserStore.getInstance().saveAutoLoginState(autoLogin);
    }

}
