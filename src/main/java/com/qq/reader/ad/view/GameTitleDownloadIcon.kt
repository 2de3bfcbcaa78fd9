/*
 * Inflates a download-icon layout into this relative layout when it is built, then works on three
 * child image views found by id. A red dot can be shown or hidden, and two arrow images are
 * recoloured for day or night. Child lookups go through a per-instance cache so each found id is
 * searched only once. The class also stores an ObjectAnimator that callers set and read back.
 */
package com.qq.reader.ad.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R

class GameTitleDownloadIcon : HookRelativeLayout {

    /**
     * Only read and written through the getter and setter; no code in this class runs it.
     */
    private var objectAnimator: ObjectAnimator? = null

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout()
    }

    // Looks up a child view once and keeps it in the cache
    @Suppress("UNCHECKED_CAST")
    private fun <T> getCachedView(viewId: Int): T? {
        // The `return null` inside the lambda leaves the whole function without storing anything,
        // so an id that is not found is searched again on the next call. `as? T` gives null on a
        // type mismatch instead of throwing.
        return viewCache.getOrPut(viewId) { findViewById(viewId) ?: return null } as? T
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.game_download_icon_layout, this)
    }

    fun getObjectAnimator(): ObjectAnimator? {
        return objectAnimator
    }

    fun setObjectAnimator(objectAnimator: ObjectAnimator?) {
        this.objectAnimator = objectAnimator
    }

    fun setRedDot(redDot: Boolean) {
        if (redDot) {
            // The !! throws if the inflated layout has no red_dot view.
            getCachedView<ImageView>(R.id.red_dot)!!.visibility = View.VISIBLE
        } else {
            getCachedView<ImageView>(R.id.red_dot)!!.visibility = View.INVISIBLE
        }
    }

    fun setStyle(day: Boolean) {
        val bgColor = resources.getColor(com.qq.reader.ad.R.color.keep_gray0)
        // Day mode tints the icon with the same keep_gray0 value as bgColor, and night mode uses
        // common_color_gray900.
        val iconColor = if (!day) {
            resources.getColor(com.qq.reader.ad.R.color.common_color_gray900)
        } else bgColor

        // The tinted drawables are new instances taken from each current drawable's constantState.
        // The results are read back by position, so index 0 is arr and index 1 is arr_line, in the
        // order passed.
        val tintArr = ColorDrawableUtils.tintDrawables(
            iconColor,
            getCachedView<ImageView>(R.id.arr)!!.drawable.constantState?.newDrawable(),
            getCachedView<ImageView>(R.id.arr_line)!!.drawable.constantState?.newDrawable()
        )

        getCachedView<ImageView>(R.id.arr)!!.setImageDrawable(tintArr[0])
        getCachedView<ImageView>(R.id.arr_line)!!.setImageDrawable(tintArr[1])
    }


}
