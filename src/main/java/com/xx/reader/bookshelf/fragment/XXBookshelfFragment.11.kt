package com.xx.reader.bookshelf.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.bookshelf.DisplayMode
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.ui.BSSingleCategoryDialogFragment
import com.xx.reader.bookshelf.ui.DeleteBookDialog
import com.xx.reader.widget.XXBookTimeItemTitlePartView
import com.ixlefen.baseutil.YWResUtil

// This excerpt is one piece of XXBookshelfFragment. It covers the edit-mode header and footer,
// the category dialog, theme colouring, refresh, and resume and message handling.
// Members it uses that are declared in other parts of the class:
// private fun batchMoveToCategory(list: List<BookShelfNode>?, count: Int, category: BookShelfBookCategory)
// private fun checkFilterStatusAfterAction()
// private fun checkYoungerModeAndAction(action: () -> Unit)
// private fun exitEditMode()
// private fun findCategoryBookListFragment(): BSSingleCategoryDialogFragment?
// private fun getBackCancelDialog(): AlertDialog?
// fun getBookshelfViewModel(): BookshelfViewModel
// private fun initView(bookshelfRootView: View)
// private fun networkNotConnected(): Boolean
// private fun notifyBookshelfListChanged()
// private fun refreshInternalBook(list: List<InternalBook>?, count: Int)
// private fun refreshTime()
// fun requestBesterBook()
// fun requestBookshelfList()
// private fun requestInternlBook()
// private fun setBackground()
// private fun showSingleBookMoreActionDialog(activity: Activity, node: BookShelfNode?, flag: Boolean, position: Int, category: BookShelfBookCategory)
class XXBookshelfFragment : ReaderBaseFragment() {

    private var allList = mutableListOf<BookShelfNode>()

    companion object {
        // One countdown tick, in milliseconds.
        private const val LIMIT_TIME_DELAY: Long = 60000
        private const val LIMIT_TIME_MESSAGE: Int = 1001
    }

    private var bookshelfFilterll : LinearLayout? = null
    private var bookshelfEditTop: TextView? = null
    private var bookshelfEditGroup: TextView? = null
    private var bookshelfEditDelete: TextView? = null


    /**
     * 当前展示模式
     */
    private var curDisplayMode: DisplayMode = DisplayMode.GRID

    /**
     * 选中的全部
     */
    private var isSelectedAll = false

    /**
     * 编辑模式
     */
    private var isInEditMode = false

    private var isRefreshing = false

    private var bookshelfList: RecyclerView? = null

    private var notRegisterYoungerModeChangeReceiver = false
    private var limitTime: Long = 0
    private var mXXBookTimeItemView: XXBookTimeItemTitlePartView? = null
    private var mXXBookTimeItemViewll: LinearLayout? = null
    private var isLimit: Boolean = false
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? =null
    private var isFromReader = false
    private var ivFilterType: ImageView? = null
    private var ivSortTypeIcon: ImageView? = null

    private fun showSingleCategoryDialog(activity: Activity, node: BookShelfNode, position: Int) {
        if(activity !is FragmentActivity) return
        when (node) {
            is BookShelfBookCategory -> {
                val categoryDialog =
                    BSSingleCategoryDialogFragment.createWithDisplayMode(curDisplayMode == DisplayMode.LIST)
                categoryDialog.setBookCategory(node)

                categoryDialog.setOnActionListener(object :
                    BSSingleCategoryDialogFragment.OnActionListener {
                    override fun onNodeClick(node1: BookShelfNode?) {
                        showSingleBookMoreActionDialog(activity, node1, false, position, node)
                    }

                    override fun onMarkClick(mark: Mark?) {
                        // The reload flag is set only for a non-null context and mark. openBook is
                        // still called in every case.
                        if (context != null && mark != null) {
                            isFromReader = true
                        }
                        getBookshelfViewModel().openBook(context, mark)
                    }

                    override fun onBatchDelete(
                        category: BookShelfBookCategory?,
                        list: MutableList<BookShelfNode>?,
                        selectedMarks: MutableList<Mark>?
                    ) {
                        val totalBookCount = list?.size
                        val selectedBookCount = selectedMarks?.size
                        // The grouped wording is used only when every book in the group is
                        // selected. Two null sizes also count as equal.
                        val title = if (totalBookCount == selectedBookCount) {
                            "删除该分组与其中${totalBookCount}本书？"
                        } else {
                            "删除所选${totalBookCount}本书？"
                        }

                        val content = if (totalBookCount == selectedBookCount) {
                            "删除后同账号与其他设备将同步移除"
                        } else {
                            "删除后同账号与其他设备将同步移除，若删除分组内全部书籍，分组将一并删除。"
                        }

                        // Returns before building the dialog when the fragment is detached,
                        // because requireActivity below would throw.
                        if (this@XXBookshelfFragment.activity == null) return
                        val cancelDialog = DeleteBookDialog.newInstance(title, content)
                        cancelDialog.setDeleteCallback(
                            BatchDeleteCallback(this@XXBookshelfFragment, category, list, selectedMarks)
                        )
                        val fragmentManager = this@XXBookshelfFragment.requireActivity().supportFragmentManager
                        cancelDialog.show(fragmentManager, "DeleteBookDialog")
                    }

                    override fun onGroupSelected(selectedMarks: List<BookShelfNode>?) {
                        // A move from inside the category dialog passes a count of 1 and the
                        // dialog's own category.
                        batchMoveToCategory(selectedMarks, 1, node)
                    }
                })
                categoryDialog.show(
                    activity.supportFragmentManager,
                    "BSSingleCategoryDialogFragment"
                )
            }
        }
    }


