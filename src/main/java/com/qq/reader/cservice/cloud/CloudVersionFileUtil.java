/*
 * Persists a single cloud version number as an 8-byte long at the start of the file named by
 * Constant.CLOUD_VERSION_FILE, with one static method to read it and one to write it.
 */
package com.qq.reader.cservice.cloud;

import com.xx.reader.common.Constant;
import com.xx.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.baseutil.YWFileUtil;

import java.io.File;
import java.io.RandomAccessFile;

public class CloudVersionFileUtil {
    public static long readCloudVersion() {
        long result = 0;
        RandomAccessFile raf = null;
        File file = Utility.getExistingFile(Constant.CLOUD_VERSION_FILE);
        // A missing file reads as version 0. So does any read failure, such as a file shorter than
        // 8 bytes, since result keeps its initial 0.
        if (file == null) {
            return 0;
        }
        try {
            raf = new RandomAccessFile(file, "rw");
            result = raf.readLong();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            YWFileUtil.close(raf);
        }
        return result;
    }

    public static void writeCloudVersion(long cloudVersion) {
        RandomAccessFile randomAccessFile = null;
        Logger.i("CloudVersionFileUtil", "setCloudVersion CLOUD_VERSION_FILE = " + Constant.CLOUD_VERSION_FILE + " cloudVersion = " + cloudVersion, true);
        File file = Utility.getOrCreateFile(Constant.CLOUD_VERSION_FILE);
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Writes the 8 bytes at offset 0 without truncating, so any longer existing content
            // stays after them. Errors are printed and swallowed.
            randomAccessFile.writeLong(cloudVersion);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            YWFileUtil.close(randomAccessFile);
        }
    }
}
