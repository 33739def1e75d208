package net.teldator.shuilian.data;

import com.alibaba.fastjson.JSON;

/**
 * Server reply: code (1000 is success), info text and data. Data comes as a string or as JSON;
 * getData gives it back as text for the caller to parse again.
 */
public class RetMessage {
    private int code;
    private String info;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getData() {
        return data == null || data instanceof String ? (String) data : JSON.toJSONString(data);
    }

    public void setData(Object data) {
        this.data = data;
    }
}
