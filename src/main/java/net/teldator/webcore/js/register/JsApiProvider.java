/*
 * A source of bridge objects to register, returned as a list.
 */
package net.teldator.webcore.js.register;

import com.kercer.kerkee.bridge.KCJSObject;

import java.util.List;

public interface JsApiProvider {

    List<KCJSObject> getJsApi();

}
