/*
 * Turns bitmaps into stored or shareable data and fetches remote images. One method writes a JPEG
 * into a folder on external storage and asks the media scanner to index it. Another shrinks a
 * bitmap to a small PNG thumbnail under a 32 KiB limit using BitMapUtil. The third loads a URL
 * through Glide at a requested size and reports the outcome through ImageDownloadListener.
 */
package net.teldator.webcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final int WECHAT_SHARE_THUMB_SIZE = 150;

    public static boolean saveImageToGallery(Context context, Bitmap bmp, String fileNamePrefix) {
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Appending the current time in milliseconds keeps file names distinct between calls.
        String fileName = fileNamePrefix + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Compresses as JPEG at quality 60; the result of compress is what the method returns,
            // while the broadcast below is sent either way.
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            Uri uri = Uri.fromFile(file);
            // Broadcasting the file URI asks the media scanner to add the new image to the
            // gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] createWeChatShareThumbData(Bitmap sourceBitmap) {
        Log.d(TAG, "createWeChatShareThumbData");
        // The first attempt scales to 150 x 150 with filtering and encodes as PNG; thumb is not
        // recycled here because the fallbacks below scale from it.
        Bitmap thumb = Bitmap.createScaledBitmap(sourceBitmap, WECHAT_SHARE_THUMB_SIZE, WECHAT_SHARE_THUMB_SIZE, true);
        byte[] thumbData = BitMapUtil.bmpToByteArray(thumb, false);
        // The limit is 32 * 1024 = 32768 bytes. Above it, the code retries at 150 * 2 / 3 = 100 px
        // square; if that is still too large, it retries at 150 * 2 / 5 = 60 px, again scaled from
        // the 150 px thumb rather than the 100 px one.
        if (thumbData.length > 32 * 1024) {
            Log.d(TAG, "thumbData.length>32kb, create smaller thumb.");
            Bitmap smallThumb = Bitmap.createScaledBitmap(thumb, WECHAT_SHARE_THUMB_SIZE * 2 / 3, WECHAT_SHARE_THUMB_SIZE * 2 / 3, true);
            thumbData = BitMapUtil.bmpToByteArray(smallThumb, true);
            if (thumbData.length > 32 * 1024) {
                Log.d(TAG, "small thumbData.length >32kb, create smallest thumb.");
                smallThumb.recycle();
                smallThumb = Bitmap.createScaledBitmap(thumb, WECHAT_SHARE_THUMB_SIZE * 2 / 5, WECHAT_SHARE_THUMB_SIZE * 2 / 5, true);
                thumbData = BitMapUtil.bmpToByteArray(smallThumb, true);
            }
            Log.d(TAG, "create smaller thumb, thumbData.length=" + thumbData.length);
        }
        // Only the intermediate 150 px thumbnail is released here; the sourceBitmap passed in is
        // left as it was.
        thumb.recycle();
        return thumbData;
    }

    public static void downloadImageAsBitmap(Activity activity, String url, int width, int height, ImageDownloadListener imageDownloadListener) {
        Glide.with(activity).asBitmap()
                .load(url)
                .apply(RequestOptions.centerInsideTransform())
                .into(new SimpleTarget<Bitmap>(width, height) {
                          @Override
                          public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                              // Glide calls back on the main thread, and Glide.with(activity) ties
                              // the request to that activity's lifecycle.
                              imageDownloadListener.onDownloadSucceed(resource);
                          }

                          @Override
                          public void onLoadFailed(@Nullable Drawable errorDrawable) {
                              super.onLoadFailed(errorDrawable);
                              imageDownloadListener.onDownloadFailed();
                          }
                      }
                );
    }

    public interface ImageDownloadListener {
        void onDownloadSucceed(Bitmap bitmap);

        void onDownloadFailed();
    }
}
