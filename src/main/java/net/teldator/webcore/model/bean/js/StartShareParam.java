/*
 * Carries the openShare arguments from the web page: a type, a JSON string in content and the
 * attach kind. parseContent turns content into a ShareContent, falling back from title to text and
 * from thumb to image, so callers must run it before reading shareContent.
 */
package net.teldator.webcore.model.bean.js;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来解析 webview 传递过来的 openShare 方法的参数
 */
public class StartShareParam {

    public String type;
    public String content;
    public String attach; //附件或附加信息 text | web | image

    /**
     * Built by parseContent rather than read from input, and null until parseContent has run.
     */
    public transient ShareContent shareContent;


    public static class ShareContent {
        public String url;
        public String title;
        public String description;
        public String thumb;
        public String image;
    }

    public void parseContent() {
        shareContent = new ShareContent();
        try {
            JSONObject object = new JSONObject(content);
            String title = object.optString("title");
            title = TextUtils.isEmpty(title) ? object.optString("text") : title;

            String description = object.optString("description");

            String thumb = object.optString("thumb");
            thumb = TextUtils.isEmpty(thumb) ? object.optString("image") : thumb;

            String url = object.optString("url");
            // image is kept only when attach is exactly "image". For text or web shares it is null
            // even if the JSON has one, though thumb may still borrow it.
            String image = "image".equals(attach) ? object.optString("image") : null;

            shareContent.thumb = thumb;
            shareContent.title = title;
            shareContent.description = description;
            shareContent.url = url;
            shareContent.image = image;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
