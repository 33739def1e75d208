/*
 * Mutable pair of a session token and a phone number, both null until their setters run.
 */
package net.teldator.shuilian.data;

public class UserInfo {
    private String token;
    private String phone;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
