/*
 * closeQuietly closes a stream and prints an IOException instead of throwing it. extractTarFile
 * reads entries in archive order, creates directories, copies each file entry's bytes under
 * destPath and returns what it wrote. A null stream or destination gives an empty list. The tar
 * stream is closed in every case, while other IOExceptions propagate.
 */
package com.ixlefen.baseutil

import android.util.Log
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object YWIOUtil {

    private val TAG: String = YWIOUtil::class.java.simpleName

    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (rethrown: IOException) {
            rethrown.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun extractTarFile(targetFile: InputStream?, destPath: File?): List<File> {
        val extractedFiles = mutableListOf<File>()
        targetFile ?: return extractedFiles
        destPath ?: return extractedFiles
        val tarInput = TarArchiveInputStream(targetFile)
        try {
        // The trailing separator stops /data/out2/x from counting as inside /data/out, and
        // canonical paths also resolve ".." segments.
        val destRoot = destPath.canonicalPath + File.separator
        var tarEntry: TarArchiveEntry? = tarInput.nextTarEntry
        while (tarEntry != null) {
            val curFile = File(destPath, tarEntry.name)
            Log.i(TAG, "[extractTarFile] file name = ${curFile.path}")
            // 跳过解压后会落在目标目录之外的条目
            if ((curFile.canonicalPath + File.separator).startsWith(destRoot)) {
                if (tarEntry.isDirectory) {
                    curFile.mkdirs()
                } else {
                    val parent = curFile.parentFile
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs()
                    }
                    val tarFile = FileOutputStream(curFile)
                    try {
                        // copyTo reads only the current entry's bytes, because the tar stream ends
                        // reads at the entry boundary.
                        tarInput.copyTo(tarFile)
                    } finally {
                        closeQuietly(tarFile)
                    }
                }
                extractedFiles.add(curFile)
            }
            tarEntry = tarInput.nextTarEntry
        }
        } finally {
            closeQuietly(tarInput)
        }
        return extractedFiles
    }
}
