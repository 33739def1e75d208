package net.teldator.webcore.model.bean.js;

/**
 * 用来解析 webview 传递过来的 datePicker 方法的参数: model 0 time, 1 date, 2 both
 */
public class DataPickerBean {
    private String minDate;
    private String maxDate;
    private int model;

    public String getMinDate() {
        return minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public int getModel() {
        return model;
    }
}
