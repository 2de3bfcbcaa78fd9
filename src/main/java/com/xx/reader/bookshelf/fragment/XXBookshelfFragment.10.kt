package com.xx.reader.bookshelf.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.EnumFilterType
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.FilterTypeAdapter
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.ui.BSCategoryMoreActionDialog
import com.xx.reader.bookshelf.ui.SingleBookMoreDialogFragment
import com.xx.reader.bookshelf.ui.SortActionMenu
import com.xx.reader.bookshelf.ui.XxBookshelfMoreActionMenu
import com.ixlefen.baseutil.YWResUtil

class XXBookshelfFragment : ReaderBaseFragment() {

    private var bookshelfMenu : LinearLayout? = null
    private var llSortType : LinearLayout? = null
    private var tvSortType : TextView? = null
    private var rvFilterType : RecyclerView? = null
    private var xxGuideView : ImageView? = null
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null
    private var curDisplayMode: DisplayMode = DisplayMode.GRID
    private var curSortMode = SortBy.LATEST_READ
    private var welfareUrl:String? = null
    private var currentFilterType = FilterType.defaultType()
    private var filterTypeAdapter : FilterTypeAdapter? = null
    private val filterTypeList = mutableListOf<FilterType>()
    private var allList = mutableListOf<BookShelfNode>()
    private var updateList = mutableListOf<BookShelfNode>()
    private  val finishedList = mutableListOf<BookShelfNode>()
    private  val continueList = mutableListOf<BookShelfNode>()
    private  val notReadList = mutableListOf<BookShelfNode>()
    private  val limitFreeList = mutableListOf<BookShelfNode>()
    private var filterExpandStatus = false
    private var filterAnimating = false

    companion object

    private fun setSortTypeText(sortBy: SortBy) {
        when(sortBy){
            SortBy.LATEST_READ ->{
                tvSortType?.text = YWResUtil.getString2(context, com.xx.reader.bookshelf.impl.R.string.bs_recently_read)
            }
            SortBy.LATEST_UPDATE ->{
                tvSortType?.text = YWResUtil.getString2(context, com.xx.reader.bookshelf.impl.R.string.bs_recently_update)
            }
            else ->{
                tvSortType?.text = YWResUtil.getString2(context, com.xx.reader.bookshelf.impl.R.string.bs_recently_read)
            }
        }

    }


    private fun showCategoryMoreActionDialog(activity: Activity, node: BookShelfNode) {
        // Both type checks log and return, so no dialog is shown for a plain Activity or a
        // non-category node.
        if (activity !is FragmentActivity) {
            Logger.e(
                "XXBookShelfFragment",
                "[showCategoryMoreActionDialog] failed." +
                        "activity cannot cast FragmentActivity", true
            )
            return
        }
        if (node !is BookShelfBookCategory) {
            Logger.e(
                "XXBookShelfFragment",
                "[showCategoryMoreActionDialog] failed." +
                        "bookShelfNode cannot cast BookShelfBookCategory", true
            )
            return
        }
        val dialog = BSCategoryMoreActionDialog.newInstance()
        dialog.setOnBookCategoryOperateListener(object :
            BSCategoryMoreActionDialog.OnCategoryOperateListener {
            override fun onRenamed(
                category: BookShelfBookCategory?,
                newCategoryName: String?
            ) {
                // The adapter is re-sorted and the list refreshed before the rename is passed to
                // the view model.
                xxBookshelfListAdapter?.sortNodes()
                notifyBookshelfListChanged()
                bookshelfViewModel.renameCategory(category, newCategoryName)

            }

            override fun onMoveToGroup(category: BookShelfBookCategory?) {
                if (category != null) {
                    batchMoveToCategory(listOf<BookShelfNode>(category), 0)
                }
                dialog.dismiss()
            }

            // The fixed-at-top state is inverted from the category's current value. With a null
            // category the dialog stays open.
            override fun onToggleTop(category: BookShelfBookCategory?) {
                if (category != null) {
                    val newBookTop = !category.isFixedAtTop()
                    bookshelfViewModel.setBooksFixedAtTop(context, newBookTop, listOf(category), true)
                    dialog.dismiss()
                }
            }

            // Delete is forwarded even when the category is null, and the dialog then closes.
            override fun onDelete(category: BookShelfBookCategory?) {
                deleteBookAndCategory(category)
                dialog.dismiss()
            }
        })
        dialog.fillData(node)
        dialog.show(activity.supportFragmentManager, "BSCategoryMoreActionDialog")
    }


