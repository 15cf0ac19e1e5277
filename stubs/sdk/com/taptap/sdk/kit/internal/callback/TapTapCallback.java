// Stand-in for the TapTap SDK (com.taptap.sdk:tap-kit): TapTapCallback, the answer of an asynchronous TapTap call.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException exception);

    void onCancel();
}
