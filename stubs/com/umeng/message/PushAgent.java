// Stand-in for Umeng push's PushAgent. The push service is not rebuilt here: registration always fails
// and no registration id is ever issued.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        Log.w(TAG, "register: no push service here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "no push service here");
            }
        });
    }

    public String getRegistrationId() {
        return null;
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }
}
