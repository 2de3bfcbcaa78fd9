package com.qq.reader.common.utils;

import java.io.File;

/**
 * File path helpers of the reader.
 */
public class PathUtil {

    /** The last part of the path without its extension ("/sdcard/a.txt" gives "a"); "" for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
