/*
 * Serializable response wrapper around a nullable list of mark entries.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class MarkResponse: Serializable{
    var markList: List<MarkResponseModel>? = null
}
