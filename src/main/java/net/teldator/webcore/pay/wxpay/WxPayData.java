package net.teldator.webcore.pay.wxpay;

import com.google.gson.annotations.SerializedName;

/**
 * The signed order a page passes as payInfo for WeChat pay.
 */
public class WxPayData {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName(value = "package", alternate = {"packageValue"})
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
