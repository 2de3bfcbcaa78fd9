/*
 * Drives a book's detail page. Launch reads the book id, alias and a "similar book" flag from the
 * activity intent, then starts the detail load, the comment-club load, a background chapter
 * prefetch and an ad config query. onDataInit renders the detail response or an error view, and
 * buildClubList splices the club comments into the adapter list after the directory item. The
 * bottom bar starts reading, starts listening or adds the book to the bookshelf. The login gate
 * and resume handling rely on the mutable flags held below.
 */
package com.xx.reader.bookstore.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.PageFrameUtil
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.reader.zebra.utils.CastUtils
import com.qq.reader.share.request.IShareClientApi
import com.qq.reader.share.request.IShareDlgAdapter
import com.qq.reader.share.request.MultiPageProvider
import com.qq.reader.share.request.ShareRequestForBookDetail
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.R
import com.xx.reader.advertise.BookAdServiceImpl
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.bookreader.ChapterHandler
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookshelf.ReadProgressServiceImpl
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle
import com.xx.reader.bookshelf.model.RecordBean
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.xx.reader.bookstore.detail.data.BookDetailResponse
import com.xx.reader.bookstore.detail.items.BookCommentTopBindItem
import com.xx.reader.bookstore.detail.items.BookDirectoryViewItem
import com.xx.reader.bookstore.detail.items.CommonBookClubListItem
import com.xx.reader.bookstore.detail.vm.ClubLoadInfo
import com.xx.reader.common.report.UnifyReport
import com.xx.reader.common.ui.widget.HintBubbleWindow
import com.xx.reader.mission.manager.XXMissionManger
import com.xx.reader.mission.manager.XXShareBookManager
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.xx.reader.ttsplay.XxTtsLocalConfig
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.xx.reader.widget.ad.XXCommonAdDialog
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.loader.ObserverEntity
import org.json.JSONObject

class BookDetailFragment: BasePageFrameFragment<BookDetailViewDelegate,BookDetailViewModel>(){
    private val TAG = "BookDetailFragment"
    private var cbid: String? = null
    private var bookAlias: String? = null
    private var bookDetailData: BookDetailData? = null
    private var ttsHintBubble: HintBubbleWindow? = null
    /**
     * Response codes that get their own empty-view text in showCodeErrorView; -3001 is the
     * off-shelf case and -3003 is the younger-mode case.
     */
    private val BOOK_INFO_OFF_SHELF = -3001
    private val BOOK_INFO_YOUNGER_MODE = -3003
    /**
     * Set from the intent; when true, onDataInit scrolls to the last list item once and then
     * clears it.
     */
    private var similarBook = false
    /**
     * Written by the IO task in preloadBookInfo and read by startTts. It stays null until that
     * task finishes or when no chapter list is returned.
     */
    private var firstMainChapter: ChapterInfo? = null
    private var xxCommonAdDialog: XXCommonAdDialog? = null
    private var bookAdConfig: BookAdConfigBean? = null
    /**
     * Keeps the exit ad dialog to at most one appearance per fragment instance; see closePage.
     */
    private var shownAdDialog = false
    /**
     * Set true by startRead and also copied from the view model's loading state. IOnResume
     * consumes it by scrolling to the last item and then clearing it.
     */
    private var backFromReader = false
    /**
     * Holds the last empty-state value from the view model. IOnResume refreshes when it is true
     * and otherwise arms it for the next resume.
     */
    private var needRefreshOnResult = false
    /**
     * Original text colours and compound drawables of the add-to-shelf button. They are captured
     * the first time the book is seen on the shelf, so the "not on shelf" state can be restored
     * later.
     */
    private var addShelfTextColors: ColorStateList? = null
    private var addShelfDrawables: List<Drawable?>? = null
    override fun onLaunchSuccess(container: View, pageInfo: Bundle, bundle: Bundle?) {
        StatisticsBinder.bindPageStatistical(container, AppStaticPageStat("book_detail_page"))
        // The intent extras must be read before the loads below, because every one of them keys on
        // cbid.
        cbid = activity?.intent?.getStringExtra(BookDetailActivity.getCbid())
        bookAlias = activity?.intent?.getStringExtra(BookDetailActivity.getBookAlias())
        similarBook = activity?.intent?.getBooleanExtra(BookDetailActivity.getSimilarBook(), false) ?: false
        Logger.i(TAG, "onLaunchSuccess cbid = $cbid  bookAlias = $bookAlias", true)
        loadData(0)
        loadClubData()
        handleViewEvent()
        preloadBookInfo()
        loadAdConfig()
    }

