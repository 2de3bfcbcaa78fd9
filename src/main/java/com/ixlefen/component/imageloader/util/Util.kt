/*
 * Device and storage helpers used by the image component. The storage methods build an app data
 * path and create it on demand: getImagesDir goes through getAppDataDir, and both call makeDirs.
 * The network checks read the context from YWImageComponent.config, so they report false until
 * that context is set. The remaining helpers convert dp to pixels, check a permission, copy a file
 * and classify a path as external storage.
 */
package com.ixlefen.component.imageloader.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor
import com.ixlefen.component.imageloader.YWImageComponent
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class Util {
    companion object {
        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

        @JvmStatic
        private fun getAppDataDir(context: Context?): String {
            // External storage is chosen when it is mounted and also whenever context is null; in
            // that case the package segment becomes the text "null".
            val appDataDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED || context == null) {
                Environment.getExternalStorageDirectory().absolutePath + File.separator + context?.getPackageName()
            } else context.filesDir.absolutePath + File.separator + context.getPackageName()
            // The result of mkdirs is ignored, so the returned path may still be missing if
            // creation failed.
            makeDirs(appDataDir)
            return appDataDir
        }

        @JvmStatic
        fun hasPermission(context: Context?, permission: String): Boolean {
            // API 23 and later use the runtime check, where 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT >= 23) {
                return context != null && (context.checkSelfPermission(permission) == 0)
            }
            if (context != null) {
                // The return inside apply leaves hasPermission itself, so the final false is
                // reached only when context or packageManager is null.
                context.packageManager?.apply {
                    return checkPermission(permission, context.packageName) == 0
                }
            }
            return false
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(srcFile: File?, dstFile: File?): Boolean {
            if (srcFile == null || dstFile == null) {
                return false
            }
            // File equality compares paths. Copying a file onto itself is refused because opening
            // the output would truncate the source before it is read.
            if (srcFile == dstFile) {
                return false
            }
            if (!(srcFile.exists() && srcFile.isFile)) {
                return false
            }

            var fi: FileInputStream? = null
            var fo: BufferedOutputStream? = null
            try {
                fi = FileInputStream(srcFile)
                fo = BufferedOutputStream(FileOutputStream(dstFile))
                // Data moves in 8 KB chunks until read returns -1 at end of file.
                val buf = ByteArray(8 * 1024)
                var count = fi.read(buf, 0, buf.size)
                while (count != -1) {
                    fo.write(buf, 0, count)
                    count = fi.read(buf, 0, buf.size)
                }
                return true
            } catch (ex: FileNotFoundException) {
                ex.printStackTrace()
            } finally {
                fi?.close()
                // Closing the buffered stream flushes any bytes still held in its buffer to the
                // destination.
                fo?.close()
            }
            return false
        }

        @JvmStatic
        fun makeDirs(dataPath: String) {
            val dataDir = File(dataPath)
            if (!dataDir.exists()) {
                dataDir.mkdirs()
            }
        }

        @JvmStatic
        fun getImagesDir(context: Context?): String {
            // The trailing separator lets callers append a file name directly, giving a path like
            // appDir/Images/name.
            val imagesDir = getAppDataDir(context) + File.separator + "Images" + File.separator
            makeDirs(imagesDir)
            return imagesDir
        }

        @JvmStatic
        fun isExternalStoragePath(path: String): Boolean {
            var externalCacheDirPath = ""
            val context = YWImageComponent.config.context
            context?.let {
                externalCacheDirPath = it.externalCacheDir?.absolutePath ?: ""
            }
            // The app's own external cache directory counts as not external while storage is
            // mounted.
            if (externalCacheDirPath.isNotEmpty() && path.startsWith(externalCacheDirPath) && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                return false
            }
            // Otherwise a path counts as external only if it is under the system root directory,
            // or under external storage while storage is mounted.
            if (!path.startsWith(Environment.getRootDirectory().absolutePath) && !(path.startsWith(Environment.getExternalStorageDirectory().absolutePath) && Environment.getExternalStorageState() != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)) {
                return false
            }
            return true
        }

        @JvmStatic
        @SuppressLint("MissingPermission")
        @Throws(Throwable::class)
        fun isNetworkAvailable(): Boolean {
            val context = YWImageComponent.config.context
            if (context == null) {
                return false
            }
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null result from getActiveNetInfo gives false, and so does network info that
            // reports itself unavailable.
            val info: NetworkInfo = NetworkMonitor.getActiveNetInfo(connectivity) ?: return false
            return info.isAvailable
        }

        @JvmStatic
        @SuppressLint("MissingPermission")
        fun isWifiConnected(): Boolean {
            try {
                // isNetworkAvailable is declared to throw, so it is called inside try; any
                // Exception is printed and the method returns false.
                if (isNetworkAvailable()) {
                    val context = YWImageComponent.config.context
                    if (context != null) {
                        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = NetworkMonitor.getActiveNetInfo(connectivity)
                        // Active network info is fetched again here, and only a network of type
                        // TYPE_WIFI counts.
                        return networkInfo != null && networkInfo.isAvailable && NetworkMonitor.getType(networkInfo) == ConnectivityManager.TYPE_WIFI
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }
    }
}
