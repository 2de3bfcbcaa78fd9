/*
 * Builds the strip shown at the end of a chapter, with role, vote, gift and add-to-bookshelf
 * buttons. The constructor inflates the layout, finds the views and observes the activity's
 * ReaderViewModel. After that, bind() fills each section from one chapter's
 * ChapterOverInfoManager. The role, vote and gift sections hide themselves when their data is
 * missing. The shelf section runs last because its divider depends on the other three being
 * visible. The inBookShelf field is shared by bind, the tipVisible observer and onThemeChanged, so
 * a theme change redraws the shelf button in its current state.
 */
package com.xx.reader.read.ui.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.inter.INoDoubleOnClickListener
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.isVisible
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme
import org.json.JSONObject

/**
 * The context must be a ReaderActivity, because initView and observeAddShelfState cast it without
 * a check. The constructor's bookInfo is read only by bindStat for statistics, while bind() takes
 * its own BookInfo for the displayed data and clicks.
 */
class ChapterEndWidget(context: Context, val bookInfo: BookInfo?) : HookLinearLayout(context),
    ILineLayerFactory.IOnThemeChangeListener {

    companion object

    private var rootView: ViewGroup? = null
    private lateinit var llRole: LinearLayout
    private lateinit var llVote: LinearLayout
    private lateinit var llPresent: LinearLayout
    private lateinit var llAddBookShelf: LinearLayout
    private lateinit var tvVote: TextView
    private lateinit var tvVoteSupport: TextView
    private lateinit var ivAddBookShelf: ImageView
    private lateinit var tvAddBookShelf: TextView
    private lateinit var tvPresent: TextView
    private lateinit var tvRolePop: TextView
    private lateinit var tvRoleName: TextView
    private lateinit var ivFirstAvatar: ImageView
    private lateinit var ivSecondAvatar: ImageView
    private lateinit var firstLineBottom: View
    private lateinit var readerViewModel: ReaderViewModel
    /**
     * Last known shelf state. It is set by updateAddBookShelfView and by the tipVisible observer,
     * and onThemeChanged reads it to redraw the shelf button without querying the shelf again.
     */
    private var inBookShelf = false

    init {
        val layoutInflater = LayoutInflater.from(context)
        // With attachToRoot set to true, inflate returns the parent, so rootView ends up being
        // this widget itself and not a separate child.
        rootView = layoutInflater.inflate(R.layout.xx_layout_chapter_end_widget, this, true) as ViewGroup
        StatisticsBinder.bindPageStatistical(rootView, AppStaticPageStat("chapter_end_page"))
        // initView must run before observeAddShelfState. The observer reads readerViewModel, a
        // lateinit field assigned in initView, and reading it first would throw.
        initView()
        observeAddShelfState()
    }

    private fun initView() {
        // Scoping the ViewModel to the activity means every caller using the same activity gets
        // this one ReaderViewModel. A tipVisible value posted here therefore reaches any observer
        // of it.
        readerViewModel =
            ViewModelProvider(context as ReaderActivity).get(ReaderViewModel::class.java)
        rootView?.let {
            llRole = it.findViewById(R.id.ll_role)
            llVote = it.findViewById(R.id.ll_vote)
            llPresent = it.findViewById(R.id.ll_present)
            llAddBookShelf = it.findViewById(R.id.ll_add_to_bookshelf)

            tvVote = it.findViewById(R.id.tv_vote)
            tvVoteSupport = it.findViewById(R.id.tv_vote_support)
            ivAddBookShelf = it.findViewById(R.id.iv_add_to_bookshelf)
            tvAddBookShelf = it.findViewById(R.id.tv_add_to_bookshelf)
            tvPresent = it.findViewById(R.id.tv_present)

            tvRolePop = it.findViewById(R.id.tv_role_pop)
            tvRoleName = it.findViewById(R.id.tv_avatar_name)
            ivFirstAvatar = it.findViewById(R.id.iv_first_avatar)
            ivSecondAvatar = it.findViewById(R.id.iv_second_avatar)

            firstLineBottom = it.findViewById(R.id.first_line_bottom)

        }
    }

    private fun observeAddShelfState() {
        // The emitted value is ignored, so any emission, true or false, switches the widget to the
        // added state. The lifecycle owner is the activity, so the observer stays registered until
        // the activity is destroyed.
        readerViewModel.tipVisible.observe(context as ReaderActivity) {
            inBookShelf = true
            updateAddBookShelfState(true)
        }
    }

    /**
     * Role, vote and gift are updated before the shelf section, because updateAddBookShelfView
     * reads their visibility to decide whether to show firstLineBottom. A null manager passes null
     * info, which hides the role, vote and gift sections.
     */
    fun bind(bookInfo: BookInfo, manager: ChapterOverInfoManager?, chapterId: Long) {
        val chapterOverInfo = manager?.getOverInfo()
        updateRoleView(bookInfo, manager?.getRoleInfo(), chapterId)
        updateVoteView(bookInfo, chapterOverInfo, chapterId)
        updatePresentView(bookInfo, chapterOverInfo, chapterId)
        updateAddBookShelfView(bookInfo, chapterId, manager)
    }

    private fun updateRoleView(bookInfo: BookInfo, roleInfo: BookRolesInfo?, chapterId: Long) {
        // The neutral content color is reduced to 4% alpha to give a faint rounded bubble behind
        // the section.
        val color = YWResUtil.getColor(context, R.color.neutral_content).adjustColorAlpha(0.04f)
        llRole.background = BubbleDrawable(color = color, radius = 12.toDimensionInt())

        // A null roleInfo or roleList counts as zero roles. That hides the section and returns
        // before the reminder bubble and statistics are bound.
        val roleListSize = roleInfo?.roleList?.size ?: 0
        llRole.isVisible = roleListSize > 0
        if (roleListSize == 0) {
            return
        }

        ivSecondAvatar.isVisible = roleListSize > 1
        // With exactly one role, its portrait and nickname are shown. A click opens its qurl when
        // the context is a FragmentActivity, follows the book with the reminder type, and then
        // clears the reminder.
        if (roleListSize == 1) {
            roleInfo?.roleList?.firstOrNull()?.let { first ->
                YWImageLoader.loadImage(ivFirstAvatar, first.portrait)
                tvRoleName.text = first.nickName
                llRole.setOnClickListener(object : INoDoubleOnClickListener() {
                    override fun onNoDoubleClick(v: View?) {
                        if (context is FragmentActivity) {
                            URLCenter.excuteURL(context as FragmentActivity, first.qurl)
                        }
                        ReaderModule.bookstoreService?.followBook(
                            bookInfo.id,
                            roleInfo?.readPageRemind?.type
                        )
                        // Nulling readPageRemind on the shared roleInfo object keeps the bubble
                        // hidden on later binds of that same object, not only until the next
                        // redraw.
                        roleInfo?.readPageRemind = null
                        tvRolePop.isVisible = false
                    }
                })
            }
        } else {
            // With two or more roles, only the first two portraits are shown and the name shows
            // the total count. For example, five roles produce role_count formatted with 5. A
            // click opens the book through bookstoreService instead of a role link.
            val leftRole = roleInfo?.roleList?.get(0)
            val rightRole = roleInfo?.roleList?.get(1)
            YWImageLoader.loadImage(ivFirstAvatar, leftRole?.portrait)
            YWImageLoader.loadImage(ivSecondAvatar, rightRole?.portrait)
            tvRoleName.text = context.getString(R.string.role_count, roleListSize)
            llRole.setOnClickListener(object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    ReaderModule.bookstoreService?.openBookReader(context, bookInfo.id)
                    ReaderModule.bookstoreService?.followBook(
                        bookInfo.id,
                        roleInfo?.readPageRemind?.type
                    )
                    roleInfo?.readPageRemind = null
                    tvRolePop.isVisible = false
                }
            })
        }


        // The bubble shows only while a reminder exists. Its background is rebuilt here, and again
        // on theme change, so it follows the current highlight color.
        tvRolePop.isVisible = roleInfo?.readPageRemind != null
        tvRolePop.background = createRolePopBackground()
        tvRolePop.text = roleInfo?.readPageRemind?.desc

        StatisticsBinder.bindStatistical(llRole) {
            it.put("pdid", "new_read_page")
            it.put("dt", "button")
            it.put("did", "chapter_end_role")
            it.put("x2", "3")
            val json = JSONObject()
            json.put("bid", bookInfo.id.toString())
            json.put("ccid", chapterId.toString())
            json.put("ischapteredend", "1")
            // 1 when the remind type is -1, 2 for any other remind, 0 when there is none
            json.put(
                "type",
                (if (roleInfo?.readPageRemind?.type == -1) 1 else roleInfo?.readPageRemind?.type?.let { 2 }
                    ?: 0).toString())
            it.put("x5", json.toString())
        }
    }

    private fun updateVoteView(
        bookInfo: BookInfo,
        chapterOverInfo: ChapterOverInfo?,
        chapterId: Long
    ) {
        // Statistics are bound before the visibility check, so they stay attached even when the
        // section is hidden.
        llVote.bindStat("vote", chapterId)
        val isVote = chapterOverInfo?.mTicketInfo?.isVote == true
        if (!isVote) {
            llVote.isVisible = false
            return
        }
        llVote.isVisible = true
        val color =
            YWResUtil.getColor(context, R.color.neutral_content).adjustColorAlpha(0.04f)
        llVote.background = BubbleDrawable(color = color, radius = 12.toDimensionInt())
        // A missing ticket count counts as 0. A count of 0 or less shows only the label. Counts
        // above 99 are capped, so 150 shows the label with "(99+)" and 42 shows it with "(42)".
        val voteNum = chapterOverInfo?.mTicketInfo?.bookTicket ?: 0
        val voteText =
            if (voteNum <= 0) {
                YWResUtil.getString2(context, R.string.vote)
            } else {
                val num = voteNum.let { if (it > 99) "99+" else it.toString() }
                YWResUtil.getString2(context, R.string.vote) + "($num)"
            }
        tvVote.text = voteText

        val supportNum = chapterOverInfo?.mTicketInfo?.userTicket ?: 0
        // The user's own ticket count picks the text. Zero or less shows the generic support text,
        // and any other count is formatted into xx_to_vote.
        if (supportNum <= 0) {
            tvVoteSupport.text = YWResUtil.getString2(context, R.string.vote_support)
        } else {
            tvVoteSupport.text = context.getString(R.string.xx_to_vote, supportNum)
        }


        llVote.setOnClickListener(object : INoDoubleOnClickListener() {
            // The click does nothing when the context is not an Activity or when miscService is
            // null.
            override fun onNoDoubleClick(v: View?) {
                (context as? Activity)?.let { act ->
                    ReaderModule.miscService?.openReaderAt(
                        act,
                        bookInfo.id,
                        -1L,
                        2
                    )
                }
            }
        })
    }

    private fun updateAddBookShelfView(
        bookInfo: BookInfo,
        chapterId: Long,
        manager: ChapterOverInfoManager?
    ) {
        llAddBookShelf.bindStat("add_bookshelf", chapterId)
        val bookShelfApi = YWRouter.getProvider(
            IBookshelfApi::class.java
        )
        // If the bookshelf provider is missing, the book is treated as not on the shelf.
        inBookShelf = bookShelfApi?.isBookOnShelf(bookInfo.id.toString()) ?: false
        // The button is hidden only when the book is already shelved and the manager reports
        // dirty. With a null manager it stays visible, and a shelved book then shows the disabled
        // added state.
        llAddBookShelf.isVisible = !(inBookShelf && manager?.isDirty() == true)
        // The divider shows only when all three of role, vote and gift are visible. This relies on
        // bind() having set their visibility earlier in the same pass.
        val showFirstLine = llRole.isVisible() && llVote.isVisible() && llPresent.isVisible()
        firstLineBottom.isVisible = showFirstLine

        updateAddBookShelfState(inBookShelf)

        llAddBookShelf.setOnClickListener(object : INoDoubleOnClickListener() {

            override fun onNoDoubleClick(v: View?) {
                // Nothing happens when the book id is null. Failure only shows a toast and leaves
                // the button in its add state.
                bookInfo.id?.let { bookId ->
                    YWRouter.getProvider(IBookshelfApi::class.java)?.addToBookshelf(bookId, object : IBookShelfListener {

                        override fun onFail() {
                            ReaderToast.makeText(
                                this@ChapterEndWidget.context,
                                R.string.add_to_bookshelf_failed,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onSuccess() {
                            ReaderToast.makeText(
                                this@ChapterEndWidget.context,
                                R.string.add_to_bookshelf_succeed,
                                Toast.LENGTH_SHORT
                            ).show()
                            // Posting tipVisible triggers the observer set up in
                            // observeAddShelfState. That observer marks inBookShelf and switches
                            // this widget to the added state, so success does not update the view
                            // directly.
                            readerViewModel.tipVisible.postValue(true)
                            readerViewModel.pageCount.postValue(3)
                        }
                    })
                }
            }
        })
    }

    /**
     * The parameter shadows the field of the same name, so this method only redraws and never
     * changes the stored inBookShelf.
     */
    private fun updateAddBookShelfState(inBookShelf: Boolean) {
        tvAddBookShelf.apply {
            if (inBookShelf) {
                setText(R.string.add_to_bookshelf_succeed)
                setTextColor(YWResUtil.getColor(this@ChapterEndWidget.context, R.color.neutral_content))
                alpha = 0.2f
                ivAddBookShelf.setImageResource(R.drawable.ic_bookshelf_added)
                ivAddBookShelf.imageTintList = ColorStateList.valueOf(
                    YWResUtil.getColor(
                        this@ChapterEndWidget.context,
                        R.color.neutral_content
                    )
                )

                // Disabling the row keeps a book that is already shelved from being added again by
                // another tap.
                llAddBookShelf.isEnabled = false
                llAddBookShelf.isClickable = false

            } else {
                // The not-added state takes its highlight color from the current
                // ReadSettingHolder.theme. Calling this again after a theme change picks up the
                // new color, and both the text and the icon tint use it.
                val theme = ReadSettingHolder.theme
                val color = ReadResUtils.resolveColor(
                    this@ChapterEndWidget.context,
                    theme.styleRes,
                    theme.id,
                    R.attr.colorHighlight
                )
                setText(R.string.add_to_bookshelf)
                alpha = 1f
                llAddBookShelf.isEnabled = true
                llAddBookShelf.isClickable = true
                setTextColor(color)
                ivAddBookShelf.setImageResource(R.drawable.ic_add_shelf_purple)
                ivAddBookShelf.imageTintList = ColorStateList.valueOf(color)
            }
        }
    }

    private fun updatePresentView(
        bookInfo: BookInfo,
        chapterOverInfo: ChapterOverInfo?,
        chapterId: Long
    ) {
        llPresent.bindStat("give_gift", chapterId)

        // The section is shown only when rewardRecord explicitly allows rewards. A null record
        // hides it.
        val canReward = chapterOverInfo?.rewardRecord?.canReward == true
        if (!canReward) {
            llPresent.isVisible = false
            return
        }
        llPresent.isVisible = true
        val color =
            YWResUtil.getColor(context, R.color.neutral_content).adjustColorAlpha(0.04f)
        llPresent.background = BubbleDrawable(color = color, radius = 12.toDimensionInt())

        llPresent.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                (context as? Activity)?.let { act ->
                    ReaderModule.miscService?.openReaderAt(
                        act,
                        bookInfo.id,
                        -1L,
                        0
                    )
                }
            }
        })
        // The gift count is capped the same way as votes. For example, 0 shows the plain label and
        // 120 shows "(99+)".
        val presentNum = chapterOverInfo?.rewardRecord?.rewardCount ?: 0
        val presentText =
            if (presentNum <= 0) {
                YWResUtil.getString2(context, R.string.present)
            } else {
                val num = presentNum.let { if (it > 99) "99+" else it.toString() }
                YWResUtil.getString2(context, R.string.present) + "($num)"
            }
        tvPresent.text = presentText
    }

    override fun onThemeChanged(theme: YWReaderTheme?) {
        // A null theme leaves everything unchanged. Otherwise the three section backgrounds and
        // the reminder bubble are rebuilt from the current resources.
        if (theme == null) return
        val color =
            YWResUtil.getColor(context, R.color.neutral_content).adjustColorAlpha(0.04f)
        llRole.background = BubbleDrawable(color = color, radius = 12.toDimensionInt())
        llVote.background = BubbleDrawable(color = color, radius = 12.toDimensionInt())
        llPresent.background = BubbleDrawable(color = color, radius = 12.toDimensionInt())
        tvRolePop.background = createRolePopBackground()

        // The stored inBookShelf redraws the shelf button in its current state with the new theme
        // colors.
        updateAddBookShelfState(inBookShelf)
    }

    /**
     * Attaches the shared click statistics to a section button, using the given did and a
     * chapter-end JSON built from the constructor's bookInfo. If that bookInfo is null, the id
     * string becomes "null".
     */
    fun View.bindStat(did: String, chapterId: Long) {
        StatisticsBinder.bindStatistical(this) {
            it.put("pdid", "new_read_page")
            it.put("dt", "button")
            it.put("did", did)
            it.put("x2", "3")
            val json = StatisticsUtils.buildChapterEndJson(bookInfo?.id.toString(), chapterId)
            it.put("x5", json)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Logs the measured height after each measure pass, with no effect on layout.
        Logger.i("ChapterEndWidget", "onMeasure $measuredHeight", true)
    }

    /**
     * Builds the reminder bubble in the theme's highlight color, with three corners rounded at 8
     * and one left square.
     */
    private fun createRolePopBackground(): Drawable {
        val theme = ReadSettingHolder.theme
        val color = ReadResUtils.resolveColor(
            context,
            theme.styleRes,
            theme.id,
            R.attr.colorHighlight
        )
        return BubbleDrawable(
            color = color,
            cornerRadius = BubbleDrawable.CornerRadius(8.toDimensionInt(), 8.toDimensionInt(), 8.toDimensionInt(), 0)
        )
    }
}
