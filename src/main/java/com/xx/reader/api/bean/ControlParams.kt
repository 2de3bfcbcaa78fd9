package com.xx.reader.api.bean

import java.io.Serializable

/**
 * Control part of an ad config: the label of its confirm button.
 */
class ControlParams : Serializable {
    var value: String? = null
}
