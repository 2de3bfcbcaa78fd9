/*
 * Draws a round magnifier lens above or below a touch point during text selection. A caller binds
 * the reader style and selection actor, then calls show with the touch point and the page search
 * result. It then draws page content into the canvas returned by getMagnifierCanvas and calls
 * restoreCanvas afterwards, so that each save is matched by a restore. That canvas is clipped to a
 * circle and shifted so the nearer end of the selection sits at its centre. onDraw then places the
 * lens frame and that bitmap at a position clamped to the type area, and fades handle showing and
 * hiding.
 */
package com.ixlefen.reader.framework.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View

import com.ixlefen.reader.framework.R
import com.ixlefen.reader.framework.callback.ISelectionActor
import com.ixlefen.reader.framework.mark.SelectionSearch
import com.ixlefen.reader.framework.style.ReaderStyle
import com.ixlefen.reader.framework.utils.DPUtil

import kotlin.math.abs

class MagnifierView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    /**
     * Last touch point passed to show.
     */
    private var touchX = 0F
    private var touchY = 0F
    /**
     * Top-left corner of the lens, recomputed by updatePosition on every draw.
     */
    private var magnifierLeft = 0F
    private var magnifierTop = 0F

    /**
     * Lens radius in pixels; init sets it to 60 dp.
     */
    var radius = 0
    var outsideBitmap: Bitmap? //外观
    var outsidePadding = 0 //外观缝隙（放大镜镜面区域内缩进）
    var outsideMargin = 0 //外观距离指针尖端的距离
    var scaleRate = 1F //放大比例

    private var searchResult: SelectionSearch.PageSearchResult? = null
    private var readerStyle: ReaderStyle? = null
    private var selectionActor: ISelectionActor? = null
    private var hideAnimator: ValueAnimator? = null

    /**
     * Offscreen source bitmap that spans radius / scaleRate on each side of the centre, so content
     * drawn into it is enlarged to the lens size in onDraw.
     */
    private val srcBitmap by lazy { Bitmap.createBitmap(2 * scaleRadius, 2 * scaleRadius, Bitmap.Config.ARGB_8888) }
    private val srcCanvas by lazy {
        val canvas = Canvas(srcBitmap).apply {
            // Clips to a circle inset by the scaled padding. For example, with radius 120 px,
            // padding 12 px and scaleRate 2, the bitmap is 120 px wide and the clip radius is 60 -
            // 6 = 54 px.
            val path = Path().apply { addCircle(width / 2f, height / 2f, scaleRadius - scalePadding, Path.Direction.CW) }
            clipPath(path)
        }
        canvas
    }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Computed lazily on first use, so radius, padding and scaleRate must be set before the source
     * bitmap or canvas is first used.
     */
    private val scaleRadius by lazy { (radius / scaleRate).toInt() }
    private val scalePadding by lazy { outsidePadding / scaleRate }

    init {
        radius = DPUtil.dp2px(60f)

        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.magnifier)
        // The frame image is scaled to the lens diameter.
        outsideBitmap = Bitmap.createScaledBitmap(bitmap, radius * 2, radius * 2, true)

        outsidePadding = DPUtil.dp2px(6f)
        outsideMargin = DPUtil.dp2px(30f)
        scaleRate = 1f

        // Hidden until show is first called.
        visibility = GONE
    }

    fun bind(readerStyle: ReaderStyle, selectionActor: ISelectionActor) {
        this.readerStyle = readerStyle
        this.selectionActor = selectionActor
    }

    fun show(point: PointF, searchResult: SelectionSearch.PageSearchResult) {
        // A running fade-out is cancelled and opacity is restored, so that it cannot hide the view
        // after it has been shown again.
        if (hideAnimator?.isRunning == true) {
            hideAnimator?.cancel()
            setAlpha(1f)
        }
        // Fades in from 0.3 only when the view was not already visible, so repeated show calls
        // while dragging do not restart the fade.
        if (visibility != VISIBLE) {
            ValueAnimator.ofFloat(0.3f, 1f).apply {
                duration = 250
                addUpdateListener { setAlpha(it.animatedValue as Float) }
                start()
            }
        }

        visibility = VISIBLE

        touchX = point.x
        touchY = point.y
        this.searchResult = searchResult

        // postInvalidate triggers onDraw, which recomputes the lens position from the new touch
        // point.
        postInvalidate()
    }

    fun hideWithAnimation() {
        if (visibility == VISIBLE) {
            hideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 200
                addUpdateListener {
                    val alpha = it.animatedValue as Float
                    // The animator ends exactly at 0. There the view becomes GONE, so it stops
                    // drawing.
                    if (alpha == 0f) {
                        setAlpha(0f)
                        visibility = GONE
                    } else {
                        setAlpha(alpha)
                    }
                }
                start()
            }
        }
    }

    /**
     * Pairs with the save in getMagnifierCanvas; call it once after drawing into that canvas.
     */
    fun restoreCanvas() {
        srcCanvas.restore()
    }

    private fun updatePosition() {
        readerStyle?.let { style ->
            with(style.getTypePageRect()) {
                // Uses the larger of the page rect top and the actor's top padding as the top
                // limit.
                val topPadding = Math.max(top, selectionActor?.pageTopPadding ?: 0)
                // Places the lens below the finger when there is no room above. For example, with
                // topPadding 40, radius 120 and margin 60, a touch at y 200 is under 340, so the
                // lens top is 260. A touch at y 500 gives a top of 500 - 240 - 60 = 200.
                magnifierTop = if (touchY < topPadding + radius * 2 + outsideMargin) touchY + outsideMargin //指尖向下
                else touchY - radius * 2 - outsideMargin //指尖向上

                // Centres the lens on the touch, clamped to the range from 0 to the type area
                // width minus the diameter. For example, with width 1000, radius 120 and touch x
                // 950, the value is 830, which is clamped to 760.
                magnifierLeft = (touchX - radius).coerceAtLeast(0f).coerceAtMost((style.getTypeAreaSize().width - radius * 2).toFloat()) //左右不要出边界
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        updatePosition()

        // The frame is drawn first, so the magnified content is painted over it.
        outsideBitmap?.let { canvas?.drawBitmap(it, magnifierLeft, magnifierTop, paint) }

        // With scaleRate 1 the source is already lens-sized; otherwise it is scaled up to the
        // diameter on each draw.
        val srcScaledBitmap = if (scaleRate == 1f) srcBitmap else Bitmap.createScaledBitmap(srcBitmap, radius * 2, radius * 2, true)
        canvas?.drawBitmap(srcScaledBitmap, magnifierLeft, magnifierTop, paint)
    }

    fun getMagnifierCanvas(): Canvas {
        // Saves before translating so restoreCanvas can undo the shift. The CLEAR fill wipes the
        // previous content inside the clip.
        srcCanvas.save()
        srcCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val pair = calculateTranslation()
        // Shifting by minus the offset puts the chosen point at the centre of the source bitmap.
        srcCanvas.translate(-pair.x, -pair.y)
        return srcCanvas
    }

    /**
     * 根据该页文本框列表，计算选择器在放大镜中的位置（让选择器在放大镜中移动自然，边界更准确）
     *
     * @return 返回选择器应选中的中心点坐标的偏移量；
     * 这个偏移量的目标位置是选择器文本框的中心点，放大镜定点应该减去偏移量pair.x pair.y
     */
    private fun calculateTranslation(): PointF {
        // Default when there are no word rects: the lens centres on the raw touch point.
        val translation = PointF(touchX - scaleRadius, touchY - scaleRadius)

        searchResult?.let { result ->
            with(result) {
                val pageInfo = result.pageInfo
                val offsetY = pageInfo.offsetY

                if (wordsRects.isNotEmpty()) {
                    val startRect = wordsRects.first()
                    val endRect = wordsRects.last()
                    val startX = startRect.rect.centerX()
                    // Vertical midpoint of the rect's height minus extraHeight, moved by the
                    // page's offsetY.
                    val startY = startRect.rect.top + (startRect.rect.height() - startRect.extraHeight) / 2f + offsetY
                    val endX = endRect.rect.centerX()
                    val endY = endRect.rect.top + (endRect.rect.height() - endRect.extraHeight) / 2f + offsetY

                    // Vertical distance picks the nearer end. For example, a touch at y 300 with
                    // start y 280 and end y 500 centres on the start.
                    if (abs(touchY - startY) < abs(touchY - endY)) { //start线近,确定start
                        translation.set(startX.toFloat() - scaleRadius, startY - scaleRadius)
                    } else if (abs(touchY - startY) > abs(touchY - endY)) { //end线近，根据end线选择选区
                        translation.set(endX.toFloat() - scaleRadius, endY - scaleRadius)
                    } else {    //谁近确定谁，或则根据水平方向进行再判断
                        if (abs(touchX - startX) < abs(touchX - endX)) {
                            translation.set(startX.toFloat() - scaleRadius, startY - scaleRadius)
                        } else {
                            translation.set(endX.toFloat() - scaleRadius, endY - scaleRadius)
                        }
                    }

                    // Only x is clamped, to the range from 0 to the type area width minus the
                    // source diameter; y is left as is.
                    readerStyle?.let { style -> //不要超出文本框左右边界
                        translation.x = translation.x.coerceAtLeast(0f).coerceAtMost((style.getTypeAreaSize().width - scaleRadius * 2).toFloat())
                    }
                }
            }
        }

        return translation
    }
}
