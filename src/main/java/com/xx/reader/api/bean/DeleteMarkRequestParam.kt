/*
 * Request body listing the mark ids to delete; the list starts null.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class DeleteMarkRequestParam : Serializable {
    var markIdList: List<Long>? = null
}
