package net.teldator.shuilian.module.fastlogin;

/**
 * Message on FastBlock's bus: code is the kind (0 start, 1 error, 2 success), with the result
 * code and text.
 */
public class FastMessage {
    private int code;
    private int resultCode;
    private String message;

    public FastMessage(int code) {
        this.code = code;
    }

    public FastMessage(int code, int resultCode, String message) {
        this.code = code;
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
