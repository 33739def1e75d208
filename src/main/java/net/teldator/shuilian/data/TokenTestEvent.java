package net.teldator.shuilian.data;

/**
 * Outcome of the splash token check: 100 valid, 101 network, 102 error, 104 not logged in, 106 upgrade
 * needed (info holds the upgrade data).
 */
public class TokenTestEvent {
    private int code;
    private String info;

    public TokenTestEvent(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
