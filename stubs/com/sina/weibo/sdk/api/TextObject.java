// Stand-in for the Weibo SDK's text object. The Weibo app and service are not rebuilt here.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String description;
}
