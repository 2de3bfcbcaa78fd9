/*
 * An ImageView that, when its scale type is MATRIX, rebuilds the image matrix after each frame
 * change and each new drawable. LEFT and RIGHT scale the drawable proportionally to the view
 * height, TOP and BOTTOM to the view width, and each pins the drawable to its named edge.
 * alignType starts at TOP and no shown code changes it. Other scale types keep the default
 * ImageView behaviour.
 */
package com.xx.reader.read.ui.line.media

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.qq.reader.statistics.hook.view.HookImageView

/**
 * 按 [AlignType] 对齐并等比缩放的图片
 */

class MediaTextImageView(context: Context?, set: AttributeSet?) : HookImageView(context, set) {

    private var alignType = AlignType.TOP

    private fun alignImageMatrix() =
        if (drawable == null) Unit
        else {
            var dH = drawable.intrinsicHeight.toFloat()
            var dW = drawable.intrinsicWidth.toFloat()

            if (dH < 0 || dW < 0) Unit
            else {
                val imageMatrix = imageMatrix
                imageMatrix.reset()

                val imgHeight = height.toFloat()
                val imgWidth = width.toFloat()

                // For example, a 600x900 view and a 300x600 drawable give scaleX 2, so TOP draws
                // it at 600x1200 from the top-left and the view crops the lower part.
                val scaleX = imgWidth / dW
                val scaleY = imgHeight / dH

                when (alignType) {
                    AlignType.LEFT -> {
                        imageMatrix.postScale(scaleY, scaleY, 0f, 0f)
                    }

                    AlignType.RIGHT -> {
                        // First align the right edges, then scale around the view's top-right
                        // corner so the right edge stays fixed.
                        imageMatrix.postTranslate(imgWidth - dW, 0f)
                        imageMatrix.postScale(scaleY, scaleY, imgWidth, 0f)
                    }

                    AlignType.BOTTOM -> {
                        // First align the bottom edges, then scale around the bottom-left corner
                        // so the bottom edge stays fixed.
                        imageMatrix.postTranslate(0f, imgHeight - dH)
                        imageMatrix.postScale(scaleX, scaleX, 0f, imgHeight)
                    }

                    else -> imageMatrix.postScale(scaleX, scaleX, 0f, 0f)
                }

                setImageMatrix(imageMatrix)
            }

        }


    override fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        return super.setFrame(left, top, right, bottom).also {
            // Runs after super.setFrame so that width and height already reflect the new bounds.
            if (scaleType == ImageView.ScaleType.MATRIX) {
                alignImageMatrix()
            }
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        return super.setImageDrawable(drawable).also {
            if (scaleType == ImageView.ScaleType.MATRIX) {
                alignImageMatrix()
            }
        }
    }


    enum class AlignType(val nativeInt: Int) {
        LEFT(0), TOP(1), RIGHT(2), BOTTOM(3),
    }
}
