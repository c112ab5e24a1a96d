/*
 * Saves images from the network or from an input stream to files, and builds scaled JPEG copies.
 * Thumbnails and compressed images both go through scaleAndSave. It first reads only the image
 * bounds, then decodes with a power-of-two sample size, then scales to the exact target and writes
 * the result. Missing parent directories are created before any file is written, and every bitmap
 * it decodes is recycled before it returns.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravario.worlducwechat.bravario.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片的下载、保存和压缩
 */
public class ImageHelper {

    /** 缩略图默认的最长边（像素） */
    private static final int DEFAULT_THUMB_SIZE = 200;
    /** 压缩图的最长边（像素） */
    private static final int COMP_SIZE = 1280;

    /**
     * 下载网络图片保存到本地 path
     *
     * @param timeout 连接和读取的超时，毫秒
     * @return 是否成功
     */
    public static boolean saveNetImgToNative(String url, String path, int timeout) throws Exception {
        // Passes all arguments straight to FileUtil.downFile and returns its result unchanged; its
        // exceptions pass through to the caller.
        return FileUtil.downFile(url, path, timeout);
    }

    /** 把输入流（如 assets 中的文件）保存为文件，完成后关闭流 */
    public static void readAsSaveFile(InputStream inputStream, File file) throws IOException {
        // FileOutputStream cannot create missing directories, so the parent chain is made first. A
        // bare file name has no parent and skips this step.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed here whether the copy succeeds or throws, so callers must
            // not use inputStream after this call.
            out.close();
            inputStream.close();
        }
    }

    /**
     * 生成缩略图（JPEG）
     *
     * @param size 缩略图最长边的像素数，0 为默认值 200
     */
    public static void buildThumImg(String srcPath, String outPath, int size) throws IOException {
        // A size of zero or below falls back to 200. The value 80 is the JPEG quality passed on to
        // compress.
        scaleAndSave(srcPath, outPath, size > 0 ? size : DEFAULT_THUMB_SIZE, 80);
    }

    /** 生成压缩图（JPEG，最长边不超过 1280 像素），用于发送和上传 */
    public static void buildCompImg(String srcPath, String outPath) throws IOException {
        scaleAndSave(srcPath, outPath, COMP_SIZE, 80);
    }

    /**
     * Works in two decoding passes and one exact scale, so the longer side of the saved image
     * equals maxSide. Images already at or under maxSide keep their size.
     */
    private static void scaleAndSave(String srcPath, String outPath, int maxSide, int quality) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        // Zero or negative bounds mean BitmapFactory could not read the header, so the file is
        // rejected before any pixels are decoded.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("不是图片文件：" + srcPath);
        }
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Keeps doubling the sample size while halving again still leaves the long side at or
        // above maxSide, so the decoded bitmap is never smaller than the target. For a 4000x3000
        // photo and maxSide 1280: 4000/2=2000 gives a sample of 2, then 4000/4=1000 stops the
        // loop, so about 2000x1500 is decoded.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            throw new IOException("图片解码失败：" + srcPath);
        }
        // Continuing the example, 1280/2000 = 0.64 gives 1280x960. An 800x600 image gives a scale
        // above 1 and is written without enlarging.
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object, so the source is recycled only when a
            // new bitmap was actually made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File outFile = new File(outPath);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(outFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
            // The bitmap is recycled even when compress fails.
            bitmap.recycle();
        }
    }
}
