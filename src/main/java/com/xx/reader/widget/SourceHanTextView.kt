/*
 * Each constructor calls initTypeface, so every instance queues one ReaderShortTask. That task
 * posts a runnable to the view, and the runnable calls Utility.getTypefaceById and assigns the
 * result as the typeface.
 */
package com.xx.reader.widget

import android.content.Context
import android.util.AttributeSet
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.hook.view.HookAppCompatTextView
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderShortTask

/**
 * Description: 在后台任务中加载字体，再回到主线程设置到 TextView
 */
class SourceHanTextView : HookAppCompatTextView {

    constructor(context: Context) : super(context) {
        initTypeface()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initTypeface()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initTypeface()
    }

    private fun initTypeface() {
        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()
                // View.post runs the runnable on the UI thread; if the view is not attached yet,
                // it runs after attachment.
                post {
                    typeface = Utility.getTypefaceById("102", true)
                }
            }
        })
    }
}
