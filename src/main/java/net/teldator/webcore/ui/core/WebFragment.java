/*
 * Connects JavaScript requests in the web page to native features: scanning, contact picking,
 * photo picking, GPS tracking and voice recording. Each js* entry point saves the JavaScript
 * callback id, either in a field or in an intent extra. It then launches an activity, starts a
 * picker or service, or first asks for a runtime permission through EasyPermissions. Replies
 * arrive later through onActivityResult, the permission callbacks or listener callbacks; each
 * builds a JSONObject with an error or result code and sends it to the saved id with
 * KCJSBridge.callbackJS. Connectivity changes, resume and pause are forwarded to the page as
 * JavaScript events. Callback ids live in single fields, so a second request of one kind made
 * before the first is answered takes over the first one's reply.
 */
package net.teldator.webcore.ui.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kercer.kerkee.browser.KCJSBridge;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

import net.teldator.webcore.device.AudioRecorder;
import net.teldator.webcore.js.JsEventCaller;
import net.teldator.webcore.js.handler.JsEventExtendHandler;
import net.teldator.webcore.js.handler.JsNativeHandler;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.model.bean.js.PhotoParam;
import net.teldator.webcore.ui.gps.GPSLocationListener;
import net.teldator.webcore.ui.gps.GPSLocationManager;
import net.teldator.webcore.ui.receiver.NetworkStateChangReceiver;
import net.teldator.webcore.ui.share.ShareManager;
import net.teldator.webcore.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Web fragment that handles the native functions called from JavaScript
 * (scan, contacts, photos, GPS, voice recording) and network changes.
 * @see BasicWebFragment
 */

