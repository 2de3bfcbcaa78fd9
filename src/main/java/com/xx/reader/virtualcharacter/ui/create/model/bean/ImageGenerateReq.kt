package com.xx.reader.virtualcharacter.ui.create.model.bean

import java.io.Serializable

/**
 * Body of an image generation request.
 */
data class ImageGenerateReq(
    val desc: String? = null,
    val refImageUrl: String? = null,
    val gender: Int = -1,
    val styleId: String? = null,
    val picSpec: Int = PicSpec.COMMON.value,
    val propId: String? = null
) : Serializable
