// Stand-in for ImagePicker's ImageItem: one picked image (file name, path and size in bytes).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Has no width, height, mimeType or addTime and no equals, unlike ImagePicker's ImageItem, which
 * matches items by path and addTime.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
}
