/*
 * Logout callback that ignores both success and failure of the trade SDK logout.
 */
package com.garnebex.chepin.thirds;

import com.alibaba.sdk.android.login.callback.LogoutCallback;

final class LogoutResultCallback implements LogoutCallback {
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(int code, String msg) {
    }
}
