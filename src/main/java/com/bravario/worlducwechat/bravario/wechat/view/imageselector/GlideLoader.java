package com.bravario.worlducwechat.bravario.wechat.view.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;

/**
 * 图片选择器的缩略图加载器（用 Universal-Image-Loader 从本地文件加载）
 */
public class GlideLoader implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient DisplayImageOptions options;

    public void displayImage(Context context, String path, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        imageLoader.displayImage("file://" + path, imageView, options);
    }
}
