/*
 * Fetches the current notice from the server and, when one exists, shows it in a web dialog on the
 * UI thread. The optional callback tells callers that the notice step is over. It is called
 * directly when the request fails or returns no notice, and is otherwise handed to the dialog.
 */
package com.game.sdk.service.notice;

import android.app.Activity;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UMessage;
import com.game.sdk.ui.activities.dialog.NoticeWebDialog;

public class NoticeManager {
    public interface INoticeCallback{
        void onNoticeClosed();
    }

    private static NoticeManager instance;

    public static NoticeManager getInstance(){
        if(instance == null){
            instance = new NoticeManager();
        }
        return instance;
    }

    public void checkAndShowNotice(Activity context, int showTime){
        checkAndShowNotice(context, showTime, null);
    }

    /**
     * showTime is passed unchanged to the request; PayManager passes 3. A null callback means
     * nobody is told when the notice step ends.
     */
    public void checkAndShowNotice(Activity context, int showTime, INoticeCallback noticeCallback){
        // 获取公告
        UserApi.getMessage(showTime, new IApiListener<UMessage>() {
            @Override
            public void onFailed(int code, String msg) {
                Log.e("XSDK", "checkAndShowNotice failed. code:" + code + ";msg:" + msg);
                if(noticeCallback != null){
                    noticeCallback.onNoticeClosed();
                }
            }

            @Override
            public void onSuccess(final UMessage data) {
                Log.d("XSDK", "ug get notice success." + (data == null?"":data.toString()));
                if (data == null) {
                    if (noticeCallback != null){
                        noticeCallback.onNoticeClosed();
                    }
                    return;
                }

                // 有公告
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoticeWebDialog.showDialog(context, data.getTitle(), data.getContent(), noticeCallback);
                    }
                });

            }
        });
    }
}
