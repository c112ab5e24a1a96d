package com.bravario.worlducwechat.bravario.wechat.view.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片选择器的配置，由 {@link Builder} 创建后交给 {@link ImageSelector#open}
 */
public class ImageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    final GlideLoader loader;
    final int steepToolBarColor;
    final int titleBgColor;
    final int titleSubmitTextColor;
    final int titleTextColor;
    final boolean mutiSelect;
    final int maxSize;
    final ArrayList<String> pathList;
    final String filePath;
    final boolean showCamera;
    final int requestCode;

    private ImageConfig(Builder builder) {
        loader = builder.loader;
        steepToolBarColor = builder.steepToolBarColor;
        titleBgColor = builder.titleBgColor;
        titleSubmitTextColor = builder.titleSubmitTextColor;
        titleTextColor = builder.titleTextColor;
        mutiSelect = builder.mutiSelect;
        maxSize = builder.maxSize;
        pathList = builder.pathList;
        filePath = builder.filePath;
        showCamera = builder.showCamera;
        requestCode = builder.requestCode;
    }

    public static class Builder {
        private GlideLoader loader;
        private int steepToolBarColor = 0xFF1E88E5;
        private int titleBgColor = 0xFF1E88E5;
        private int titleSubmitTextColor = 0xFFFFFFFF;
        private int titleTextColor = 0xFFFFFFFF;
        private boolean mutiSelect = true;
        private int maxSize = 9;
        private ArrayList<String> pathList = new ArrayList<String>();
        private String filePath = "/temp/pictures";
        private boolean showCamera = false;
        private int requestCode = 1002;

        public Builder(GlideLoader loader) {
            this.loader = loader;
        }

        /** 状态栏颜色 */
        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        /** 标题栏背景色 */
        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        /** 标题栏“完成”按钮的文字颜色 */
        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        /** 标题文字颜色 */
        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        /** 单选：点一张即返回 */
        public Builder singleSelect() {
            mutiSelect = false;
            return this;
        }

        /** 多选，最多选 maxSize 张 */
        public Builder mutiSelectMaxSize(int maxSize) {
            mutiSelect = true;
            this.maxSize = maxSize;
            return this;
        }

        /** 已选中的图片路径 */
        public Builder pathList(ArrayList<String> pathList) {
            this.pathList = pathList == null ? new ArrayList<String>() : new ArrayList<String>(pathList);
            return this;
        }

        /** 拍照保存的目录（相对SD卡根目录） */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /** 第一格显示拍照 */
        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
