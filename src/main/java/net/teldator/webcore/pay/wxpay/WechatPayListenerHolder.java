/*
 * Keeps the single pending WeChat Pay listener between sending a request and receiving its result,
 * and drops it when the paying Activity is destroyed. Setting a listener registers this holder as
 * a lifecycle observer on that Activity; removing it, or ON_DESTROY, clears the listener and
 * unregisters the observer.
 */
package net.teldator.webcore.pay.wxpay;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.orhanobut.logger.Logger;

import net.teldator.webcore.model.bean.ObjectHolder;

public class WechatPayListenerHolder implements LifecycleObserver {

    private static WechatPayListenerHolder sInstance;
    private ObjectHolder<WechatPay.WechatPayListener> mHolder = new ObjectHolder<>();

    public static WechatPayListenerHolder getInstance() {
        if (sInstance == null) {
            sInstance = new WechatPayListenerHolder();
        }
        return sInstance;
    }

    public void setWechatPayListener(WechatPay.WechatPayListener listener) {
        // Passing null acts as a remove.
        if (listener == null) {
            removeWechatPayListener();
            return;
        }
        mHolder.set(listener);
        Activity activity = listener.getWechatPay().getActivity();
        ((LifecycleOwner) activity).getLifecycle().addObserver(this);
    }

    public WechatPay.WechatPayListener getWechatPayListener() {
        return mHolder.get();
    }

    public void removeWechatPayListener() {
        // Does nothing when no listener is held, so it can run again after ON_DESTROY has already
        // cleared the listener.
        WechatPay.WechatPayListener listener = mHolder.get();
        if (listener != null) {
            mHolder.clear();
            Activity activity = listener.getWechatPay().getActivity();
            ((LifecycleOwner) activity).getLifecycle().removeObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onActivityDestroy() {
        Logger.d("onActivityDestroy");
        removeWechatPayListener();
    }

}
