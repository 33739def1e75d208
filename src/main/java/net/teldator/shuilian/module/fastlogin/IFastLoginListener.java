package net.teldator.shuilian.module.fastlogin;

public interface IFastLoginListener {

    void before();
    /**
     * 登录成功
     * @param data
     */
    void success(String data);

    /**
     * 登录失败
     * @param code
     * @param message
     */
    void error(int code, String message);

    /**
     * Follows every success or error call, on the main thread.
     */
    void complete();
}
