/*
 * Immutable result of a login attempt: a success flag, text for the user, and the user data, which
 * the two-argument constructor leaves null.
 */
package net.teldator.shuilian.data;

public class LoginResultEvent {
    private boolean success;
    private String info;
    private UserInfo userInfo;

    public LoginResultEvent(boolean success, String info) {
        this(success, info, null);
    }

    public LoginResultEvent(boolean success, String info, UserInfo userInfo) {
        this.success = success;
        this.info = info;
        this.userInfo = userInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getInfo() {
        return info;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
