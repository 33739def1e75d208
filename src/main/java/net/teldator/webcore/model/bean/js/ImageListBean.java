/*
 * One image entry for the image viewer, holding only its address.
 */
package net.teldator.webcore.model.bean.js;

import java.io.Serializable;

public class ImageListBean implements Serializable {
    public String url;
}
