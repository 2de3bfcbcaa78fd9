/*
 * Keeps one Typeface per font file path in a map shared by the whole process, so each file is
 * parsed once. loadFont returns the cached entry or, for an existing non-empty regular file,
 * creates and stores one, and loadFontFromPath turns any exception from that into null.
 */
package com.xx.reader.read.cache

import android.graphics.Typeface
import java.io.File

class TypefaceCache {
    companion object {
        private val fontCache = hashMapOf<String, Typeface>()

        private fun putFont(path: String, typeface: Typeface) {
            fontCache[path] = typeface
        }

        fun getFont(path: String?): Typeface? {
            return fontCache[path]
        }

        fun loadFont(fontFile: File): Typeface? {
            var typeface = getFont(fontFile.path)
            if (typeface == null && fontFile.exists() && fontFile.isFile && fontFile.length() > 0) {
                typeface = Typeface.createFromFile(fontFile)
                putFont(fontFile.path, typeface)
            }
            return typeface
        }

        fun loadFontFromPath(fontFilePath: String): Typeface? {
            return try {
                loadFont(File(fontFilePath))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