    /**
     * Wires the title and bottom-bar buttons to their actions, subscribes to the view model's
     * state LiveData, and applies the initial shelf button state and the scroll-driven header
     * fading.
     */
    private fun handleViewEvent(){
        mPageFrameView?.titleBack?.setOnClickListener { v ->
            closePage()
            EventTrackAgent.onClick(v)
        }

        mPageFrameView?.let { view ->
            //更多按钮
            view.titleMore?.setOnClickListener { v ->
                showShareDialog()
                EventTrackAgent.onClick(v)
            }

            //听书按钮
            view.startTts?.setOnClickListener { v ->
                startTts()
                EventTrackAgent.onClick(v)
            }

            //加入书架按钮
            view.addBookshelf?.setOnClickListener { v ->
                add2Bookshelf()
                EventTrackAgent.onClick(v)
            }

            //开始阅读
            view.readNowView?.setOnClickListener { v ->
                startRead()
                EventTrackAgent.onClick(v)
            }
        }

        mViewModel.getLoadingState().observe(this){
            backFromReader = it
        }
        mViewModel.getEmptyState().observe(this){
            needRefreshOnResult = it
        }
        // An error state triggers a full reload of both the detail and the club data.
        mViewModel.getErrorState().observe(this){
            if(it){
                onRefresh()
            }
        }
        setErrorViewCommonListener()
        refreshAddBookshelfState()
        handleScrollChanged()
    }

    /**
     * Asks the content service for the book info, then fetches the chapter list blocking on an IO
     * task. Callers pay no cost when they later open the reader or TTS. Returns at once when cbid
     * is null.
     */
    private fun preloadBookInfo(){
        //预先查询书籍信息和章节列表
        val cbidStr = cbid?:return
        ContentServiceImpl.queryBookInfo(cbidStr.toLongOrNull(),null)
        ReaderTaskHandler.getInstance().addTask(ReaderIOTask(Runnable {
            val chapters = ContentServiceImpl.getChapterListBlocked(cbid?.toLongOrNull(),true) ?: return@Runnable
            // The first normal chapter becomes the TTS start point in startTts when the book has
            // no read progress. queryTtsVoice then runs from this same IO task.
            firstMainChapter = ChapterHandler.getFirstNormalChapter(chapters)
            queryTtsVoice()
        }))
    }