    private fun singleDeleteBook(mark: Mark, bookShelfBookCategory: BookShelfBookCategory?) {
        val selectedList = mutableListOf<Mark>() // 用来存被选中的书
        selectedList.add(mark)
        // The mark is removed from the adapter nodes, the flat list and its category, so all three
        // stay in step.
        xxBookshelfListAdapter?.nodes?.remove(mark)
        allList.remove(mark)
        if (bookShelfBookCategory != null) {
            bookShelfBookCategory.markList.remove(mark)
            // A category that this deletion leaves empty is removed from the shelf as well.
            if (bookShelfBookCategory.markList.isEmpty()) {
                allList.remove(bookShelfBookCategory);
                xxBookshelfListAdapter?.removeNode(bookShelfBookCategory)
            }
            // 找到对应 Fragment 并刷新
            findCategoryBookListFragment()?.refreshCategoryBookList()
        }
        notifyBookshelfListChanged()
        checkFilterStatusAfterAction()
        // This runs after the removals so that it receives the remaining count.
        refreshInternalBook(
            getBookshelfViewModel().getInternalBookLiveData().value,
            allList.size
        )

    }


    /**
     * 注销广播接收器
     */
    private fun unRegisterReceiver() {
        val activity = activity ?: return
        try {
            ReceiverMonitor.unregisterReceiver(activity, youngerModeChangeReceiver)
            ReceiverMonitor.unregisterReceiver(activity, loginOutReceiver)
            ReceiverMonitor.unregisterReceiver(activity, loginOkReceiver)
            // The flag is set only when all three unregister calls return. If one throws, the
            // receivers after it are not unregistered, and the exception is only logged.
            notRegisterYoungerModeChangeReceiver = true
        } catch (e: Exception) {
            Logger.i("XXBookShelfFragment", "取消注册广播")
        }
    }

