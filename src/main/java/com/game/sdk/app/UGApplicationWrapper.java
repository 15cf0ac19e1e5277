/*
 * Static hooks that the host Application forwards its lifecycle calls to. onAttachBaseContext
 * records the application, initialises logging, loads local params and starts the HTTP client.
 * onCreate initialises the OAID helper, and onTerminate shuts down logging and the HTTP client.
 * Each hook is gated by isMainProcess, which returns true for any context.
 */
package com.game.sdk.app;

import android.app.Application;
import android.content.Context;

import com.game.sdk.common.http.HttpClient;
import com.game.sdk.common.log.Log;
import com.game.sdk.support.oaid.OAIDHelper;

public class UGApplicationWrapper {
    private static Application currApplication;

    public static Application getCurrApplication() {
        return currApplication;
    }

    private static boolean isMainProcess(Context context){
        return true;
    }

    /**
     * 主Applicaiton的attachBaseContext接口调用
     */
    public static void onAttachBaseContext(Application app,final Context context){
        if (isMainProcess(context)){
            // Must be set before loadLocalParams, because GlobalConfig.parseSubChannel reads the
            // context through getCurrApplication.
            currApplication = app;

            Log.init(context);

            Log.d("XSDK", "begin to load loal params.");

            GlobalConfig.getInstance().loadLocalParams(context);

            HttpClient.getInstance().init(true);
        }
    }
    /**
     * 需要在主Applicaiton的onCreate接口调用
     */
    public static void onCreate(final Application app){
        if (isMainProcess(app)){
            OAIDHelper.init(app);
        }
    }

    /**
     * 需要在主Applicaiton的onTerminate接口调用
     */
    public static void onTerminate(final Application app){
        if (isMainProcess(app)){
            Log.destory();

            HttpClient.getInstance().destroy();
        }

    }

}
