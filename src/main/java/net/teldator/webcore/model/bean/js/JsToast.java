package net.teldator.webcore.model.bean.js;

/**
 * 用来解析 webview 传递过来的 Toast 方法的参数
 */
public class JsToast {
    /**
     * All three fields are kept as the strings sent; duration is not parsed into a number here.
     */
    public String type;
    public String content;
    public String duration;
}
