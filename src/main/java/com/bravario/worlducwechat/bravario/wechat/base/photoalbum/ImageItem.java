/*
 * Wraps one image file path. Because there is no equals, lists match ImageItems by identity.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

/**
 * 手机中的一张图片
 */
public class ImageItem {
    // 图片路径
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