    private fun showFilterTypePop() {
        // This is a toggle. An open filter row always collapses, even mid-animation, and the row
        // is hidden at once before the collapse animation runs.
        if (filterExpandStatus) {
            filterExpandStatus = false
            rvFilterType?.visibility = View.GONE
            executeFilterAnimator(false)
            return
        }
        // An opening request is ignored while an animation runs, but a closing request above is
        // not.
        if (filterAnimating){
            return
        }
        if (xxBookshelfListAdapter==null){
            return
        }
        // allList is filled from the adapter only while it is empty, and later opens reuse it.
        // This matters because picking a filter replaces the adapter's nodes with a subset, so
        // allList remains the only full set behind the "ALL" filter.
        if(allList.isEmpty()){
           xxBookshelfListAdapter?.nodes?.let {
            allList.addAll(it)
           }
        }
        // With no books, the user gets a toast and the row stays closed.
        if (allList.isEmpty()){
            ReaderToast.makeTextWithMessage( context, "请先添加书籍哦", 0).show()
            return
        }
        // The sublists are cleared before each regrouping. Without this, reopening the row would
        // add every book again.
        updateList.clear()
        finishedList.clear()
        continueList.clear()
        notReadList.clear()
        limitFreeList.clear()
        allList.forEach {
            filterBookToList(it, updateList, finishedList, continueList, notReadList, limitFreeList)
        }
        Logger.i("XXBookShelfFragment", "updateList = ${updateList.size}")
        Logger.i("XXBookShelfFragment", "finishedList = ${finishedList.size}")
        Logger.i("XXBookShelfFragment", "continueList = ${continueList.size}")
        Logger.i("XXBookShelfFragment", "unreadList = ${notReadList.size}")
        Logger.i("XXBookShelfFragment", "limitTimeFreeList = ${limitFreeList.size}")
        rvFilterType?.visibility = View.VISIBLE
        // The order of these calls sets the order of the filter chips: all, update, limit free,
        // not read, finished, continue.
        filterTypeList.clear()
        addFilterType(filterTypeList, allList, EnumFilterType.ALL)
        addFilterType(filterTypeList, updateList, EnumFilterType.UPDATE)
        addFilterType(filterTypeList,limitFreeList, EnumFilterType.LIMIT_FREE)
        addFilterType(filterTypeList,notReadList, EnumFilterType.NOT_READ)
        addFilterType(filterTypeList,finishedList, EnumFilterType.FINISHED)
        addFilterType(filterTypeList,continueList, EnumFilterType.CONTINUE)
        if(filterTypeList.isNotEmpty()){
            rvFilterType?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
            filterTypeAdapter = FilterTypeAdapter(context,filterTypeList)
            filterTypeAdapter?.onClickAction = {
                    if (it.enumFilterType != currentFilterType.enumFilterType ){
                        currentFilterType = it
                        // The selection is reset on every entry so that only the entry matching
                        // the current filter type stays selected.
                        filterTypeList.forEach {
                            it.isSelected =it.enumFilterType==currentFilterType.enumFilterType
                        }
                        changeLlFilterTypeUi(it)
                        // This when is used as an expression, so it must cover every
                        // EnumFilterType. A new enum value will not compile until it gets a list
                        // here.
                        val list = when(it.enumFilterType) {
                            EnumFilterType.ALL -> {
                                allList
                            }
                            EnumFilterType.UPDATE -> {
                                updateList
                            }
                            EnumFilterType.FINISHED -> {
                                finishedList
                            }
                            EnumFilterType.CONTINUE -> {
                                continueList
                            }
                            EnumFilterType.NOT_READ -> {
                                notReadList
                            }
                            EnumFilterType.LIMIT_FREE -> {
                                limitFreeList
                            }
                        }


                        filterTypeAdapter?.notifyDataSetChanged()
                        // The adapter's nodes are cleared and refilled from the chosen list.
                        // allList was filled by addAll, so it is a separate list, and clearing the
                        // adapter does not empty it.
                        xxBookshelfListAdapter?.nodes?.clear()
                        xxBookshelfListAdapter?.nodes?.addAll(list)
                        xxBookshelfListAdapter?.sortNodes()
                        notifyBookshelfListChanged()
                    }
            }
            rvFilterType?.adapter = filterTypeAdapter
        }
        // The row is marked open and animated even when filterTypeList ended up empty.
        filterExpandStatus = true
        executeFilterAnimator(true)
    }