public class WebFragment extends BasicWebFragment implements
                                                  NetworkStateChangReceiver.NetWorkChangeListener,
        EasyPermissions.PermissionCallbacks,
        JsNativeHandler,
        JsEventExtendHandler {

    /**
     * EasyPermissions request codes; onPermissionsGranted and onPermissionsDenied compare against
     * them to resume or fail the pending recording or GPS request.
     */
    private static final int RP_RECORD_AUDIO = 1000;
    private static final int RP_GPS_LOCTION = 1001;
    /**
     * startActivityForResult request codes that onActivityResult switches on to tell scan results
     * from contact results.
     */
    public static final int REQUEST_CONTACT_LIST = 10001;
    private static final int REQUEST_SCAN_QR_CODE = 10000;
    /**
     * Extra key for the callback id sent to the launched activity; onActivityResult reads the id
     * back with the literal "JsCallBackId", so the two must stay equal.
     */
    private static final String JS_CALL_BACK_ID = "JsCallBackId";
    ImagePicker mImagePicker;
    AudioRecorder mAudioRecorder;
    ShareManager mShareManager;
    NetworkStateChangReceiver networkStateChangReceiver;
    /**
     * State of the pending photo request; the picker's listener reads these fields when the image
     * arrives, after jsPickPhoto has returned.
     */
    private String mPickPhotoJsCallbackId;
    private PhotoParam mPickPhotoParam;
    /**
     * mGPSJsTYPE holds the sessionId given to jsStartGPS and is echoed as "type" in every GPS
     * reply.
     */
    private String mGPSJsCallbackId;
    private String mGPSJsTYPE;
    private GPSLocationManager gpsLocationManager;
    /**
     * Set by jsStartRecord and cleared once executeStartRecord has replied, so each start request
     * is answered once.
     */
    private String recordVoiceJsCallbackId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new receiver is created and registered on every view creation; onDestroyView
        // unregisters it, and the two calls must stay paired.
        networkStateChangReceiver = new NetworkStateChangReceiver(this);
        getActivity().registerReceiver(networkStateChangReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void jsScan(String type, String callbackId, String tips, boolean hasLight) {
        Logger.d("jsScan, type=%s, callBackId=%s", type, callbackId);
        // start scan qr code
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        // The id travels with the intent and comes back in the result intent, where
        // onActivityResult reads it under REQUEST_SCAN_QR_CODE.
        intent.putExtra(JS_CALL_BACK_ID, callbackId);
        intent.putExtra("tips", tips);
        intent.putExtra("flash", hasLight);

        startActivityForResult(intent, REQUEST_SCAN_QR_CODE);
        // Passing 0 for both animations turns off the transition when the activity opens.
        getActivity().overridePendingTransition(0, 0);
    }


    @Override
    public void jsContact(String JSCallBackId) {
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        // Same round trip as scanning: the id is returned in the result intent and answered under
        // REQUEST_CONTACT_LIST.
        intent.putExtra(JS_CALL_BACK_ID, JSCallBackId);
        startActivityForResult(intent, REQUEST_CONTACT_LIST);
        getActivity().overridePendingTransition(0, 0);

    }

    @Override
    public void jsPickPhoto(String callbackId, final PhotoParam photoParam) {
        Logger.d("dataType:%s, imageFormat:%s, maxWidth:%s, maxHeight:%s, allowEdit:%s, quality:%s",
                photoParam.dataType,
                photoParam.imageFormat,
                photoParam.maxWidth,
                photoParam.maxHeight,
                photoParam.allowEdit,
                photoParam.quality);
        // Kept in fields rather than captured, because the listener below is built once and
        // reused, and later calls must change what it reads.
        mPickPhotoJsCallbackId = callbackId;
        mPickPhotoParam = photoParam;
        // The picker is created on the first request, and its one listener then serves every later
        // request.
        if (mImagePicker == null) {
            mImagePicker = new ImagePicker(this, new ImagePicker.ResultListener() {
                @Override
                public void onUserCancelled() {
                    Logger.w("onUserCancelled");
                    // Codes sent to JavaScript: 0 success, 10 user cancelled, 11 permission
                    // denied, 110 any other error or a missing file.
                    callBackJs(10, null, null, null, null);

                }

                @Override
                public void onError(int errorCode, String message) {
                    Logger.e("onError");
                    callBackJs(errorCode == ImagePicker.ErrorCode.PERMISSION_DENIED ? 11 : 110, null, null, null, null);
                }

                @Override
                public void onGetImage(boolean fromCapture, File file, String originalFilePath) {
                    if (file == null) {
                        Logger.d("图片文件不存在");
                        callBackJs(110, null, null, null, null);
                        return;
                    }
                    Logger.d("fromCapture:%s, file path:%s, size:%s, originalFilePath:%s", fromCapture, file.getPath(), file.length(), originalFilePath);
                    String dataUrl = null;
                    // Base64 content is built only when the page asked for dataType "dataUrl";
                    // otherwise dataUrl stays null and only file paths are sent.
                    if ("dataUrl".equals(mPickPhotoParam.dataType)) {
                        dataUrl = FileUtils.transformFileToBase64String(file);
                        Logger.d("image file to base64 string  length:" + dataUrl.length());
                    }
                    String scene = fromCapture ? "camera" : "album";
                    callBackJs(0, dataUrl, file.getPath(), originalFilePath, scene);
                }

                // Builds {error, dataUrl, fileUrl, originalFileUrl, scene}. With org.json, putting
                // a null value removes the key, so a cancel sends only {"error":10}.
                void callBackJs(int code,String dataUrl, String fileUrl, String originalFileUrl, String scene) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("error", code);
                        jsonObject.put("dataUrl",dataUrl);
                        jsonObject.put("fileUrl",fileUrl);
                        jsonObject.put("originalFileUrl",originalFileUrl);
                        jsonObject.put("scene",scene);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.d("callBackJs:" + jsonObject);
                    KCJSBridge.callbackJS(getKCWebView(), mPickPhotoJsCallbackId, jsonObject);
                }

            });
        }
        mImagePicker.pickImage(photoParam);
    }

    @Override
    public void jsStartGPS(String interval, String sessionId, String JSCallBackId) {
        // Stored before the permission check so a grant handled later in onPermissionsGranted
        // still answers this caller.
        this.mGPSJsCallbackId = JSCallBackId;
        this.mGPSJsTYPE = sessionId;
        String[] perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both coarse and fine location must be held; if either is missing, both are requested
        // under RP_GPS_LOCTION.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Already have permission, do the thing
            Logger.e("0");
            getGPSLocation(false);
        } else {
            // Do not have permissions, request them now

            EasyPermissions.requestPermissions(this, "定位功能需要【定位】权限才能工作，请在稍后出现的申请对话框中点击通过授权", RP_GPS_LOCTION, perms);
        }
    }

    @Override
    public void jsStopGPS(String JSCallBackId) {
        // If GPS was never started, nothing is sent back to this callback id.
        if (gpsLocationManager != null){
            gpsLocationManager.stop();
            JSONObject result = new JSONObject();
            try {
                result.put("sucecss", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.d("jsStopGPS:" + result);
            KCJSBridge.callbackJS(getKCWebView(), JSCallBackId, result);

        }
    }

    /**
     * With denied true, GPS is not started and error 13 goes to the pending GPS callback; with
     * false, updates start on a new or existing manager.
     */
    public void getGPSLocation(final boolean denied) {
        if (!denied) {
            if(gpsLocationManager == null){
                // The manager is fetched once and kept; stop() does not clear the field, so a
                // later start reuses the same instance.
                gpsLocationManager = GPSLocationManager.getInstances(getActivity());
            }

            gpsLocationManager.start(new GPSLocationListener() {

                @Override
                public void UpdateLocation(Location location) {
                    if (location != null) {
                        // Every non-null update answers the same callback id again, so the page
                        // gets a stream of replies on one id.
                        callBackJs(0, mGPSJsTYPE, location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed());
                    }
                }

                @Override
                public void UpdateStatus(String provider, int status,
                                         Bundle extras) {
                    Logger.e("定位类型：" + provider);
                }

                @Override
                public void UpdateGPSProviderStatus(int gpsStatus) {
                    // Provider states are sent with zero coordinates: 11 for enabled or available,
                    // 10 for disabled, out of service or temporarily unavailable; other values
                    // send nothing.
                    switch (gpsStatus) {
                        case GPSLocationManager.GPS_ENABLED:
                            callBackJs(11, mGPSJsTYPE, 0, 0, 0, 0);
                            break;
                        case GPSLocationManager.GPS_DISABLED:
                            callBackJs(10, mGPSJsTYPE, 0, 0, 0, 0);
                            break;

                        case GPSLocationManager.GPS_OUT_OF_SERVICE:
                            callBackJs(10, mGPSJsTYPE, 0, 0, 0, 0);
                            break;

                        case GPSLocationManager.GPS_TEMPORARILY_UNAVAILABLE:
                            callBackJs(10, mGPSJsTYPE, 0, 0, 0, 0);
                            break;
                        case GPSLocationManager.GPS_AVAILABLE:
                            callBackJs(11, mGPSJsTYPE, 0, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                }

            });
        } else {
            callBackJs(13, mGPSJsTYPE, 0, 0, 0, 0);
        }
    }

    /**
     * Shared by every GPS reply and always aimed at mGPSJsCallbackId, the latest jsStartGPS
     * caller. For example, callBackJs(10, "s1", 0, 0, 0, 0) sends
     * {"err":10,"type":"s1","latitude":0,"longitude":0,"accurary":0,"speed":0}.
     */
    void callBackJs(int code,
                    String type, double latitude, double longitude, float accurary, float speed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("err", code);
            jsonObject.put("type", type);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("accurary", accurary);
            jsonObject.put("speed", speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("callBackJs:" + jsonObject);
        KCJSBridge.callbackJS(getKCWebView(), mGPSJsCallbackId, jsonObject);
    }

    @Override
    public void jsStartRecord(final String JSCallBackId) {
        Logger.d("jsStartRecord, callbackId：%s",JSCallBackId);
        // Saved before the permission check because executeStartRecord may run later from the
        // permission callbacks and must know whom to answer.
        recordVoiceJsCallbackId = JSCallBackId;
        String[] perms = new String[]{Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Already have permission, do the thing
            executeStartRecord(false);

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "语音功能需要【录音】权限才能工作，请在稍后出现的申请对话框中点击通过授权", RP_RECORD_AUDIO, perms);
        }

    }

    @Override
    public void jsStopRecord(String JSCallBackId) {
        Logger.d("jsStopRecord, callbackId：%s",JSCallBackId);
        // result says only whether a recorder existed to be stopped.
        boolean result = false;
        if (mAudioRecorder != null){
            result = true;
            mAudioRecorder.stopRecord();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KCJSBridge.callbackJS(getKCWebView(), JSCallBackId, jsonObject);
        // After the stop reply, the recording itself is sent separately as the voiceRecordEnd
        // event.
        uploadVoiceRecord();
    }

    /**
     * Called both from jsStopRecord and from the recorder's timeout. It reads the recorder's saved
     * file, encodes it to base64 when it exists, sends the event and deletes the file.
     */
    private void uploadVoiceRecord() {
        if (mAudioRecorder == null){
            return;
        }
        File file = new File(mAudioRecorder.getSavedFilePath());
        Logger.d("file:%s", file.getPath());
        String dataUrl = null;
        if (file.exists()){
            dataUrl = FileUtils.transformFileToBase64String(file);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // When there is no file, result is "fail"; putting null for "data" removes that key.
            if (dataUrl != null){
                jsonObject.put("result",mAudioRecorder.getResult());
                jsonObject.put("data", dataUrl);
            }else {
                jsonObject.put("result","fail");
                jsonObject.put("data", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (file.exists()){
            file.delete();
        }
        Logger.d("call js 【voiceRecordEnd】:" + jsonObject);
        JsEventCaller.onRecordVoiceEnd(getKCWebView(), jsonObject);
        // The recording is handed on once; a later stop finds no recorder.
        mAudioRecorder = null;

    }

    /**
     * With denied true, {"result":false} is sent and the recorder is left alone; with false, the
     * result of startRecord is sent.
     */
    private void executeStartRecord(boolean denied) {
        boolean result = false;

        if (!denied) {
            // A new recorder is created for each start, and the one it replaces is released.
            if (mAudioRecorder != null) {
                mAudioRecorder.destroy();
            }
            mAudioRecorder = new AudioRecorder(getActivity());
            mAudioRecorder.setEventListener(new AudioRecorder.EventListener() {
                @Override
                public void onTimeOut() {
                    Logger.w("timeout, duration:%s");
                    // On timeout the recording is delivered as if stopped, but with no
                    // jsStopRecord reply; mAudioRecorder is then null, so a later stop reports
                    // result false.
                    uploadVoiceRecord();
                }
            });
            result = mAudioRecorder.startRecord();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("callbackJs:%s", jsonObject);
        KCJSBridge.callbackJS(getKCWebView(), recordVoiceJsCallbackId, jsonObject);
        // Cleared so the start request is answered once.
        recordVoiceJsCallbackId = null;
    }

    public ShareManager getShareManager() {
        // Created on first use; handleWeiboShareResult only works once this getter has created the
        // manager.
        if (mShareManager == null) {
            mShareManager = new ShareManager(getActivity());
        }
        return mShareManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle changes are passed to the page as JavaScript events.
        JsEventCaller.onResume(getKCWebView());
    }

    @Override
    public void onPause() {
        super.onPause();
        JsEventCaller.onPause(getKCWebView(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every activity result first and picks out its own request codes; the
        // switch below handles only scan and contacts.
        if (mImagePicker != null) {
            mImagePicker.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_SCAN_QR_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String scanResult = data.getStringExtra("scanResult");
                    Logger.d("scan result:" + scanResult);

                    // With no callback id in the result intent, the scanned text goes to
                    // handleScanResult instead of JavaScript.
                    boolean sent = sendScanResultToJavaScript(resultCode, scanResult, data);
                    if (!sent) {
                        handleScanResult(scanResult);
                    }

                } else {
                    sendScanResultToJavaScript(resultCode, null, data);
                }
                break;
            case REQUEST_CONTACT_LIST:

                // Empty-string defaults mean a cancelled or failed pick still sends "name" and
                // "mobile" as "".
                String contactName = "";
                String contactPhone = "";

                if (resultCode == Activity.RESULT_OK) {
                    contactName = data.getStringExtra("contactName");
                    contactPhone = data.getStringExtra("contactPhone");
                }
                String jsCallbackId = data.getStringExtra("JsCallBackId");
                if (jsCallbackId != null) {

                    JSONObject result = new JSONObject();
                    try {
                        // Codes: 0 on RESULT_OK, 11 when the activity set noPermission, 10
                        // otherwise.
                        if (resultCode == Activity.RESULT_OK) {
                            result.put("err", 0);
                        } else {
                            if (data.getBooleanExtra("noPermission", false)) {
                                result.put("err", 11);
                            } else {
                                result.put("err", 10);
                            }
                        }
                        result.put("name", contactName);
                        result.put("mobile", contactPhone);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.d("send scan result to JS callback:" + result);
                    KCJSBridge.callbackJS(getKCWebView(), jsCallbackId, result);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns false when the result intent has no callback id, which leaves the scan to the
     * caller. Otherwise it sends {err, data} with the same 0/11/10 codes as contacts; on failure
     * scanResult is null, so "data" is left out.
     */
    private boolean sendScanResultToJavaScript(int result, String scanResult, Intent data) {
        boolean handled = false;
        String jsCallbackId = data.getStringExtra("JsCallBackId");
        if (jsCallbackId != null) {

            JSONObject jsonObject = new JSONObject();
            try {
                if (result == Activity.RESULT_OK) {
                    jsonObject.put("err", 0);
                } else {
                    if (data.getBooleanExtra("noPermission", false)) {
                        jsonObject.put("err", 11);
                    } else {
                        jsonObject.put("err", 10);
                    }
                }
                jsonObject.put("data", scanResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.d("send scan result to JS callback:" + jsonObject);
            KCJSBridge.callbackJS(getKCWebView(), jsCallbackId, jsonObject);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what the view set up: the receiver from onCreateView, the recorder, the picker's
        // files and GPS updates.
        getActivity().unregisterReceiver(networkStateChangReceiver);
        if (mAudioRecorder != null){
            mAudioRecorder.destroy();
        }
        if (mImagePicker != null){
            mImagePicker.deleteAllFiles();
        }
        if (gpsLocationManager != null){
            gpsLocationManager.stop();
        }
    }

    @Override
    public void setOptionMenu(OptionMenu optionMenu) {
        Logger.d("setOptionMenu");
        // Passes the menu to the action bar view supplied by the base fragment.
        getActionBarView().setOptionMenu(optionMenu);

    }

    public boolean handleWeiboShareResult(Intent intent){
        // False when no share has created the manager yet.
        if (mShareManager != null){
            return mShareManager.handleWeiboShareResult(intent);
        }else {
            return false;
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected, int networkType) {
        Logger.d("Network connected:%s, type:%s", isConnected, networkType);
        // Connectivity and network type are passed straight to the page as an event.
        JsEventCaller.onNetwrokChange(getKCWebView(), isConnected, networkType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The picker sees every grant so it can resume its own permission request; the codes below
        // then resume recording or GPS.
        if (mImagePicker != null) {
            mImagePicker.onPermissionsGranted(requestCode, perms);
        }
        if (requestCode == RP_RECORD_AUDIO) {
            executeStartRecord(false);
        }
        if (requestCode == RP_GPS_LOCTION) {
            getGPSLocation(false);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The picker sees every denial too; each branch below always sends the pending request a
        // failure reply.
        if (mImagePicker != null) {
            mImagePicker.onPermissionsDenied(requestCode, perms);
        }

        if (requestCode == RP_RECORD_AUDIO) {
            // When the permission is permanently denied, a dialog points the user to app settings,
            // since the system will not ask again.
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO)) {
                new AppSettingsDialog.Builder(this)
                        .setRationale("语音功能需要【录音】权限才能正常功能，请到设置中打开录音权限")
                        .setPositiveButton("去设置")
                        .build()
                        .show();
            }
            executeStartRecord(true);
        }

        if (requestCode == RP_GPS_LOCTION) {
            // Only coarse location is checked for permanent denial before the settings dialog is
            // shown.
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AppSettingsDialog.Builder(this)
                        .setRationale("定位功能需要【定位】权限才能正常功能，请到设置中打开定位权限")
                        .setPositiveButton("去设置")
                        .build()
                        .show();
            }
            getGPSLocation(true);
        }
    }

}
