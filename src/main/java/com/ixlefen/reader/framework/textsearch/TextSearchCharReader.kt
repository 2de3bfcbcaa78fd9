/*
 * Decodes one character per readChar call from the bytes that TextSearchByteReader.readByte hands
 * out, so both readers share one forward position in the file. The number of bytes per character
 * comes from the encoding: two for UTF-16, one or two for GBK, and one to six for UTF-8 according
 * to the lead byte. Anything that does not decode to exactly one char is returned as U+FFFD.
 */
package com.ixlefen.reader.framework.textsearch

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CharsetDecoder

class TextSearchCharReader(
    private val byteReader: TextSearchByteReader,
    private val encoding: String
) {
    private var decoder: CharsetDecoder? = Charset.forName(encoding).newDecoder()
    /**
     * Holds a single char, so a 4-byte UTF-8 sequence, which decodes to a surrogate pair,
     * overflows and yields U+FFFD.
     */
    private var cb: CharBuffer = CharBuffer.allocate(1)
    /**
     * Ten bytes cover the longest sequence put here, which is six bytes.
     */
    private var bb: ByteBuffer = ByteBuffer.allocate(10)

    @Throws(IOException::class)
    fun readChar(): Char {
        cb.position(0)
        cb.limit(1)
        bb.position(0)
        bb.limit(10)

        // Any other encoding name adds no bytes, so readChar always returns U+FFFD for it.
        when (encoding) {
            "UTF-16BE",
            "UTF-16LE" -> {
                // At end of data, the -1 from readByte is decoded as the byte 0xFF.
                bb.put(byteReader.readByte())
                bb.put(byteReader.readByte())
            }
            "GBK" -> {
                val b = byteReader.readByte()
                bb.put(b)
                // A lead of 0x81 or above takes a second byte.
                if (b.toUByte().toInt() >= 129) {
                    bb.put(byteReader.readByte())
                }
            }
            "UTF-8" -> {
                val b = byteReader.readByte()
                val i = b.toUByte().toInt()
                // A stray continuation byte (10xxxxxx) or 0xFE/0xFF matches no branch and leaves
                // bb empty, so the check below returns U+FFFD.
                when {
                    i <= 127 -> {
                        bb.put(b)
                    }
                    (i and 0xE0) == 0xC0 -> {
                        bb.put(b)
                        bb.put(byteReader.readByte())
                    }
                    (i and 0xF0) == 0xE0 -> {
                        bb.put(b)
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                    }
                    (i and 0xF8) == 0xF0 -> {
                        bb.put(b)
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                    }
                    (i and 0xFC) == 0xF8 -> {
                        bb.put(b)
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                    }
                    (i and 0xFE) == 0xFC -> {
                        bb.put(b)
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                        bb.put(byteReader.readByte())
                    }
                }
            }
        }

        bb.flip()
        val result = decoder!!.decode(bb, cb, true)
        // A position of 0 means nothing was decoded into cb.
        if (result.isError || result.isOverflow || cb.position() == 0) {
            cb.put(0, '\uFFFD')
        }
        cb.position(0)

        return cb[0]
    }

}
