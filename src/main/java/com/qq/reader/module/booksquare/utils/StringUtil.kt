/*
 * Replaces each literal "<br/>" with a newline, mapping null to an empty string.
 */
package com.qq.reader.module.booksquare.utils

object StringUtil {

    @JvmStatic
    fun convertBrToNewlines(content: String?): String {
        if(content == null){
            return ""
        }
        return content.replace("<br/>", "\n")
    }
    
}
