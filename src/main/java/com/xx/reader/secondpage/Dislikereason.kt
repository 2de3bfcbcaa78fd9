/*
 * Holds one not-interested reason for a book: name, numeric id and toast text.
 */
package com.xx.reader.secondpage

import com.xx.reader.common.IgnoreProguard

class Dislikereason: IgnoreProguard() {
    var reason_name: String? = null
    var reason_id: Int? = null
    var toast: String? = null
}
