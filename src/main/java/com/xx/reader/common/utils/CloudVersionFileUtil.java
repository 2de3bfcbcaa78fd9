/*
 * Persists a single cloud version number as an eight-byte value at the start of a local file.
 * Reading returns 0 when the file is missing, too short or unreadable, so 0 also means that no
 * version is known.
 */
package com.xx.reader.common.utils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWFileUtil;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 在本地文件中读写云端版本号
 */
public class CloudVersionFileUtil {


    public static long readCloudVersion(){
        File cloudVersionFile = Utility.getExistingFile(Constant.CLOUD_VERSION_FILE);
        if(cloudVersionFile == null){
            return 0l;
        } else {
            long cloudVersion = 0;
            RandomAccessFile cloudVersionStream = null;
            try{
                cloudVersionStream = new RandomAccessFile(cloudVersionFile,"rw");
                // readLong reads eight big-endian bytes from offset 0; a shorter file throws,
                // which is caught and leaves the result 0.
                cloudVersion = cloudVersionStream.readLong();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                YWFileUtil.close(cloudVersionStream);
            }
            return  cloudVersion;
        }
    }


    /**
     * 设置云端版本号
     */
    public static void writeCloudVersion(long cloudVersion){
        Logger.i("CloudVersionFileUtil", "setCloudVersion " + "CLOUD_VERSION_FILE = " + Constant.CLOUD_VERSION_FILE + " cloudVersion = " + cloudVersion, true);
        File cloudVersionFile = Utility.getOrCreateFile(Constant.CLOUD_VERSION_FILE);
        RandomAccessFile cloudVersionStream = null;
        try{
            cloudVersionStream = new RandomAccessFile(cloudVersionFile,"rw");
            // Writes at offset 0 without truncating, so any bytes past the first eight stay in the
            // file; failures are only printed.
            cloudVersionStream.writeLong(cloudVersion);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            YWFileUtil.close(cloudVersionStream);
        }
    }
}
