// Stand-in for lib7z (7-Zip extraction, com.hzy.lib7z): extracts with Apache Commons Compress instead of the native
// 7-Zip library.
package com.hzy.lib7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the whole asset into memory, counts the archive's entries, then writes each entry under
 * the output path. It stops with ERROR_EXTRACT at the first failure, including an entry whose
 * resolved path lies outside that directory.
 */
public class Z7Extractor {
    public static final int RESULT_OK = 0;
    public static final int ERROR_OPEN = 1;
    public static final int ERROR_EXTRACT = 2;

    public static int extractAsset(AssetManager assetManager, String fileName, String outPath, IExtractCallback callback) {
        byte[] data;
        try (InputStream in = assetManager.open(fileName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            data = bos.toByteArray();
        } catch (IOException e) {
            if (callback != null) callback.onError(ERROR_OPEN, "open asset failed: " + e.getMessage());
            return ERROR_OPEN;
        }
        if (callback != null) callback.onStart();
        try (SevenZFile archive = SevenZFile.builder().setSeekableByteChannel(new SeekableInMemoryByteChannel(data)).get()) {
            int count = 0;
            for (SevenZArchiveEntry ignored : archive.getEntries()) count++;
            if (callback != null) callback.onGetFileNum(count);
            File outDir = new File(outPath).getCanonicalFile();
            byte[] buf = new byte[8192];
            for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null; ) {
                File out = new File(outDir, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(outDir.getPath() + File.separator) && !out.equals(outDir)) {
                    throw new IOException("entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) throw new IOException("cannot create " + out);
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
                if (callback != null) callback.onProgress(entry.getName(), entry.getSize());
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = archive.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            if (callback != null) callback.onError(ERROR_EXTRACT, e.getMessage());
            return ERROR_EXTRACT;
        }
        if (callback != null) callback.onSucceed();
        return RESULT_OK;
    }
}
