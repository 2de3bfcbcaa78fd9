/*
 * Serializable story author with nullable nickname and avatar and a guid defaulting to 0.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class StoryUser : Serializable {
    var nickname: String? = null
    var avatar: String? = null
    var guid: Long = 0
}
