/*
 * Request body naming one bookmark to delete; the id defaults to 0.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class DeleteBookMarkRequestParam : Serializable {
    var bookmarkId: Long = 0L
}
