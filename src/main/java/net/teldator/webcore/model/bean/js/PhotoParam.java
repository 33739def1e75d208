package net.teldator.webcore.model.bean.js;

/**
 * 用来解析 webview 传递过来的 Camera 方法的参数
 */
public class PhotoParam {
    public String imageFormat; //auto | jpg | png  照片格式
    public String dataType; //base64 | binary  二进制/base64编码
    /**
     * Fields left unset stay at their Java defaults: 0 for the numbers, false for allowEdit.
     */
    public int maxWidth;//最大宽度
    public int maxHeight;//最大高度
    public int quality;  //照片质量 1~100
    public boolean allowEdit;
    public float beautyLevel;

}
