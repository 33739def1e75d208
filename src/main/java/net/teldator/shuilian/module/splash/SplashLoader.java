/*
 * Keeps one splash advertisement cached in the app cache directory: splash.config holds the
 * SplashImage as JSON and splash.jpg holds the image. updateConfig sends the real screen size to
 * /app/pub/splash. onResponse then downloads a new image through DownloadSplashImage unless the
 * cached entry has the same flag and its file exists, and it rewrites the config only after a
 * download succeeds. getSplashImage reads the config back and applies its start and end times.
 */
package net.teldator.shuilian.module.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.teldator.shuilian.data.RetMessage;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.FileUtils;
import net.teldator.shuilian.util.LogUtil;
import net.teldator.shuilian.util.NetUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SplashImage 广告页加载
 */
public class SplashLoader implements Callback {

    private Context context;

    public SplashLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null when there is no config, when the config cannot be parsed, or when the start
     * time is still ahead. Past the end time it also deletes the image and empties the config.
     * Times use "yyyy-MM-dd HH:mm:ss", and an empty start or end time leaves that side open.
     */
    public SplashImage getSplashImage() {
        String data = readConfigFile();
        // An emptied config, as written by clear, ends up here.
        if(data == null || data.length() < 1){
            return null;
        }
        try {
            SplashImage splash = JSON.parseObject(data, SplashImage.class);
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date now = new Date();
            if(!TextUtils.isEmpty(splash.getStartTime())) {
                Date start = format.parse(splash.getStartTime());
                if (now.getTime() < start.getTime()) {
                    return null;
                }
            }
            if(!TextUtils.isEmpty(splash.getEndTime())) {
                Date end = format.parse(splash.getEndTime());
                if (now.getTime() > end.getTime()) {
                    clear(splash);
                    return null;
                }
            }
            return splash;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Writing an empty string makes the next getSplashImage return null at its length check.
     */
    private void clear(SplashImage splash){
        File image = new File(splash.getFile());
        if (image.exists() && image.isFile()) {
            image.delete();
        }
        writeConfigFile("");
    }

    private String readConfigFile(){
        return FileUtils.readTextFile(context.getCacheDir().getPath() + "/splash.config");
    }

    private void writeConfigFile(String json){
        FileUtils.writeTextFile(context.getCacheDir().getPath() + "/splash.config", json, false);
    }


    public void updateConfig() {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics includes system bar areas, so the size sent is the full display.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);

        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("width", screenWidth+"");
        builder.add("height", screenHeight+"");
        Request request = NetUtil.getRequest(CommUtil.getApiUrl("/app/pub/splash"), builder.build());

        NetUtil.request(request, this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("Splash处理失败");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(!response.isSuccessful()){
            response.close();
            return;
        }

        RetMessage ret = null;
        try {
            ret = JSON.parseObject(response.body().string(), RetMessage.class);
        }catch (Exception e){}
        // A body that cannot be parsed leaves ret null and is dropped without a log, like a
        // non-1000 code.
        if(ret == null){
            return;
        }
        if(ret.getCode() != 1000){
            return;
        }
        SplashImage msg = JSON.parseObject(ret.getData(), SplashImage.class);
        // getSplashImage returns null outside the time window, so a cached entry that has not
        // started or has expired counts as absent and the image is fetched again.
        SplashImage splashImage = getSplashImage();
        if(splashImage != null){
            if(splashImage.getFlag() != null && msg.getFlag() != null && splashImage.getFlag().equals(msg.getFlag())){
                File imageFile = new File(splashImage.getFile());
                if(imageFile.exists()){
                    // 不需要更新
                    return;
                }
            }
        }
        // Every download targets this one file, overwriting the previous image.
        final String fileName = context.getCacheDir().getPath() + "/splash.jpg";
        new DownloadSplashImage(msg).start(fileName, new DownloadSplashImage.DownLoadListener() {
            @Override
            public void error(SplashImage splashImage, String message) {
                Log.d("SplashLoader", "下载失败"+message);
            }

            @Override
            public void success(SplashImage splashImage) {
                // The saved JSON carries the local path set by DownloadSplashImage, which clear
                // and the flag check read back as a file.
                String json = JSON.toJSONString(splashImage);
                writeConfigFile(json);
            }
        });
    }
}
