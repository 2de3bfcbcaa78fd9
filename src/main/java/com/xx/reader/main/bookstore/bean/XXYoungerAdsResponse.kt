/*
 * Wraps a nullable card root whose setter is private, so outside code can only read it.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class XXYoungerAdsResponse : Serializable{
    var data: CardRootBean? = null
        private set
}
