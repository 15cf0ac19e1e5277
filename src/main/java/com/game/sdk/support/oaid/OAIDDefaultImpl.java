/*
 * Obtains the device OAID through the MdidSdkHelper library and reports the result to one
 * listener. fetchOAID stores the listener and answers at once from the cached oaid when it is
 * non-empty. Otherwise it runs initSDK, which first initialises the certificate read from assets
 * and then starts the SDK. A success arrives through the IIdentifierListener callback, which
 * caches the value; a failure is chosen from the return code. init loads the msaoaidsec native
 * library.
 */
package com.game.sdk.support.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.game.sdk.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OAIDDefaultImpl implements OAIDInterface {

    /**
     * Last OAID handed over by the supplier; once non-empty, fetchOAID serves it without calling
     * the SDK again.
     */
    private String oaid;

    /**
     * Listener from the most recent fetchOAID call; every callback, including a late asynchronous
     * one, goes to whichever listener was stored last.
     */
    private IOAIDResultListener listener;

    /**
     * Set only when InitCert succeeds, so the certificate is loaded once per instance; a failed
     * attempt leaves it false and the next fetch tries again.
     */
    private boolean isCertInit = false;

    /**
     * Reports every outcome through the listener field, so it relies on fetchOAID having stored
     * the listener before calling it.
     */
    private void initSDK(Context context, String certName) {
        Log.d("XSDK", "OAIDDefaultImpl 2.2.0.initSDK. begin. certName:" + certName);

        if (!this.isCertInit) {
            // Only Errors are caught here, not Exceptions; a caught Error leaves the flag false,
            // so the failure branch below runs.
            try {
                this.isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, certName));
            } catch (Error err) {
                err.printStackTrace();
            }

            if (!this.isCertInit) {
                Log.w("XSDK", "getDeviceIds: cert init failed");
                if(listener != null){
                    listener.onOAIDFailed();
                }
                return;
            }
        }
        int errCode = 0;
        try {
            // The return code decides synchronous failure, while the callback delivers the id; the
            // four boolean flags go to the library unchanged.
            errCode = MdidSdkHelper.InitSdk(context, true, true, false, false, new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier idSupplier) {

                    if (idSupplier == null) {
                        Log.w("XSDK", "onSupport: supplier is null");
                        if(listener != null){
                            listener.onOAIDFailed();
                        }
                        return;
                    }
                    // Cached before notifying, so later fetchOAID calls return early with this
                    // value.
                    oaid = idSupplier.getOAID();
                    Log.d("XSDK",
                            "OAIDDefaultImpl.initSDK. the oaid is :" + oaid);
                    if (listener != null) {
                        listener.onOAIDValid(oaid);
                    }
                }
            });
        } catch (Error error) {
            // After an Error, errCode is still 0, which matches no branch below and falls into the
            // unknown-code case, reporting failure.
            error.printStackTrace();
        }

        // Only 1008610 leaves notification to the onSupport callback; every other code, listed or
        // not, calls onOAIDFailed.
        if (errCode == 1008610) {
            // 获取接口是同步的
            Log.i("XSDK", "oaid result ok (sync)");
        } else if (errCode == 1008615) {
            Log.w("XSDK", "sdk call error");
            if(listener != null){
                listener.onOAIDFailed();
            }
        } else if (errCode == 1008612) {
            Log.w("XSDK", "device not supported");
            if(listener != null){
                listener.onOAIDFailed();
            }
        } else if (errCode == 1008611) {
            Log.w("XSDK", "manufacturer not supported");
            if(listener != null){
                listener.onOAIDFailed();
            }
        } else if (errCode == 1008613) {
            Log.w("XSDK", "failed to load config file");
            if(listener != null){
                listener.onOAIDFailed();
            }
        } else if (errCode == 1008616) {
            Log.w("XSDK", "cert not init or check not pass");
            if(listener != null){
                listener.onOAIDFailed();
            }
        } else if (errCode == 1008614) {
            // oaid 延迟获取，按失败处理
            Log.w("XSDK", "oaid fetch delay");
            if(listener != null){
                listener.onOAIDFailed();
            }
        } else {
            Log.w("XSDK", "getDeviceIds: unknown code: " + errCode);
            if(listener != null){
                listener.onOAIDFailed();
            }
        }
    }

    /**
     * 从assets目录中读取证书内容
     *
     * @param context  context
     * @param certName 证书文件名称
     */
    public static String loadPemFromAssetFile(Context context, String certName) {
        try (InputStream is = context.getAssets().open(certName)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are rejoined with '\n', so the result ends with a newline even when the file
            // does not; on IOException an empty string goes to InitCert instead.
            while ((line = in.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e("XSDK", "load cert for oaid failed from assets");
            return "";
        }
    }

    @Override
    public void fetchOAID(Context ctx, String certName, IOAIDResultListener listener) {
        Log.d("XSDK", "begin to fetchOAID...");

        // A null listener ends the call before anything is stored, so no SDK work starts without a
        // receiver.
        if (listener == null) return;

        this.listener = listener;

        if (!TextUtils.isEmpty(oaid)) {
            Log.d("XSDK", "fetchOAID found exists oaid:" + oaid);
            listener.onOAIDValid(oaid);
            return;
        }

        initSDK(ctx, certName);
    }

    @Override
    public String getOAID() {
        return oaid;
    }

    @Override
    public String getVersion() {
        return "2.5.1";
    }

    @Override
    public void init() {
        // Failures are caught inside loadLibrary, so init does not throw when the library is
        // missing.
        loadLibrary("msaoaidsec");
    }

    /**
     * 单独加载so库 便于捕获异常
     *
     * @param lib so库文件名用作loadlibrary()的参数
     */
    public void loadLibrary(String lib) {
        // Catching Throwable also covers UnsatisfiedLinkError, which System.loadLibrary throws
        // when the library cannot be found.
        try {
            System.loadLibrary(lib);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
