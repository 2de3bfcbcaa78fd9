/*
 * Computes MD5 hex digests, either of one file or of several files hashed in order as one
 * continuous byte stream. Both methods read in 1024-byte chunks, return null on any exception and
 * log the resulting hash.
 */
package com.ixlefen.ting.tts.utils

import com.ixlefen.reader.framework.utils.log.Logger
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

object MD5Utils {
    fun getFileListMD5(files: List<File>): String? {
        if (files.isEmpty()) {
            // An empty list gives null rather than the MD5 of zero bytes.
            return null
        }
        var inputStream: FileInputStream? = null
        val buffer = ByteArray(1024)
        val messageDigest: MessageDigest
        var len: Int
        try {
            messageDigest = MessageDigest.getInstance("MD5")
            // Every file feeds the same digest, so the result depends on list order: [a, b] and
            // [b, a] generally hash differently.
            for (file in files) {
                Logger.debug("MD5Utils", "getFileListMD5 file:${file.absolutePath}")
                inputStream = FileInputStream(file)
                while (inputStream.read(buffer, 0, 1024).also { len = it } != -1) {
                    messageDigest.update(buffer, 0, len)
                }
                inputStream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Signum 1 keeps the number positive, and padding restores leading zeros that toString
        // drops. For example, a digest starting with byte 0x0A would otherwise give 31 hex
        // characters.
        val md5 = BigInteger(1, messageDigest.digest()).toString(16).padStart(32, '0')

        Logger.debug("MD5Utils", "getFileMD5 files.size:${files.size} md5:${md5}")
        return md5
    }

    fun getFileMD5(file: File): String?{
        // Directories and missing paths return null before any digest is created.
        if (!file.isFile) {
            return null
        }
        var inputStream: FileInputStream
        val buffer = ByteArray(1024)
        val messageDigest: MessageDigest
        var len: Int
        try {
            messageDigest = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            while (inputStream.read(buffer, 0, 1024).also { len = it } != -1) {
                messageDigest.update(buffer, 0, len)
            }
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        val md5 = BigInteger(1, messageDigest.digest()).toString(16).padStart(32, '0')
        Logger.debug("MD5Utils", "getFileMD5 file:${file.absolutePath} md5:${md5}")
        return md5
    }

}