    /**
     * Requests the club comments with a "load more" signal. The LOAD_INFO bundle is null when cbid
     * is null. The result arrives through the view model's zebra LiveData that buildClubList
     * observes.
     */
    private fun loadClubData() {
        val bundle = LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_MORE)
        bundle.putBundle("LOAD_INFO", cbid?.let { ClubLoadInfo(it, 1, 3).toBundle() })
        mViewModel.loadClubComments(this, bundle)
    }

    /**
     * Used when the club load fails or is empty. It still places a comment header (with null data)
     * at targetIndex in the copied list and publishes it, so the comment section always appears.
     */
    private fun insertEmptyCommentItem(targetIndex:Int,realirs:MutableList<BaseViewBindItem<*,*>>){
        cbid?.let {
            val bookCommentTopBindItem = BookCommentTopBindItem(it.toLong(),null)
            realirs.add(targetIndex, bookCommentTopBindItem)
            updateData(realirs)
        }
    }

    /**
     * Stores the first returned config whose positionId is 161001 in bookAdConfig, which closePage
     * reads. A null list, an empty list or no match leaves bookAdConfig unchanged, and failures
     * are ignored.
     */
    private fun loadAdConfig(){
        BookAdServiceImpl.queryAdConfig(cbid?.toLong(), intArrayOf(161001),object :
            CommonCallback<List<BookAdConfigBean>> {
            override fun onSuccess(data: List<BookAdConfigBean>?) {
                data.let {
                    if(it == null){
                        return@let
                    }
                    if(it.size == 0){
                        return@let
                    }
                    var adConfig: BookAdConfigBean? = null
                    var find = false
                    for (ad in it){
                        if(ad?.positionId == 161001){
                            find = true
                            adConfig = ad
                            break
                        }
                    }
                    if(find && adConfig != null){
                        bookAdConfig = adConfig
                    }else{
                        return@let
                    }
                }
            }

            override fun onFailed(code: Int, msg: String) {

            }

        })
    }

    /**
     * Fades the title bar in and the head background out as the list scrolls, and slides in the
     * login bubble past one third of the fade distance.
     */
    private fun handleScrollChanged(){
        mPageFrameView?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, distanceX: Int, distanceY: Int) {
                super.onScrolled(recyclerView, distanceX, distanceY)
                val topItemOffset = recyclerView.computeVerticalScrollOffset()
                val topItemFullSize = YWResUtil.getDimension2(context, R.dimen.common_dp_120)

                // Fade progress is clamped to 1. For example, with a 360px fade distance and a
                // scroll offset of 180, minDiff is 0.5. The title alpha becomes 0.5, the bar
                // background alpha 127 and the head background alpha 0.5. The bubble slides in
                // once the offset passes 120.
                val minDiff = Math.min(1F, topItemOffset / topItemFullSize)
                mPageFrameView?.titleText?.alpha = minDiff

                val alpha: Int  = (minDiff * 255).toInt();
                val toolbarBackgroundColor = ColorUtils.setAlphaComponent(
                    YWResUtil.getColor(activity,R.color.neutral_surface),
                    alpha
                )
                mPageFrameView?.titleBarLayout?.setBackgroundColor(toolbarBackgroundColor)
                val headBackgroundAlpha = 1 - minDiff
                mPageFrameView?.headBackground?.alpha = headBackgroundAlpha

                if(topItemOffset > (topItemFullSize/3).toInt()){
                    mPageFrameView?.loginForFreeBubble?.slideIn()
                }
            }

        })
    }

    /**
     * Scrolls to the last adapter position, where the similar-books item is expected to sit. It
     * does nothing without a list or an adapter.
     */
    private fun anchorToSimilarBook(){
        val recyclerView = mPageFrameView?.recyclerView?:return
        val adapter = recyclerView.adapter?:return
        val positionStart = adapter.itemCount - 1
        recyclerView.scrollToPosition(positionStart)
    }

    /**
     * Handles the detail load result. On a failed load the empty view with a reload button is
     * shown only if the adapter is still empty; an already populated list stays as it is. A
     * non-zero response code goes to showCodeErrorView. On success the items, the bottom bar, the
     * club list, the login bubble, the history record, the title and the click statistics are set
     * up in turn.
     */
    override fun onDataInit(result: ObserverEntity<*>) {
        val success = checkDataStatus(result)
        if (!success) {
            if(mAdapter.data.isEmpty()) {
                mPageFrameView?.showView(mPageFrameView?.emptyView)
                (mPageFrameView?.emptyView as? EmptyView)
                    ?.setViewType(4)?.setButtonText("重新加载")
                    ?.setContentTitle("网络不好,请检查网络设置")?.setContentText(null)
            }


            return
        }
        val responseBean = result.zebra.data as BookDetailResponse? ?: return
        val code = responseBean.code
        if(code != 0){
            showCodeErrorView(code)
            return
        }
        bookDetailData = responseBean.data
        updateData(result.zebra.viewBindItems)
        mPageFrameView?.showView(mPageFrameView?.recyclerView)
        handleLimitRead(bookDetailData)
        mPageFrameView?.bottomLayout?.visibility = View.VISIBLE
        // buildClubList is called here, after updateData, because it computes the insertion index
        // from the items just placed in the adapter.
        buildClubList()
        handleNewUserLoginFree()
        addBrowserHistory(bookDetailData)
        mPageFrameView?.titleText?.text = bookDetailData?.title
        bindStatisticData()
        if(similarBook){
            // Delayed 50ms so the new items are laid out before scrolling. The flag is cleared so
            // later reloads do not jump again.
            mPageFrameView?.recyclerView?.postDelayed({
                anchorToSimilarBook()
                similarBook =false
            },50)

        }
    }

    /**
     * The add-to-shelf, listen and more buttons share one JSON with the bid and, when detail data
     * exists, its preCollect value as "preCollection". The read button gets only the bid JSON.
     */
    private fun bindStatisticData(){
        StatisticsBinder.bindStatistical(
            mPageFrameView?.readNowView,
            AppStaticButtonStat(
                "read_now",
                AppStaticUtils.buildBidJson(cbid)
            )
        )
        //加入书架 两个参数 一个是bid 一个是是否是新上架未出版本
        val addBookShelfJson = JsonObject().apply {
            addProperty("bid",cbid)
            bookDetailData?.let { data ->
                addProperty("preCollection",data.preCollect)
            }
        }
        StatisticsBinder.bindStatistical(mPageFrameView?.addBookshelf,
            AppStaticButtonStat(
                "add_bookshelf", addBookShelfJson.toString()
            )
        )
        StatisticsBinder.bindStatistical(mPageFrameView?.startTts,
            AppStaticButtonStat(
                "listen", addBookShelfJson.toString()
            )
        )
        StatisticsBinder.bindStatistical(mPageFrameView?.titleMore,
            AppStaticButtonStat(
                "more", addBookShelfJson.toString()
            )
        )
    }

    /**
     * The free-login bubble is visible only while the user is logged out and the detail carries
     * newUserInfo; in every other case it is hidden. Tapping it starts login.
     */
    private fun handleNewUserLoginFree(){
        if(!LoginManager.isLogin() && bookDetailData?.newUserInfo != null){
            //未登录且有新用户信息时显示底部免登录阅读气泡
            val newUserInfo = bookDetailData?.newUserInfo
            mPageFrameView?.loginForFreeBubble?.setText(newUserInfo?.title,newUserInfo?.subtitle)
            mPageFrameView?.loginForFreeBubble?.setIcon(R.drawable.ic_book_detail_login_for_free)
            mPageFrameView?.loginForFreeBubble?.visibility = View.VISIBLE
            mPageFrameView?.loginForFreeBubble?.setOnClickListener {
                startLogin()
                EventTrackAgent.onClick(it)
            }
            val bidJson = JSONObject()
            bidJson.put("bid",cbid)
            StatisticsBinder.bindStatistical(mPageFrameView?.loginForFreeBubble) { dataSet ->
                dataSet?.put("dt","button")
                dataSet?.put("did","xuanfu_banner")
                dataSet?.put("x2","1")
                dataSet?.put("x5",bidJson.toString())
            }
        }else{
            mPageFrameView?.loginForFreeBubble?.visibility = View.GONE
        }
    }

    /**
     * Records the viewed book in the profile history. A cbid that is missing or not numeric is
     * stored as 0.
     */
    private fun addBrowserHistory(realData: BookDetailData?){
        if (realData == null) return
        val recordBean = RecordBean()
        recordBean.cbid = realData.cbid?.toLongOrNull() ?: 0L
        recordBean.title = realData.title
        recordBean.author = realData.author
        XXProfileHistoryHandle.getInstance().addRecord(recordBean, true);
    }

    /**
     * Picks one of three read-button styles, first match wins. The limited-time style applies when
     * both txt3 and txt2 are non-empty, and the hint text is txt3 followed by txt2. The member
     * style applies when bookVipStatus is 1. Every other case gets the primary style. The button
     * text falls back to a default whenever buttonText is null.
     */
    private fun handleLimitRead(realData: BookDetailData?){
        mPageFrameView?.readNowText?.text = realData?.buttonText ?: "立即阅读"

        realData?.detailmsg?.let {
            if(!TextUtils.isEmpty(it.txt3) && !TextUtils.isEmpty(it.txt2)){
                //限时活动
                mPageFrameView?.readLimitHint?.text = it.txt3 + it.txt2
                mPageFrameView?.readLimitHint?.setTextColor(YWResUtil.getColor(activity,R.color.upsell_content_on_emphasis))
                mPageFrameView?.readNowText?.setTextColor(YWResUtil.getColor(activity,R.color.upsell_content_on_emphasis))
                mPageFrameView?.readLimitHint?.visibility = View.VISIBLE
                mPageFrameView?.readNowView?.setBackgroundResource(R.drawable.shape_round_solid_r8_upsell_surface_emphasis)
                return
            }
        }

        if(realData?.bookVipStatus == 1){
            //会员书使用渐变背景
            mPageFrameView?.readNowText?.text = realData.buttonText ?: "会员免费阅读"
            mPageFrameView?.readNowText?.setTextColor(YWResUtil.getColor(activity,R.color.attention_content))
            mPageFrameView?.readNowView?.setBackgroundResource(R.drawable.shape_round_gradient_r8_vip)
        }else{
            mPageFrameView?.readNowText?.setTextColor(YWResUtil.getColor(activity,R.color.primary_content_on_emphasis))
            mPageFrameView?.readNowView?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
            return
        }
    }

    /**
     * Reloads the detail and the club comments together; the error-state observer, the empty-view
     * click and IOnResume all come through here.
     */
    override fun onRefresh() {
        loadData(0, Bundle())
        loadClubData()
    }

    /**
     * Registers an observer on the club LiveData, and this runs again on every successful detail
     * load. Each emission rebuilds the list from a copy that excludes earlier comment header and
     * club items, so repeated emissions do not stack duplicates.
     */
    private fun buildClubList() {
        val data = mViewModel.getZebraLiveData() ?: return
        data.observe(this) {
            val adapterList = mAdapter.data

            //书评插入位置：目录项之后，否则为第4位
            val list = mAdapter.data
            val directory = list.indexOfFirst { it is BookDirectoryViewItem }
            // The comment block goes right after the directory item when that item sits at index 2
            // or later; otherwise it goes at index 4. For example, a directory at index 5 gives 6,
            // while none found (-1) gives 4. If the adapter holds fewer items than that index, the
            // emission is dropped.
            var targetIndex = if (directory > 1) directory + 1 else 4
            if(adapterList.size < targetIndex){
                return@observe
            }
            val realirs = PageFrameUtil.copyDataExcluding(mAdapter,BookCommentTopBindItem::class.java,CommonBookClubListItem::class.java)
            val observerEntity = CastUtils.cast(it) as ObserverEntity<*>
            if(!checkDataStatus(observerEntity)){
                insertEmptyCommentItem(targetIndex,realirs)
                return@observe
            }
            val zebraData = observerEntity.zebra?.data as BookDetailClubBean.RootBean?
            if(zebraData == null){
                insertEmptyCommentItem(targetIndex,realirs)
                return@observe
            }
            val listData = zebraData.data
            if(listData == null){
                insertEmptyCommentItem(targetIndex,realirs)
                return@observe
            }
            observerEntity.zebra?.viewBindItems?.let { items ->
                val clubList = ArrayList<BaseViewBindItem<*,*>>()
                clubList.addAll(items)
                // The header carrying the club data is placed in front of the club items, and the
                // block is inserted as a whole at targetIndex.
                clubList.add(0,BookCommentTopBindItem(cbid!!.toLong(),listData))
                realirs.addAll(targetIndex,clubList)
            }
            updateData(realirs)
        }
    }

    /**
     * Replaces the adapter data. A null list is ignored, and a non-null one is cast to a mutable
     * list for setNewData.
     */
    private fun updateData(realData: List<BaseViewBindItem<*, *>>?) {
        realData?: return
        mAdapter.setNewData(realData as MutableList<BaseViewBindItem<*, *>>)
    }

    /**
     * On each resume this may reload data and may scroll to the last item after returning from the
     * reader. It also re-reads the bookshelf state, since the book may have been added or removed
     * elsewhere.
     */
    override fun IOnResume() {
        super.IOnResume()
        if (needRefreshOnResult) {
            onRefresh()
        } else {
            needRefreshOnResult = true
        }
        if (backFromReader){
            backFromReader =false
            anchorToSimilarBook()
        }

        refreshAddBookshelfState()
        mPageFrameView?.refreshHeadBackground()
    }

    override fun onCreatePageFrameViewDelegate(context: Context): BookDetailViewDelegate {
        return BookDetailViewDelegate(activity)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<BookDetailViewModel> {
        return BookDetailViewModel::class.java
    }

    override fun showProgress(@StringRes resId: Int) {
        super.showProgress(resId)
    }

    /**
     * Tapping the empty view switches to the error view and reloads 300ms later.
     */
    private fun setErrorViewCommonListener(){
        val emptyView = mPageFrameView?.emptyView
        emptyView?.setOnClickListener { v ->
            mPageFrameView?.showView(mPageFrameView?.errorView)
            v.postDelayed({
                onRefresh()
            },300)
            EventTrackAgent.onClick(v)
        }
    }

    /**
     * Fills the empty view according to the response code and then always shows it. The off-shelf
     * case has no retry and clears the click listener. The younger-mode case offers to close that
     * mode and reloads only when closing reports 0. Any other code gets the generic reload
     * listener.
     */
    private fun showCodeErrorView(code: Int){
        if(code == BOOK_INFO_OFF_SHELF){
            val emptyView = mPageFrameView?.emptyView
            if (emptyView is EmptyView) {
                emptyView.setViewType(1)
                    .setContentTitle("本书已下架，相关内容无法查看")
                    .setContentText(null)
                mPageFrameView?.emptyView?.setOnClickListener(null)
            }
        }else if(code == BOOK_INFO_YOUNGER_MODE){
            //青少年模式的错误提示 button写关闭模式
            val emptyView = mPageFrameView?.emptyView
            if (emptyView is EmptyView) {
                emptyView.setViewType(4)
                    .setContentTitle("提示")
                    .setButtonText("关闭青少年模式")
                    .setContentText("青少年模式已开启，无法查看")
                mPageFrameView?.emptyView?.setOnClickListener {v->
                    YoungerModeUtil.closeYoungerMode(activity) { result ->
                        if(result == 0){
                            mPageFrameView?.showView(mPageFrameView?.errorView)
                            v.postDelayed({
                                onRefresh()
                            },300)
                        }
                    }
                    EventTrackAgent.onClick(v)
                }
            }
        } else{
            //其他情况 重新加载
            val emptyView = mPageFrameView?.emptyView
            if (emptyView is EmptyView) {
                emptyView.setViewType(4)
                    .setButtonText("重新加载")
                    .setContentTitle("出错啦,请稍后重试")
                    .setContentText(null)
                setErrorViewCommonListener()
            }
        }
        mPageFrameView?.showView(mPageFrameView?.emptyView)
    }

    /**
     * Creates the ad dialog lazily and reuses it. It only binds and shows when the dialog is not
     * already showing, and it does nothing without an activity or a config.
     */
    private fun showAdDialog(adConfig: BookAdConfigBean?){
        if(activity == null || adConfig == null) return
        if(xxCommonAdDialog == null){
            xxCommonAdDialog = XXCommonAdDialog(requireActivity())
        }
        if(xxCommonAdDialog != null && xxCommonAdDialog?.isShowing == false){
            xxCommonAdDialog?.bindAdConfig(adConfig)
            xxCommonAdDialog?.show()
        }
    }

    /**
     * Back handling. When the config has showControl and the ad has not been shown yet, the ad
     * service decides. If it allows the ad, the dialog is shown and the activity stays open;
     * otherwise the activity finishes. Once the ad has been shown, the next back finishes
     * directly.
     */
    private fun closePage(){
        if(bookAdConfig?.showControl == true && !shownAdDialog){
            val canShow = BookAdServiceImpl.canShowAd(bookAdConfig)
            if(canShow){
                showAdDialog(bookAdConfig)
                shownAdDialog = true
            }else{
                activity?.finish()
            }
        }else{
            activity?.finish()
        }
    }

    /**
     * Starts listening only after the detail has loaded. With no saved read progress it starts
     * from the prefetched first chapter; if the prefetch is not done, ccid stays unset.
     */
    private fun startTts(){
        if(bookDetailData == null) return
        val ttsParams = TtsStartParams().apply {
            bookId = cbid?.toLongOrNull()
            if (ReadProgressServiceImpl.getReadProgress(bookId) == null) {
                firstMainChapter?.let { ccid = it.ccid }
            }
        }

        XxTtsPlayManager.start(activity, ttsParams)
    }

    private fun startRead(){
        if(bookDetailData == null) return
        val startParams = StartParams().apply {
            this.bookId = cbid?.toLongOrNull()
            this.bookAlias = this@BookDetailFragment.bookAlias
        }
        ReaderModule.openReader(activity, startParams)
        // Set right after opening the reader so the next resume scrolls to the last item.
        backFromReader = true
    }

    /**
     * Needs loaded detail data. When logged in it adds at once. Otherwise it registers a next-task
     * on the base activity that adds only when the login result is 1, then starts login.
     */
    private fun add2Bookshelf(){
        if(bookDetailData == null){
            Logger.e(TAG, "add2Bookshelf failed.", true)
            return
        }
        //添加收藏，未登录时先登录
        if(LoginManager.isLogin()){
            add2BookshelfAfterLogin()
        }else{
            val loginActivity = getBaseActivity()
            loginActivity?.apply {
                setLoginNextTask {
                    if(it == 1){
                        add2BookshelfAfterLogin()
                    }
                }
                startLogin()
            }
        }
    }

    private fun add2BookshelfAfterLogin(){
        // Uses the cbid from the detail response, not the intent, and falls back to 0 when it is
        // missing or not numeric.
        val bookId = bookDetailData?.cbid?.toLongOrNull() ?: 0L
        val api =
            YWRouter.getProvider(
                IBookshelfApi::class.java
            )
        api?.addToBookshelf(
            bookId,
            object : IBookShelfListener {
                override fun onFail() {
                    Logger.i(TAG, "加入书架失败", true)
                }

                override fun onSuccess() {
                    // Ignored once the fragment is detached. The toast text depends on preCollect:
                    // the value 1 gets the variant that promises a notice when updates arrive.
                    val activity = this@BookDetailFragment.getActivity() ?: return
                    refreshAddBookshelfState()
                    activity.runOnUiThread {
                        if(bookDetailData?.preCollect == 1){
                            ReaderToast.makeTextWithMessage(mContext,"已加入书架，开更后会第一时间通知",0).show()
                        }else{
                            ReaderToast.makeTextWithMessage(mContext,"已加入书架",0).show()
                        }
                    }
                }
            }
        )
    }

    /**
     * When the book is on the shelf, the button is disabled, relabelled, and given the "exists"
     * icon and the disabled colour. When it is not, the button is re-enabled and the cached look
     * is restored. If the book was never seen on the shelf, there is no cache and the layout's own
     * styling stays.
     */
    private fun refreshAddBookshelfState(){
        val bookshelfOptApi =
            YWRouter.getProvider(
                IBookshelfApi::class.java
            )
        val isBookOnShelf = bookshelfOptApi?.isBookOnShelf(cbid)?: false
        if(isBookOnShelf){
            // The cache is taken only once, before the first restyle, so it always holds the
            // layout's original look.
            mPageFrameView?.addBookshelf?.let { view ->
                if (addShelfTextColors == null) {
                    addShelfTextColors = view.textColors
                    addShelfDrawables = view.compoundDrawables.toList()
                }
            }
            mPageFrameView?.addBookshelf?.text = "已在书架"
            mPageFrameView?.addBookshelf?.isEnabled = false
            val already = YWResUtil.getDrawable2(activity, R.drawable.ic_book_detail_add_shelf_exist)
            mPageFrameView?.addBookshelf?.setCompoundDrawablesWithIntrinsicBounds(already, null, null, null)
            val disabledColor = YWResUtil.getColor(activity, R.color.disabled_content)
            mPageFrameView?.addBookshelf?.setTextColor(disabledColor)
        }else{
            mPageFrameView?.addBookshelf?.text = "加入书架"
            mPageFrameView?.addBookshelf?.isEnabled = true
            addShelfTextColors?.let { mPageFrameView?.addBookshelf?.setTextColor(it) }
            addShelfDrawables?.let { d ->
                mPageFrameView?.addBookshelf?.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3])
            }
        }
    }

    /**
     * Queries TTS voice support for the book, starting from the saved progress chapter if any
     * (otherwise passing null). The callback's flag drives the multi-voice tag and bubble.
     */
    private fun queryTtsVoice(){
        val cbid = cbid ?: return
        val cbidLong = cbid.toLongOrNull() ?: return
        val readProgress = ReadProgressServiceImpl.getReadProgress(cbidLong)
        val ccidLong = readProgress?.ccid
        XxTtsPlayManager.startPlayWithCallback(context,cbidLong,ccidLong) { voiceMode ->
            showTtsHint(voiceMode)
        }
    }

    private fun showTtsHint(multiVoice: Boolean){
        if(multiVoice){
            val cornorRadius = YWResUtil.getDimension2(context, R.dimen.common_dp_7)
            val solidColor = YWResUtil.getColor(activity,R.color.secondary_surface_emphasis)
            // A 7dp-radius shape with three rounded corners and one square corner, used as the
            // multi-voice tag background.
            val drawable = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(cornorRadius,cornorRadius,cornorRadius,0f)
                .setSolidColor(solidColor).build()
            val startTtsMultiVoiceView = mPageFrameView?.startTtsMultiVoice
            if(startTtsMultiVoiceView != null){
                startTtsMultiVoiceView.background = drawable
                startTtsMultiVoiceView.text = "多角色"
                startTtsMultiVoiceView.visibility = View.VISIBLE
            }
        }else{
            mPageFrameView?.startTtsMultiVoice?.visibility = View.GONE
        }
        showMultiVoiceBubble(multiVoice)
    }

    /**
     * Shows the TTS hint bubble above the listen button at most once per install. The "shown" flag
     * is saved only when the delayed show actually runs, 300ms later.
     */
    private fun showMultiVoiceBubble(multiVoice: Boolean){
        //弹出气泡的地方，每个用户只弹一次
        if(!XxTtsLocalConfig.hasShownMultiVoiceInDetail() && context != null){
            ttsHintBubble = MultiVoiceBubbleWindow(multiVoice,requireContext())
            val backgroundColor = YWResUtil.getColor(activity,R.color.extension_scrim_strong_p72)
            ttsHintBubble?.setBubbleColor(backgroundColor)
            mPageFrameView?.startTts?.let { anchorView ->
                anchorView.postDelayed({
                    ttsHintBubble?.show(anchorView, Gravity.TOP)
                    XxTtsLocalConfig.saveHasShownMultiVoiceInDetail(true)
                },300)
            }
        }
    }

    private fun showShareDialog(){
        if(bookDetailData == null || activity == null){
            return
        }
        val bookName = bookDetailData?.title
        // The share source line embeds the title, so a null title appears inside the text.
        val shareSrc =  "我正在读《$bookName》，觉得很赞，推荐给你"
        val shareBookDetailRequest = ShareRequestForBookDetail(activity)
        shareBookDetailRequest.setTitle(cbid)
        val bookId = cbid?.toLongOrNull() ?: 0L
        shareBookDetailRequest.setShareUrl(UniteCover.getCoverUrl(bookId))
        shareBookDetailRequest.setSourceName(shareSrc)
        shareBookDetailRequest.setText(bookDetailData?.intro)

        shareBookDetailRequest.setMiniAppPath(bookDetailData?.title)
        // Shares the report dialog layout. Its click area (R.id.report_area) is hooked up below,
        // and each open is tagged with the page id and bid.
        val shareDlgAdapter = object : IShareDlgAdapter{
            override fun collect(dataSet: DataSet) {
                with(dataSet) {
                    put("pdid", "book_detail_more_window")
                    put("x2", "1")
                    put("x5", "{bid:${cbid}}")
                }
            }

            override fun getDialogLayoutId(): Int {
                return R.layout.share_report_dialog
            }

            override fun beforeShow() {
                super.beforeShow()
            }

            override fun getMultiProvider(): MultiPageProvider? {
                return null
            }

            override fun getOnClickView(): Int {
                return R.id.report_area
            }

            override fun getOtherViewGroup(): Int {
                return super.getOtherViewGroup()
            }

            override fun getShareUIType(): Int {
                return 1
            }

            override fun getTipsView(): View? {
                return null
            }

            override fun onDismiss() {
                super.onDismiss()
            }

        }
        val shareDialog =
            YWRouter.getProvider(IShareClientApi::class.java).createShareDialogWithOptions(requireActivity(),shareBookDetailRequest,null ,shareDlgAdapter,null)
        // The clickable area is read before show(). When it exists, taps run the report behind the
        // login gate and are tracked as "report".
        val clickableArea = shareDialog.clickableArea
        shareDialog.show()

        if (clickableArea == null){
            return
        }
        clickableArea.setOnClickListener {
            doTaskNeedLogin(Runnable { toReport() })
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            clickableArea, AppStaticButtonStat("report")
        )
    }

    private fun toReport() {
        val report = UnifyReport(activity, cbid)
        report.reportWithSubType(1)
    }

    /**
     * Runs the task at once when logged in. Otherwise it queues the task for a login result of 1
     * and starts login. A null task does nothing.
     */
    private fun doTaskNeedLogin(run: Runnable?) {
        if (run == null) {
            return
        }
        if (!LoginManager.isLogin()) {
            setLoginNextTask { rst ->
                if (rst == 1) {
                    run.run()
                }
            }
            startLogin()
        } else {
            run.run()
        }
    }

    /**
     * The share receiver is registered for the visible period only, paired with the unregister in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        registerShareBroadcast()
    }

    override fun onStop() {
        super.onStop()
        unregisterShareBroadcast()
    }

    /**
     * Both register and unregister skip when detached and swallow any exception, such as
     * unregistering a receiver that was never registered.
     */
    private fun registerShareBroadcast(){
        try {
            activity ?: return
            val filter = IntentFilter().apply {
                addAction("com.xx.reader.share.respon")
            }
            ReceiverMonitor.registerReceiver(requireActivity(),shareBroadcastReceiver,filter)

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun unregisterShareBroadcast(){
        try {
            activity ?:return
            ReceiverMonitor.unregisterReceiver(requireActivity(), shareBroadcastReceiver)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Receives share results for the action registered above. Every result calls
     * shareComplete(1402), and only success == 1 also requests the mission for this book.
     */
    private val shareBroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == "com.xx.reader.share.respon"){
                val success = intent.getIntExtra("success",0)
                XXShareBookManager.getInstance().shareComplete(1402)
                if(success == 1){
                    //成功回调
                    XXMissionManger.getInstance().requestMission(cbid ?: "",2,0)
                }
            }
        }

    }
}
