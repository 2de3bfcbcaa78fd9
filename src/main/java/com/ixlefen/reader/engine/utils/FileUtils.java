/*
 * Small file helpers used by the engine: creating a file and its parent directories, reading a
 * whole file into memory, and deleting a tree. Failures are reported by a false or null result,
 * with the exception printed rather than thrown.
 */
package com.ixlefen.reader.engine.utils;

import com.ixlefen.reader.engine.log.ReadLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件相关的操作
 */
public class FileUtils {

    public static final String logTag = FileUtils.class.getSimpleName();

    public static boolean createFileIfAbsent(File file) {
        boolean isSuc = true;
        // A file whose getParentFile is null, such as a bare relative name, makes this return
        // false without creating anything.
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        // An existing file counts as success and is not touched.
        if (!file.exists()) {
            try {
                isSuc = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                isSuc = false;
            }
        }
        return isSuc;
    }

    /**
     * Returns null when the file is null, missing or fails to read; an empty file yields an empty
     * array.
     */
    public static byte[] readAllBytes(File file) {
        byte[] bytes = null;
        if (file != null && file.exists()) {
            FileInputStream in = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                in = new FileInputStream(file);
                byte[] b = new byte[8192];
                int read = -1;
                // read returns -1 at end of stream, which ends the loop; the 8192-byte buffer is
                // copied in chunks into out.
                while ((read = in.read(b)) > 0) {
                    out.write(b, 0, read);
                }
                out.flush();
                bytes = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * 确保该路径下有目录存在，如果不在则尝试创建对应的目录
     *
     * @return 返回这个文件夹是否已建立
     */
    public static boolean ensureDirectory(File dirFile) {
        boolean isSuc = true;
        if (dirFile == null) {
            return false;
        }
        if (!dirFile.exists()) {
            synchronized (FileUtils.class) {
                // Checking isDirectory after a failed mkdirs still reports success when the
                // directory already exists by then; the class lock serialises creation among
                // callers of this method.
                isSuc = dirFile.mkdirs() || dirFile.isDirectory();
            }
        }
        return isSuc;
    }

    public static void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory != null) {
                if (fileOrDirectory.isDirectory()) {
                    // Only non-directory entries are deleted; the directories themselves stay in
                    // place. Any exception, including one from listing a directory, is printed and
                    // ends the traversal.
                    for (File child : fileOrDirectory.listFiles())
                        deleteRecursively(child);
                } else {
                    fileOrDirectory.delete();
                    ReadLog.logInfo(logTag, "remove file " + fileOrDirectory.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
