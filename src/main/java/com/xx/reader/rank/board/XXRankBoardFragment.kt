/*
 * Shows one ranking tab as a left column of group rows and a paged list on the right for the
 * chosen column id. On launch it reads the tab and options from the launch extras, builds the left
 * rows, resolves which row and column id to select, and loads page 1. Results arrive in onDataInit
 * and onDataAddMore, which advance pageIndex and allow left taps again. The fields
 * currentPosition, cId, pageIndex and isLeftTabClickable are shared by every load path. The
 * companion slot sCId carries a column id from outside and is used once, at launch or on resume.
 */
package com.xx.reader.rank.board

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.StringRes
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.rank.bean.RankGroupBean
import com.xx.reader.rank.bean.RankTabBean
import com.xx.reader.rank.bean.RankTierBean
import com.xx.reader.rank.bean.XXRankListDispatchBean
import com.xx.reader.rank.board.item.XXRankBoardHeaderItem
import com.xx.reader.rank.board.view.XXRankLeftTabCommonView
import com.xx.reader.rank.board.view.XXRankLeftTabController
import com.xx.reader.rank.board.view.XXRankLeftTabSplitView
import com.ixlefen.reader.zebra.loader.ObserverEntity
import java.io.Serializable

class XXRankBoardFragment : BasePageFrameFragment<XXRankBoardViewDelegate, XXRankBoardViewModel>() {

    /**
     * Index into the left adapter, where split rows also take positions, of the selected group
     * row.
     */
    internal var currentPosition: Int = 0
        private set

    /**
     * Column id sent with every request; loadData sends 0 when it is null.
     */
    var cId: Int? = null
        private set

    private var rankTab: RankTabBean? = null

    /**
     * One-based page number sent as "pagestamp"; set back to 1 before each fresh load and raised
     * after each valid result.
     */
    private var pageIndex = 1

    private var pageSize = DEFAULT_PAGE_SIZE

    /**
     * False from each loadData until a data callback runs, so left taps made during a request are
     * ignored.
     */
    private var isLeftTabClickable = true

    private var hasHeaderItem = false

    /**
     * The order matters: rankTab must be parsed before the rows are built, and the rows must exist
     * before initCurrentPositionAndCId, which reads the adapter and the list children.
     */
    protected override fun onLaunchSuccess(container: View, pageInfo: Bundle, bundle: Bundle?) {
        //初始化成员变量
        initMemberByPageInfo(pageInfo)
        //刷新左tab
        refreshLeftTab(rankTab?.rankTiers)
        //初始化当前位置和cId
        initCurrentPositionAndCId()
        //左tab选中
        selectLeftTab(currentPosition)
        //按钮点击事件
        initOnClickListener()
        //刷新页码
        resetPageIndex()
        //加载数据
        loadData(0)
        //打点
        StatisticsBinder.bindPageStatistical((mPageFrameView as XXRankBoardViewDelegate).rootView) { statisticsElement -> statisticsElement?.put("pdid", "ranking_list_page") }
    }

    private fun initMemberByPageInfo(bundle: Bundle?) {
        LaunchParams.parse(bundle)
            ?.extras
            ?.let { extras ->
                val serializable: Serializable? = extras.getSerializable(RANK_TAB_DATA)
                // Any other Serializable type is ignored, so rankTab stays as it was.
                if (serializable == null || serializable is RankTabBean) {
                    rankTab = serializable as RankTabBean?
                }
                // 优先使用外部指定的cId，使用后清空
                cId = sCId?.let {
                    sCId = null
                    return@let it
                } ?: extras.getInt("cId")
                pageSize = extras.getInt("pagesize", DEFAULT_PAGE_SIZE)
            }
    }

