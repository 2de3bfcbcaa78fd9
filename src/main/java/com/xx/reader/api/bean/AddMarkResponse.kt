/*
 * Serializable wrapper holding one MarkResponseModel, which is null when unset.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class AddMarkResponse : Serializable{
    var mark : MarkResponseModel? = null
}
