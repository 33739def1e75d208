/*
 * Supplies the default bridge objects: new instances of the basic, event, native and UI function
 * classes, built fresh on each call to getJsApi in that fixed order.
 */
package net.teldator.webcore.js.register;

import com.kercer.kerkee.bridge.KCJSObject;

import java.util.ArrayList;
import java.util.List;

import net.teldator.webcore.js.JsBasicFunction;
import net.teldator.webcore.js.JsEventExtend;
import net.teldator.webcore.js.JsNativeFunction;
import net.teldator.webcore.js.JsUiFunction;

public class BaseJsApiProvider implements JsApiProvider {

    @Override
    public List<KCJSObject> getJsApi() {
        List<KCJSObject> apiList = new ArrayList<>();
        apiList.add(new JsBasicFunction());
        apiList.add(new JsEventExtend());
        apiList.add(new JsNativeFunction());
        apiList.add(new JsUiFunction());//ui交互
        return apiList;
    }

}
