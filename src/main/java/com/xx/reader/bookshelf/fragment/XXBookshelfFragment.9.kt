package com.xx.reader.bookshelf.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.bean.SignInInfo
import com.xx.reader.appconfig.Config
import com.xx.reader.bookshelf.SortBy
import com.xx.reader.bookshelf.adapter.XXBookshelfListAdapter
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.FilterType
import com.xx.reader.bookshelf.model.XXBesterListData
import com.xx.reader.bookshelf.ui.XXSignInSuccessDialog
import com.xx.reader.bookshelf.ui.XXUpgradeSuccessDialog
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import java.util.Calendar

class XXBookshelfFragment : ReaderBaseFragment() {
    private var bookshelfBookCover0: ImageView? = null
    private var bookshelfBookCover1: ImageView? = null
    private var bookshelfBookCover2: ImageView? = null
    private var bookshelfHistoryIv: ImageView? = null
    private var bookshelfLeft: LinearLayout? = null
    private var bookshelfLoginSubTitle: TextView? = null
    private var bookshelfLoginTitle: TextView? = null
    private var bookshelfMenuIv: ImageView? = null
    private var bookshelfPullDown: SwipeRefreshLayout? = null
    private var bookshelfRecommendDesc: TextView? = null
    private var bookshelfRecommendName: TextView? = null
    private var bookshelfRecommendReason: TextView? = null
    private var bookshelfRootView: View? = null
    private var bookshelfScore: LinearLayout? = null
    private var bookshelfScoreTip: TextView? = null
    private var bookshelfSearchIv: ImageView? = null
    private var bookshelfSignIn: TextView? = null
    private var bookshelfTip: TextView? = null
    private var filterAnimating = false
    private var filterExpandStatus = false
    private var isRefreshing = false
    private var rvFilterType: RecyclerView? = null
    private var signTodayReadTime: TextView? = null
    private var signTodayReadTimeLl: LinearLayout? = null
    private var xxBookshelfListAdapter: XXBookshelfListAdapter? = null

    private var bkdBookList: MutableList<BookShelfNode> = mutableListOf()

    private var curSortMode: SortBy = SortBy.LATEST_READ

    private var currentFilterType = FilterType.defaultType()
    private val filterTypeList = mutableListOf<FilterType>()
    private var allList: MutableList<BookShelfNode> = mutableListOf()
    private var updateList: MutableList<BookShelfNode> = mutableListOf()
    private val finishedList: MutableList<BookShelfNode> = mutableListOf()
    private val continueList: MutableList<BookShelfNode> = mutableListOf()
    private val notReadList: MutableList<BookShelfNode> = mutableListOf()
    private val limitFreeList: MutableList<BookShelfNode> = mutableListOf()

