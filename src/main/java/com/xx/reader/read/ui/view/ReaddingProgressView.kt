package com.xx.reader.read.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.read.R
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.menu.IMenuViewFace

/**
 * The reading menu's progress panel (menu type 2): the current chapter's name, the previous and
 * next chapter, and a seek bar over the book's chapters. A chosen chapter is opened through the
 * screen's ReaderViewModel.jumpToChapter.
 */
class ReaddingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookFrameLayout(context, attrs, defStyleAttr), IMenuViewFace {

    private val viewModel: ReaderViewModel? =
        (context as? ComponentActivity)?.let { ViewModelProvider(it)[ReaderViewModel::class.java] }

    private val chapterNameView: TextView
    private val seekBar: SeekBar

    init {
        LayoutInflater.from(context).inflate(R.layout.xx_reader_progress_menu, this, true)
        chapterNameView = findViewById(R.id.xx_reader_progress_chapter_name)
        seekBar = findViewById(R.id.xx_reader_progress_seekbar)
        findViewById<View>(R.id.xx_reader_progress_prev).setOnClickListener { jumpBy(-1) }
        findViewById<View>(R.id.xx_reader_progress_next).setOnClickListener { jumpBy(1) }
        // The panel fills the menu with its rows at the foot: a tap outside them closes it.
        setOnClickListener { hide() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    chapterNameView.text = chapters().getOrNull(progress)?.title ?: ""
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                viewModel?.jumpToChapter(chapters().getOrNull(seekBar.progress))
            }
        })
    }

    private fun chapters(): List<ChapterInfo> =
        viewModel?.chapterManager?.getChapterInfoList() ?: viewModel?.chapterInfoList ?: emptyList()

    private fun currentIndex(): Int {
        val chapterId = viewModel?.textPosition?.value?.chapterId ?: return -1
        return chapters().indexOfFirst { it.ccid == chapterId }
    }

    private fun jumpBy(step: Int) {
        val index = currentIndex() + step
        val target = chapters().getOrNull(index) ?: return
        viewModel?.jumpToChapter(target)
        chapterNameView.text = target.title
        seekBar.progress = index
    }

    /** Shows the current chapter's name and place. */
    private fun refresh() {
        chapterNameView.text = viewModel?.currentChapterName() ?: ""
        seekBar.max = (chapters().size - 1).coerceAtLeast(0)
        seekBar.progress = currentIndex().coerceAtLeast(0)
    }

    override fun getType(): Int {
        return 2
    }

    override fun createView(root: ViewGroup): View {
        (parent as? ViewGroup)?.removeView(this)
        root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM))
        refresh()
        return this
    }

    /** Closes the panel and, as the settings panel does, tells the screen the menu is closed. */
    fun hide() {
        visibility = View.GONE
        viewModel?.menuVisible?.postValue(false)
    }

    override fun show(animate: Boolean) {
        refresh()
        visibility = View.VISIBLE
    }
}
