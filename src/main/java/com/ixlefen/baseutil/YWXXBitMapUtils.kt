/*
 * Crops a bitmap to the screen's width-to-height ratio taken from YWDeviceUtil. Images wider than
 * that ratio keep their full height and are centred horizontally. Other images keep their full
 * width and are cut from the top.
 */
package com.ixlefen.baseutil

import android.graphics.Bitmap

class YWXXBitMapUtils {
    companion object {

        /**
         * 切割bitmap，边界即为DeviceUtil返回的测量宽高
         */
        @JvmStatic
        fun cropToScreenRatio(bitmap: Bitmap): Bitmap? {
            val bitMapWidth = bitmap.width
            val bitMapHeight = bitmap.height
            val isHorizontal: Boolean
            // For example, a 1080x1920 screen gives a ratio of 0.5625.
            val scaleRatio = YWDeviceUtil.getScreenWidth().toFloat() / YWDeviceUtil.getScreenHeight()
            // This is the width a full-height crop would need: a 2000x1000 bitmap needs 562, which
            // is less than 2000, so the crop is 562x1000 starting at x=(2000-562)/2=719.
            var cropWidth = (bitMapHeight * scaleRatio).toInt()

            val cropHeight = if (bitMapWidth > cropWidth) {
                isHorizontal = true

                bitMapHeight
            } else {
                // For a 1000x2000 bitmap the needed width is 1125, which is more than 1000, so the
                // crop keeps width 1000 and height 1000/0.5625=1777.
                isHorizontal = false
                cropWidth = bitMapWidth

                (bitMapWidth / scaleRatio).toInt()
            }

            return if (isHorizontal) {
                Bitmap.createBitmap(
                    bitmap,
                    (bitMapWidth - cropWidth) / 2,
                    0,
                    cropWidth,
                    cropHeight,
                    null,
                    false
                )
            } else {
                // The crop starts at the top-left corner, so any cut rows come off the bottom.
                Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    cropWidth,
                    cropHeight,
                    null,
                    false
                )
            }
        }
    }
}
