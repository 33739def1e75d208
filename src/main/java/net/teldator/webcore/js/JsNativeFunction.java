/*
 * Exposes native device features to page JavaScript through the kerkee bridge, under the object
 * name "nativeFunc". Each public method receives the calling KCWebView and a KCArgList. Some
 * methods only forward the arguments to the hosting fragment when it implements JsNativeHandler,
 * and that handler answers later through the callbackId. The others do the work here (sharing,
 * payment, date picking, cached audio playback, key/value storage, dialing, image preview, cache
 * clearing and version info) and reply either through argList.getCallback() or through
 * KCJSBridge.callbackJS with a callbackId. The static AppCacheCleaner hook is shared by all
 * instances and only affects clearCache after it has been set.
 */
package net.teldator.webcore.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.bridge.type.KCJSCallback;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.teldator.webcore.device.AudioPlayer;
import net.teldator.webcore.device.AudioPlayerContextManager;
import net.teldator.webcore.js.handler.JsNativeHandler;
import net.teldator.webcore.model.bean.js.DataPickerBean;
import net.teldator.webcore.model.bean.js.ImageListBean;
import net.teldator.webcore.model.bean.js.ImageViewerBean;
import net.teldator.webcore.model.bean.js.PhotoParam;
import net.teldator.webcore.model.bean.js.StartShareParam;
import net.teldator.webcore.model.bean.js.TradePay;
import net.teldator.webcore.model.data.file.VoiceFileManager;
import net.teldator.webcore.net.RetrofitHelper;
import net.teldator.webcore.pay.alipay.AliPay;
import net.teldator.webcore.pay.wxpay.WechatPay;
import net.teldator.webcore.pay.wxpay.WxPayData;
import net.teldator.webcore.ui.core.WebFragment;
import net.teldator.webcore.ui.datepicker.CustomDatePicker;
import net.teldator.webcore.ui.imagepreview.ImagePreviewActivity;
import net.teldator.webcore.ui.share.ShareChannel;
import net.teldator.webcore.ui.share.ShareManager;
import net.teldator.webcore.util.FileUtils;
import net.teldator.webcore.util.IntenetUtil;
import net.teldator.webcore.util.SpUtils;
import net.teldator.webcore.util.ToastUtils;
import net.teldator.webcore.util.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The public methods all share the (KCWebView, KCArgList) signature used for bridge calls, and
 * their names are what scripts call on the object named below.
 */
public class JsNativeFunction extends KCJSObject {

    @Override
    public String getJSObjectName() {
        // Scripts reach every method here through this name, so changing it breaks each page that
        // calls nativeFunc.
        return "nativeFunc";
    }

