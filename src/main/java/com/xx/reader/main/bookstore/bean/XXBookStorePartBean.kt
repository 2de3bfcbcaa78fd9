/*
 * Holds one nullable card root, starting null, for a book store part.
 */
package com.xx.reader.main.bookstore.bean

import com.xx.reader.common.IgnoreProguard

class XXBookStorePartBean: IgnoreProguard() {
    var data: CardRootBean? =null
}
