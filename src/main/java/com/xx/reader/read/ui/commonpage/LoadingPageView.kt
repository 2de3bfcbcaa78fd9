/*
 * Shows the reader's loading page, with a tips line for the chapter name or a caller-supplied
 * title and a dimmed loading text. The view model is bound in the constructor, createContentView
 * inflates the layout, and setPageInfo looks up the chapter name through the view model's chapter
 * manager. Both setPageInfo and setTitle change the tips only when they have a non-empty value, so
 * the last value shown stays until it is replaced.
 */
package com.xx.reader.read.ui.commonpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.xx.reader.read.R
import com.xx.reader.read.Utils
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.theme.YWReaderTheme
import com.ixlefen.reader.framework.view.pager.BasePageView

class LoadingPageView : BasePageView {
    private var tipsView: TextView? = null
    private var activity: ComponentActivity? = null
    private var viewModel: ReaderViewModel? = null
    private var loadingText: TextView? = null

    constructor(context: Context?, type: Int, setting: ReaderSetting) : super(
        context,
        type,
        setting
    ) {
        // Only a ComponentActivity context yields a view model; otherwise chapter-name lookup is
        // skipped.
        bindActivity(context)
    }

    private fun initViews() {
        val view: View = LayoutInflater.from(context).inflate(R.layout.xx_reader_page_loading, null)
        tipsView = view.findViewById<View>(R.id.reader_page_loading_tips) as TextView
        loadingText = view.findViewById(R.id.reader_page_loading_text)

        // 设置提示文字颜色
        val textColor = context.resources.getColor(R.color.neutral_content_medium)
        // Loading text uses the medium neutral color with alpha 122, the same as the error page's
        // tips.
        loadingText?.setTextColor(Utils.withAlpha(textColor, 122))

        addView(view, -1, -1)
    }

    private fun bindActivity(context: Context?) {
        if (context is ComponentActivity) {
            this.activity = context
            this.viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }


    override fun createContentView() {
        initViews()
    }

    override fun applyTheme(theme: YWReaderTheme?) {
        super.applyTheme(theme)
    }


    /**
     * The chapter id is converted to Long for the lookup. With no id, no view model or no name
     * found, the tips keep their previous text.
     */
    override fun setPageInfo(pageInfo: ReadPageInfo<*>?) {
        super.setPageInfo(pageInfo)
        // 章节名取自父类保存的当前页信息
        val chapterId = pageInfo?.chapterId
        var chapterName : String? = null
        if (chapterId != null) {
            chapterName = viewModel?.chapterManager?.getChapterName(chapterId.toLong())
        }
        if (chapterName != null) {
            tipsView?.text = chapterName
        }
    }

    /**
     * A null or empty title is ignored, so the tips are not blanked.
     */
    fun setTitle(title : String?) {
        if (title != null && title.isNotEmpty()) {
            tipsView?.text = title
        }

    }

}
