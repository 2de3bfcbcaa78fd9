package com.qq.reader.common.imagepicker.imgzip;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * Checks on a source image for ImageZipper: whether it is a picture, its file suffix, and whether
 * it is large enough to be compressed.
 */
public final class Checker {

    private Checker() {
    }

    /**
     * True when the file decodes as a picture (its bounds can be read).
     */
    public static boolean isImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * The suffix of the path with its dot, for example ".png"; "" when the path has none.
     */
    public static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot).toLowerCase();
    }

    /**
     * True when the file is larger than leastCompressSize kilobytes.
     */
    public static boolean needCompress(int leastCompressSize, String path) {
        if (leastCompressSize > 0) {
            File source = new File(path);
            return source.exists() && source.length() > ((long) leastCompressSize << 10);
        }
        return true;
    }
}
