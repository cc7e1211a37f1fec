package com.garnebex.chepin.model;

/**
 * 用户信息
 */
public final class UserInfo extends Resettable {
    /**
     * 会话标识
     */
    public String token = null;

    /**
     * Clears the session token; the instance itself is kept.
     */
    @Override
    public final void reset() {
        token = null;
    }
}
