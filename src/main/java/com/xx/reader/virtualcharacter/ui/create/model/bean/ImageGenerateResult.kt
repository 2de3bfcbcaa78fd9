package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Answer of an image generation: one page of generated images.
 */
class ImageGenerateResult : Serializable {
    var imageList: MutableList<AIImageItem?>? = null
}
