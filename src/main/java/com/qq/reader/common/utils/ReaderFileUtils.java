/*
 * Wraps java.io file work so that null and failure give false or 0 instead of exceptions; failures
 * are logged. Every directory helper routes to mkdirs, createFile and prepareFile build on it, and
 * deleteFile and getFileSize walk trees recursively. copyFile streams bytes, formatFileSize turns
 * a byte count into one-decimal units, and isIllegalUrl checks for an http(s) address.
 */
package com.qq.reader.common.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers of the old screens: make directories and files, delete trees (returning the bytes
 * freed), copy, measure and format sizes.
 */
public class ReaderFileUtils {

    private static final String TAG = "ReaderFileUtils";

    public static boolean mkdirs(File dir) {
        // An existing directory counts as success; null or a path held by a regular file gives
        // false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * These four methods only alias mkdirs.
     */
    public static boolean createDir(File dir) {
        return mkdirs(dir);
    }

    public static boolean createDirIfNotExists(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDirExists(File dir) {
        return mkdirs(dir);
    }

    public static boolean prepareDir(File dir) {
        return mkdirs(dir);
    }

    /** Creates the file (and its parent directories) when missing. */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        // An existing path succeeds only if it is a regular file; an existing directory gives
        // false and is left as it is.
        if (file.exists()) {
            return file.isFile();
        }
        // The result is ignored here: if the parent cannot be made, createNewFile throws and false
        // is returned.
        mkdirs(file.getParentFile());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "create " + file, e);
            return false;
        }
    }

    /** An empty file, ready to be written (an old one is removed). */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            deleteFile(file, true);
        }
        return createFile(file);
    }

    /** Deletes a file or a directory tree; a directory itself goes too when deleteRoot. Returns the bytes freed. */
    public static long deleteFile(File file, boolean deleteRoot) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long freed = 0;
        // Children are always deleted with their own directories; deleteRoot only decides the top
        // one. Directory entries add no bytes.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    freed += deleteFile(c, true);
                }
            }
            if (deleteRoot) {
                file.delete();
            }
            return freed;
        }
        // The length is read before deleting, and counted only when the delete succeeds. For
        // example, three 100-byte files with one that will not delete give 200.
        long len = file.length();
        return file.delete() ? len : 0;
    }

    public static long deleteDir(File dir, boolean deleteRoot) {
        return deleteFile(dir, deleteRoot);
    }

    public static long a(File file, boolean deleteRoot) {
        return deleteFile(file, deleteRoot);
    }

    public static boolean copyFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File dst = new File(to);
        mkdirs(dst.getParentFile());
        // Try-with-resources closes both streams on success and on error; the destination is
        // created or truncated.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + from + " to " + to, e);
            return false;
        }
    }

    /** Size in bytes of a file, or of all files under a directory. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                size += getFileSize(c);
            }
        }
        return size;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    /** "0B", "12.3K", "4.5M", "1.2G". */
    public static String formatFileSize(long bytes) {
        // Negative counts print as "0B", and 1023 prints as "1023B".
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        double k = bytes / 1024.0;
        if (k < 1024) {
            // %.1f rounds, so 1048575 bytes (k about 1023.999) prints "1024.0K" because k is still
            // below 1024. Locale.CHINA keeps '.' as the separator.
            return String.format(Locale.CHINA, "%.1fK", k);
        }
        double m = k / 1024.0;
        if (m < 1024) {
            return String.format(Locale.CHINA, "%.1fM", m);
        }
        return String.format(Locale.CHINA, "%.1fG", m / 1024.0);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    /** true unless the address is a well-formed http(s) address with a host. */
    public static boolean isIllegalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || TextUtils.isEmpty(uri.getHost());
    }
}
