/*
 * A single callback through which an OptionMenu is handed to its implementer.
 */
package net.teldator.webcore.js.handler;

import net.teldator.webcore.model.bean.OptionMenu;

/**
 * 实现该接口以获得JsEventExtend的回调方法
 */
public interface JsEventExtendHandler {

    void setOptionMenu(OptionMenu menu);

}
