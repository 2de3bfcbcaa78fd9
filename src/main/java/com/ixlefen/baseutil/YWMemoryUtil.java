/*
 * Reports free bytes on external storage and on the data partition through StatFs, and decides
 * whether a byte count fits. hasEnoughSpace adds a 2 MB margin, then checks external storage when
 * it is mounted and internal storage otherwise.
 */
package com.ixlefen.baseutil;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 内存空间信息工具类
 */
public class YWMemoryUtil {
	/**
	 * SDCard是否可用
	 *
	 * @return 是否可用
	 */
	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	/**
	 * 检查SDCard存储空间是否可用
	 *
	 * @return 可用的字节，如果不可用或发生异常则返回-1
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableExternalStorageSize(Context context) {
		// When storage is not mounted, this returns -1 without touching StatFs; an exception from
		// the path lookup or from StatFs also gives -1.
		if (isExternalStorageMounted()) {
			long blockSize;
			int blocks;
			try {
				File path = YWFileUtil.getExternalStorageRootDir(context);
				StatFs f = new StatFs(path.getPath());
				blockSize = f.getBlockSize();
				blocks = f.getAvailableBlocks();
			} catch (Exception e) {
				return -1L;
			}
			// blockSize is a long, so the product is computed as a long: 1,000,000 blocks of 4096
			// bytes gives 4,096,000,000.
			return blocks * blockSize;
		}
		return -1L;
	}

	/**
	 * 检查system存储空间是否可用
	 *
	 * @return 可用的字节
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableInternalStorageSize() {
		File path = Environment.getDataDirectory();
		StatFs f = new StatFs(path.getPath());
		long blockSize = f.getBlockSize();
		return f.getAvailableBlocks() * blockSize;
	}

	/**
	 * SDCard存储空间是否够用
	 */
	public static boolean isExternalSpaceEnough(long size, Context context) {
		// A -1 from the lookup makes every non-negative size report false.
		return size <= getAvailableExternalStorageSize(context);
	}

	/**
	 * 系统存储空间是否够用
	 */
	public static boolean isInternalSpaceEnough(long size) {
		return size <= getAvailableInternalStorageSize();
	}

	/**
	 * 存储空间是否够用（额外预留2MB）
	 */
	public static boolean hasEnoughSpace(long size, Context context) {
		// Adds 2,097,152 bytes, so a request of 1,000 bytes is checked as 2,098,152.
		size += 1024 * 1024 * 2;
		if (isExternalStorageMounted()) {
			return isExternalSpaceEnough(size, context);
		} else {
			return isInternalSpaceEnough(size);
		}
	}
}
