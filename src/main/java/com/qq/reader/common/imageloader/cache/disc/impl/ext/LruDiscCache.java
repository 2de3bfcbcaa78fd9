/*
 * Keeps each key's data in a file, named by nameGenerator, inside one directory. save writes to a
 * .tmp file, renames it into place, then trims the directory. Trimming deletes files in order of
 * last-modified time, oldest first, until both limits hold. get refreshes that time, so reads
 * count as use. Every method that works on keys or files is synchronized on the instance.
 */
package com.qq.reader.common.imageloader.cache.disc.impl.ext;

import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.naming.FileNameGenerator;
import com.qq.reader.common.imageloader.utils.IoUtils.CopyListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disc cache in one directory that drops its least recently used files (by last use time)
 * when it holds more than maxSize bytes or maxCount files (0: no limit).
 */
public class LruDiscCache implements DiskCache {
    private static final int BUFFER_SIZE = 32 * 1024;
    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final FileNameGenerator nameGenerator;
    private final long maxSize;
    private final int maxCount;

    public LruDiscCache(File directory, FileNameGenerator nameGenerator, long maxSize, int maxCount) throws IOException {
        // The final isDirectory check covers a directory that was created elsewhere between exists
        // and mkdirs.
        if (!directory.exists() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("can't create cache directory " + directory);
        }
        this.directory = directory;
        this.nameGenerator = nameGenerator;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    private File fileFor(String key) {
        return new File(directory, nameGenerator.generate(key));
    }

    @Override
    public synchronized File get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Touching the file marks it as recently used; trim evicts the oldest last-modified times
        // first.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    @Override
    public synchronized boolean save(String key, InputStream in, CopyListener listener) throws IOException {
        File file = fileFor(key);
        // Writing to a temp file keeps get from ever returning a half-written file.
        File temp = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        boolean copied = true;
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            // available() only estimates the bytes readable without blocking, so for network
            // streams the total given to the listener may be 0 or smaller than current.
            int total = in.available();
            int current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // A listener returning false stops the copy; the partial temp file is then deleted
                // and save returns false.
                if (listener != null && !listener.onProgress(current, total)) {
                    copied = false;
                    break;
                }
            }
        } finally {
            out.close();
        }
        // The old file is deleted before the rename because renameTo may fail onto an existing
        // target. If any step fails, the code falls through to deleting the temp file and
        // returning false.
        if (copied && (!file.exists() || file.delete()) && temp.renameTo(file)) {
            trim();
            return true;
        }
        temp.delete();
        return false;
    }

    @Override
    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }

    @Override
    public File getDirectory() {
        return directory;
    }

    @Override
    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void trim() {
        // Temp files are left out of both size and count, so a write in progress is neither
        // counted nor evicted.
        File[] files = directory.listFiles(f -> f.isFile() && !f.getName().endsWith(TEMP_SUFFIX));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        int count = files.length;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            // For example, with maxSize 100 and files of 60, 30 and 40 bytes (oldest first, total
            // 130), deleting the 60-byte file leaves 70 and the loop stops.
            boolean tooBig = maxSize > 0 && size > maxSize;
            boolean tooMany = maxCount > 0 && count > maxCount;
            if (!tooBig && !tooMany) {
                break;
            }
            long len = f.length();
            // A file that fails to delete leaves the totals unchanged, and the loop moves on to
            // the next oldest file.
            if (f.delete()) {
                size -= len;
                count--;
            }
        }
    }
}
