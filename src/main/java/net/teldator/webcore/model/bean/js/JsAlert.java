/*
 * Holds alert arguments for both Gson and fastjson; with either library, the message is read under
 * "message" or "msg".
 */
package net.teldator.webcore.model.bean.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

/**
 * 用来解析 webview 传递过来的 alert 方法的参数
 */
public class JsAlert {
    public String title;
    @SerializedName(value = "message", alternate = {"msg"})
    @JSONField(alternateNames = {"msg"})
    public String message;
    public String button;
}