    /**
     * The banner click listener is set even when recommendBean is null. In that case a click only
     * records the tracking event.
     */
    private fun onBesterBookLoaded(recommendBean: XXBesterListData?) {
        bookshelfLeft?.setOnClickListener {
            recommendBean?.run {
                URLCenter.excuteURL(this@XXBookshelfFragment.activity, url)
            }
            EventTrackAgent.onClick(it)
        }
        recommendBean?.cbidList?.run {
            if (this!!.isNotEmpty()) {
                // Stores the current day of the year, 1 to 366, so the value repeats yearly. It is
                // written only when at least one id arrived.
                Config.UserConfig.setOpenBestsellDate(Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                StatisticsBinder.bindStatistical(
                    bookshelfLeft,
                    AppStaticButtonStat("booklist_banner", buildX5JsonForBanner(this[0]))
                )
                setBookCover(bookshelfBookCover0, this[0])
                // Covers are filled for up to three ids. With fewer ids, the remaining cover views
                // keep their previous image.
                if (size > 1) {
                    setBookCover(bookshelfBookCover1, this[1])
                }
                if (size > 2) {
                    setBookCover(bookshelfBookCover2, this[2])
                }
            }
        }
        recommendBean?.bookList?.run {
            if (this!!.size > 0) {
                // Only the first entry of bookList is displayed.
                bookshelfRecommendName?.text = recommendBean.bookList?.get(0)?.title
                bookshelfRecommendDesc?.text = recommendBean.bookList?.get(0)?.desc
                bookshelfRecommendReason?.text = recommendBean.bookList?.get(0)?.reason
            }
        }

        bookshelfTip?.text = "畅销爆款"
        // Stops the pull-down spinner whether or not any data arrived.
        bookshelfPullDown?.setRefreshing(false)
    }


    private var isInEditMode = false

    /**
     * When logged in, the list is fetched through the view model and the spinner runs until a
     * result comes back. When logged out, the local database list is shown at once with no
     * spinner.
     */
    internal fun requestBookshelfList() {
        Logger.d("XXBookShelfFragment", "requestBookshelfList", true)
        if (LoginManager.isLogin()) {
            isRefreshing = true
            bookshelfPullDown?.setRefreshing(true)
            bookshelfViewModel.requestBookshelfList()
        } else {
            val bookShelfNodeList: List<BookShelfNode> = BookShelfNodeHandler.getInstance().nodeList
            Logger.d("XXBookShelfFragment", "doMergeDBWithNetCloudList bookShelfNodeList size = " + bookShelfNodeList.size, true)
            // bkdBookList and the adapter both receive the same database list, so they stay in
            // step.
            bkdBookList.clear()
            bkdBookList.addAll(bookShelfNodeList)
            val adapter = xxBookshelfListAdapter
            adapter?.let {
                adapter.setSortBy(curSortMode)
                adapter.sortNodes()
                adapter.nodes?.clear()
                adapter.nodes?.addAll(bookShelfNodeList)
            }
            // The adapter is notified first, then the bookmark list and filter state are rebuilt
            // from the new nodes.
            notifyBookshelfListChanged()
            clearAndAddBookMarkList()
            checkFilterStatusAfterAction()
        }
    }

    private fun requestInternlBook() {
        bookshelfViewModel.requestInternalBooks()
    }

    /**
     * Does nothing while the filter panel is collapsed. Otherwise it drops every cached per-filter
     * list and returns to the default type before the collapse animation starts.
     */
    private fun resetFilterStatus() {
        if (filterExpandStatus) {
            filterExpandStatus = false
            filterAnimating = false
            currentFilterType = FilterType.defaultType()
            filterTypeList.clear()
            allList.clear()
            updateList.clear()
            finishedList.clear()
            continueList.clear()
            notReadList.clear()
            limitFreeList.clear()
            changeLlFilterTypeUi(currentFilterType)
            // Detaching the adapter keeps the hidden list from holding the cleared filter types.
            rvFilterType?.adapter = null
            rvFilterType?.visibility = View.GONE
            executeFilterAnimator(false)
        }
    }

    private fun setBackground() {
        // Edit mode uses a plain surface and leaves the toolbar icons as they are. Only normal
        // mode picks the dark or light header.
        if (isInEditMode) {
            bookshelfRootView?.background =
                YWResUtil.getDrawable2(context, R.drawable.bg_rect_neutral_surface)
        } else {
            if (NightModeUtil.isDarkMode()) {
                bookshelfRootView?.background =
                    YWResUtil.getDrawable2(context, R.drawable.bs_bookshelf_header_dark)
            } else {
                bookshelfRootView?.background =
                    YWResUtil.getDrawable2(context, R.drawable.bs_bookshelf_header_light)
            }
            bookshelfSearchIv?.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_bookshelf_search)
            bookshelfHistoryIv?.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_bookshelf_icon_profile_history)
            bookshelfMenuIv?.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_bookshelf_more_action)
        }
    }

    /**
     * Coverage ids must be numeric, because toLong throws NumberFormatException otherwise.
     * requireContext throws if the fragment is detached when this runs.
     */
    private fun setBookCover(iv: ImageView?, bookId: String?) {
        bookId?.let {
            if (!bookId.isNullOrEmpty() && null != iv) {
                val ctx: Context = requireContext()
                Glide.with(ctx)
                    .load(UniteCover.getCoverUrl(bookId.toLong()))
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(4F))))
                    .into(iv)
            }
        }
    }


    private var isSelectedAll: Boolean = false
    private fun setSelectAll(value: Boolean) {
        isSelectedAll = value
    }

    /**
     * Each status (0, 1, 2) sets its own button style and click action. Any other status keeps
     * whatever style and listener the button already had, while the texts above are still
     * replaced.
     */
    private fun setSignData(signData: SignInInfo?) {
        bookshelfLoginTitle?.visibility = View.GONE
        signTodayReadTimeLl?.visibility = View.VISIBLE
        signTodayReadTimeLl?.setOnClickListener {
            URLCenter.excuteURL(requireActivity(), signData?.qurl)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            signTodayReadTimeLl, AppStaticButtonStat("welfare_center")
        )
        // A missing readTime is shown as "0" rather than left blank.
        signTodayReadTime?.text = signData?.readTime?.run { signData?.readTime.toString() } ?: "0"
        bookshelfLoginSubTitle?.text = signData?.text
        bookshelfSignIn?.text = signData?.statusText
        signData?.run {
            if (status == 1) {// 已签到
                bookshelfSignIn?.run {
                    setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface)
                    setTextColor(YWResUtil.getColor(context, R.color.primary_content))
                    setOnClickListener {
                        URLCenter.excuteURL(requireActivity(), qurl)
                        XXBookShelfConfig.setShowSignInTip(false)
                        showGuide()
                        EventTrackAgent.onClick(it)
                    }
                }
                bookshelfScore?.visibility = View.GONE
            } else if (status == 0) {// 去签到
                bookshelfSignIn?.run {
                    setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
                    setTextColor(YWResUtil.getColor(context, R.color.content_on_emphasis))
                    setOnClickListener {
                        XXBookShelfConfig.setShowSignInTip(false)
                        bookshelfViewModel.doSign(requireActivity(), null)
                        bookshelfViewModel.signResult.observe(requireActivity()
                        ) { data ->
                            checkYoungerModeAndAction { }
                            // A null sign result shows no dialog.
                            if (data == null) {
                                return@observe
                            }
                            // The upgrade dialog is shown only when level, levelText and
                            // experienceText are all present. Otherwise the plain sign-in dialog
                            // is shown.
                            val showLevel = data.level != null && data.levelText != null && data.experienceText != null
                            if (showLevel) {
                                XXUpgradeSuccessDialog(requireActivity()).apply {
                                    setLevelNumber(data.level)
                                    setLevelText(data.levelText)
                                    setExperienceText(data.experienceText)
                                    setMoreAction(data.qurl)
                                }.show()
                            } else {
                                XXSignInSuccessDialog(requireActivity()).apply {
                                    setMainTitle(data.title)
                                    setExtendTitle(data.extendTitle)
                                    setSubTitle(data.subTitle)
                                    setMoreAction(data.qurl)
                                }.show()
                            }
                        }
                        showGuide()
                        EventTrackAgent.onClick(it)
                    }
                }
                bookshelfScore?.visibility = View.GONE
            } else if (status == 2) {// 领分
                bookshelfSignIn?.run {
                    setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
                    setTextColor(YWResUtil.getColor(context, R.color.content_on_emphasis))
                    setOnClickListener {
                        onSignInPointsClick(this@XXBookshelfFragment, signData, it)
                    }
                }
                // The score row is shown only for status 2. The other two branches hide it.
                bookshelfScore?.visibility = View.VISIBLE
                bookshelfScoreTip?.text = earnPoints
            }
        }
    }


}
