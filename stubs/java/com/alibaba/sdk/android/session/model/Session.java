/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android.session.model;

public class Session {
    public static class User {
        public String avatarUrl;
    }

    private User user = null;

    public void login() {
        user = new User();
        user.avatarUrl = "";
    }

    public void logout() {
        user = null;
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getUser() {
        return user;
    }
}
