/*
 * Default file processor: supported extensions follow YwBookType's readable-format check, and
 * streams are opened straight from the file.
 */
package com.ixlefen.reader.framework.manager.impl

import com.ixlefen.reader.engine.common.IFileProcessor
import com.ixlefen.reader.framework.entity.YwBookType
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class DefaultFileProcessor : IFileProcessor {
    override fun isSupported(extension: String): Boolean {
        return YwBookType.isReadableFormat(extension)
    }

    override fun openStream(file: File): InputStream {
        // The caller must close the returned stream.
        return FileInputStream(file)
    }

    override fun getRootDir(): String {
        return ""
    }
}
