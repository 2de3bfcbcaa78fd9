package com.ixlefen.ting.tts.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {

    /**
     * Unpacks the zip at [zipPath] into [destDir]; throws on a broken archive or an entry that leaves [destDir].
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipPath: String, destDir: String) {
        val dest = File(destDir)
        if (!dest.exists()) dest.mkdirs()
        val destCanonical = dest.canonicalPath + File.separator
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val out = File(dest, entry.name)
                if (!out.canonicalPath.startsWith(destCanonical)) throw IOException("bad zip entry: ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zis.copyTo(it) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }
}