    private val youngerModeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }
    private val loginOkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }
    private val loginOutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }


    private fun updateEditHeaderAndFooter() {
        val selectedAll = isSelectedAll
        if (selectedAll) {
            editSelectedAllTv?.text = "取消全选"
            editSelectedAllIv?.background = YWResUtil.getDrawable2(context,R.drawable.bs_edit_bookshelf_selected)
        } else {
            editSelectedAllTv?.text = "全选"
            editSelectedAllIv?.background =YWResUtil.getDrawable2(context,R.drawable.bs_edit_bookshelf_unselected)
        }
        // The `!!` throws when the adapter has not been created yet, so this must run only after
        // the adapter is set.
        val selectedCount = xxBookshelfListAdapter?.getSelectedCount()!!
        if (selectedCount > 0) {
            bookshelfEditTop?.setTextColor(YWResUtil.getColor(context,R.color.neutral_content))
            bookshelfEditGroup?.setTextColor(YWResUtil.getColor(context,R.color.neutral_content))
            bookshelfEditDelete?.setTextColor(YWResUtil.getColor(context,R.color.negative_content))
            bookshelfEditDelete?.text = "删除(${xxBookshelfListAdapter?.getSelectedCount()})"
            // The title is worked out once here and captured by the click listener. Any change to
            // the selection must call this method again, or the dialog shows a stale count.
            val title = if (xxBookshelfListAdapter?.getSelectedCount() == 1) "删除本书？" else "删除所选${xxBookshelfListAdapter?.getSelectedCount()}本书？"
            bookshelfEditDelete?.setOnClickListener { view ->
                if (networkNotConnected()) {
                    EventTrackAgent.onClick(view)
                    return@setOnClickListener
                }
                if ((xxBookshelfListAdapter?.getBookCount() ?: 0) <= 0) {
                    EventTrackAgent.onClick(view)
                    return@setOnClickListener
                }
                val cancelDialog: DeleteBookDialog =
                    DeleteBookDialog.newInstance(title, "删除后同账号与其他设备将同步移除")
                cancelDialog.setDeleteCallback(UpdateEditDeleteCallback(this))
                val fragmentManager = requireActivity().supportFragmentManager
                cancelDialog.show(fragmentManager, "DeleteBookDialog")
                EventTrackAgent.onClick(view)
            }
        } else {
            bookshelfEditTop?.setTextColor(YWResUtil.getColor(context,R.color.disabled_content))
            bookshelfEditGroup?.setTextColor(YWResUtil.getColor(context,R.color.disabled_content))
            bookshelfEditDelete?.setTextColor(YWResUtil.getColor(context,R.color.disabled_content))
            bookshelfEditDelete?.text = "删除"
        }
        updateEditTopText()
    }

    private fun updateEditTopText() {
        // The top button text is only maintained while the adapter is in edit mode.
        if (xxBookshelfListAdapter?.editMode() != true)  return
        val extraNodes = xxBookshelfListAdapter?.getExtraNodes() ?: mutableListOf()
        if (extraNodes.isNotEmpty()) {
            // The button offers pinning if any extra node is not fixed at top. Only when all of
            // them are pinned does it offer to cancel pinning.
            val hasNoTopItem = extraNodes.any { !it.isFixedAtTop }
            if (hasNoTopItem) {
                bookshelfEditTop?.text = YWResUtil.getString2(context,R.string.bs_top_book)
            } else {
                bookshelfEditTop?.text = YWResUtil.getString2(context,R.string.bs_cancel_top_book)
            }
        } else {
            // 默认置顶书籍
            bookshelfEditTop?.text = YWResUtil.getString2(context,R.string.bs_top_book)
        }
    }

    /** 编辑标题 */
    private var editSelectedAllIv: ImageView? = null
    private var editSelectedAllTv: TextView? = null

    override fun createThemeChangeCallBack(): ISkinnableActivityProcessor.Callback {
        return object : ISkinnableActivityProcessor.Callback {
            override fun onPreThemeChanged() {

            }

            override fun onPostThemeChanged() {
                // The icon tints hold a colour resolved at call time, so they must be reapplied
                // after every theme change.
                setBackground()
                val neutralContentColor = YWResUtil.getColor(context,R.color.neutral_content)
                ivFilterType?.imageTintList = ColorStateList.valueOf(neutralContentColor)
                ivSortTypeIcon?.imageTintList = ColorStateList.valueOf(neutralContentColor)
            }
        }
    }

    fun doRefresh(smoothScroll: Boolean) {
        // This guard only reads isRefreshing; a second call while it is true does nothing.
        if (isRefreshing) {
            return
        }
        if (activity == null) return
        if (!isAdded) return
        // The jump to the top is immediate, not animated, even when smoothScroll is true.
        if (smoothScroll) {
            // 滚动到顶部
            bookshelfList?.scrollToPosition(0)
        }
        // The shelf list is always requested. The other requests go through
        // checkYoungerModeAndAction.
        requestBookshelfList()
        checkYoungerModeAndAction {
            getBookshelfViewModel().refreshData()
            requestBesterBook()
            requestInternlBook()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bs_frag_bookshelf_layout, container, false)
        initView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Receivers are unregistered after the view is destroyed, not when the fragment itself is
        // destroyed.
        unRegisterReceiver()
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (isInEditMode) {
                    exitEditMode()
                    return true
                } else {
                    // Back outside edit mode is always consumed. The dialog shows only when one
                    // exists and the activity is not finishing.
                    getBackCancelDialog()?.takeIf {
                        activity != null && !requireActivity().isFinishing
                    }?.show()
                    return true
                }
            }

            // Menu key presses are consumed with no action.
            KeyEvent.KEYCODE_MENU -> {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // The flag comes from opening a book in the category dialog. The shelf list is reloaded
        // once on return and the flag is cleared first, so later resumes skip the reload.
        if(isFromReader) {
            isFromReader = false
            requestBookshelfList()
        }
        checkYoungerModeAndAction {
            getBookshelfViewModel().refreshData()
        }
    }

    override fun onSameTabClick() {
        super.onSameTabClick()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            LIMIT_TIME_MESSAGE -> {
                // Each tick takes one LIMIT_TIME_DELAY (60000 ms, one minute) off the remaining
                // time. For example, 150000 goes to 90000, then 30000, then -30000, and that last
                // tick ends the countdown.
                limitTime -= LIMIT_TIME_DELAY
                if (limitTime <= 0) {
                    // Once the time reaches zero or below, any tick still queued is dropped, so
                    // the hidden countdown views are not updated again.
                    getHandler().takeIf { it.hasMessages(LIMIT_TIME_MESSAGE) }?.removeMessages(LIMIT_TIME_MESSAGE)
                    mXXBookTimeItemViewll?.visibility = View.GONE
                    bookshelfFilterll?.visibility = View.GONE
                    isLimit = false
                } else {
                    Logger.i("XXBookShelfFragment", "本地计时，限免还剩$limitTime", true)
                    mXXBookTimeItemView?.setData(limitTime, 0)
                    //刷新时间
                    refreshTime()
                }
                return true
            }
        }
        return false
    }

    fun isSelectedAll() :Boolean{
        return isSelectedAll
    }

}
