package net.teldator.webcore.model.bean.js;

import java.util.List;

/**
 * 用来解析 webview 传递过来的 imageViewer 方法的参数: init is the index shown first
 */
public class ImageViewerBean {
    private List<ImageListBean> images;
    private int init;

    public List<ImageListBean> getImages() {
        return images;
    }

    public int getInit() {
        return init;
    }
}
