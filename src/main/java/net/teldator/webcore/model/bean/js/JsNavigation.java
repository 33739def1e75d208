package net.teldator.webcore.model.bean.js;

/**
 * 用来解析 webview 传递过来的 navBar Back 方法的参数
 */
public class JsNavigation {
    //上一步
    public boolean back;
    //关闭当前页面
    public boolean close;

    //导航栏的背景颜色
    public String bgcolor;
    //导航栏标题颜色
    public String color;
    //导航栏居中标题
    public String title;
    //导航栏右侧工具栏，显示引导提示，是个点
    public boolean menu;



}
