package net.teldator.shuilian.module.fastlogin;

/**
 * The auth SDK's token success message (fastjson).
 */
public class TokenSuccess {
    private String accessCode;

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
