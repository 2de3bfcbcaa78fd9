/*
 * Builds and runs the book intro page that sits in the reader as a full-page layer. createView
 * inflates the layout, binds its views, takes the ReaderViewModel of the hosting ReaderActivity
 * and fills in the cover, title, alias, author and a state line from bookInfo. The first-page
 * guide overlay is shown only while a config flag is set, and it is hidden by a delayed task, by a
 * tap, or when progress sync reports true. updateBookshelfState sets the button's first look from
 * shelf membership, and a successful add posts to tipVisible, whose observer greys the button out.
 */
package com.xx.reader.read.ui.line.headpage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme

class BookIntroViewLayer(
    private val reader: YWBookReader?,
    private val bookInfo: BookInfo?
) :
    XXAbsLayerLineInfo(
        QTextLine("bookIntro").apply {
            /**
             * The 1004 line type ties this layer to the type that BookIntroAdder records and
             * checks.
             */
            this.setLineType(1004)
        }
    ), ILineLayerFactory.IOnThemeChangeListener {

    // Delay in milliseconds before hideGuideTask hides the guide overlay (3000 ms).
    private var guideDelayMillis = 3000L

    private var coverView: ImageView? = null
    private var nameView: TextView? = null
    private var aliasView: TextView? = null
    private var authorView: TextView? = null
    private var stateWordsView: TextView? = null
    private var gestureGuideView: TextView? = null
    private var addBookshelfView: TextView? = null
    private var firstPageLayout: FirstPageLayout? = null
    private var guideView: View? = null
    private var hideGuideTask: Runnable? = null
    // Created on the main looper, so the delayed hide runs on the UI thread.
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var viewModel: ReaderViewModel? = null
    private var gestureGuideIconView: ImageView? = null
    private var addBookshelfIconView: ImageView? = null
    private var authorIconView: ImageView? = null

    override fun getLineKind(): String {
        return "BookIntroViewLayer"
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceAsColor", "UseCompatLoadingForDrawables")
    private fun initView(context: Context?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.xx_reader_book_intro_layer, null, false)
        // The context must be a ReaderActivity, or this cast fails; the view model is scoped to
        // that activity, so this layer shares theme, tipVisible, progressSynced and pageConfig
        // with it.
        viewModel = ViewModelProvider(context as ReaderActivity).get(
            ReaderViewModel::class.java
        )

        coverView = view.findViewById(R.id.xx_reader_intro_bookcover)
        nameView = view.findViewById(R.id.xx_reader_intro_bookname)
        aliasView = view.findViewById(R.id.xx_reader_intro_alias)
        authorView = view.findViewById(R.id.xx_reader_intro_authorname)
        stateWordsView = view.findViewById(R.id.xx_reader_intro_state_words)
        gestureGuideView = view.findViewById(R.id.xx_reader_intro_gesture_guide)
        gestureGuideIconView = view.findViewById(R.id.xx_reader_intro_gesture_guide_icon)
        addBookshelfView = view.findViewById(R.id.xx_reader_intro_add_bookshelf)

        val theme = viewModel?.theme?.value

        // Without a current theme the button keeps the color from its layout.
        if (theme != null) {
            addBookshelfView?.setTextColor(
                ReadResUtils.resolveColor(
                    context,
                    theme.styleRes,
                    theme.id,
                    R.attr.colorHighlight
                )
            )
        }

        addBookshelfIconView = view.findViewById(R.id.xx_reader_intro_add_bookshelf_icon)
        authorIconView = view.findViewById(R.id.xx_reader_intro_authorname_icon)

        // The alias from the start params, or empty when absent; it decides below whether the
        // alias or the title is shown as the name.
        val remarkName = viewModel?.startParams?.bookAlias ?: ""

        // The non-null assertions require the layout to contain both of these views.
        bindStatistics(addBookshelfView!!, "first_page_add_bookshelf")
        bindStatistics(authorView!!, "author")

        val readerConfig = ReaderConfig
        val isFirstPageGuide = readerConfig.isFirstPageGuide()

        guideView = view.findViewById<View>(R.id.first_page_guide)

        // The flag is cleared right after the guide is shown, so it appears only on the intro
        // built while the flag is set; the menu is toggled at the same moment.
        if (isFirstPageGuide) {
            guideView?.visibility = View.VISIBLE
            (context as ReaderActivity).toggleMenu()
            readerConfig.setFirstPageGuide(false)
        }

        // The task is created once and reused, and it hides the guide only if the guide is still
        // visible.
        if (hideGuideTask == null) {
            hideGuideTask = Runnable {
                val guideView = guideView
                if (guideView != null && guideView.visibility == View.VISIBLE) {
                    guideView.visibility = View.GONE
                }
            }
        }

        // Posted on every build, whether or not the guide was shown.
        handler.postDelayed(hideGuideTask!!, guideDelayMillis)

        updateBookshelfState(bookInfo?.id.toString(), context)

        addBookshelfView?.setOnClickListener {
            // The book id is asserted non-null here, so a tap with a null bookInfo or id throws.
            addToBookshelf(bookInfo?.id!!, context)
            EventTrackAgent.onClick(it)
        }

        // Fires after a successful add (see addToBookshelf). When the button already shows the
        // success text, for example because updateBookshelfState found the book on the shelf, it
        // returns early and the toast is not repeated.
        viewModel?.tipVisible?.observe(context as ReaderBaseActivity) {
            if (it == true) {
                if (addBookshelfView?.text == context.resources.getString(R.string.add_to_bookshelf_succeed)) {
                    return@observe
                }
                ReaderToast.makeText(context, R.string.add_to_bookshelf_succeed, Toast.LENGTH_SHORT).show()
                addBookshelfView?.setText(R.string.add_to_bookshelf_succeed)
                addBookshelfView?.setTextColor(context.resources.getColor(R.color.neutral_content))
                addBookshelfView?.alpha = 0.2f
                addBookshelfIconView?.setImageResource(R.drawable.ic_add_shelf_grey)
                addBookshelfIconView?.imageTintList =
                    ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content))

                addBookshelfIconView?.alpha = 0.2f
            }
        }

        // Once progress sync reports true, a visible guide is hidden before its delay runs out.
        viewModel?.progressSynced?.observe(context as ReaderBaseActivity, Observer<Boolean> {
            if (it == true) {
                guideView?.apply {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            }
        })

        YWImageLoader.displayImageWithConfigAndProgress(
            coverView,
            UniteCover.getCoverUrl(bookInfo?.id!!),
            YWImageOptionUtil.getInstance().defaultConfig()
        )

        // Example: with an empty alias, or one equal to the title "Y", the name shows "Y" and the
        // alias view is hidden; with alias "X" the name shows "X" and the alias view shows "Y".
        if (TextUtils.isEmpty(remarkName) || remarkName == bookInfo.title) {
            nameView?.text = bookInfo.title
            aliasView?.visibility = View.GONE
        } else {
            nameView?.text = remarkName
            aliasView?.visibility = View.VISIBLE
            aliasView?.text = bookInfo.title
        }

        authorView?.text = bookInfo.author

        // The author becomes clickable only when authorQurl is non-empty, and a tap opens that URL
        // through miscService.
        if (!TextUtils.isEmpty(bookInfo.authorQurl)) {
            authorView?.setOnClickListener {
                bookInfo.authorQurl?.run {
                    ReaderModule.miscService?.openUrl(context as Activity, this)
                }
                EventTrackAgent.onClick(it)
            }
        }

        // Example: tags [A, B] and isfinished 1 give "A  B · " followed by the finished label with
        // its " · " and then the word-count text; with a single tag, only "A  " comes before the
        // state label.
        val stateAndWord = SpannableStringBuilder("")

        val tags = bookInfo.tags
        if (tags?.isNotEmpty() == true) {
            if (tags[0] != null) {
                stateAndWord.append(tags[0]?.tagShortName)
                stateAndWord.append("  ")
            }
            if (tags.size >= 2 && tags[1] != null) {
                stateAndWord.append(tags[1]?.tagShortName)
                stateAndWord.append(" · ")
            }
        }

        // Only 1 selects the finished label; any other value, including null, selects the ongoing
        // label.
        when (bookInfo.isfinished) {
            1 -> stateAndWord.append("完结 · ")
            else -> stateAndWord.append(
                "连载中 · "
            )
        }

        // The word count is converted to Int and passed to miscService.getThemeName; its result is
        // appended last, or an empty string when the count or the service is null.
        val wordCount = bookInfo.wordscount?.toInt()?.let {
            ReaderModule.miscService?.getThemeName(it)
        } ?: ""
        stateAndWord.append(wordCount)

        stateWordsView?.text = stateAndWord

        // Set now and again on every TURN_PAGE_UPDATE_EVENT, so the prompt follows changes to the
        // flip mode.
        updateGestureGuide(context)
        viewModel?.pageConfig?.observe(context as ReaderBaseActivity, Observer {
            if (it == PageConfig.TURN_PAGE_UPDATE_EVENT) {
                updateGestureGuide(context)
            }
        })

        // A tap anywhere on the page hides a visible guide and records the click.
        view.setOnClickListener {
            guideView?.apply {
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
            }
            EventTrackAgent.onClick(it)
        }
        // The inflated root must be a FirstPageLayout; it receives the chapter id, the reader,
        // this layer as listener and the shelf, author and read-mode icon views, and both shelf
        // views are asserted non-null.
        firstPageLayout = view as FirstPageLayout
        view.curChapterId = chapterId
        view.bookReader = reader
        view.listener = this
        view.bookShelfView = addBookshelfView!!
        view.iconshelfView = addBookshelfIconView!!
        view.svgAuthorIcon = authorIconView
        view.svgReadModeIcon = gestureGuideIconView
        return view
    }

    override fun onPageAttached(aPage: QTextPage?) {
        super.onPageAttached(aPage)
        (aPage as? QTextPage)?.apply {
            // Each time this layer attaches to a page, that page is locked and marked dirty.
            setLocked(true)
            setDirty(true)
        }
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        // Returns null, so no copy of this layer is made for another line.
        return null
    }

    @SuppressLint("InflateParams")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun createView(context: Context?): View {
        return initView(context)
    }

    // Tags the view with fixed pdid, dt and x2 values, the given did, and a JSON built from the
    // book id.
    fun bindStatistics(view: View, did: String) {
        StatisticsBinder.bindStatistical(view) {
            it["pdid"] = "new_read_page"
            it["dt"] = "button"
            it["did"] = did
            it["x2"] = "3"
            it["x5"] = StatisticsUtils.buildBidJson(bookInfo?.id.toString())
        }
    }

    // With a null bookshelf API nothing happens and no callback fires. A failure shows a toast; a
    // success posts true to tipVisible, which the observer in initView turns into the greyed
    // success look, and posts 3 to pageCount.
    private fun addToBookshelf(bid: Long, context: Context) {
        val api = YWRouter.getProvider(IBookshelfApi::class.java)
        api?.addToBookshelf(bid, object : IBookShelfListener {
            override fun onFail() {
                ReaderToast.makeTextWithMessage(context, "加入书架失败", Toast.LENGTH_SHORT).show()
            }

            @RequiresApi(23)
            override fun onSuccess() {
                viewModel?.tipVisible?.postValue(true)
                viewModel?.pageCount?.postValue(3)
            }
        })
    }

    // Empty, so theme changes do not restyle this layer through this listener.
    override fun onThemeChanged(newTheme: YWReaderTheme?) {

    }

    // Shows the upward-swipe prompt and up arrow when the flip mode is SLIDE_UPDOWN or the
    // reader's view controller is in vertical mode, and the leftward-swipe prompt and left arrow
    // otherwise.
    fun updateGestureGuide(context: Context) {
        if (ReaderConfig.flipMode == FlipMode.SLIDE_UPDOWN) {
            gestureGuideView?.text = "向上滑动开始阅读"
            gestureGuideIconView?.setImageResource(R.drawable.ic_up_arrow_guide)
        } else if (reader != null && reader.viewController?.isVerticalMode() == true) {
            gestureGuideView?.text = "向上滑动开始阅读"
            gestureGuideIconView?.setImageResource(R.drawable.ic_up_arrow_guide)
        } else {
            gestureGuideView?.text = "向左滑动开始阅读"
            gestureGuideIconView?.setImageResource(R.drawable.ic_left_arrow_guide)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun updateBookshelfState(bid: String?, context: Context?) {
        val api = YWRouter.getProvider(IBookshelfApi::class.java)
        val onShelf = api?.isBookOnShelf(bid) ?: false

        if (onShelf) {
            addBookshelfView?.setText(R.string.add_to_bookshelf_succeed)
            context?.resources?.run {
                addBookshelfView?.setTextColor(getColor(R.color.neutral_content))
            }
            addBookshelfView?.alpha = 0.2f
            addBookshelfIconView?.setImageResource(R.drawable.ic_add_shelf_grey)
            addBookshelfIconView?.alpha = 0.2f

        } else {
            addBookshelfView?.setText(R.string.add_to_bookshelf)
            addBookshelfIconView?.setImageResource(R.drawable.ic_add_shelf_purple)
            viewModel?.theme?.value?.run {
                ReadResUtils.tintImageView(
                    context,
                    styleRes,
                    id,
                    R.attr.colorHighlight,
                    addBookshelfIconView
                )
            }

        }
    }
}
