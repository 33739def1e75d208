// Stand-in for the Weibo SDK's video object. The Weibo app and service are not rebuilt here.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
