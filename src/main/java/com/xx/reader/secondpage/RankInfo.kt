/*
 * Holds a book's ranking data: category id, rank text, action name and band type.
 */
package com.xx.reader.secondpage

import com.xx.reader.common.IgnoreProguard

class RankInfo: IgnoreProguard() {

    var cid: Int? = null
    var rank: String? = null
    var actionName: String? = null
    var bandType: Int? = null
}
