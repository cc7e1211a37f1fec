/*
 * Forwards a QQ share result to the owning manager's handler: 52 on cancel, 53 on completion, 54
 * on error. sendStatus skips the message if the handler has been released.
 */
package com.garnebex.chepin.thirds;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareUiListener implements IUiListener {
    final ShareRunnable runnable;

    ShareUiListener(ShareRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onCancel() {
        runnable.owner.sendStatus(52);
    }

    @Override
    public final void onComplete(Object response) {
        runnable.owner.sendStatus(53);
    }

    @Override
    public final void onError(UiError e) {
        runnable.owner.sendStatus(54);
    }
}
