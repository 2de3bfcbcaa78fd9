/*
 * Serializable holder of nullable text fields, which start null, plus a discount integer that
 * starts at zero.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class DetailMsg : Serializable
{
    var title: String? = null
    var txt1: String? = null
    var txt2: String? = null
    var txt3: String? = null
    var priceTag: String? = null
    var cornerMark: String? = null
    var discount: Int = 0
    var endTime: String? = null
}
