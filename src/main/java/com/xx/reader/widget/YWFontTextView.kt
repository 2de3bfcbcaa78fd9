/*
 * Text view that swaps in a typeface loaded from a font file after construction. Each constructor
 * queues a short task on ReaderTaskHandler. When that task runs it posts back to the view, and the
 * posted block loads the font and sets it.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.qq.reader.statistics.hook.view.HookAppCompatTextView
import com.xx.reader.common.Constant
import com.xx.reader.common.TypefaceCache
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderShortTask

open class YWFontTextView : HookAppCompatTextView {
    constructor(context: Context) : super(context) {
        loadFontAsync()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadFontAsync()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadFontAsync()
    }

    /**
     * The typeface lookup sits inside the post block, so it runs on the thread that handles the
     * view's messages after the task finishes, not inside the task itself.
     */
    private fun loadFontAsync() {
        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()
                post {
                    typeface = loadTypeface()
                }
            }
        })
    }

    /**
     * This falls back to Typeface.DEFAULT when the cache returns null, so it always returns a
     * non-null typeface.
     */
    private fun loadTypeface(): Typeface {
        val path = Constant.txtStyleDir + "100.ttf"
        var typeFace = TypefaceCache.loadTypeface(path)
        if (typeFace == null) {
            typeFace = Typeface.DEFAULT
        }
        return typeFace
    }
}
