/*
 * Nullable promotional fields for a book: corner mark, discount, end time, price tag and two text
 * lines.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

class DetailMsg : IgnoreProguard(){
    var cornerMark: String? = null
    var discount: Int? = null
    var endTime: String? = null
    var priceTag: String? = null
    var txt1: String? = null
    var txt2: String? = null
}
