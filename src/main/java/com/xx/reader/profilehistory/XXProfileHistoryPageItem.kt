/*
 * Shows one browsing-history record as a list row and switches the row between a normal mode and
 * an edit mode by observing the editMode LiveData of the shared view model. bindView fills in the
 * cover, title, chapter-or-author line and time, then installs an observer that rewires the row
 * and its side button. In edit mode, tapping either one toggles the book's selection in the view
 * model. Otherwise, the row opens the book and the button adds it to the bookshelf, logging in
 * first when needed. The observer is stored as a view tag so that a recycled view drops its
 * previous observer before a new one is attached.
 */
package com.xx.reader.profilehistory

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.qq.reader.common.Init
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.web.js.JSAddToBookShelf
import com.qq.reader.common.web.js.JSLogin
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class XXProfileHistoryPageItem(bean: RecordBean? = null) : BaseCommonViewBindItem<RecordBean>(bean) {

    override fun getResLayoutId(): Int {
        return R.layout.xx_layout_bookshelf_profile_history_item
    }

    override fun bindView(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Using the activity as the owner gives the page and every row the same view model
        // instance, so the edit mode and the selection are shared between them.
        val viewModel = ViewModelProvider(activity).get(XXProfileHistoryPageViewModel::class.java)
        YWImageLoader.loadImage(
            holder.getView<ImageView>(R.id.profile_history_item_book_cover),
            UniteCover.getCoverUrl(
                bean.cbid
            )
        )
        holder.getView<TextView>(R.id.profile_history_item_book_title).text = bean.title
        holder.getView<TextView>(R.id.profile_history_item_book_desc).apply {
            // The chapter text is used only when both the chapter id and the chapter name are
            // present; otherwise the author fills this line.
            if (bean.chapterId != null && bean.chapterName != null) {
                text = "第${bean.chapterId}章 ${bean.chapterName}"
            } else {
                text = bean.author
            }
        }
        // A missing browse time is formatted as 0L instead of being left blank.
        holder.getView<TextView>(R.id.profile_history_item_book_time).text = Utility.formatTime(
            bean.browseTime ?: 0L
        )
        (holder.itemView.getTag(R.id.profile_history_item_book_image_button) as? Observer<Boolean>)?.let {
            // A recycled holder still carries the observer from its previous binding, and removing
            // it stops the previous bean from rewiring this view when editMode changes.
            viewModel.editMode.removeObserver(it)
        }
        // This runs at once with the current editMode value when it is observed, then again on
        // every change; each run resets the icon and replaces both click listeners.
        val observer = Observer<Boolean> { isEditMode ->
            updateBookshelfIcon(holder, viewModel, isEditMode)
            val addButton =
                holder.getView<ImageView>(R.id.profile_history_item_book_image_button)
            if (isEditMode) {
                // Toggles the selection of this book while in edit mode
                val temp: () -> Unit = {
                    viewModel.toggle(bean.cbid)
                    updateBookshelfIcon(holder, viewModel, isEditMode)
                }
                holder.itemView.setOnClickListener {
                    temp()
                    EventTrackAgent.onClick(it)
                }
                addButton.setOnClickListener {
                    temp()
                    EventTrackAgent.onClick(it)
                }
                // In edit mode the button is tagged with the "book" stat instead of
                // "add_bookshelf".
                StatisticsBinder.bind(
                    addButton,
                    AppStaticButtonStat(
                        "book",
                        AppStaticUtils.buildCbidParams(bean.cbid.toString())
                    )
                )
            } else {
                holder.itemView.setOnClickListener {
                    MainBridge.openBook(activity, bean.cbid, null)
                    EventTrackAgent.onClick(it)
                }
                addButton.setOnClickListener {
                    // If the add fails, the icon is left unchanged because onFailed does nothing.
                    addToBookShelf(
                        activity,
                        -1,
                        object : JSAddToBookShelf.AddToBookShelfBehiviorListener {
                            override fun onSuccess() {
                                addButton.setImageResource(R.drawable.bookshelf_icon_add_already)
                            }

                            override fun onFailed() {
                            }
                        })
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bind(
                    addButton,
                    AppStaticButtonStat(
                        "add_bookshelf",
                        AppStaticUtils.buildCbidParams(bean.cbid.toString())
                    )
                )
            }
        }
        // The tag key reuses the button's view id, which keeps the observer on the item view for
        // the removal step above.
        holder.itemView.setTag(R.id.profile_history_item_book_image_button, observer)
        // The observer is bound to the activity's lifecycle, so it stays active until that
        // activity is destroyed unless the next bind removes it.
        viewModel.editMode.observe(activity, observer)
        StatisticsBinder.bind(
            holder.itemView,
            AppStaticButtonStat(
                "book",
                AppStaticUtils.buildCbidParams(bean.cbid.toString())
            )
        )
        return true
    }

    private fun addToBookShelf(
        owner: FragmentActivity,
        fromID: Int,
        listener: JSAddToBookShelf.AddToBookShelfBehiviorListener
    ) {
        // When the user is not logged in, the add waits behind a login flow; the login callback
        // re-enters this method, which then takes the logged-in branch.
        if (!LoginManager.isLoggedIn()) {
            JSLogin(owner).apply {
                setNextLoginTask { loginState ->
                    // Retry once the login has succeeded
                    if (loginState == 1) {
                        // Any login state other than 1 drops the add without calling the listener.
                        addToBookShelf(owner, fromID, listener)
                    }
                }
            }.loginWithFrom(fromID)
        } else {
            JSAddToBookShelf(Init.applicationContext)
                .addByIdWithCallBack(bean.cbid.toString(), "1", listener)
        }
    }

    private fun updateBookshelfIcon(
        holder: CommonViewHolder,
        viewModel: XXProfileHistoryPageViewModel,
        isEditMode: Boolean
    ) {
        val addButton =
            holder.getView<ImageView>(R.id.profile_history_item_book_image_button)
        if (isEditMode) {
            // In edit mode the icon reflects the view model's selection set; in normal mode it
            // reflects whether the book is already on the shelf.
            if (viewModel.getSelectedCbids().contains(bean.cbid))
                addButton.setImageResource(R.drawable.bookshelf_icon_selected)
            else
                addButton.setImageResource(R.drawable.bookshelf_icon_not_selected)
        } else {
            if (isInBookshelf(bean.cbid)) {
                addButton.setImageResource(R.drawable.bookshelf_icon_add_already)
            } else {
                addButton.setImageResource(R.drawable.bookshelf_icon_add)
            }
        }
    }

    private fun isInBookshelf(id: Long): Boolean {
        // A book counts as being on the shelf when a bookmark lookup by its id string returns
        // non-null, and this lookup runs on every icon refresh.
        return BookmarkHandle.getInstance().queryBookmark("${id}") != null
    }
}
