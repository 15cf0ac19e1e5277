/*
 * Keeps a map from request code to the permissions asked for and the listener waiting on them.
 * requestPermissions answers at once when there is nothing to ask; otherwise it stores an entry
 * and asks the system. onRequestPermissionsResult removes the entry for that code and chooses
 * success, failure or cancel by checking the grant results against the stored permissions. Each
 * entry is answered at most once, because it is removed before its listener runs.
 */
package com.game.sdk.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.game.sdk.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. The game Activity's onRequestPermissionsResult must reach
 * onRequestPermissionsResult here (SDKManager.onRequestPermissionResult forwards it), which answers
 * the listener waiting under that request code.
 */
public class UGPermission {

    private static UGPermission instance;

    /**
     * Every access synchronizes on the map itself.
     */
    private final Map<Integer, PendingRequest> pending = new HashMap<Integer, PendingRequest>();

    private UGPermission() {
    }

    public static UGPermission getInstance() {
        if (instance == null) {
            instance = new UGPermission();
        }
        return instance;
    }

    /**
     * When every permission is already granted (always below Android 6), onPermissionSuccess is
     * called at once. Otherwise the system is asked for all of them and the listener waits for
     * the result of requestCode; a later request with the same code replaces it.
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                   IPermissionResultListener listener) {
        // A null or empty array counts as nothing to ask, so success is reported without calling
        // the system. Below API 23, permissions are granted at install time, so this branch is
        // always taken there.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < 23
                || allGranted(activity, permissions)) {
            if (listener != null) {
                listener.onPermissionSuccess();
            }
            return;
        }

        synchronized (pending) {
            // Stored before the system is asked, so even a fast result finds its entry.
            pending.put(requestCode, new PendingRequest(permissions, listener));
        }
        Log.d("XSDK", "request permissions. requestCode:" + requestCode);
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Results for a code nobody is waiting on are ignored. Empty results mean the request was
     * canceled.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        PendingRequest request;
        synchronized (pending) {
            // Removed first, so a second result for the same code finds nothing and is ignored.
            request = pending.remove(requestCode);
        }
        // An entry with a null listener is still consumed.
        if (request == null || request.listener == null) {
            return;
        }

        if (permissions == null || grantResults == null || grantResults.length == 0) {
            request.listener.onPermissionCanceled();
            return;
        }

        List<String> granted = new ArrayList<String>();
        // Stops at the shorter of the two arrays, so a permission with no result counts as not
        // granted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }

        boolean all = true;
        // Checks the stored permissions, not the ones returned, so any permission the system did
        // not answer for counts as refused. For example, asking for [A, B] and getting A granted,
        // B denied gives granted [A] and onPermissionFailed([A, B], [A]).
        for (String p : request.permissions) {
            if (!granted.contains(p)) {
                all = false;
                break;
            }
        }
        if (all) {
            request.listener.onPermissionSuccess();
        } else {
            request.listener.onPermissionFailed(request.permissions, granted.toArray(new String[0]));
        }
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            // Activity.checkSelfPermission exists only from API 23. It is reached only after the
            // SDK_INT check in requestPermissions.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static class PendingRequest {
        final String[] permissions;
        final IPermissionResultListener listener;

        PendingRequest(String[] permissions, IPermissionResultListener listener) {
            this.permissions = permissions;
            this.listener = listener;
        }
    }
}
