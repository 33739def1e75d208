package net.teldator.webcore.model.bean.js;

/**
 * 用来解析 webview 传递过来的 tradePay 方法的参数: type is "alipay" or "wxpay"
 */
public class TradePay {
    private String type;
    private String payInfo;
    private boolean debug;

    public String getType() {
        return type;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public boolean isDebug() {
        return debug;
    }
}
