/*
 * Replays the Qzone share that was waiting on login, using the arguments the owning QqShareManager
 * saved before the login started.
 */
package com.garnebex.chepin.thirds;

final class RetryShareRunnable implements Runnable {
    final QqLoginListener listener;

    RetryShareRunnable(QqLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Runs on the handler's thread after the 200 ms delay. If the session is still invalid,
        // shareToQzone may start another login.
        listener.owner.shareToQzone(listener.owner.title,
                listener.owner.description,
                listener.owner.summary,
                listener.owner.shareUrl,
                listener.owner.picsUrl);
    }
}