    private fun refreshLeftTab(list: MutableList<RankTierBean>?) {
        // The row views are built once here, and the adapter returns these same instances instead
        // of inflating new ones.
        val tabs = convertTiersToLeftTabs(list)
        val leftTabView = (mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()
        leftTabView?.adapter = object : BaseAdapter() {
            override fun getCount() = tabs.size
            override fun getItem(position: Int) = tabs[position]
            override fun getItemId(position: Int) = position.toLong()
            // 直接复用已创建的tab view
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                return convertView ?: tabs[position]
            }
        }
        (mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.setOnItemClickListener { _, _, position, _ ->
            if (isLeftTabClickable && currentPosition != position) {
                val lastTab = if (position in 0 until (((mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.adapter?.count) ?: 0)) {
                    val absView = (mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.getItemView(position)
                    when (absView) {
                        is XXRankLeftTabController -> {
                            // Tapping a split row does nothing.
                            if (absView.isSplit()) {
                                return@setOnItemClickListener
                            }
                            absView.getData().let {
                                when (it) {
                                    is RankGroupBean? -> it
                                    else -> null
                                }
                            }
                        }
                        else -> null
                    }
                } else {
                    null
                }
                // A group with no qurl, or a row that is not a group, selects that row and reloads
                // page 1 for the group's column. A group with a qurl opens its link and keeps the
                // current selection.
                if (lastTab?.qurl.isNullOrEmpty()) {
                    selectLeftTab(position)
                    currentPosition = position
                    cId = findSelectedCId(getGroupBeanByPosition(currentPosition))
                    resetPageIndex()
                    loadData(0)
                } else {
                    try {
                        URLCenter.excuteURL(activity, lastTab?.qurl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun resetPageIndex() {
        pageIndex = 1
    }

    /**
     * 左侧tab选中
     */
    internal fun selectLeftTab(position: Int) {
        // Positions outside the adapter are ignored. Otherwise every non-split row is set selected
        // only when it matches the position.
        if (position in 0 until (((mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.adapter?.count) ?: 0)) {
            for (i in 0 until ((mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.childCount ?: 0)) {
                val absView = (mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.getItemView(i)
                when (absView) {
                    is XXRankLeftTabController -> {
                        if (!absView.isSplit()) {
                            absView.setIsSelected(i == position)
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据rankTiers构造左侧列表
     */
    private fun convertTiersToLeftTabs(list: MutableList<RankTierBean>?): List<View> {
        return mutableListOf<View>().apply {
            if (list == null) {
                return@apply
            }
            // Sorts the caller's list in place, with a null order treated as 0. Tiers whose order
            // is 0 or null get no rows.
            list.sortWith(compareBy { it.order ?: 0 })
            list.forEachIndexed { index, tier ->
                if ((tier.order ?: 0) == 0) {
                    return@forEachIndexed
                }
                // The map is used only for its side effect of adding views. A split follows each
                // tier that has groups, except the tier at the last index. For example, with tiers
                // of order 0, 1 and 2, the first adds nothing, the second adds its groups and a
                // split, and the third adds only its groups.
                tier.rankGroups?.map { group ->
                    val customView = XXRankLeftTabCommonView(mContext)
                    customView.setData(group)
                    // The "did" value is the group's selected column id, or the first column's id,
                    // or 0.
                    StatisticsBinder.bindStatistical(customView) {
                        it?.put("dt", "list_id")
                        it?.put(
                            "did",
                            "${findSelectedCId(group) ?: 0}"
                        )
                        it?.put("x2", "3")
                        it?.put(
                            "x5",
                            AppStaticUtils.buildKeyValueJson(
                                "cate",
                                getTabName()
                            )
                        )
                    }
                    add(customView)
                }?.also {
                    // 最后一项不加分割线
                    if (index != list.size - 1) {
                        add(XXRankLeftTabSplitView(mContext))
                    }
                }
            }
        }
    }

    protected override fun onCreatePageFrameViewDelegate(context: Context): XXRankBoardViewDelegate {
        return XXRankBoardViewDelegate(context)
    }

    protected override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<XXRankBoardViewModel> {
        return XXRankBoardViewModel::class.java
    }

    /**
     * Page 1 must be set before the base refresh builds its request through loadData.
     */
    override fun onRefresh() {
        resetPageIndex()
        super.onRefresh()
    }

    /**
     * Each caller's bundle gets the current cId (null sends 0), tabId (-1 when there is no tab),
     * page and page size.
     */
    override fun loadData(type: Int, bundle: Bundle?) {
        val args = (bundle ?: Bundle()).apply {
            putInt("cId", cId ?: 0)
            putInt("tabId", rankTab?.tabId ?: -1)
            putInt("pagestamp", pageIndex)
            putInt("pagesize", pageSize)
        }
        isLeftTabClickable = false
        super.loadData(type, args)
    }

    /**
     * Does nothing before the view is attached and ready. A pagestamp of 0 or null in the response
     * marks the list as fully loaded.
     */
    override fun onChanged(entity: ObserverEntity<*>) {
        super.onChanged(entity)
        if (mContext == null || !isFrameworkReady) {
            return
        }
        ((entity.zebra.data as XXRankListDispatchBean?)?.data)?.also { data ->
            if ((data.pagestamp ?: 0) != 0) {
                return
            } else {
                mAdapter.loadMoreEnd()
            }
        }
    }

    /**
     * For a valid result, it may put a header at index 0, replaces all items and scrolls to the
     * top. Otherwise it shows the empty view. In both cases the page only advances when the data
     * is valid, and left taps are allowed again.
     */
    override fun onDataInit(entity: ObserverEntity<*>) {
        if (checkDataStatus(entity)) {
            hasHeaderItem = false
            val dataList = entity.zebra.viewBindItems
            if (checkNeedAddHeader()) {
                getGroupBeanByPosition(currentPosition)?.let { groupBean ->
                    val boardHeaderItem = XXRankBoardHeaderItem(groupBean)
                    boardHeaderItem.setListener(object : XXRankBoardHeaderItem.OnSelectColumnListener {
                        // Picking a column in the header changes only cId and reloads page 1; the
                        // left selection stays the same.
                        override fun onColumnSelected(cId: Int?) {
                            this@XXRankBoardFragment.cId = cId
                            resetPageIndex()
                            loadData(0)
                        }
                    })
                    dataList?.add(0, boardHeaderItem)
                    hasHeaderItem = true
                }
            }
            mAdapter.setNewData(dataList)
            (mPageFrameView as XXRankBoardViewDelegate).recyclerView?.scrollToPosition(0)

            mAdapter.loadMoreComplete()
            (mPageFrameView as XXRankBoardViewDelegate).showView((mPageFrameView as XXRankBoardViewDelegate).recyclerView)
        } else {
            (mPageFrameView as XXRankBoardViewDelegate).showView((mPageFrameView as XXRankBoardViewDelegate).emptyView)
        }
        accentPageIndex(entity)
        isLeftTabClickable = true
    }

    /**
     * A group with that exact title always gets a header. Otherwise it needs an intro, or
     * isShowTab true with at least one column. For example, no intro, isShowTab true and an empty
     * column list gives false.
     */
    private fun checkNeedAddHeader(): Boolean {
        val groupBean = getGroupBeanByPosition(currentPosition)
        if ("潇湘票榜" == groupBean?.gTitle) {
            return true
        }
        // 没有简介也没有选项卡时无需展示
        if (groupBean?.gIntro == null && (groupBean?.isShowTab != true || groupBean?.rankColumns.isNullOrEmpty())) {
            return false
        }
        return true
    }

    /**
     * An empty success ends load-more without moving the page. A failure shows the load-more
     * failure state. Left taps are allowed again in every case.
     */
    override fun onDataAddMore(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            val dataList = entity.zebra.viewBindItems
            if (dataList.isNullOrEmpty()) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.addData(dataList)
                mAdapter.loadMoreComplete()
                accentPageIndex(entity)
            }
        } else {
            mAdapter.loadMoreFail()
        }
        isLeftTabClickable = true
    }

    private fun accentPageIndex(entity: ObserverEntity<*>) {
        if (checkDataStatus(entity)) {
            pageIndex++
        }
    }

    /**
     * The position must be below the adapter count, because getItem reads the tab list by index.
     * Only common rows return a group; splits and other views return null.
     */
    private fun getGroupBeanByPosition(position: Int): RankGroupBean? {
        return when (val absView = (mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.adapter?.getItem(position)) {
            is XXRankLeftTabCommonView -> {
                absView.getData().let {
                    when (it) {
                        is RankGroupBean? -> it
                        else -> null
                    }
                }
            }
            else -> null
        }
    }

    /**
     * The empty view's button shows errorView, then reloads from page 1.
     */
    private fun initOnClickListener() {
        val customEmptyView = (mPageFrameView as XXRankBoardViewDelegate).emptyView
        if (customEmptyView is EmptyView) {
            (customEmptyView as EmptyView).getButtonView()
                .setOnClickListener(View.OnClickListener { view ->
                    (mPageFrameView as XXRankBoardViewDelegate).showView((mPageFrameView as XXRankBoardViewDelegate).errorView)
                    resetPageIndex()
                    loadData(0)
                    EventTrackAgent.onClick(view)
                })
        }
    }

    /**
     * 强制刷新cId
     */
    private fun forceRefresh(cId: Int?) {
        // If the new cId belongs to a column of a linkless group, that group is selected.
        // Otherwise the first selectable row is chosen and cId is replaced with that row's column.
        this.cId = cId
        initCurrentPositionAndCId()
        selectLeftTab(currentPosition)
        (mPageFrameView as XXRankBoardViewDelegate).showView((mPageFrameView as XXRankBoardViewDelegate).errorView)
        resetPageIndex()
        loadData(0)
    }

    private fun initCurrentPositionAndCId() {
        // Keeps the current cId when some linkless group owns it; checkCIdSuccess has then already
        // set currentPosition.
        if (checkCIdSuccess()) {
            return
        }
        // Falls back to row 0 when no non-split row has a group without a qurl.
        currentPosition = 0
        val list = (mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()
        if (list != null) {
            for (i in 0 until list.childCount) {
                val controller = list.getItemView(i) as? XXRankLeftTabController ?: continue
                if (controller.isSplit()) {
                    continue
                }
                val data = controller.getData()
                if (data == null || data is RankGroupBean) {
                    if ((data as RankGroupBean?)?.qurl.isNullOrEmpty()) {
                        currentPosition = i
                        break
                    }
                }
            }
        }
        // Replaces cId with the chosen group's selected column, or its first column.
        cId = findSelectedCId(getGroupBeanByPosition(currentPosition))
    }

    private fun checkCIdSuccess(): Boolean {
        ((mPageFrameView as XXRankBoardViewDelegate?)?.getLeftTabList()?.adapter)?.also { adapter ->
            for (i in 0 until adapter.count) {
                // The first matching group, in adapter order, wins. A null cId matches columns
                // whose cId is null.
                getGroupBeanByPosition(i)?.also { groupBean ->
                    groupBean.rankColumns?.forEach { column ->
                        if (cId == column.cId && groupBean.qurl.isNullOrEmpty()) {
                            currentPosition = i
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * 默认选择第一个
     */
    private fun findSelectedCId(bean: RankGroupBean?): Int? {
        // The first selected column returns at once. Otherwise the first column's id is carried
        // through the fold. For example, columns with ids 3 and 7, where 7 is selected, give 7;
        // with none selected they give 3. A null or empty list gives null.
        return bean?.rankColumns?.withIndex()?.fold(null as Int?) { sum, element ->
            if (element.value?.isSelected == true) {
                return element.value.cId
            }
            if (element.index == 0) element.value?.cId else sum
        }
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun IOnPause() {
        super.IOnPause()
        // The shared slot is cleared while paused. setSCId may fill it before resume.
        sCId = null
    }

    override fun IOnResume() {
        super.IOnResume()
        // A pending id forces a reload only when it differs from the current cId, and it is
        // cleared either way so it is used once.
        sCId?.also {
            if (cId != it) {
                forceRefresh(sCId)
            }
            sCId = null
        }
    }

    protected override fun createThemeChangeCallBack(): ISkinnableActivityProcessor.Callback {
        val callback = super.createThemeChangeCallBack()
        return object : ISkinnableActivityProcessor.Callback {
            override fun onPreThemeChanged() {
                callback?.onPreThemeChanged()
            }

            override fun onPostThemeChanged() {
                callback?.onPostThemeChanged()
                // The rows are restyled on a theme change, so the selected state is applied again.
                selectLeftTab(currentPosition)
            }
        }
    }

    fun getTabName(): String? {
        return rankTab?.tabName
    }

    fun getTabId(): Int? {
        return rankTab?.tabId
    }

    companion object {

        const val RANK_TAB_DATA = "rank_tab_data"

        // 外部指定的待选中cId
        private var sCId: Int? = null

        const val DEFAULT_PAGE_SIZE = 20

        /**
         * The stored id is used by the next launch, in initMemberByPageInfo, or by the next resume
         * of a live fragment; a pause before that resume clears it.
         */
        fun setSCId(integer: Int?) {
            sCId = integer
        }
    }
}
