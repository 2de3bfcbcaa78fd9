/*
 * Serializable data class holding selected and unselected tab image URLs, with equality overridden
 * to compare both URLs.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

data class XXNewUserTabShow (var selectedImgUrl: String?,
                             var notSelectedImgUrl: String?):Serializable{
    // Compares against another tab show of this type
    override fun equals(other: Any?): Boolean {
        val data = other as? XXNewUserTabShow
        if(data == null){
            return false;
        }
        // Nullable String equals treats two nulls as equal and stays case-sensitive, so it agrees
        // with the generated hashCode.
        return selectedImgUrl.equals(data.selectedImgUrl,false) &&
                notSelectedImgUrl.equals(data.notSelectedImgUrl,false);
    }
}
