/*
 * Groups an optional list of HonorInfo entries with ticket, total and link values.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

class Honors(
    var info: List<HonorInfo>? = null,
    var ticket: Int? = null,
    var total: Int? = null,
    var qurl: String? = null
) : IgnoreProguard() {
}
