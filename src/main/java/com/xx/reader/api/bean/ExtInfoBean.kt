/*
 * Serializable holder pairing an optional mission with an optional integer type list.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ExtInfoBean : Serializable {
    var mission: Mission? = null
    var typeList: List<Int>? = null
}
