/*
 * Sends every kind of share to the device's SMS composer through an ACTION_SENDTO intent with an
 * empty smsto: address and the text in the sms_body extra. Images send their path string as the
 * text. Webpage, music and video shares join title, description and url; thumbnails are ignored.
 * Each call shows a toast when no composer exists and reports to the optional listener whether one
 * was started.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.teldator.webcore.util.ToastUtils;

/**
 * SMS channel: opens the SMS composer with the text. Title, description and url make the text of
 * the other kinds, the image address that of images. The listener hears whether a composer took it.
 */
public class SmsShareChannel implements ShareChannel {

    @Override
    public void shareImage(Activity activity, String imagePath, ShareManager.ShareResultListener listener) {
        send(activity, imagePath, listener);
    }

    @Override
    public void shareWebpage(Activity activity, String thumbUrl, String title, String description, String url,
                             ShareManager.ShareResultListener listener) {
        send(activity, join(title, description, url), listener);
    }

    @Override
    public void shareText(Activity activity, String text, ShareManager.ShareResultListener listener) {
        send(activity, text, listener);
    }

    @Override
    public void shareMusic(Activity activity, String thumbUrl, String title, String description, String url,
                           ShareManager.ShareResultListener listener) {
        send(activity, join(title, description, url), listener);
    }

    @Override
    public void shareVideo(Activity activity, String thumbUrl, String title, String description, String url,
                           @Nullable ShareManager.ShareResultListener listener) {
        send(activity, join(title, description, url), listener);
    }

    /**
     * Joins the non-empty parts with one newline between them and none at either end, so ("T", "",
     * "u") gives T, newline, u; when all parts are null or empty the result is "".
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }

    private void send(Activity activity, String text, ShareManager.ShareResultListener listener) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        // Checks for a matching activity before starting the intent, because startActivity throws
        // ActivityNotFoundException when nothing can handle it.
        boolean started = intent.resolveActivity(activity.getPackageManager()) != null;
        if (started) {
            activity.startActivity(intent);
        } else {
            ToastUtils.show(activity, "未找到短信应用");
        }
        // The listener may be null; on failure its message is the same text the toast showed.
        if (listener != null) {
            listener.onShareResult(started, started ? "已打开短信" : "未找到短信应用");
        }
    }
}
