/*
 * Drives the views of a history list page on top of a common page-frame delegate. createViewParams
 * tells the base frame which layout and view ids to use, and initRootView then binds the title bar
 * and bottom bar views from the inflated root. The title bar has two modes: switchToManageState
 * hides back and manage and shows select-all, the selected-count subtitle, finish and the bottom
 * batch bar, while switchToNormalState undoes that. setSelectedCount feeds updateBatchButtons, so
 * the batch buttons follow the current selection count. Every lateinit field is assigned in
 * initRootView, so the state methods must not run before it.
 */
package com.xx.reader.profilehistory

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil

class XXProfileHistoryPageViewDelegate(_context: Context) : CommonPageFrameViewDelegate(_context) {

    //  title
    lateinit var titleContainer: View
    lateinit var titleLeftBack: ImageView
    lateinit var titleText: TextView
    lateinit var titleManage: TextView
    lateinit var titleSelectAllImg: ImageView
    lateinit var titleSelectAll: TextView
    lateinit var titleSubTv: TextView
    lateinit var titleFinish: TextView
    lateinit var topDivider: View
    lateinit var emptyView: View

    //  bottom
    lateinit var bottomContainer: View
    lateinit var batchAddBtn: TextView
    lateinit var batchDeleteBtn: TextView

    /**
     * Alias for the base frame's root view, so the bind methods read as lookups in the page
     * content.
     */
    private val contentView: View
        get() = rootView

    override fun createViewParams(): PageFrameViewParams {
        val builder = PageFrameViewParams.Builder(R.layout.xx_profile_history_container, R.id.list_layout).setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout).setLoadMoreView(CommonLoadMoreView())
        return builder.build()
    }

    override fun initRootView(contentView: View) {
        bindTitleViews()
        bindBottomViews()
        // The cast throws if default_progress inside the error view is not a LottieAnimationView.
        LottieUtil.applyLoadingAnimation(context, errorView.findViewById(R.id.default_progress) as LottieAnimationView)
        // The page's own empty placeholder is looked up here, separately from the ids given to the
        // frame builder.
        emptyView = contentView.findViewById(R.id.profile_history_empty)
        addVisibleView(emptyView)

    }

    /**
     * Select-all, subtitle and finish start hidden so the page opens in normal mode, matching
     * switchToNormalState apart from the manage entry.
     */
    private fun bindTitleViews() {
        titleContainer = contentView.findViewById(R.id.profile_history_title_container)
        titleLeftBack = contentView.findViewById(R.id.profile_history_left_back)
        titleText = contentView.findViewById(R.id.profile_history_title)
        titleManage = contentView.findViewById(R.id.profile_history_manager)
        titleSelectAllImg = contentView.findViewById(R.id.profile_history_select_all_img)
        titleSelectAllImg.setVisibility(View.GONE)
        titleSelectAll = contentView.findViewById(R.id.profile_history_select_all)
        titleSelectAll.setVisibility(View.GONE)
        titleSubTv = contentView.findViewById(R.id.profile_history_subtitle)
        titleSubTv.setVisibility(View.GONE)
        titleFinish = contentView.findViewById(R.id.profile_history_finish)
        titleFinish.setVisibility(View.GONE)
        topDivider = contentView.findViewById(R.id.top_divider)
        // Changing the existing params in place pushes the title bar below the status bar; the
        // cast assumes the parent gives margin layout params.
        val lp = titleContainer.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = CommonConstant.STATUS_BAR_HEIGHT
    }

    private fun bindBottomViews() {
        bottomContainer = contentView.findViewById(R.id.profile_history_bottom_container)
        bottomContainer.setVisibility(View.GONE)
        batchAddBtn = contentView.findViewById(R.id.profile_history_batch_add)
        batchDeleteBtn = contentView.findViewById(R.id.profile_history_batch_delete)
    }

    /**
     * Enabled state is set on every API level, but the matching text colour and drawable tint are
     * applied only from API 23, where compoundDrawableTintList exists; below that, the buttons
     * keep their layout colours.
     */
    fun updateBatchButtons(enabled: Boolean) {
        batchAddBtn.setEnabled(enabled)
        batchDeleteBtn.setEnabled(enabled)
        val color = if (enabled) {
            YWResUtil.getColor(context, R.color.neutral_content)
        } else {
            YWResUtil.getColor(context, R.color.disabled_content)
        }
        if (Build.VERSION.SDK_INT >= 23) {
            batchAddBtn.compoundDrawableTintList = ColorStateList.valueOf(color)
            batchDeleteBtn.compoundDrawableTintList = ColorStateList.valueOf(color)
            batchAddBtn.setTextColor(color)
            batchDeleteBtn.setTextColor(color)
        }
    }

    /**
     * Resetting the check image and the count to 0 means manage mode always starts with nothing
     * selected and the batch buttons disabled.
     */
    fun switchToManageState() {
        titleLeftBack.setVisibility(View.GONE)
        titleManage.setVisibility(View.GONE)
        setSelectAllChecked(false)
        // 显示全选、已选数
        titleSelectAllImg.setVisibility(View.VISIBLE)
        titleSelectAll.setVisibility(View.VISIBLE)
        setSelectedCount(0)
        titleSubTv.setVisibility(View.VISIBLE)
        titleFinish.setVisibility(View.VISIBLE)
        bottomContainer.setVisibility(View.VISIBLE)
    }

    /**
     * The caller decides whether the manage entry comes back; passing false leaves only the back
     * button in the title.
     */
    fun switchToNormalState(isManageVisible: Boolean) {
        titleSelectAllImg.setVisibility(View.GONE)
        titleSelectAll.setVisibility(View.GONE)
        titleSubTv.setVisibility(View.GONE)
        titleFinish.setVisibility(View.GONE)
        bottomContainer.setVisibility(View.GONE)
        titleLeftBack.setVisibility(View.VISIBLE)
        setTitleManageVisible(isManageVisible)
    }

    fun setTitleManageVisible(visible: Boolean) {
        if (visible) {
            titleManage.setVisibility(View.VISIBLE)
        } else {
            titleManage.setVisibility(View.GONE)
        }
    }

    /**
     * A count of 3 puts 3 into the subtitle and enables both batch buttons, while 0 disables them,
     * so the buttons cannot act on an empty selection.
     */
    fun setSelectedCount(count: Int) {
        titleSubTv.setText("已选$count" + "条")
        updateBatchButtons(count != 0)
    }

    /**
     * Only the icon changes here; no checked state is stored, so callers must keep it in sync with
     * their own selection.
     */
    fun setSelectAllChecked(checked: Boolean) {
        if (checked) {
            titleSelectAllImg.setImageResource(R.drawable.bookshelf_icon_selected)
        } else {
            titleSelectAllImg.setImageResource(R.drawable.bookshelf_icon_not_selected)
        }
    }
}
