/*
 * Serializable bag of twelve nullable string fields, each null until assigned, so a reader must
 * allow any field to be absent.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class Stat_params : Serializable
{
    var alg: String? = null
    var dataType: String? = null
    var logid: String? = null
    var cardtype: String? = null
    var scene: String? = null
    var exposetime: String? = null
    var type: String? = null
    var origin: String? = null
    var tabtype: String? = null
    var userdegree: String? = null
    var preitemid: String? = null
    var expid: String? = null
}
