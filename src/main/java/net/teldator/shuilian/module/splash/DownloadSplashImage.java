/*
 * Downloads the image at the URL held in a SplashImage's file field to a local path and reports
 * the result through DownLoadListener. On success the same SplashImage object is changed so that
 * its file field holds the local path instead of the URL; SplashLoader then saves it in that form.
 */
package net.teldator.shuilian.module.splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.teldator.shuilian.util.NetUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载Splash图
 *
 */
public class DownloadSplashImage {

    private SplashImage splashImage;

    public DownloadSplashImage(SplashImage splashImage) {
        this.splashImage = splashImage;
    }

    public void start(final String path, final DownLoadListener listener) {

        NetUtil.request(NetUtil.getRequest(splashImage.getFile(), null), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.error(splashImage, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body is reported before the status is checked, so an unsuccessful
                // response with no body gives the empty-data message rather than the status one.
                ResponseBody body = response.body();
                if(body == null){
                    listener.error(splashImage, "服务端返回空数据");
                    return;
                }
                if (!response.isSuccessful()) {
                    response.close();
                    listener.error(splashImage, "服务端返回状态" + response.code());
                    return;
                }
                // Copies in 4096-byte chunks. FileOutputStream without append replaces any
                // existing file at path.
                byte[] buffer = new byte[2048 * 2];

                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = body.byteStream();
                    File file = new File(path);
                    os = new FileOutputStream(file);
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    // The file field switches from URL to local path only after the whole stream
                    // is written and flushed.
                    splashImage.setFile(path);
                    listener.success(splashImage);
                } catch (Exception e) {
                    listener.error(splashImage, e.getMessage());
                } finally {
                    // Close failures are ignored so they cannot replace an outcome already
                    // reported to the listener.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

    }

    public interface DownLoadListener {
        void error(SplashImage splashImage, String message);

        void success(SplashImage splashImage);
    }
}
