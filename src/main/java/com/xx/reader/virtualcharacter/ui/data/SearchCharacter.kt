/*
 * A character search hit that adds highlight text to the inherited Character fields.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class SearchCharacter : Character(), Serializable {
    var highLight: String? = null
}
