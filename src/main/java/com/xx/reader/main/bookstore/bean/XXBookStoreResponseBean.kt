/*
 * Wraps a nullable data root whose setter is private, so outside code can only read it.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class XXBookStoreResponseBean : Serializable {
    var data: DataRootBean? = null
        private set
}
