/*
 * Draws a falling rain of one bitmap over this layout. start stores the bitmap, builds mTimes ×
 * mAmount items, each with a random start point, per-frame drift and scale, and shows the view.
 * Each dispatchDraw moves and draws every item, and moves items past the bottom or right edge into
 * a pool that later items reuse. Redraws continue while any item is still inside the view, or
 * while infinite mode tops the list up. Otherwise both lists are cleared and the view is hidden.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import com.qq.reader.statistics.hook.view.HookFrameLayout
import java.util.Random

class EmojiRainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : HookFrameLayout(context, attrs, defStyle) {
    private val mPaint by lazy { Paint() }
    private var mBitmap: Bitmap? = null
    private val mMatrix: Matrix = Matrix()
    /**
     * True while a frame should be drawn; dispatchDraw clears it and sets it again only if
     * something is still moving.
     */
    private var mIsRun = false
    private val mRandom: Random = Random()

    //每帧x轴位移：mXOffset + mRandom.nextInt(mXRandom)
    private var mXRandom = 3;
    private var mXOffset = -1;

    //每帧y轴位移：mYOffset + mRandom.nextInt(mYRandom)
    private var mYRandom = 3;
    private var mYOffset = 5;

    //初始x位置：mWidthOffset + mRandom.nextInt(控件宽度 - mWidthRandom)
    private var mWidthOffset = 100;
    private var mWidthRandom = 200;


    //缩放比例：(mScaleOffset + mRandom.nextInt(mScaleRandom)) / 100
    private var mScaleOffset = 70

    private var mScaleRandom = 30

    /**
     * Set by setTimes(INFINITE); lets dispatchDraw add fresh items instead of letting the rain run
     * out.
     */
    private var mAlways = false;
    private var mTimes = 1


    private var mAmount = 30
    private fun initData(amount: Int = mAmount) {
        release()

        for (index in 0 until amount) {
            addItemToBitmapList()

        }
    }

    /**
     * 结束播放，并且是播放结束后调用。注意：因为在没有bitmap没创建的时候，也会返回，也会走这方法。
     */
    private fun onFinish() {
        visibility = GONE
    }


    private var mBitmapList: MutableList<EmojiItem> = mutableListOf()

    /**
     * 已回收、可复用的item
     */
    private var mBitmapRecycleList: MutableList<EmojiItem> = mutableListOf()


    /**
     * 添加item
     */
    private fun addItemToBitmapList() {
        // Reuses the oldest pooled item before allocating a new one.
        val item = if (mBitmapRecycleList.size > 0) {
            createItem(mBitmapRecycleList[0]).apply {
                mBitmapRecycleList.removeAt(0)
            }
        } else createItem()
        mBitmapList.add(item)
    }

    private fun createItem(item: EmojiItem? = null): EmojiItem {
        // A reused item keeps the bitmap it got when first created; only brand-new items take the
        // current mBitmap.
        val mItem = item ?: EmojiItem().apply {
            this.bitmap = mBitmap
        }
        var width = width;
        var height = height;
        // Before layout the size is 0, so the screen size is used instead.
        if (width == 0 || height == 0) {
            val displayMetrics = resources.displayMetrics
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }

        // Defaults on a 1080-wide view give x in 100..979; the width must exceed mWidthRandom,
        // because nextInt needs a positive bound.
        mItem.x = mRandom.nextInt(width - mWidthRandom) + mWidthOffset
        // Starts above the top, spread over mTimes screen heights, so with height 2000 and mTimes
        // 3, y falls in -5999..0 and items arrive in staggered waves.
        mItem.y = -mRandom.nextInt(height * mTimes)
        // Defaults give offsetX in -1..1 and offsetY in 5..7 pixels per frame.
        mItem.offsetX = mRandom.nextInt(mXRandom) + mXOffset
        mItem.offsetY = mRandom.nextInt(mYRandom) + mYOffset
        // Defaults give a scale of 0.70..0.99.
        mItem.scale = (mScaleOffset + mRandom.nextInt(mScaleRandom)) / 100f

        return mItem;
    }

    /**
     * 回收item
     */
    private fun recycle(item: EmojiItem) {
        Log.i(TAG, "recycle: ${item.x} ${item.y}")
        if (mBitmapList.size > 0)
            mBitmapList.remove(item)
        // Caps the pool at 31 by dropping the oldest entry first.
        if (mBitmapRecycleList.size > 30) mBitmapRecycleList.removeAt(0);//回收数量大于30，就删除最早的

        mBitmapRecycleList.add(item)
    }

    /**
     * 清除资源
     */
    private fun release() {
        mBitmapList.clear();
        mBitmapRecycleList.clear();
    }

    /**
     * 动画数量，默认值30
     */
    fun setAmount(amount: Int = mAmount) {
        mAmount = amount;
    }

    /**
     * 循环次数，默认一次。传 INFINITE 表示无限
     */
    fun setTimes(times: Int = INFINITE) {
        // Infinite mode keeps mTimes at 1, so the start spread covers one screen and the refills
        // in dispatchDraw supply the rest.
        if (times == INFINITE) {
            mAlways = true
            mTimes = 1
        } else {
            mAlways = false
            mTimes = times
        }
    }

    /**
     * 调整缩放大小，缩放比例为 (scaleOffset + 0~scaleRandom的随机值) / 100
     */
    fun setScale(scaleRandom: Int, scaleOffset: Int) {
        mScaleRandom = scaleRandom;
        mScaleOffset = scaleOffset;
    }

    /**
     * 调整初始x位置的随机范围和偏移
     */
    fun setWidth(widthRandom: Int, widthOffset: Int) {
        mWidthRandom = widthRandom;
        mWidthOffset = widthOffset;
    }

    /**
     * 调整每帧x轴位移的随机范围和偏移
     */
    fun setX(xRandom: Int, xOffset: Int) {
        mXRandom = xRandom;
        mXOffset = xOffset;
    }

    /**
     * 调整每帧y轴位移的随机范围和偏移
     */
    fun setY(yRandom: Int, yOffset: Int) {
        mYRandom = yRandom;
        mYOffset = yOffset;
    }

    /**
     * 开始播放，方法需要传bitmap
     */
    fun start(bitmap: Bitmap) {
        mBitmap = bitmap
        mIsRun = true
        // With defaults this creates 1 × 30 items; setTimes(3) would create 90.
        initData(mTimes * mAmount)
        invalidate()
        visibility = VISIBLE
    }

    /**
     * 中途结束播放
     */
    fun stop() {
        // The next dispatchDraw then takes the else branch, which clears the items and hides the
        // view.
        mIsRun = false
        mAlways = false
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (mBitmap == null) {
            Log.w(TAG, "bitmap is null")
            onFinish()
            return
        }
        if (mIsRun) {
            mIsRun = false
            val width = width
            val height = height
            var index = 0
            while (index < mBitmapList.size) {
                mMatrix.reset()

                mMatrix.setScale(mBitmapList[index].scale, mBitmapList[index].scale);
                mBitmapList[index].x += mBitmapList[index].offsetX
                mBitmapList[index].y += mBitmapList[index].offsetY
                mMatrix.postTranslate(mBitmapList[index].x.toFloat(), mBitmapList[index].y.toFloat())
                mBitmapList[index].bitmap?.let {
                    canvas.drawBitmap(it, mMatrix, mPaint)
                }
                // Removing the item shifts later ones down, hence the index step back.
                if (mBitmapList[index].y > height || mBitmapList[index].x > width) {
                    recycle(mBitmapList[index])
                    //item已移出列表，下一轮仍处理当前下标
                    index -= 1
                } else
                    mIsRun = true;
                index++
            }
            if (mAlways) {
                // With mAmount 30, refill starts below 24 items and adds 7, because 0..6 is
                // inclusive.
                if (mBitmapList.size < mAmount * 4 / 5) {
                    for (i in 0..mAmount / 5) {
                        addItemToBitmapList()
                    }
                    mIsRun = true
                }
            }
            // Requested even after the last item leaves, so the following pass reaches the
            // clean-up branch.
            postInvalidate()
        } else {
            release()
            onFinish()
        }
    }

    companion object {
        const val INFINITE = -1
        const val TAG = "EmojiRainView"
    }
}
