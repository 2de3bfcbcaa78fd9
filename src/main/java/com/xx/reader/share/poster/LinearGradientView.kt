/*
 * Custom view that fills its whole area with a vertical linear gradient. setColorAndPosition only
 * stores the colours and stop positions, and onSizeChanged builds the shader from them. The
 * colours must therefore be set before the view gets its size. onDraw paints nothing until a
 * shader exists.
 */
package com.xx.reader.share.poster

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import com.qq.reader.statistics.hook.view.HookView

class LinearGradientView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var colors: IntArray? = null
    private var positions: FloatArray? = null
    private val tileMode = Shader.TileMode.CLAMP

    init {
        paint.textSize = 80F
    }

    private fun updateShader(height: Int) {
        val localColors = colors
        val localPositions = positions
        // LinearGradient requires arrays of equal length. Missing arrays, mismatched lengths or a
        // zero height leave the previous shader in place.
        if (localColors == null || localPositions == null || localColors.size != localPositions.size || height <= 0) {
            return
        }
        // The gradient runs from (0,0) to (0,height), so colour changes only from top to bottom.
        // CLAMP extends the edge colours beyond the first and last stops.
        val shader = LinearGradient(
            0F, 0F, 0F, height.toFloat(),
            localColors, localPositions,
            tileMode
        )
        paint.shader = shader
    }

    override fun onDraw(canvas: Canvas) {
        if (paint.shader != null) {
            canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // A wrap-content side falls back to 200 px. For example, an AT_MOST width with an EXACTLY
        // 300 height measures 200 by 300. With no AT_MOST side, the size from super.onMeasure
        // stands.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            Log.i(TAG, "onMeasure: MeasureSpec.AT_MOST MeasureSpec.AT_MOST")
            setMeasuredDimension(200, 200)
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            Log.i(TAG, "onMeasure: MeasureSpec.AT_MOST heightSpecSize")
            setMeasuredDimension(200, heightSpecSize)
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            Log.i(TAG, "onMeasure: widthSpecSize MeasureSpec.AT_MOST")
            setMeasuredDimension(widthSpecSize, 200)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) { //对应还未onMeasure布局的情况
            updateShader(h)
        }
    }

    /**
     * 设置渐变色和位置
     */
    fun setColorAndPosition(colors: IntArray?, positions: FloatArray?) {
        this.colors = colors
        this.positions = positions
    }

    companion object{
        private const val TAG = "LinearGradientView"
    }
}
