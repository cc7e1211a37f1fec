/*
 * Background task that sends a prepared QQ share bundle through the owner's QQShare. If release
 * has already cleared the activity or QQShare, it reports status 52 instead.
 */
package com.garnebex.chepin.thirds;

import android.os.Bundle;

final class ShareRunnable implements Runnable {
    final QqShareManager owner;
    final Bundle params;

    ShareRunnable(QqShareManager owner, Bundle params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public final void run() {
        if (owner.activity != null && owner.qqShare != null) {
            owner.qqShare.shareToQQ(owner.activity, params, new ShareUiListener(this));
        } else {
            owner.sendStatus(52);
        }
    }
}
