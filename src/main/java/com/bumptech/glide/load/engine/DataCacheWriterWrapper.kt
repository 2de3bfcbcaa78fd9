/*
 * Passes each write on to the wrapped DiskCache.Writer and records the written file's length, so
 * getFileSize can be read once write has returned.
 */
package com.bumptech.glide.load.engine

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/**
 * Wraps a [DiskCache.Writer] and records the size of the written file.
 */
class DataCacheWriterWrapper : DiskCache.Writer {
    private val key: Key?
    private val writer: DiskCache.Writer?
    private var fileSize: Long = 0

    constructor(key: Key?, writer: DiskCache.Writer?) {
        this.key = key
        this.writer = writer
    }

    override fun write(file: File): Boolean {
        var writer: Boolean = writer?.write(file) ?: false
        // Runs even when the write fails or no writer was given; File.length gives 0 for a missing
        // file.
        fileSize = file.length()
        return writer
    }

    public fun getFileSize():Long{
        return fileSize
    }
}
