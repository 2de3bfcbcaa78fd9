/*
 * Binds one reading-history record to a list row that shows the cover, the title, a chapter line
 * or the author, and the relative browse time. Each bind gets the activity-scoped view model and
 * subscribes to its edit-mode LiveData. Every emission runs onEditModeChanged, which redraws the
 * action button and swaps the click handlers on the row and the button. In edit mode, a click
 * toggles this record's cbid in the view model's selection. Otherwise the row opens the book
 * detail page and the button adds the book to the bookshelf. A companion map keyed by the recycled
 * row view keeps one tracked observer per view.
 */
package com.xx.reader.bookshelf

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference
import java.util.WeakHashMap

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.RecordBean
import com.xx.reader.bookshelf.viewmodel.XXProfileHistoryPageViewModel
import com.xx.reader.common.utils.Utility
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter

/**
 * Wraps one RecordBean, and the handlers read it again through item.bean.
 */
class XXProfileHistoryPageItem(val bean: RecordBean) : BaseCommonViewBindItem<RecordBean>(bean) {

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_bookshelf_profile_history_item
    }

    /**
     * In edit mode, the icon follows whether the shared selected ids contain this cbid. Otherwise
     * it follows the local bookmark store: a book already on the shelf gets the add-already icon
     * with the disabled tint, and any other book gets the add icon with the neutral tint.
     */
    private fun updateSelectIcon(holder: CommonViewHolder, model: XXProfileHistoryPageViewModel, isEditMode: Boolean) {
        val bookImageImageView = holder.getView<ImageView>(R.id.profile_history_item_book_image_button)
        if (isEditMode) {
            // 编辑模式
            if (model.getSelectedIds().contains(bean.cbid)) {
                bookImageImageView.setImageResource(R.drawable.bookshelf_icon_selected)
            } else {
                bookImageImageView.setImageResource(R.drawable.bookshelf_icon_not_selected)
            }
        } else {
            // 非编辑模式
            if (isInBookshelf(bean.cbid)) {
                bookImageImageView.setImageResource(R.drawable.bookshelf_icon_add_already)
                bookImageImageView.imageTintList = ColorStateList.valueOf(
                    YWResUtil.getColor(
                        bookImageImageView.context,
                        R.color.disabled_content
                    )
                )
            } else {
                bookImageImageView.setImageResource(R.drawable.bookshelf_icon_add)
                bookImageImageView.imageTintList = ColorStateList.valueOf(
                    YWResUtil.getColor(
                        bookImageImageView.context,
                        R.color.neutral_content
                    )
                )
            }
        }
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // ViewModelProvider(activity) returns the same instance to every row in this activity, so
        // edit mode and selection are shared across all items.
        val vm = ViewModelProvider(activity).get(XXProfileHistoryPageViewModel::class.java)

        // 封面
        val bookCoverImageView = holder.getView<ImageView>(R.id.profile_history_item_book_cover)
        YWImageLoader.displayImage(bookCoverImageView, UniteCover.getCoverUrl(bean.cbid))

        // 标题
        val bookTitleTextView = holder.getView<TextView>(R.id.profile_history_item_book_title)
        bookTitleTextView.text = bean.title

        // 描述
        val bookDescTextView = holder.getView<TextView>(R.id.profile_history_item_book_desc)
        // Both values must be non-null. For example, chapterId 12 with chapterName "Storm" shows
        // the chapter line, while chapterId 12 with a null name falls back to the author.
        val showChapterTitle = bean.chapterId != null && bean.chapterName != null
        if (showChapterTitle) {
            bookDescTextView.text = "第${bean.chapterId}章 ${bean.chapterName}"
        } else {
            bookDescTextView.text = bean.author
        }

        // 时间
        val bookTimeTextView = holder.getView<TextView>(R.id.profile_history_item_book_time)
        // A missing browse time is formatted as 0L.
        bookTimeTextView.text = Utility.formatRelativeTime(bean.browseTime ?: 0L)

        val editModeLiveData = vm.getEditModeLiveData()
        // Row views are recycled, so the observer from this view's previous bind is removed first.
        // Without this, the old observer would keep firing and rebind the listeners with another
        // record's data.
        boundObservers[holder.itemView]?.get()?.let { editModeLiveData.removeObserver(it) }
        val observer = Observer<Boolean> { onEditModeChanged(this, holder, vm, activity, it) }
        boundObservers[holder.itemView] = WeakReference(observer)
        // The activity is the lifecycle owner. LiveData delivers its current value to a newly
        // added active observer, so a fresh bind picks up the present mode.
        editModeLiveData.observe(activity, observer)


        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "book",
                AppStaticUtils.buildBidJson("${bean.cbid}")
            )
        )

        return true
    }

    /**
     * If the router has no provider, the safe call skips the add and nothing is shown.
     * runOnUiThread makes sure the toast and the icon change run on the main thread.
     */
    private fun add2Bookshelf(activity: FragmentActivity, bookId: Long, imgBtn: ImageView) {
        val bookshelfProvider = YWRouter.getProvider(IBookshelfApi::class.java)
        bookshelfProvider?.addToBookshelf(bookId, object : IBookShelfListener {
            override fun onSuccess() {
                activity.runOnUiThread {
                    ReaderToast.makeTextWithMessage(activity, "已加入书架", Toast.LENGTH_SHORT).show()
                    // Sets the same icon and tint that updateSelectIcon draws for a book already
                    // on the shelf.
                    imgBtn.setImageResource(R.drawable.bookshelf_icon_add_already)
                    imgBtn.imageTintList =
                        ColorStateList.valueOf(
                            YWResUtil.getColor(
                                imgBtn.context,
                                R.color.disabled_content
                            )
                        )
                }
            }

            override fun onFail() {
            }
        })
    }

    // Switches the item's click handlers and icon between edit mode and normal mode
    private fun onEditModeChanged(
        item: XXProfileHistoryPageItem,
        holder: CommonViewHolder,
        model: XXProfileHistoryPageViewModel,
        activity: FragmentActivity,
        isEditMode: Boolean
    ) {
        item.updateSelectIcon(holder, model, isEditMode)
        val imgBtn = holder.getView<ImageView>(R.id.profile_history_item_book_image_button)
        if (isEditMode) {
            // 编辑模式
            val tempListener: () -> Unit = {
                model.toggleSelection(item.bean.cbid)
                item.updateSelectIcon(holder, model, isEditMode)
            }
            // The row and the button share one toggle action. Tapping either one flips this cbid's
            // selection and redraws the icon, with isEditMode captured as true.
            holder.itemView.setOnClickListener(View.OnClickListener { onEditClick(tempListener, it) })
            imgBtn.setOnClickListener(View.OnClickListener { onEditImageClick(tempListener, it) })
            // Edit mode tags the button as "book", and normal mode retags it as "add_bookshelf" on
            // each mode change.
            StatisticsBinder.bindStatistical(
                imgBtn,
                AppStaticButtonStat(
                    "book",
                    AppStaticUtils.buildBidJson("${item.bean.cbid}")
                )
            )
        } else {
            // 非编辑模式
            holder.itemView.setOnClickListener(View.OnClickListener { openBookDetail(item, activity, it) })

            // The button itself is passed in so that the success callback updates this row's icon.
            imgBtn.setOnClickListener(View.OnClickListener { onAddImageClick(item, activity, imgBtn, it) })
            StatisticsBinder.bindStatistical(
                imgBtn,
                AppStaticButtonStat(
                    "add_bookshelf",
                    AppStaticUtils.buildBidJson("${item.bean.cbid}")
                )
            )
        }
    }

    private fun onAddImageClick(item: XXProfileHistoryPageItem, activity: FragmentActivity, bookImageImageView: ImageView, it: View) {
        val bookId = item.bean.cbid
        item.add2Bookshelf(activity, bookId, bookImageImageView)
        // The click is logged right away, whatever the outcome of the add.
        EventTrackAgent.onClick(it)
    }

    private fun openBookDetail(item: XXProfileHistoryPageItem, activity: FragmentActivity, it: View) {
        // Opens the detail page through a URL with bid set to this cbid and similarBook set to
        // false.
        URLCenter.excuteURL(
            activity,
            "unitexxreader://nativepage/book/detail?bid=${item.bean.cbid}&similarBook=false"
        )
        EventTrackAgent.onClick(it)
    }

    private fun onEditImageClick(
        function: () -> Unit,
        view: View
    ) {
        function()
        EventTrackAgent.onClick(view)
    }

    private fun onEditClick(
        function: () -> Unit,
        view: View
    ) {
        function()
        EventTrackAgent.onClick(view)
    }

    private fun isInBookshelf(bookId: Long): Boolean {
        // A book counts as on the shelf when the bookmark store returns a mark for the cbid as a
        // string.
        return BookmarkHandle.getInstance().getMarkById(bookId.toString()) != null
    }

    private companion object {
        /**
         * The map is shared by all items and keyed by view, because items are rebuilt while views
         * are reused. The weak keys and weak values keep the map from holding either one alive.
         */
        private val boundObservers = WeakHashMap<View, WeakReference<Observer<Boolean>>>()
    }
}
