package com.qq.reader.module.booksquare.utils

import com.qq.reader.common.utils.YWStringUtil

object StringUtil {

    @JvmStatic
    fun convertBrToNewlines(content: String?): String {
        if(content == null){
            return ""
        }
        // Each <br/> becomes a newline. Null input gives an empty string.
        return YWStringUtil
            .join(
                "\n",
                *content.split("<br/>").toTypedArray()
            ) ?: ""
    }
    
}
