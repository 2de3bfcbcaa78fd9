/*
 * Holds one nullable Int status; it stays null until set, so unset differs from 0.
 */
package com.xx.reader.api.bean

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable

class ReadBackgroundStatusBean : IgnoreProguard(), Serializable {
    var status: Int? = null
}