    /**
     * Reads type, callbackId, tips and flash and hands them to the host fragment, which replies
     * later via callbackId; if the webview is not hosted by a JsNativeHandler fragment the call is
     * dropped and no reply is sent.
     */
    public void scan(KCWebView webView, KCArgList argList) {
        String type = argList.getString("type");
        String callbackId = argList.getString("callbackId");
        String tips = argList.getString("tips");
        boolean flash = argList.getBoolean("flash");
        Logger.d("scan, type=" + type);
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof JsNativeHandler) {
            Logger.d("get int  jsNativeHandler of Fragment");
            JsNativeHandler jsNativeHandler = (JsNativeHandler) fragment;
            jsNativeHandler.jsScan(type, callbackId, tips, flash);
        }
    }

    /**
     * 分享
     *
     * @param aWebView
     * @param argList
     */
    public void startShare(final KCWebView aWebView, KCArgList argList) {
        // Flattens the arguments to a JSON string so Gson can bind them onto StartShareParam by
        // field name.
        String jsonArg = Utils.transformArgListToJson(argList);
        Logger.d("argList:\n" + jsonArg);
        final StartShareParam shareParam = new Gson().fromJson(jsonArg, StartShareParam.class);
        // Called before any shareContent field is read below.
        shareParam.parseContent();

        Context context = aWebView.getContext();
        int platform;
        // Maps the script's share type to a ShareChannel constant, e.g. "shareTimeline" becomes
        // CHANNEL_WECHAT_MOMENTS; an unknown type shows a long toast and returns without any
        // callback to the page.
        switch (shareParam.type) {
            case "shareWechat":
                platform = ShareChannel.CHANNEL_WECHAT_FRIEND;
                break;
            case "shareTimeline":
                platform = ShareChannel.CHANNEL_WECHAT_MOMENTS;
                break;
            case "shareQQ":
                platform = ShareChannel.CHANNEL_QQ;
                break;
            case "shareWeibo":
                platform = ShareChannel.CHANNEL_WEIBO;
                break;
            case "shareQZone":
                platform = ShareChannel.CHANNEL_QZONE;
                break;
            case "shareSMS":
                platform = ShareChannel.CHANNEL_SMS;
                break;
            default:
                Toast.makeText(context, "未知的分享渠道：" + shareParam.type, Toast.LENGTH_LONG).show();
                return;
        }

        // Sharing needs the ShareManager owned by WebFragment, so when another kind of host holds
        // the webview nothing is shared and no callback is sent.
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(aWebView);
        if (fragment != null && fragment instanceof WebFragment) {
            final WebFragment webFragment = (WebFragment) fragment;
            ShareManager shareManager = webFragment.getShareManager();

            FragmentActivity activity = webFragment.getActivity();

            String callbackId = argList.getString("callbackId");

            // Reports the original type and the success flag to the page by callbackId; the extra
            // string from the share result is not forwarded.
            ShareManager.ShareResultListener shareResultListener = new ShareManager.ShareResultListener() {
                @Override
                public void onShareResult(boolean succeed, String extra) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", shareParam.type);
                        jsonObject.put("succeed", succeed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    KCJSBridge.callbackJS(aWebView, callbackId, jsonObject);
                }
            };

            // attach picks the kind of share: "text" uses only the title, "image" only the image,
            // and "webpage", "qzone" and "qq" all go to shareWebPage with thumb, title,
            // description and url; any other attach value shares nothing and never calls back.
            switch (shareParam.attach) {
                case "text":
                    shareManager.shareText(platform, activity, shareParam.shareContent.title, shareResultListener);
                    break;
                case "image":
                    shareManager.shareImage(platform, activity, shareParam.shareContent.image, shareResultListener);
                    break;
                case "webpage":
                case "qzone":
                case "qq":
                    shareManager.shareWebPage(platform, activity, shareParam.shareContent.thumb,
                            shareParam.shareContent.title, shareParam.shareContent.description,
                            shareParam.shareContent.url, shareResultListener);
                    break;
                case "music":
                    shareManager.shareMusic(platform, activity, shareParam.shareContent.thumb,
                            shareParam.shareContent.title, shareParam.shareContent.description,
                            shareParam.shareContent.url, shareResultListener);
                    break;
                case "video":
                    shareManager.shareVideo(platform, activity, shareParam.shareContent.thumb,
                            shareParam.shareContent.title, shareParam.shareContent.description,
                            shareParam.shareContent.url, shareResultListener);
                    break;
            }
        }
    }

    /**
     * 支付
     *
     * @param webView
     * @param argList
     */
    public void tradePay(final KCWebView webView, final KCArgList argList) {
        // The pay reply goes through argList.getCallback() rather than a callbackId argument.
        String jsonArg = Utils.transformArgListToJson(argList);
        Logger.d("argList:%s", jsonArg);
        TradePay tradePay = new Gson().fromJson(jsonArg, TradePay.class);
        // Without a hosting activity no payment starts and the page gets no reply.
        Activity activity = JsInterfaceUtils.getActivityOfWebView(webView);
        if (activity != null) {
            // Only "alipay" and "wxpay" are handled, and any other type is ignored without a
            // reply; the AliPay path gets the whole TradePay for its debug flag, the WeChat path
            // only the payInfo string.
            if (tradePay.getType().equals("alipay")) {
                aliPay(activity, tradePay, webView, argList.getCallback());
            } else if (tradePay.getType().equals("wxpay")) {
                wechatPay(activity, tradePay.getPayInfo(), webView, argList.getCallback());
            }
        }
    }

    /**
     * Both success and waiting-for-confirmation report err 0; a failure reports err 11 when
     * resultStatus is exactly "6001" and err 10 for any other status.
     */
    private void aliPay(Activity activity, TradePay tradePay, final KCWebView webView, final KCJSCallback jsCallback) {
        AliPay aliPay = new AliPay(activity, tradePay.isDebug(), tradePay.getPayInfo(), new AliPay.SimplePayCallBackListener() {
            @Override
            public void onSucceed(String resultStatus, String memo, String result, String payInfo) {
                callBackJs(0, memo, payInfo);
            }

            @Override
            public void onWaitConfirm(String resultStatus, String memo, String result, String payInfo) {
                callBackJs(0, memo, payInfo);
            }

            @Override
            public void onFail(String resultStatus, String memo, String result, String payInfo) {
                if (TextUtils.equals(resultStatus, "6001")) {
                    callBackJs(11, memo, payInfo);
                } else {
                    callBackJs(10, memo, payInfo);
                }
            }

            // Builds {err, message, response}, where message is the memo and response is the
            // payInfo handed to the listener, not the raw result string.
            private void callBackJs(int err, String message, String payInfo) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err", err);
                    jsonObject.put("message", message);
                    jsonObject.put("response", payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("Alipay result, callbackToJs params:%s", jsonObject);
                jsCallback.callbackToJS(webView, jsonObject);
            }
        });

        // pay is called only after the listener is attached, so every outcome reaches callBackJs.
        aliPay.pay();
    }

    private void wechatPay(Activity activity, String payInfo, final KCWebView webView, final KCJSCallback jsCallback) {
        Logger.d("wechatPay, orderInfo:%s", payInfo);
        // payInfo is itself a JSON string here, parsed into WxPayData before the payment request
        // is built.
        WxPayData wxPayData = new Gson().fromJson(payInfo, WxPayData.class);
        // Outcomes use the same err values as the AliPay path (0 success, 10 failure, 11 user
        // cancel), so a page can handle both payment types with one reply handler.
        WechatPay.SimplePayResultListener simplePayResultListener = new WechatPay.SimplePayResultListener() {
            @Override
            public void onSucceed(int errCode, String errMsg, String extData) {
                callBackJs(0, errMsg, extData);
            }

            @Override
            public void onFailed(int errCode, String errMsg, String extData) {
                callBackJs(10, errMsg, extData);
            }

            @Override
            public void onUserCancelled(int errCode, String errMsg, String extData) {
                callBackJs(11, errMsg, extData);
            }

            // Same reply shape as the AliPay path, with extData carried in "response".
            private void callBackJs(int err, String message, String payInfo) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err", err);
                    jsonObject.put("message", message);
                    jsonObject.put("response", payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("WechatPay result, callbackToJs params:%s", jsonObject);
                jsCallback.callbackToJS(webView, jsonObject);
            }
        };
        WechatPay wechatPay = new WechatPay(activity, wxPayData, simplePayResultListener);
        wechatPay.pay();
    }

    /**
     * 时间选择
     *
     * @param webView
     * @param argList
     */
    public void datePicker(final KCWebView webView, KCArgList argList) {
        // The arguments are bound onto DataPickerBean, and the reply goes through the arg-list
        // callback captured below.
        String jsonArg = Utils.transformArgListToJson(argList);
        Logger.e("datePicker: " + jsonArg);
        Log.e("datePicker", "datePicker: " + jsonArg);
        DataPickerBean pickerBean = new Gson().fromJson(jsonArg, DataPickerBean.class);
        initDatePicker(pickerBean, webView, argList.getCallback());
    }

    private void initDatePicker(final DataPickerBean pickerBean, final KCWebView aWebView, final KCJSCallback jsCallback) {
        // The current time, in the same "yyyy-MM-dd HH:mm" pattern as the defaults below, is what
        // show receives; supplied minDate and maxDate should use this pattern too.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // TextUtils.isEmpty is true for both null and "", so a missing or blank bound falls back
        // to the default.
        String min = TextUtils.isEmpty(pickerBean.getMinDate()) ?
                "1970-01-01 00:00" : pickerBean.getMinDate();
        String max = TextUtils.isEmpty(pickerBean.getMaxDate()) ?
                "2049-12-31 23:59" : pickerBean.getMaxDate();
        CustomDatePicker datePicker = new CustomDatePicker(aWebView.getContext(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // Splits the picked "yyyy-MM-dd HH:mm" value on its space: model 0 returns the
                // HH:mm half, model 1 the yyyy-MM-dd half, model 2 the whole string; any other
                // model sends no reply at all.
                switch (pickerBean.getModel()) {
                    case 0:
                        callBackJs(1, time.split(" ")[1]);
                        break;
                    case 1:
                        callBackJs(1, time.split(" ")[0]);
                        break;
                    case 2:
                        callBackJs(1, time);
                        break;
                }
            }

            @Override
            public void cancel() {
                // Cancel replies err 0 with an empty date, while a pick replies err 1, which is
                // the reverse of the pay codes.
                callBackJs(0, "");
            }

            private void callBackJs(int err, String time) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err", err);
                    jsonObject.put("date", time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.e("Alipay result, callbackToJs params:%s", jsonObject);
                jsCallback.callbackToJS(aWebView, jsonObject);
            }
        }, min, max);
        // The same model value drives both the picker's display type and the slicing in handle, so
        // the two stay in step.
        datePicker.showType(pickerBean.getModel());
        // 不允许循环滚动
        datePicker.setIsLoop(false);
        datePicker.show(now);
    }

    /**
     * 获取当前网络状态
     *
     * @param webView
     * @param argList
     */
    public void getNetworkType(KCWebView webView, KCArgList argList) {
        // Replies through the arg-list callback with the state string under "networkInfo".
        String networkType = IntenetUtil.getNetworkState(webView.getContext());
        Logger.d("networkType now:%s", networkType);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("networkInfo", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        argList.getCallback().callbackToJS(webView, jsonObject);
    }

    /**
     * 通讯录
     *
     * @param webView
     * @param argList
     */
    public void contact(KCWebView webView, KCArgList argList) {
        // Forwards only the callbackId; the host fragment answers through it, and nothing is sent
        // when the host is not a JsNativeHandler.
        String callbackId = argList.getString("callbackId");
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof JsNativeHandler) {
            JsNativeHandler jsNativeHandler = (JsNativeHandler) fragment;
            jsNativeHandler.jsContact(callbackId);
        }
    }

    /// 录音

    public void startRecord(KCWebView webView, KCArgList argList) {
        // Recording start and stop both just forward the callbackId to the host handler, which
        // owns the recorder and sends the replies.
        Logger.d("jsStartRecord");
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof JsNativeHandler) {
            String callbackId = argList.getString("callbackId");
            JsNativeHandler jsNativeHandler = (JsNativeHandler) fragment;
            jsNativeHandler.jsStartRecord(callbackId);
        }
    }

    public void stopRecord(KCWebView webView, KCArgList argList) {
        Logger.d("stopRecord");
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof JsNativeHandler) {
            String callbackId = argList.getString("callbackId");
            JsNativeHandler jsNativeHandler = (JsNativeHandler) fragment;
            jsNativeHandler.jsStopRecord(callbackId);
        }
    }

    /**
     * Sends several replies to the same callbackId over time: "wait" at once, then "start", a
     * "proccess" entry with the elapsed second on each progress tick, and "complete", or "error"
     * at any failing step; scripts must accept repeated callbacks.
     */
    public void playSound(final KCWebView webView, KCArgList argList) {
        final String voiceUrl = argList.getString("url");
        final String callbackId = argList.getString("callbackId");
        Logger.d("playSound, url:%s", voiceUrl);
        Activity activity = JsInterfaceUtils.getActivityOfWebView(webView);
        // With no activity the player cannot be obtained, so "error" is sent and "wait" never is.
        if (activity == null) {
            KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "error"));
            return;
        }
        KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "wait"));

        // The listener is attached before either play call below, so the start and progress events
        // of this request reach its callbackId.
        AudioPlayer audioPlayer = AudioPlayerContextManager.getInstance().getAudioPlayer(activity);
        audioPlayer.setPlayEventListener(new AudioPlayer.PlayEventListener() {
            @Override
            public void onStartPlay() {
                Logger.d("start play");
                KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "start"));
            }

            @Override
            public void onStartFail(String reason) {
                Logger.e("start fail");
                KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "error"));
            }

            @Override
            public void onProgress(int second) {
                Logger.d("second:%s", second);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", "proccess");
                    jsonObject.put("second", second);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KCJSBridge.callbackJS(webView, callbackId, jsonObject);
            }

            @Override
            public void onComplete() {
                Logger.d("complete");
                KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "complete"));
            }
        });

        // The application context is captured for the voice file manager and the toasts used in
        // the asynchronous download callbacks.
        final Context appContext = webView.getContext().getApplicationContext();
        File voiceFile = VoiceFileManager.getInstance(appContext).getVoiceFile(voiceUrl);
        // A file already cached for this URL is played directly, with no network request.
        if (voiceFile.exists()) {
            Logger.d("play local voice file:%s", voiceFile.getPath());
            audioPlayer.play(voiceFile.getPath());
        } else {
            Logger.d("download voice file");
            // The download and the map step that saves it run on the IO scheduler; results are
            // observed on the main thread, where the player and the toasts are used.
            RetrofitHelper.getIns().FILE().downloadFile(voiceUrl).map(new Func1<ResponseBody, String>() {
                @Override
                public String call(ResponseBody responseBody) {
                    Logger.d("save voice file to local");
                    InputStream is = responseBody.byteStream();
                    // saveVoiceFile returns the saved path, or null, which onNext treats as a
                    // storage failure.
                    return VoiceFileManager.getInstance(appContext).saveVoiceFile(voiceUrl, is);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    Logger.d("onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    Logger.e("onError:", e.getMessage());
                    ToastUtils.show(appContext, "未知错误：" + e.getMessage());
                    KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "error"));
                }

                @Override
                public void onNext(String savingPath) {
                    // A null path shows a toast and replies "error", and nothing is played.
                    if (savingPath == null) {
                        ToastUtils.show(appContext, "语音存储失败！");
                        KCJSBridge.callbackJS(webView, callbackId, createJsonObject("result", "error"));
                    } else {
                        File file = new File(savingPath);
                        // The size is logged in whole kilobytes, since length() / 1024 is integer
                        // division.
                        Logger.d("onNext, path:%s, file size:%skb", savingPath, file.length() / 1024);
                        audioPlayer.play(file.getPath());
                    }
                }
            });
        }
    }

    /**
     * 保存键值
     *
     * @param webView
     * @param argList
     */
    public void setKeyValue(KCWebView webView, KCArgList argList) {
        // Stores the pair through SpUtils and sends no reply to the page.
        String key = argList.getString("key");
        String value = argList.getString("value");
        Logger.d("key:%s, value:%s", key, value);

        SpUtils.setJsSavedValue(webView.getContext(), key, value);
    }

    /**
     * 根据key取出值
     *
     * @param webView
     * @param argList
     */
    public void getKeyValue(KCWebView webView, KCArgList argList) {
        String key = argList.getString("key");
        Logger.d("key:%s", key);

        String result = SpUtils.getJsSavedValue(webView.getContext(), key);

        // The stored string is passed back as it is, not wrapped in a JSON object.
        argList.getCallback().callbackToJS(webView, result);

    }

    /**
     * 根据key删除值
     *
     * @param webView
     * @param argList
     */
    public void removeKeyValue(KCWebView webView, KCArgList argList) {
        String key = argList.getString("key");
        Logger.d("key:%s", key);

        // Removes the key and, like setKeyValue, sends no reply.
        SpUtils.removeJsSavedValue(webView.getContext(), key);
    }

    /**
     * 相册/拍照
     *
     * @param webView
     * @param argList
     */
    public void photo(KCWebView webView, KCArgList argList) {
        String jsonArg = Utils.transformArgListToJson(argList);
        Logger.d("jsonArg: " + jsonArg);
        String callbackId = argList.getString("callbackId");
        PhotoParam photoParam = new Gson().fromJson(jsonArg, PhotoParam.class);
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        // instanceof is false for a null fragment, so no separate null check is needed; the
        // handler replies through callbackId.
        if (fragment instanceof JsNativeHandler) {
            ((JsNativeHandler) fragment).jsPickPhoto(callbackId, photoParam);
        }
    }


    /**
     * 调用电话
     *
     * @param webView
     * @param argList
     */
    public void callTelephone(KCWebView webView, KCArgList argList) {
        // Replies {"error":0} when the dialer was opened and {"error":12} when no app handles the
        // request.
        String num = argList.getString("num");
        boolean dialed = dialPhone(webView.getContext(), num);
        JSONObject jsonObject = dialed ? createJsonObject("error", 0) : createJsonObject("error", 12);
        argList.getCallback().callbackToJS(webView, jsonObject);
    }

    private boolean dialPhone(Context context, String num) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so the
        // user still confirms.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + num);
        intent.setData(data);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when nothing can handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else
            return false;
    }

    /**
     * Builds a single-key JSON object; if put throws (org.json rejects a null key or a non-finite
     * number) the exception is printed and an empty object is returned.
     */
    private JSONObject createJsonObject(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 图片预览
     *
     * @param webView
     * @param argList
     */
    public void imageViewer(KCWebView webView, KCArgList argList) {
        // Opens the preview only for a non-empty image list and sends no callback to the page in
        // any case.
        String jsonArg = Utils.transformArgListToJson(argList);
        Logger.e("imageViewer: " + jsonArg);
        ImageViewerBean imageViewerBean = new Gson().fromJson(jsonArg, ImageViewerBean.class);
        if (imageViewerBean != null && imageViewerBean.getImages().size() > 0) {
            startPreview(webView.getContext(), imageViewerBean.getImages(), imageViewerBean.getInit());
        }
    }

    private void startPreview(Context context, List<ImageListBean> images, int position) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // The cast to ArrayList picks the Serializable overload of putExtra, which only works when
        // the list elements can be serialized.
        intent.putExtra("previewList", (ArrayList) images);
        // The position is the "init" index from the request and selects which image is shown
        // first.
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * 开始GPS
     *
     * @param webView
     * @param argList
     */
    public void startContinuousLocation(KCWebView webView, KCArgList argList) {
        // interval is kept as the string sent by the page, and it is passed to jsStartGPS before
        // type, in the reverse of the order read here.
        String type = argList.getString("type");
        String interval = argList.getString("interval");
        Logger.e("startContinuousLocation");
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof JsNativeHandler) {
            String callbackId = argList.getString("callbackId");
            JsNativeHandler jsNativeHandler = (JsNativeHandler) fragment;
            jsNativeHandler.jsStartGPS(interval, type, callbackId);
        }
    }

    /**
     * 停止GPS
     *
     * @param webView
     * @param argList
     */
    public void stopContinuousLocation(KCWebView webView, KCArgList argList) {
        // Forwards the stop request with its callbackId; nothing is sent if the host is not a
        // JsNativeHandler.
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof JsNativeHandler) {
            String callbackId = argList.getString("callbackId");
            JsNativeHandler jsNativeHandler = (JsNativeHandler) fragment;
            jsNativeHandler.jsStopGPS(callbackId);
        }
    }

    /**
     * 清理缓存
     *
     * @param webView
     * @param argList
     */
    public void clearCache(KCWebView webView, KCArgList argList) {
        // Clears the webview cache, cookies, cache files and then the app's own cache through the
        // optional hook, and afterwards always replies {"error":0}.
        Logger.d("clearCache");

        // 清理WebView缓存
        webView.clearCache(true);
        //清除网页访问留下的缓存
        //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序

        // 清理Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, the non-deprecated remove methods run asynchronously and the null
        // callbacks mean completion is not awaited; older releases use the deprecated calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
        } else {
            //noinspection deprecation
            cookieManager.removeSessionCookie();
            //noinspection deprecation
            cookieManager.removeAllCookie();
        }

        // 清理文件缓存
        FileUtils.clearAllCacheFile(webView.getContext());

        // 清理应用缓存
        if (sAppCacheCleaner != null) {
            // Runs only when the host app has registered a cleaner through setAppCacheCleaner.
            sAppCacheCleaner.clearAppCache();
        }

        // The reply is sent whatever the earlier steps did, so it does not confirm that everything
        // was cleared.
        argList.getCallback().callbackToJS(webView, createJsonObject("error", 0));
    }

    /**
     * 获取版本号，平台类型，机器编码
     *
     * @param webView
     * @param argList
     */
    public void version(KCWebView webView, KCArgList argList) {
        // Replies with the versionName, "android" as the platform and an empty deviceId; if the
        // package lookup fails only a log line is written and the page gets no reply.
        PackageManager packageManager = webView.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(webView.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", packageInfo.versionName);
            jsonObject.put("platform", "android");
            jsonObject.put("deviceId", "");
            argList.getCallback().callbackToJS(webView, jsonObject);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("获取版本信息失败", e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host app plug its own cache clearing into clearCache.
     */
    public interface AppCacheCleaner {
        void clearAppCache();
    }

    /**
     * Static, so one cleaner is shared by every JsNativeFunction instance; it stays null until it
     * is set.
     */
    private static AppCacheCleaner sAppCacheCleaner;

    /**
     * Each call replaces the previous cleaner, and passing null switches the hook off.
     */
    public static void setAppCacheCleaner(AppCacheCleaner appCacheCleaner) {
        sAppCacheCleaner = appCacheCleaner;
    }
}
