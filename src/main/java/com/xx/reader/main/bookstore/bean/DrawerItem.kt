/*
 * Serializable drawer entry combining a title, link and description fields, a nested DrawerInfo
 * and an optional BookItem list, all starting null.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class DrawerItem : Serializable{
    var cid:Int? = null
    var title: String? = null
    var drawerInfo: DrawerInfo? = null
    var display:Long? = null
    var pushName: String? = null
    var qdesc: String? = null
    var qurl: String? = null
    var bookList: List<BookItem>? = null
}
