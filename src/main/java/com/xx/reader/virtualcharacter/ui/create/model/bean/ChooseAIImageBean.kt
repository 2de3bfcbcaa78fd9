package com.xx.reader.virtualcharacter.ui.create.model.bean

import android.os.Parcelable
import com.qq.reader.common.imagepicker.bean.ImageItem
import kotlinx.parcelize.Parcelize

/**
 * What the image choice sheet generates from: the description, the reference image, gender,
 * how many times the images may be changed, style, statistics json, picture spec and the prop used.
 */
@Parcelize
data class ChooseAIImageBean(
    val desc: String? = null,
    val imageItem: ImageItem? = null,
    val gender: Int = -1,
    val limitChangePhotoNum: Int = 0,
    val styleId: String? = null,
    val changeX5: String? = null,
    val picSpec: Int = PicSpec.COMMON.value,
    val propId: String? = null
) : Parcelable {

    /**
     * The request for these settings; refImageUrl is the uploaded reference image, if any.
     */
    fun convertImageGenerateReq(refImageUrl: String? = null): ImageGenerateReq {
        return ImageGenerateReq(desc, refImageUrl, gender, styleId, picSpec, propId)
    }
}
