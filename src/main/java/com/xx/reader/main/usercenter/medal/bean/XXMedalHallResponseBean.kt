/*
 * Holds a code, a message and a DataRootBean payload, all starting as null.
 */
package com.xx.reader.main.usercenter.medal.bean

import com.xx.reader.common.IgnoreProguard

class XXMedalHallResponseBean : IgnoreProguard() {
    var code: Int? = null
    var data: DataRootBean? = null
        /**
         * The setter is private, so other code can read data but not assign it.
         */
        private set
    var msg: String? = null
}
