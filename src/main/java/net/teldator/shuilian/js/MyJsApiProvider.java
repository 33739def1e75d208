/*
 * Builds the list of JavaScript bridge objects that MyApp passes to WebCore.init. The list holds
 * the app's subclasses of the basic and UI function classes, the library's event and native
 * objects, and the myExtend object.
 */
package net.teldator.shuilian.js;

import com.kercer.kerkee.bridge.KCJSObject;

import java.util.ArrayList;
import java.util.List;

import net.teldator.webcore.js.JsEventExtend;
import net.teldator.webcore.js.JsNativeFunction;
import net.teldator.webcore.js.register.JsApiProvider;

public class MyJsApiProvider implements JsApiProvider {
    @Override
    public List<KCJSObject> getJsApi() {
        /**
         * 注册JS扩展
         */
        List<KCJSObject> ret = new ArrayList<>();
        ret.add(new MyJsBasicFunction());
        ret.add(new JsEventExtend());
        ret.add(new JsNativeFunction());
        ret.add(new MyJsUiFunction());
        ret.add(new MyExtendFunction());
        return ret;
    }
}
