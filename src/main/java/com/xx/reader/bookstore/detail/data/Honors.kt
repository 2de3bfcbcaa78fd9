/*
 * Serializable holder of two integer counts that start at zero, a qurl string and a nullable
 * HonorInfo list.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class Honors:Serializable {
    var total: Int = 0
    var ticket: Int = 0
    var qurl: String? = null
    var infoList: List<HonorInfo>? = null
}
