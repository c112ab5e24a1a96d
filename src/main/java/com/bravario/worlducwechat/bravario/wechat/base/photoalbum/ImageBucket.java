/*
 * Holds a named group of ImageItem entries along with a count.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
