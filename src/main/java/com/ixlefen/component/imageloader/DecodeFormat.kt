package com.ixlefen.component.imageloader

/** Bitmap format asked of the decoder; mapped onto Glide's DecodeFormat. */
enum class DecodeFormat { PREFER_ARGB_8888, PREFER_RGB_565 }
