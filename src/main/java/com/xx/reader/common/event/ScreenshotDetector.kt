/*
 * Decides whether a changed media URI refers to a screenshot and reports the result to a listener.
 * The ContentObserver receives a URI and skips it if it equals the previous one. It then checks
 * read-storage permission against the weakly held activity, looks up the image's file path and
 * tests that path against a keyword list. A match calls onScreenshotCaptured, and a failed
 * permission check calls onPermissionDenied. Once the activity has been collected, the permission
 * check returns false, so the listener is told permission is denied.
 */
package com.xx.reader.common.event

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.qq.reader.component.logger.Logger
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor
import java.lang.ref.WeakReference
import java.util.Locale

class ScreenshotDetector(activity: Activity?, val listener: ScreenshotListener?) {
    private val tag: String = "ScreenshotDetector"

    interface ScreenshotListener {
        fun onScreenshotCaptured(path: String?)
        fun onPermissionDenied()
    }

    /**
     * Each entry is matched as a substring of the lowercased path, so each entry must itself be
     * lowercase. For example, ".../Pictures/Screenshots/a.png" becomes
     * ".../pictures/screenshots/a.png" and matches.
     */
    private val keywords = arrayOf(
        "screenshot",
        "screen_shot",
        "screen-shot",
        "screen shot",
        "screencapture",
        "screen_capture",
        "screen-capture",
        "screen capture",
        "screencap",
        "screen_cap",
        "screen-cap",
        "screen cap",
        "pictures"
    )

    private val activityRef: WeakReference<Activity?>

    private var lastScreenshotPath: String? = null
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the detector,
     * so onChange is delivered on that thread.
     */
    private val contentObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Logger.i(tag, "contentObserver onChange uri = $uri", true)
            if (lastScreenshotPath == "$uri") {
                return
            }

            // The URI is remembered before the permission check. An identical URI arriving next is
            // therefore dropped, even if the first one ended in a denial.
            lastScreenshotPath = "$uri"
            if (hasStoragePermission()) {
                val path = queryImagePath(activityRef.get(), uri)
                if (containsKeyword(path)) {
                    Logger.i(tag, "contentObserver onChange onScreenCaptured = $path", true)
                    listener?.onScreenshotCaptured(path)
                }
            } else {
                listener?.onPermissionDenied()
            }
        }
    }

    init {
        activityRef = WeakReference(activity)
    }

    fun startDetection() {
        Logger.i(tag, "startDetection invoked. from ${activityRef.get()}", true)
        // 实际不注册系统监听
    }

    fun stopDetection() {
        Logger.i(tag, "stopDetection invoked. from ${activityRef.get()}", true)
        // 实际也无需注销
    }

    private fun hasStoragePermission(): Boolean {
        val activity = activityRef.get() ?: return false
        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reads the DATA column of the first row for the URI. Returns null when the context or URI is
     * null, when the cursor is null or empty, or when the query or the column read throws.
     */
    private fun queryImagePath(context: Context?, uri: Uri?): String? {
        var imagePath: String? = null
        if (context == null || uri == null) {
            return imagePath
        }

        try {
            ContactsMonitor.query(context.contentResolver, uri, arrayOf(
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
            ), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    imagePath =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imagePath
    }

    private fun containsKeyword(path: String?): Boolean {
        if (path == null) {
            return false
        }

        for (keyword in keywords) {
            if (path.lowercase(Locale.ROOT).contains(keyword)) {
                return true
            }
        }
        return false
    }
}
