/*
 * Handles the reply to an update-info request made for an activity. Each path first closes the
 * loading dialog. Valid data is stored on the manager, and the flow moves on to the download
 * confirmation. A null reply, invalid data or an error instead shows the update dialog with a
 * retry action that logs the click and restarts the update flow.
 */
package com.taptap.sdk.update.dialog

import android.app.Activity
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.update.TapUpdateApiCallback
import com.taptap.sdk.update.bean.UpdateResult
import com.taptap.sdk.update.internal.UpdateTracker

internal class TapUpdateDialogManagerStartUpdateGameCallback(private val activity: Activity) :
    TapUpdateApiCallback {

    override fun onSuccess(updateInfo: UpdateResult?) {
        logInfo("requestUpdateInfo success: result=$updateInfo")
        TapUpdateDialogManager.hideLoadingDialog()
        // Null or invalid data follows the failure path, but unlike onError it records no failure
        // event.
        if (updateInfo == null ||
            !updateInfo.isDataValid) {
            // 请求更新数据返回错误，显示更新失败数据
            val updateDialog = TapUpdateDialogManager.getUpdateDialog(activity)
            updateDialog.onDownloadReady(false) {
                UpdateTracker.trackRequestFailedPositiveButtonClick()
                TapUpdateDialogManager.startUpdateGame(activity)
            }
            TapUpdateDialogManager.showUpdateDialog()
            return
        }
        updateInfo.let {
            TapUpdateDialogManager.updateInfo = it

            // If appId is null, toString() turns it into the text "null" rather than throwing.
            UpdateTracker.setGameId(TapUpdateDialogManager.updateInfo?.appId.toString())
            TapUpdateDialogManager.showConfirmDownloadDialog(activity)
        }
    }

    override fun onError(throwable: Throwable?) {
        logInfo("requestUpdateInfo failed: cause=$throwable")
        // If throwable is null, toString() reports the text "null".
        UpdateTracker.trackUpdateGameFail(-1, throwable.toString())
        TapUpdateDialogManager.hideLoadingDialog()
        // 网络请求出错,显示重试按钮
        val updateDialog = TapUpdateDialogManager.getUpdateDialog(activity)
        // Retry logs the click and then runs the whole update request again from the manager.
        updateDialog.onDownloadReady(false) {
            UpdateTracker.trackRequestFailedPositiveButtonClick()
            TapUpdateDialogManager.startUpdateGame(activity)
        }
        TapUpdateDialogManager.showUpdateDialog()
    }
}
