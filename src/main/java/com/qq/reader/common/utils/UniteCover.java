/*
 * Builds book cover image URLs from a book id: the FlavorConfig server base, the id, a size and a
 * WebP flag. The size is chosen by screen density unless the caller gives one. The public
 * overloads and the Adapter variant all go through buildCoverUrl. normalizeCoverPath instead
 * rewrites the size part of a local cover file path for the current density.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qq.reader.common.config.CommonConstant;
import com.xx.reader.appconfig.FlavorConfig;

import java.io.File;

public final class UniteCover {

    @NonNull
    public static String getCoverUrl(long bookId) {
        return buildCoverUrl(bookId, null);
    }

    /** The cover matched to the book id at the density's default size (the same as getCoverUrl). */
    @NonNull
    public static String getMatchIconUrlByBid(long bookId) {
        return buildCoverUrl(bookId, null);
    }

    /** The cover matched to the book id at the given size, for example "300". */
    @NonNull
    public static String getMatchIconUrlByBid(long bookId, String size) {
        return buildCoverUrl(bookId, size);
    }

    @NonNull
    public static String buildCoverUrl(long bookId, String size) {
        // Zero or negative ids give an empty string instead of a URL.
        if (bookId <= 0) {
            return "";
        }
        String sizeValue = TextUtils.isEmpty(size) ? getCoverSize() : size;
        // E.g. id 123 at density 3.0 with no size gives the base followed by
        // "123&size=150&isWebp=1".
        return coverBaseUrl + bookId + "&size=" + sizeValue + "&isWebp=1";
    }

    /**
     * 使用适配器尺寸的封面地址
     */
    public static final class Adapter{

        private static String getAdapterCoverSize(){
            // Adapter lists ask for 180 on screens of density 2.0 or more, larger than the default
            // 150.
            return CommonConstant.density >= 2.0f ? "180" : "90";
        }

        public static String getCoverUrl(long bookId) {
            return buildCoverUrl(bookId, getAdapterCoverSize());
        }
    }

    @Deprecated
    public static String normalizeCoverPath(String path) {
        if (path == null) {
            return "";
        }
        // 形如 <目录>/<id>_<尺寸>.jpg，替换其中的尺寸前缀
        String dir = null, fileName = null;
        // The part of the file name before its first underscore is replaced with the current size;
        // e.g. "/a/b/90_123.jpg" at density 2.0 becomes "/a/b/150_123.jpg". A path with no
        // separator or no underscore after it is returned unchanged.
        int pos = path.lastIndexOf(File.separatorChar);
        if (pos >= 0) {
            fileName = path.substring(pos);
            dir = path.substring(0, pos + 1);
            pos = fileName.indexOf("_");
            if (pos >= 0) {
                fileName = fileName.substring(pos);
            } else {
                fileName = null;
            }
        }
        if (fileName != null) {
            path =  dir + getCoverSize() + fileName;
        }
        return path;
    }

    @NonNull
    private static String getCoverSize() {
        return CommonConstant.density >= 2.0f ? "150" : "90";
    }

    /**
     * Each URL is built from this value when the call happens, so reassigning it changes every URL
     * built afterwards.
     */
    public static String coverBaseUrl = FlavorConfig.serverUrl + "xxsy/book/cover?cbid=";
}
