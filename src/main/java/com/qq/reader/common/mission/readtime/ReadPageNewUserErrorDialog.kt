/*
 * Dialog exposing an image view for callers to fill, plus a holder pairing an image URL with a
 * jump URL.
 */
package com.qq.reader.common.mission.readtime

import android.widget.ImageView

import com.qq.reader.view.BaseDialog

class ReadPageNewUserErrorDialog : BaseDialog(){

    data class Param(
            private val imgUrl: String,
            private val jumpUrl: String
    )
    lateinit var img: ImageView
}
