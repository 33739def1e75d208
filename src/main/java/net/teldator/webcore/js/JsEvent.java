package net.teldator.webcore.js;

/**
 * Event names that native sends to the page. Each string must match the name the JS side listens
 * for. Changing one stops that listener from firing, and nothing reports an error.
 */
public interface JsEvent {
    /**
     * 从 native push 过来的标题栏按钮点击事件
     * 事件名 ：titleClick
     * 参数： {
     *      title ： string，按钮的标题文本
     *      clickType: number，按钮类型
     * }
     * */
    String TITLE_CLICK = "titleClick";

    /**
     * 从native push 过来的选项菜单点击事件
     * 事件名：menuClick
     * 参数：
     * {
     *      type: String 菜单类型
     *      group: String 菜单分组
     *      item: String 菜单子项
     * }
     */
    String MENU_CLICK = "menuClick";

    /**
     * 页面暂停事件，来自于native
     * 事件名:pause
     * 参数：
     * {
     *      type: Number 类型
     * }
     */
    String PAUSE ="pause";

    /**
     * 页面恢复事件，来自于native
     * 事件名：resume
     * 参数：
     * {}
     */
    String RESUME = "resume";

    /**
     *  网络状态切换提示，来自于native
     *  事件名：h5NetworkChange
     *  参数：
     *  {
     *      isConnected：Boolean 网络是否连接
     *      networkType: String 网络类型。类型为：
     *        none: 无网络
     *        unknown: 未知网络
     *        wifi: wifi网络
     *        4g: 移动网络
     *  }
     */
    String NETWORK_CHANGE = "h5NetworkChange";

    /**
     * 语音录入完成
     * 事件名：voiceRecordEnd
     * */
    String VOICE_RECORD_END = "voiceRecordEnd";

    /**
     * h5 互相通信，请求调用参数
     * 事件名：requestParams
     */
    String REQUEST_PARAMS = "requestParams";

    /**
     * h5 互相通信，响应数据
     * 事件名：responseParams
     */
    String RESPONSE_PARAMS = "responseParams";
}
