/*
 * Holds confirm arguments; the alternate name "msg" is declared only for Gson, so fastjson reads
 * just "message".
 */
package net.teldator.webcore.model.bean.js;

import com.google.gson.annotations.SerializedName;

/**
 * 用来解析 webview 传递过来的 confirm 方法的参数
 */
public class JsConfirm {
    public String title;
    @SerializedName(value = "message", alternate = {"msg"})
    public String message;
    public String ok;
    public String cancel;
}
