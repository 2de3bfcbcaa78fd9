/*
 * Caches the four child views of one menu row layout and offers setters for them, so MenuAdapter
 * can rebind a recycled row without looking its views up again. One holder is made per inflated
 * row and stored as that row's tag.
 */
package com.xx.reader.read.ui.menu

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.utils.StringFormatUtil
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.cache.TypefaceCache

internal class MenuViewHolder(view: View) {
    private val titleView: TextView?
    private val countView: TextView?
    private val iconView: ImageView?
    private val pointView: View?

    init {
        // The non-null casts require each id to exist in the layout; a missing view fails here
        // rather than leaving the field null.
        titleView = view.findViewById<View>(R.id.menu_name) as TextView
        countView = view.findViewById<View>(R.id.menu_count) as TextView
        iconView = view.findViewById<View>(R.id.menu_icon) as ImageView
        pointView = view.findViewById<View>(R.id.menu_readPoint) as View
        // The count text uses a font loaded from a path built from the font service name plus a
        // fixed file suffix.
        countView?.typeface = TypefaceCache.loadFontFromPath(
            ReaderModule.fontService?.getName() + "100.ttf"
        )
    }

    fun getCountView(): TextView? {
        return countView
    }

    fun setTitle(title: String?) {
        titleView?.text = title
    }

    fun setCount(count: Int) {
        countView?.text = StringFormatUtil.i(count)
    }

    fun setCountVisible(isVisible: Boolean) {
        // INVISIBLE keeps the count's space in the layout, unlike the point marker below, which
        // uses GONE.
        countView?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    fun setIcon(drawable: Drawable?) {
        // The drawable is set as the background, not as the image content, so it is stretched to
        // the view's bounds.
        iconView?.background = drawable
    }

    fun setPointVisible(isVisible: Boolean) {
        pointView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
