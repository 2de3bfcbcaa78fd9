/*
 * Helpers for sharing. Two of them look up the cache directory and the image path, creating the
 * share folder when needed. The third pads a bitmap onto a white square. The path helpers return
 * an empty string when no context is given.
 */
package com.qq.reader.share.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;

public class ShareClientUtil {

    /**
     * Uses the external cache directory when it is present and exists, and the internal one
     * otherwise. Either way the share subfolder is created if missing, and its absolute path is
     * returned.
     */
    public static String getShareCacheDir(Context context) {
        if (context != null) {
            File externalCacheDir = context.getExternalCacheDir();
            File cacheDir;
            if (externalCacheDir == null || !externalCacheDir.exists()) {
                //内部缓存目录下的share文件夹
                cacheDir = new File(context.getCacheDir() + "/share/");
            } else {
                //外部缓存目录下的share文件夹
                cacheDir = new File(externalCacheDir + "/share/");
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            return cacheDir.getAbsolutePath();
        }
        return "";
    }


    public static String getShareImagePath(Context context) {
        String shareFilePath = getShareCacheDir(context);
        if (context == null || TextUtils.isEmpty(shareFilePath)) {
            return "";
        }
        File file = new File(shareFilePath);
        // The file name is fixed, so each call yields the same path and a later image saved there
        // replaces the earlier one.
        File suitFile = new File(file, "share_image.jpeg");
        File parentFile = suitFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return suitFile.getAbsolutePath();
    }


    /**
     * 将图片居中补白成正方形
     *
     * @param bitmap 原图
     * @return 正方形的图像
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && width == height) {
            return bitmap;
        }
        int retX;
        int retY;
        int size;
        // Example: an image 200 wide and 300 high gives size 300, retX 50 and retY 0, so it is
        // drawn centred on a 300 by 300 white square.
        if (width < height) {
            // 高>宽
            retX = (height - width) / 2;
            retY = 0;
            size = height;
        } else {
            // 宽>高
            retX = 0;
            retY = (width - height) / 2;
            size = width;
        }

        Bitmap output = Bitmap.createBitmap(size,
                size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Rect src = new Rect(0, 0, width,
                height);
        Rect scr = new Rect(retX, retY, width,
                height);
        canvas.drawColor(Color.WHITE);
        // A recycled source is not drawn, which leaves a plain white square.
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, retX, retY, null);
        }
        return output;
    }
}
