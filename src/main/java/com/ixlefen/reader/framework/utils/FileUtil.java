/*
 * Small file helpers for directories, existence checks, deleting, reading an asset fully into
 * memory and writing text. I/O failures are reported through a false or null return value; the
 * exceptions are printed, not rethrown.
 */
package com.ixlefen.reader.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private final static char[] INVALID_FILENAME_CHARS = new char[]{'/', ':', '?', '*', '\u007c', '<', '>', '\\', '\"'};// 非法字符

    /*指定的文件夹路径是否存在，不存在则创建*/
    public static boolean ensureDirectory(File dir) {
        boolean ret = true;
        // Null gives false, and so does an existing plain file; a failed mkdirs still counts when
        // the directory exists by the time it is checked.
        if (dir != null) {
            if (dir.exists()) {
                ret = dir.isDirectory();
            } else {
                ret = dir.mkdirs() || dir.isDirectory();
            }
        } else {
            ret = false;
        }

        return ret;

    }
    /*指定的文件路径是否存在，不存在则创建目录*/

    public static boolean ensureDirectoryForPath(String path) {
        // A null or empty path becomes a null File, so this returns false.
        return ensureDirectory(toFile(path));
    }

    public static boolean deleteFile(String filePath) {
        // A null, empty or missing path returns false, as does a failed delete.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    public static boolean fileExists(String filePath) {
        boolean exists = false;
        // Whitespace-only paths count as missing.
        if (filePath != null && filePath.trim().length() > 0) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    exists = true;
                }
            } catch (Exception e) {
            }
        }
        return exists;
    }

    public static File toFile(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        return new File(path);
    }

    //读取assets文件
    public static byte[] readAssetBytes(Context ctx, String assetFileName) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        byte[] bytes = null;
        InputStream ins = null;
        // A null context, resources or asset manager gives null; an IOException also leaves bytes
        // null.
        if (ctx == null) {
            return null;
        }
        try {
            if (ctx.getResources() == null) {
                return null;
            }
            if (ctx.getResources().getAssets() == null) {
                return null;
            }
            ins = ctx.getResources().getAssets().open(assetFileName);
            byte[] buffer = new byte[1024 * 8];
            int read = 0;
            try {
                // Reads in 8 KB chunks until read returns 0 or less; running out of memory while
                // buffering returns null.
                while ((read = ins.read(buffer)) > 0) {
                    bs.write(buffer, 0, read);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            bs.flush();
            bytes = bs.toByteArray();
            ins.close();
            bs.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again for paths that returned early or threw; errors while closing
            // are ignored.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }


    public static boolean writeUtf8Text(File file, String text) {
        return writeText(file, text, "UTF-8");
    }

    public static boolean writeText(File file, String text, String encoding) {
        FileOutputStream fos = null;
        try {
            // Creates or truncates the file. A missing parent directory or an unknown encoding
            // name ends in an IOException and a false return, while a null text throws
            // NullPointerException.
            fos = new FileOutputStream(file);
            fos.write(text.getBytes(encoding));
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

}
