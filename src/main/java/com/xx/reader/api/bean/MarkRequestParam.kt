/*
 * Serializable request parameter that carries only a book id, defaulting to zero.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class MarkRequestParam : Serializable {
    /**
     * 书籍Id
     */
    var cbid = 0L
}
