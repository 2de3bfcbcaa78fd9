/*
 * A text view that switches to the font with id "102" after it is created. Each constructor queues
 * a short task on ReaderTaskHandler, which loads the font file through TypefaceCache off the
 * calling thread. The task then posts the result back to the view. Until then the view keeps its
 * default typeface.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.qq.reader.statistics.hook.view.HookAppCompatTextView
import com.xx.reader.common.Constant
import com.xx.reader.common.TypefaceCache
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderShortTask

class SourceHanTextView : HookAppCompatTextView {

    private val fontId = "102"

    constructor(context: Context) : super(context) {
        loadTypefaceInBackground()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadTypefaceInBackground()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadTypefaceInBackground()
    }

    private fun loadTypefaceInBackground() {
        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()

                val typeface = loadTypeface()

                // post runs the assignment on the view's UI thread, where the typeface must be
                // set.
                post { this@SourceHanTextView.typeface = typeface }

            }
        })
    }

    private fun loadTypeface(): Typeface {
        // The path is txtStyleDir followed by "102.ttf". When the cache returns null,
        // Typeface.DEFAULT is used, so the posted value is never null.
        return TypefaceCache.loadTypeface(Constant.txtStyleDir + fontId + ".ttf") ?: Typeface.DEFAULT
    }
}
