/*
 * Reads a book file byte by byte for text search and cuts out the byte range and text shown around
 * a hit. The caller reads forward through readByte, which fills a 150 KiB buffer from the file's
 * current pointer. computeContextStart, computeContextEnd and readText seek elsewhere and then put
 * the pointer back, so that forward stream is not disturbed. Context bounds are widened by a fixed
 * number of bytes for the encoding and then moved to a character boundary: UTF-16 only by
 * clamping, UTF-8 by skipping continuation bytes, and any other encoding by treating bytes at or
 * above 0x81 as pair leads.
 */
package com.ixlefen.reader.framework.textsearch

import com.ixlefen.reader.engine.fileparse.ISource
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import kotlin.math.max
import kotlin.math.min

class TextSearchByteReader(
    source: ISource,
    private val encoding: String
) {

    private val BUFFER_SIZE = 1024 * 150
    private val buffer = ByteArray(BUFFER_SIZE)
    /**
     * Index of the next byte to hand out from buffer; bufferLimit counts the valid bytes in it.
     */
    private var bufferPos = 0
    private var bufferLimit = 0
    /**
     * File offset just past the last buffered byte, counted from 0. Refills assume the file
     * pointer stands here, which is why every seeking method restores the pointer it found.
     */
    private var bufferFileOffset = 0L

    var bytesRead: Long = 0L
        private set

    private var file: RandomAccessFile? = null

    /**
     * Number of characters before contextEnd in the last readText result, or -1 until a readText
     * succeeds.
     */
    var charOffset: Int = -1
        private set

    var fileLength: Long = 0L
        private set

    init {
        try {
            // fileLength is taken from source.book.readOffset, not from the opened file, and
            // computeContextEnd clamps to it.
            fileLength = source.book.readOffset
            file = RandomAccessFile(source.book.author, "r")
        } catch (e: FileNotFoundException) {
            file?.let {
                try {
                    it.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
        }
    }

    fun close() {
        try {
            file?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Cleared even when close throws, so later readByte calls return -1.
            file = null
        }
    }

    fun computeContextStart(contextStart: Long): Long {
        var newContextStart: Long
        // Each branch moves back a fixed byte count (40 for UTF-16, 60 for UTF-8, 40 otherwise)
        // and then tries to land on the first byte of a character.
        when (encoding) {
            "UTF-16BE",
            "UTF-16LE" -> {
                newContextStart = contextStart.minus(40)
                if (newContextStart < 0) newContextStart = 0
            }

            "UTF-8" -> {
                newContextStart = max(contextStart.minus(60), 0L)
                if (newContextStart > 0) {
                    var pos = 0L
                    try {
                        // The saved pointer is restored in finally, because readByte refills from
                        // wherever the pointer stands.
                        pos = file!!.filePointer
                        // Peeks 60 bytes from the new start and steps past line breaks and up to
                        // five continuation bytes, so the start lands on a lead byte.
                        newContextStart = skipToCharBoundary(newContextStart, 60)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // On any failure, including a file that never opened, the context starts
                        // at the hit itself.
                        newContextStart = contextStart
                    } finally {
                        seekQuietly(pos)
                    }
                }
            }
            else -> {
                newContextStart = max(contextStart.minus(40), 0L)
                if (newContextStart > 0) {
                    var pos = 0L
                    try {
                        pos = file!!.filePointer
                        // Finds a known character start up to 20 bytes further back, then walks
                        // forward to the target. Example: target 1000, boundary at 996, and bytes
                        // 0x41 0xB0 0xA1 0x41 at 996 to 999 step 997, 999, 1000, so the result is
                        // 1000.
                        val charStart = findCharStartBefore(newContextStart, 20)
                        file!!.seek(charStart)
                        newContextStart = scanBytes(charStart, newContextStart, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        newContextStart = contextStart
                    } finally {
                        try {
                            file?.seek(pos)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Never negative and never later than contextStart.
        return minOf(if (newContextStart >= 0) newContextStart else 0L, contextStart)
    }

    fun computeContextEnd(startPoint: Long): Long {
        // Index of the last byte. Every result is clamped into startPoint..maxLength.
        val maxLength = fileLength - 1
        var contextEnd: Long
        when (encoding) {
            "UTF-16BE",
            "UTF-16LE" -> {
                // Adding 39 gives a 40-byte window that ends on the second byte of a UTF-16 unit
                // when startPoint is even.
                contextEnd = startPoint + 40 - 1
                if (contextEnd > maxLength) contextEnd = maxLength
            }
            "UTF-8" -> {
                contextEnd = startPoint + 60
                if (contextEnd < maxLength) {
                    var ok = true
                    var pos = 0L
                    try {
                        //取20的字节，窥探读取
                        pos = file!!.filePointer
                        // Moves to the lead byte of the next character at or after startPoint+60
                        // and backs up one, so the context ends on the last byte of a whole
                        // character.
                        contextEnd = skipToCharBoundary(contextEnd, 20) - 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ok = false
                    } finally {
                        seekQuietly(pos)
                    }
                    if (!ok) {
                        // On failure the context ends at startPoint.
                        contextEnd = startPoint
                    }
                }
            }
            else -> {
                contextEnd = startPoint + 40
                if (contextEnd < maxLength) {
                    var pos = 0L
                    try {
                        pos = file!!.filePointer
                        file!!.seek(startPoint)
                        // The forward scan returns the last byte of the character that covers
                        // startPoint+40. The return inside try still runs the finally that
                        // restores the pointer.
                        contextEnd = scanBytes(startPoint, contextEnd, false)
                        //超出最大值时，取最大值便捷
                        return max(startPoint, min(contextEnd, maxLength))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        contextEnd = startPoint
                    } finally {
                        seekQuietly(pos)
                    }
                }
            }
        }
        // Example: UTF-16, startPoint 100 and fileLength 120 give 139, which is clamped to 119.
        return max(startPoint, min(contextEnd, maxLength))
    }

    fun readText(startPoint: Long, endPoint: Long, contextEnd: Long): String {
        // endPoint is inclusive, so the range 0..9 reads 10 bytes.
        val bytes = ByteArray((endPoint - startPoint).toInt() + 1)
        charOffset = -1
        var contextStr: String? = null
        var pos = 0L
        try {
            pos = file!!.filePointer
            //截取的内容就是文章的文字
            file!!.seek(startPoint)
            file!!.read(bytes)
            contextStr = String(bytes, Charset.forName(encoding))
            // Each CR, LF or U+2029 becomes exactly one space, so the length is unchanged and
            // charOffset still indexes the returned string.
            contextStr = contextStr.replace("\r|\n|\u2029".toRegex(), " ")
            // Counts the characters decoded from the bytes before contextEnd. For UTF-16 with
            // startPoint 0 and contextEnd 10, that count is 5.
            charOffset = String(bytes,0, max(0L, contextEnd - startPoint).toInt(), Charset.forName(encoding)).length
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            seekQuietly(pos)
        }
        // On failure the result is empty and charOffset stays -1.
        return contextStr ?: ""
    }

    /**
     * Steps forward, taking any byte at or above 0x81 as the first of a pair. Going from 100 to 102 over
     * 0x41 0xB0 0xA1 ends at 103, so forward returns 102 and reverse returns 103. At end of file
     * it returns the position before the -1 read.
     */
    @Throws(IOException::class)
    private fun scanBytes(startPoint: Long, max: Long, reverse: Boolean): Long {
        var contextStart = startPoint

        while (contextStart < max) {
            val b = file!!.read()
            contextStart++
            if (b >= 0x81) {
                // double byte
                file!!.skipBytes(1)
                contextStart++
            } else if (b < 0) {
                return contextStart - 1
            }
        }

        return if (!reverse) contextStart - 1 else contextStart
    }

    @Throws(IOException::class)
    fun readByte(): Byte {
        // -1 is returned for a closed file or when no data remains.
        var o: Byte = -1

        if (file == null) {
            return o
        }

        // On a drained buffer, reads the lesser of the buffer size and the bytes left past
        // bufferFileOffset. Example: a 200,000-byte file gives 153,600 bytes, then 46,400, then
        // -1.
        if (bufferPos >= bufferLimit) {
            val avail = min(buffer.size.toLong(), file!!.length() - bufferFileOffset).toInt()
            if (avail == 0) {
                return o
            }
            file!!.read(buffer, 0, avail)
            bufferFileOffset += avail
            bufferLimit = avail
            bufferPos = 0
        }
        o = buffer[bufferPos++]
        // Counts bytes handed out, not bytes read from the file.
        bytesRead++

        return o
    }

    /**
     * Steps back length bytes at a time and searches each block from its end for a byte in
     * 0x00..0x3F, returning the offset just after it. Such a byte cannot be the second byte of a
     * GBK pair. Index 0 of a block is never examined, and reaching offset 0 returns 0 with the
     * pointer at 0.
     */
    @Throws(IOException::class)
    private fun findCharStartBefore(startPoint: Long, length: Int): Long {
        var contextStart = startPoint
        val arr = ByteArray(length)

        while (contextStart > 0) {
            contextStart -= length.toLong()
            if (contextStart <= 0) contextStart = 0
            if (contextStart <= 0) {
                file!!.seek(0)
                return 0
            }

            file!!.seek(contextStart)
            file!!.read(arr)

            for (i in length - 1 downTo 1) {
                if (arr[i] >= 0x00 && arr[i] <= 0x3F) {
                    return contextStart + i + 1
                }
            }
        }

        return 0
    }

    /**
     * Reads length bytes from startPoint and advances over CR (13), LF (10) and, among the first
     * five bytes, UTF-8 continuation bytes. It returns the offset of the first other byte.
     * Example: 0x80 0x80 0xE4 at 500 gives 502.
     */
    @Throws(IOException::class)
    private fun skipToCharBoundary(startPoint: Long, length: Int): Long {
        file!!.seek(startPoint)
        val arr = ByteArray(length)
        file!!.read(arr)

        var i = 0
        var b: Int

        do {
            // toInt keeps the sign, but masking with 0xC0 still isolates the top two bits.
            b = arr[i++].toInt()
        } while (i < length && (b == 13 || b == 10 || b and 0xC0 == 0x80 && i < 6))

        return startPoint + i - 1
    }

    /**
     * Restores a saved pointer and only prints any error.
     */
    private fun seekQuietly(position: Long) {
        try {
            file?.seek(position)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
