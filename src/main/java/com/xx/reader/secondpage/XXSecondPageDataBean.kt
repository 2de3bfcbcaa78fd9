/*
 * Holds the page title and the books that become list rows.
 */
package com.xx.reader.secondpage

import com.xx.reader.common.IgnoreProguard

class XXSecondPageDataBean : IgnoreProguard() {

    //页面标题
    var pageTItle: String? = null
    var bookList: List<BookBean>? = null
}
