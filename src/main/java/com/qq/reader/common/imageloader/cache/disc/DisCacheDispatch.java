package com.qq.reader.common.imageloader.cache.disc;

import com.qq.reader.common.Init;

import java.io.File;

/**
 * Where the disk caches of images and downloaded pages live: the "imagecache" directory under the
 * app's cache directory.
 */
public class DisCacheDispatch {

    public static final String CACHE_DIR = "imagecache";
    /** the cache directory, without a trailing separator */
    public static final String cacheDirPath;
    /** the cache directory, with a trailing separator */
    public static final String c;

    static {
        File base = Init.applicationContext != null ? Init.applicationContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        cacheDirPath = new File(base, CACHE_DIR).getPath();
        c = cacheDirPath + File.separator;
    }

    /** The cache file of one kind (1 covers, 2 pages, other values "misc") and name; a null name gives the kind's directory. */
    public static String getCacheFilePath(int type, String name) {
        String kind = type == 1 ? "cover" : type == 2 ? "page" : "misc";
        File dir = new File(cacheDirPath, kind);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return name == null ? dir.getPath() + File.separator : new File(dir, name).getPath();
    }
}
