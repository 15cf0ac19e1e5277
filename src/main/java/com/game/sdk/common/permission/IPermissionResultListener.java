package com.game.sdk.common.permission;

/**
 * Outcome of a UGPermission request.
 */
public interface IPermissionResultListener {

    /**
     * Every requested permission is granted.
     */
    void onPermissionSuccess();

    /**
     * Some were refused. grantedPermissions holds the requested ones that were granted.
     */
    void onPermissionFailed(String[] requestedPermissions, String[] grantedPermissions);

    /**
     * The request was interrupted (the system answered with no results).
     */
    void onPermissionCanceled();
}
