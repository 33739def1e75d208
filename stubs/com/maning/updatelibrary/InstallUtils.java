// Stands in for com.maning.updatelibrary.InstallUtils (not served): APK download (okhttp) and install.
package com.maning.updatelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import net.teldator.webcore.Constants;
import net.teldator.webcore.WebCoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InstallUtils {

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    private static Call sCall;

    private final Activity mActivity;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mApkUrl;
    private DownloadCallBack mCallBack;

    private InstallUtils(Activity activity) {
        mActivity = activity;
    }

    public static InstallUtils with(Activity activity) {
        return new InstallUtils(activity);
    }

    public InstallUtils setApkUrl(String url) {
        mApkUrl = url;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    /** Downloads into the app's external cache as update.apk; callbacks on the main thread. */
    public void startDownload() {
        // The download always goes to update.apk in the external cache directory, whereas the
        // UpdateLibrary's InstallUtils saves to the path given with setApkPath, a setter this stub
        // does not offer.
        final File apk = new File(mActivity.getExternalCacheDir(), "update.apk");
        mCallBack.onStart();
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(mApkUrl).build());
        sCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(apk);
                    long current = 0;
                    long lastPost = 0;
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastPost >= 100) {
                                lastPost = now;
                                postLoading(total, current);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    postLoading(total > 0 ? total : current, current);
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onComplete(apk.getPath());
                        }
                    });
                } catch (IOException e) {
                    fail(c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postLoading(final long total, final long current) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onLoading(total, current);
            }
        });
    }

    private void fail(final Call call, final Exception e) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    mCallBack.cancle();
                } else {
                    mCallBack.onFail(e);
                }
            }
        });
    }

    public static void cancleDownload() {
        if (sCall != null) {
            sCall.cancel();
            sCall = null;
        }
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /** Opens the "install unknown apps" setting; the answer is checked when the activity resumes. */
    public static void openInstallPermissionSetting(final Activity activity, final InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    checkInstallPermission(activity, callBack);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** Starts the system installer on the APK, shared through WebCoreProvider. */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = WebCoreProvider.getUriForFile(activity, Constants.getFileProviderAuthorities(), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }
}
