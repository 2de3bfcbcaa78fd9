package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * One generated image. Only an image that passed the audit may be chosen.
 */
class AIImageItem : Serializable {
    var url: String? = null
    var isAuditPass: Boolean = false
    var isSelected: Boolean = false

    fun canSelect(): Boolean = isAuditPass && !url.isNullOrEmpty()
}
