package com.garnebex.chepin.model;

/**
 * 用户信息
 */
public final class UserInfo extends Resettable {
    /**
     * 用户标识
     */
    public String uid = null;

    /**
     * Clears the session uid; the instance itself is kept.
     */
    @Override
    public final void reset() {
        uid = null;
    }
}
