/*
 * Filesystem helpers for deleting directory trees with retries, creating directories and
 * extracting a zip archive. clearRecursively walks a tree depth first and passes each file to
 * forceDeleteFile, which retries failed deletes; unzip checks each entry's canonical path against
 * the target directory before writing it.
 */
package com.qq.reader.component.offlinewebview.utils;

import com.qq.reader.component.offlinewebview.log.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utility {
	private static final String TAG = Utility.class.getSimpleName();

	/**
	 * Returns false for null or on any exception, and true when the path is already absent. A
	 * failing subdirectory returns at once, but a failing file only ends the loop, so the
	 * directory is still renamed and deleted.
	 */
	public static boolean clearRecursively(File dir) {
		if (dir == null) {
			return false;
		}
		if (!dir.exists()) {
			return true;
		}

		YLog.logInfo(TAG, "clear:" + dir.getAbsolutePath());

		if (!dir.isDirectory()) {
			return forceDeleteFile(dir);
		}

		try {
			File[] files = dir.listFiles();
			boolean success = true;
			for (int i = 0; i < files.length; i++) {
				// 调用sleep让其他线程有机会运行
				Thread.sleep(1);
				if (files[i].isDirectory()) {
					success = clearRecursively(files[i]);
					if (!success) {
						return success;
					}
				} else {
					success = forceDeleteFile(files[i]);
					if (!success) {
						break;
					}
				}
			}
			// 最后删除主目录
			File newFie = new File(dir.getAbsolutePath() + System.currentTimeMillis());
			// The directory is renamed to its path with the current milliseconds appended before
			// it is deleted, and that delete's outcome is not part of the returned value.
			dir.renameTo(newFie);
			forceDeleteFile(newFie);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Makes up to ten attempts with a 200 ms sleep after each failure, so a file that never goes
	 * away costs about two seconds; an interrupt is logged and retrying continues.
	 */
	public static boolean forceDeleteFile(File file) {
		if (!file.exists()) {
			return true;
		}
		YLog.logInfo(TAG, "forceDeleteFile:" + file.getAbsolutePath());
		boolean isSuccess = false;
		int times = 0;
		while (!isSuccess && times++ < 10) {
			isSuccess = file.delete();
			if (isSuccess) {
				break;
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					YLog.logError(TAG, " forceDeleteFile" + e.getMessage());
				}
			}
		}
		return isSuccess;
	}

	public static boolean ensureDirectory(File dir) {
		if (dir == null)
			return false;
		if (!dir.exists()) {
			synchronized (Utility.class) {
				// The isDirectory fallback returns true when another caller created the directory
				// after the exists check.
				return dir.mkdirs() || dir.isDirectory();
			}
		} else {
			return true;
		}
	}

	public static void unzip(String zipFile, String locationDir) throws IOException {
		File zipfile = new File(zipFile);
		ZipFile zipFiles = new ZipFile(zipfile);
		File dirName = new File(locationDir);
		if (!dirName.exists()) {
			dirName.mkdirs();
		}
		String basePath = dirName.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		Enumeration<?> enu = zipFiles.entries();

		try {
			while (enu.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enu.nextElement();

				String name = zipEntry.getName();

				// The entry name is joined to locationDir as a plain string, so locationDir should
				// end with a separator; asterisks then become slashes.
				name = locationDir + name;
				name = name.replaceAll("\\*", "/");
				String targetPath = new File(name).getCanonicalPath();
				// For example, with base /data/x/ the entry ../y resolves to /data/y and throws;
				// the second test admits the target directory itself.
				if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
					zipFiles.close();
					throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
				}
				InputStream is = zipFiles.getInputStream(zipEntry);
				File fileName = new File(name.substring(0, name.lastIndexOf('/')));
				if (!fileName.exists()) {
					fileName.mkdirs();
				}

				File newFile = new File(name);
				if (newFile.isDirectory()) {
					is.close();
					continue;
				}

				OutputStream fos = null;
				try {
					fos = new FileOutputStream(name);

					byte[] bytes = new byte[1024 * 4];
					int c;
					while ((c = is.read(bytes)) > 0) {
						fos.write(bytes, 0, c);
					}
				} finally {
					is.close();
					if (fos != null) {
						fos.close();
					}
				}
			}
		} finally {
			zipFiles.close();
		}
	}

}
