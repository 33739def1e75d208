/*
 * Native features a host implements for the bridge: contacts, photo picking, scanning, recording
 * and GPS. Every method receives a callbackId so the implementer can answer the JavaScript call
 * that started it.
 */
package net.teldator.webcore.js.handler;

import net.teldator.webcore.model.bean.js.PhotoParam;

/**
 * 实现该接口以获得JsNativeFunction的回调方法
 */
public interface JsNativeHandler {

    void jsContact(String callbackId);

    void jsPickPhoto(String callbackId, PhotoParam param);

    void jsScan(String scanType, String callbackId, String tips, boolean flash);

    void jsStartRecord(String callbackId);

    void jsStopRecord(String callbackId);

    void jsStartGPS(String interval, String type, String callbackId);

    void jsStopGPS(String callbackId);
}
