/*
 * Computes the on-page size of an in-text image from its real width, real height and the available
 * area width. build picks the fixed-width rule in slide mode and the scaled rule otherwise. Both
 * rules work from the width-to-height ratio and count any ratio below 2:3 as 2:3, so the drawn
 * height never exceeds 1.5 times the width it is derived from. Every result uses FIT_START. A zero
 * height gives an infinite or NaN ratio, which ends as a drawn height of 0.
 */
package com.xx.reader.read.ui.line.media

import android.graphics.Matrix
import android.widget.ImageView
import com.ixlefen.baseutil.toDimensionInt
import kotlin.math.max

object MediaTextImageDrawInfoBuilder {

    private fun buildScaled(imgWidth: Int, imgHeight: Int, areaWidth: Int): MediaTextImageDrawInfo {
        // Chooses between the two branches by checking whether two thirds of the area width fits
        // within 480 units converted by toDimensionInt; for example, an area of 900 gives 600,
        // which is then compared with the converted 480.
        if ((areaWidth * 2 / 3f).toInt() <= 480.toDimensionInt()) {
            val imgRatio = imgWidth.toFloat() / imgHeight
            val useRatio = if (imgRatio < 1) {
                //竖图的宽高比最小按 2:3 计算
                max(imgRatio, 2f / 3f)
            } else {
                //使用真实图片比例
                imgRatio

            }
            // Narrow area, portrait image: it is drawn at two thirds of the area width. With an
            // area of 900 and a 300x600 image, the ratio 0.5 is clamped to 0.667, giving 600 wide
            // and 900 high.
            val drawWidth = (areaWidth * 2 / 3f).toInt()


            if (imgRatio < 1) {
                val matrix = Matrix()
                val scaleX = drawWidth.toFloat() / imgWidth
                matrix.postScale(scaleX, scaleX, 0f, 0f)
                return MediaTextImageDrawInfo(
                    imgWidth,
                    imgHeight,
                    drawWidth,
                    (drawWidth / useRatio).toInt(),
                    ImageView.ScaleType.FIT_START
                )
            } else {
                // Narrow area, landscape or square image: it fills the whole area width. With an
                // area of 900 and an 800x400 image, the result is 900x450.
                return MediaTextImageDrawInfo(
                    imgWidth,
                    imgHeight,
                    areaWidth,
                    (areaWidth / (useRatio)).toInt(),
                    ImageView.ScaleType.FIT_START
                )
            }
        } else {
            val imgRatio = imgWidth.toFloat() / imgHeight
            val useRatio = if (imgRatio < 1) {
                //竖图的宽高比最小按 2:3 计算
                max(imgRatio, 2f / 3f)

            } else {
                //使用真实图片比例
                imgRatio
            }

            // Wide area: both orientations are drawn at the converted 480 width, with the height
            // taken from the clamped ratio.
            return if (imgRatio < 1) {
                val fill2480 = 480.toDimensionInt()
                MediaTextImageDrawInfo(
                    imgWidth,
                    imgHeight,
                    fill2480,
                    (fill2480 / useRatio).toInt(),
                    ImageView.ScaleType.FIT_START
                )
            } else {
                val fill2600 = 480.toDimensionInt()
                return MediaTextImageDrawInfo(
                    imgWidth,
                    imgHeight,
                    fill2600,
                    (fill2600 / (useRatio)).toInt(),
                    ImageView.ScaleType.FIT_START
                )
            }
        }
    }


    /**
     * 绘制高度按不超过 480dp 的宽度计算，宽高比最小按 2:3 计算
     */
    private fun buildFixedWidth(imgWidth: Int, imgHeight: Int, areaWidth: Int): MediaTextImageDrawInfo {
        //屏幕宽度一直填满
        val maxWidth = 480.toDimensionInt()
        // The capped width feeds only the height calculation below; the returned drawWidth is the
        // full areaWidth.
        val drawWidth = if (areaWidth <= maxWidth) {
            areaWidth
        } else {
            maxWidth
        }

        val imgRatio = imgWidth.toFloat() / imgHeight
        // For example, a 400x1000 image has a ratio of 0.4, raised to 2/3; with a capped width of
        // 600 the height is 900.
        val useRatio = if (imgRatio < 2f / 3f) {
            2f / 3f
        } else {
            //使用真实图片比例
            imgRatio
        }

        return MediaTextImageDrawInfo(
            imgWidth,
            imgHeight,
            areaWidth,
            (drawWidth / useRatio).toInt(),
            ImageView.ScaleType.FIT_START
        )
    }

    /**
     * The adder passes true here when the effective flip mode is 6.
     */
    fun build(imgWidth: Int, imgHeight: Int, areaWidth: Int, isModeSlide: Boolean): MediaTextImageDrawInfo {
        return if (isModeSlide) {
            buildFixedWidth(imgWidth, imgHeight, areaWidth)
        } else {
            buildScaled(imgWidth, imgHeight, areaWidth)
        }
    }
}
