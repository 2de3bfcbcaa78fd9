/*
 * Builds the directory paths where TTS data lives. There is a cache-based tree and a files-based
 * tree, both ending in ReaderNano/tts, with subfolders per numeric id and per CPU ABI.
 */
package com.ixlefen.ting.tts.utils

import android.content.Context
import java.io.File

object TTSPath {
    @JvmStatic
    fun getCacheTtsPath(context: Context): String {
        val sb = StringBuilder()
        // Falls back to the internal cache when the external cache is unavailable, so the result
        // is never rooted at an empty path.
        var path = context.externalCacheDir?.absolutePath ?: ""
        if (path.isEmpty()) {
            path = context.cacheDir.absolutePath
        }
        sb.append(path)
        sb.append(File.separator).append("ReaderNano").append(File.separator).append("tts")
        return sb.toString()
    }

    @JvmStatic
    fun getOfflineExtensionsPath(context: Context): String {
        return ("${getCacheTtsPath(context)}${File.separator}offlineExtensions")
    }

    @JvmStatic
    fun getFilesTtsPath(context: Context): String {
        val sb = StringBuilder()
        val path = context.filesDir.absolutePath
        sb.append(path)
        sb.append(File.separator).append("ReaderNano").append(File.separator).append("tts")
        return sb.toString()
    }

    @JvmStatic
    fun getTtsDirPath(context: Context, dirName: Int): String {
        return "${getFilesTtsPath(context)}${File.separator}$dirName"
    }

    @JvmStatic
    fun getAbiTtsPath(context: Context, ttsid: Int): String {
        // Any device that is not arm64, including x86, gets the armeabi-v7a folder. For example,
        // id 5 on arm64 yields <filesDir>/ReaderNano/tts/5/arm64-v8a.
        val abiDirName = if (CpuUtils.isArm64()) "arm64-v8a" else "armeabi-v7a"
        return "${getFilesTtsPath(context)}${File.separator}${ttsid}${File.separator}${abiDirName}"
    }
}
