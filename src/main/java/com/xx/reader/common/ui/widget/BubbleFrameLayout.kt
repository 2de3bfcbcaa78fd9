/*
 * Draws a filled rounded-rectangle bubble behind its children, with a triangular pointer on one
 * edge. The pointer sits in the padding on that side: setAnchorPos sets that padding to
 * triangleHeight. dispatchDraw paints the rectangle inside the padding, then the triangle spanning
 * from the view edge to the padding edge, and then the children on top. The setters update the
 * paints, the offset or the padding and call invalidate so the next draw uses the new state.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWResUtil

class BubbleFrameLayout constructor(
    var ctx: Context,
    var attr: AttributeSet?,
    var styleAttr: Int
) :  HookFrameLayout(ctx, attr, styleAttr) {

    /**
     * pos is never read by this class; only the enum constant picks the drawing branch.
     */
    enum class AnchorPos(val pos:Int) {
        TOP(0),  RIGHT(1), BOTTOM(2), LEFT(3)
    }

    private val logTag = "BubbleFrameLayout"
    private var anchorPos: AnchorPos? = AnchorPos.BOTTOM
    private var anchorOffsetX = 0

    private var bgColor :Int? = Color.BLACK
    private var anchorColor :Int? = Color.BLACK


    /**
     * Each size is resolved from resources on first access, so the context must be usable by then.
     */
    private val radiusLazy = lazy { YWResUtil.getDimension2(ctx,  R.dimen.common_dp_8) }
    private val triangleHeightLazy = lazy { YWResUtil.getDimension2(ctx,  R.dimen.common_dp_4) }
    private val triangleWidthLazy = lazy { YWResUtil.getDimension2(ctx,  R.dimen.common_dp_8) }

    private val radius by radiusLazy
    private val triangleWidth by triangleWidthLazy
    val triangleHeight by triangleHeightLazy

    /**
     * One Path is reused across draws and reset each time, avoiding an allocation per frame.
     */
    private val path = Path()


    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val anchorPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    init {
        bgPaint.color = bgColor?:Color.BLACK
        bgPaint.style = Paint.Style.FILL
    }

    // view 构造函数

    constructor(ctx: Context, attr: AttributeSet?) : this(ctx, attr, 0)
    constructor(ctx: Context) : this(ctx, null)

    private fun drawBackground(canvas: Canvas?) {
        // The rectangle's corners use radius for both the x and the y rounding.
        canvas?.drawRoundRect(paddingLeft.toFloat(), paddingTop.toFloat(), width.toFloat()-paddingRight, height.toFloat()-paddingBottom, radius, radius, bgPaint)
    }

    /**
     * The triangle's depth is whatever padding the anchor side currently has, so with zero padding
     * there it collapses to a flat line.
     */
    private fun drawAnchorTriangle(canvas: Canvas?) {
        path.run {
            reset()
            when(anchorPos) {
                AnchorPos.LEFT -> {
                    val startY = (height / 2).toFloat()
                    moveTo(0f, startY)
                    lineTo(paddingLeft.toFloat(), (startY-triangleWidth/2))
                    lineTo(paddingLeft.toFloat(), (startY+triangleWidth/2))
                    close()
                }
                AnchorPos.TOP -> {
                    // Only TOP and BOTTOM apply anchorOffsetX; for example, a width of 200 and an
                    // offset of 30 put the apex at x=130, with the base from 130-w/2 to 130+w/2,
                    // where w is triangleWidth.
                    val startX = (width/2+anchorOffsetX).toFloat()
                    moveTo(startX, 0f)
                    lineTo(startX-(triangleWidth/2), paddingTop.toFloat())
                    lineTo(startX+(triangleWidth/2), paddingTop.toFloat())
                    close()
                }
                AnchorPos.RIGHT -> {
                    val startY = (height / 2).toFloat()
                    moveTo(width.toFloat(), startY)
                    lineTo(width.toFloat()-paddingRight, (startY-triangleWidth/2))
                    lineTo(width.toFloat()-paddingRight, (startY+triangleWidth/2))
                    close()
                }
                AnchorPos.BOTTOM -> {
                    val startX = (width/2+anchorOffsetX).toFloat()
                    moveTo(startX, height.toFloat())
                    lineTo(startX-(triangleWidth/2), height.toFloat()-paddingBottom)
                    lineTo(startX+(triangleWidth/2), height.toFloat()-paddingBottom)
                    close()
                }
                else -> Unit
            }
        }

        canvas?.drawPath(path, anchorPaint)
    }

    /**
     * The bubble is drawn before super so that the children render over it.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        drawBackground(canvas)
        drawAnchorTriangle(canvas)
        super.dispatchDraw(canvas)
    }

    fun setAnchorColor(color: Int) {
        anchorColor = color
        anchorPaint.color=color
        invalidate()
    }

    /**
     * A positive value moves the pointer right of center; LEFT and RIGHT pointers stay vertically
     * centered.
     */
    fun setAnchorOffsetX(x: Int) {
        anchorOffsetX = x
        Logger.i(logTag, "setAnchorOffsetX $anchorOffsetX", true)
        invalidate()
    }

    /**
     * With null, the stored position is kept, but all four paddings are reset to zero.
     */
    fun setAnchorPos(pos: AnchorPos?) {
        pos?.let {
            anchorPos = it
        }
        var left = 0f
        var top = 0f
        var right = 0f
        var bottom = 0f
        val more = triangleHeight

        when(pos) {
            AnchorPos.LEFT -> left = more
            AnchorPos.TOP -> top = more
            AnchorPos.RIGHT -> right = more
            AnchorPos.BOTTOM -> bottom = more
            else -> Unit
        }
        setPadding(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        invalidate()
    }

    /**
     * This also recolors the pointer, so call setAnchorColor afterwards for a different pointer
     * color.
     */
    fun setBgColor(color:Int) {
        bgColor = color
        bgPaint.color = color
        anchorPaint.color = color
        invalidate()
    }

}
