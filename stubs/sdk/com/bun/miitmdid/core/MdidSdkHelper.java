// Stand-in for the MSA OAID SDK (com.bun.miitmdid): core.MdidSdkHelper. This device does not support the MSA ids:
// InitSdk returns INIT_ERROR_DEVICE_NOSUPPORT and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Accepts a certificate in PEM form.
     */
    public static boolean InitCert(Context context, String pem) {
        // Only looks for the PEM header, unlike the MSA SDK, which verifies the certificate
        // itself.
        return pem != null && pem.contains("-----BEGIN CERTIFICATE-----");
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