    private fun showGuide(){
        // The guide shows only while the config flag is set. Tapping it clears the flag, so it
        // does not come back, and opens welfareUrl only when that is non-empty.
        if (XXBookShelfConfig.needShowGuide()){
            xxGuideView?.visibility = View.VISIBLE
            xxGuideView?.setOnClickListener {
                XXBookShelfConfig.setNeedShowGuide(false)
                 xxGuideView?.visibility = View.GONE
                if (!TextUtils.isEmpty(welfareUrl)){
                    URLCenter.excuteURL(requireActivity(), welfareUrl)
                }
                EventTrackAgent.onClick(it)
            }
            // Each view pulses in scale 1.0 → 0.9 → 1.0. Setting the AnimatorSet duration to 1000
            // applies it to both children, so each pulse takes one second and repeats without end.
            val xGuideViewPropertyValuesHolder = ObjectAnimator.ofFloat(xxGuideView, "scaleX", 1.0f, 0.9f, 1.0f)
            val yGuideViewPropertyValuesHolder = ObjectAnimator.ofFloat(xxGuideView, "scaleY", 1.0f, 0.9f, 1.0f)
            xGuideViewPropertyValuesHolder.repeatCount = ObjectAnimator.INFINITE
            yGuideViewPropertyValuesHolder.repeatCount = ObjectAnimator.INFINITE
            val animatorSet = AnimatorSet()
            animatorSet.duration = 1000
            animatorSet.play(xGuideViewPropertyValuesHolder).with(yGuideViewPropertyValuesHolder)
            xxGuideView?.visibility = View.VISIBLE
            animatorSet.start()
        }else{
            xxGuideView?.visibility = View.GONE
        }
    }

    private fun showMoreMenu() {
        val ctx = requireContext()
        val menu = XxBookshelfMoreActionMenu(ctx)
        menu.displayMode = curDisplayMode
        menu.menuClickListener = object : XxBookshelfMoreActionMenu.XxBookshelfMenuClickListener {
            override fun onDisplayModeSwitch(displayMode: DisplayMode) {
                changeDisplayMode(displayMode)
            }

            override fun onEditClick(v: View) {
                // Edit mode needs a login and a non-empty list. A logged-out tap starts login
                // instead, which requires the host activity to be a ReaderBaseActivity.
                if (LoginManager.isLogin()) {
                    if (xxBookshelfListAdapter?.nodes?.isNullOrEmpty() == false) {
                        goToEditMode()
                    }
                } else {
                    (activity as ReaderBaseActivity).startLogin()
                }
            }
        }
        menu.showAsDropDownAt(bookshelfMenu)
    }
    /**
     *  排序
     * */
    private fun showSelectSortTypePop() {
        val context = context
        if (context != null) {
            val sortActionMenu = SortActionMenu(context,curSortMode)
            sortActionMenu.clickListener = object : SortActionMenu.ClickListener {

                override fun onSortSelected(sortBy: SortBy) {
                    // Choosing the current sort again changes nothing.
                    if (sortBy==curSortMode){
                        return
                    }
                    // The label is updated before the sort change is applied.
                    setSortTypeText(sortBy)
                    changeSortMode(sortBy, true)
                }

                override fun onDismiss() {
                    setBackgroundAlpha(1.0f)
                }
            }
            sortActionMenu.showAsDropDown(llSortType,-YWResUtil.dipToPx(20))
        }
        // The background dims to 0.7 while the sort menu is open. The menu's onDismiss restores it
        // to 1.0.
        setBackgroundAlpha(0.7f)
    }


    private fun showSingleBookMoreActionDialog(
        activity: Activity,
        node: BookShelfNode,
        isCommonItemClick: Boolean,
        itemPosition: Int,
        category: BookShelfBookCategory?
    ){
        // A single log line covers both failures, a non-FragmentActivity host and a node that is
        // not a Mark.
        if (activity !is FragmentActivity || node !is Mark) {
            Logger.e(
                "XXBookShelfFragment",
                "[showSingleBookMoreActionDialog] failed.", true
            )
            return
        }
        val dialog: SingleBookMoreDialogFragment =
            SingleBookMoreDialogFragment.newInstance(node, isCommonItemClick, itemPosition)
        // The dialog receives the active filter type, which is the one last picked in the filter
        // row.
        dialog.setEnumFilterType(currentFilterType.enumFilterType)
        dialog.setOnClickListener(object : SingleBookMoreDialogFragment.OnClickListener {

            override fun onCategoryRequested(
                curBook: Mark,
                pos: Int
            ) {
                moveMarkToCategory(curBook, pos, category)
                dialog.dismiss()
            }

            override fun onTopToggled(
                context: Context?,
                newBookTop: Boolean,
                booksForUpdateTop: List<BookShelfNode>?
            ) {
                bookshelfViewModel.setBooksFixedAtTop(
                    context,
                    newBookTop,
                    booksForUpdateTop,
                    true
                )
                dialog.dismiss()
            }

            // Unlike the other callbacks, deleting a book does not dismiss the dialog here.
            override fun onBookDeleted(book: Mark) {
                singleDeleteBook(book, category)
            }
        })
        dialog.setGravity(Gravity.BOTTOM)
        dialog.show(activity.supportFragmentManager)
        }

}
