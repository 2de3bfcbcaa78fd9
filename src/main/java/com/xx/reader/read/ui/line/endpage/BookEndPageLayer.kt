/*
 * Builds the full-screen page shown after a book's last line: it inflates a layout, fills in the
 * title and comment count from the book's info, then asks the bookstore service for end-page data
 * and fills in the ad banner, the new-user hint, a limited-time countdown and a recommended-book
 * grid. The flow is getView → inflateView → requestPageInfo → (callback posted to the root view) →
 * bindPageInfo → showLimitedCountDown. All view fields are set by inflateView and shared by every
 * later step, so the binding methods and showLoading/hideLoading only do something once getView
 * has run. The countdown reschedules itself through countDownTask until its time runs out.
 */
package com.xx.reader.read.ui.line.endpage

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.login.ILoginNextTask
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.api.bean.BookEndPageInfo
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.common.YWViewUtils
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.ReaderActivity
import com.ixlefen.baseutil.YWColorUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 *  book end page
 */
class BookEndPageLayer(private var bookInfo: BookInfo?) : XXAbsLayerLineInfo(QTextLine("bookEndPage").apply { setLineType(1006) }) {

    // Holds the inflated layout root. showLoading and hideLoading cast it to FrameLayout, so the
    // layout's root must be a FrameLayout.
    private var rootView: ViewGroup? = null
    private var container: ViewGroup? = null
    private var mainTitle: TextView? = null
    private var bookCommentCount: TextView? = null
    private var bookCommentEntrance: ViewGroup? = null
    private var addBookshelf: TextView? = null
    private var advIcon: ImageView? = null
    private var advTitle: TextView? = null
    private var advLayout: ViewGroup? = null
    private var newUserHitGroup: ViewGroup? = null
    private var limitedLabel: TextView? = null
    private var limitedCountDown: TextView? = null
    private var newUserHit: TextView? = null
    private var recommendMoreBtn: TextView? = null
    private var recommendBookList: RecyclerView? = null
    private var recommendTitle: TextView? = null
    private var recommendLayout: ViewGroup? = null
    private val tag = "BookEndPageLayer"
    // Generated once per layer instance, so the loading overlay can be found again and removed by
    // id across showLoading and hideLoading calls.
    private var loadingViewId = View.generateViewId()
    // The only countdown runnable allowed to act; a posted runnable that is no longer stored here
    // does nothing when it fires.
    private var countDownTask: Runnable? = null

    // Inflates a new view tree on each call and repoints every view field at it, so only the
    // latest tree gets later updates.
    override fun getView(context: Context?): View? {
        return inflateView(context)
    }

    // Runs the base flags first, then marks the page as special and full screen when a page is
    // given; a null page is skipped.
    override fun applyPageFlags(page: QTextPage?) {
        super.applyPageFlags(page)
        page?.setSpecialPage(true)
        page?.setFullScreen(true)
    }

    // Returns no special-line info for this layer.
    override fun getSpecialLineInfo(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }

    override fun getLayerName(): String = "BookEndPageLayer"

    private fun inflateView(context: Context?): View? {
        // Inflated with a null parent, so layout params on the XML root are not applied until a
        // parent adds the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.xx_reader_book_endpage_layer, null) as ViewGroup?
        container = rootView?.findViewById(R.id.xx_reader_endpage_container)
        bookCommentCount = rootView?.findViewById(R.id.xx_reader_endpage_bookcomment_count)
        mainTitle = rootView?.findViewById(R.id.xx_reader_endpage_main_title)
        addBookshelf = rootView?.findViewById(R.id.xx_reader_endpage_add_bookshelf)
        bookCommentEntrance = rootView?.findViewById(R.id.xx_reader_endpage_bookcomment_entrace)
        recommendMoreBtn = rootView?.findViewById(R.id.xx_reader_endpage_recommend_more_btn)
        newUserHit = rootView?.findViewById(R.id.xx_reader_endpage_new_user_hit)
        recommendBookList = rootView?.findViewById(R.id.xx_reader_endpage_recoomend_booklist)
        recommendLayout = rootView?.findViewById(R.id.xx_reader_endpage_recommend)
        recommendTitle = rootView?.findViewById(R.id.xx_reader_endpage_recommend_title)
        advIcon = rootView?.findViewById(R.id.xx_reader_endpage_adv_icon)
        advTitle = rootView?.findViewById(R.id.xx_reader_endpage_adv_title)
        advLayout = rootView?.findViewById(R.id.xx_reader_endpage_adv_layout)
        newUserHitGroup = rootView?.findViewById(R.id.xx_reader_endpage_new_user_hit_group)
        limitedLabel = rootView?.findViewById(R.id.xx_reader_endpage_limited_label)
        limitedCountDown = rootView?.findViewById(R.id.xx_reader_endpage_limited_count_down)

        // Starts from the count in the passed book info, or 0 when it is missing; bindPageInfo
        // replaces it if the server result carries a count.
        bookCommentCount?.text = "${bookInfo?.bookCommentsCount ?: 0}条评论"
        // This base color is reused below at 4% alpha for the filled backgrounds and at 20% alpha
        // for the stroke of the "more" button.
        val tc3color_000000 = YWResUtil.getColor(context, R.color.neutral_content)

        bookCommentEntrance?.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setSolidColor(YWColorUtil.getAlphaColor(0.04f, tc3color_000000))
            .setCornerRadius(YWResUtil.getDimension2(context, R.dimen.common_dp_33).toInt())
            .build()

        recommendLayout?.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setSolidColor(YWColorUtil.getAlphaColor(0.04f, tc3color_000000))
            .setCornerRadius(YWResUtil.getDimension2(context, R.dimen.common_dp_8).toInt())
            .build()

        recommendMoreBtn?.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setStrokeWidth(1)
            .setStrokeColor(YWColorUtil.getAlphaColor(0.2f, tc3color_000000))
            .setCornerRadius(YWResUtil.getDimension2(context, R.dimen.common_dp_10).toInt())
            .build()

        bookCommentEntrance?.setOnClickListener {
            ReaderModule.ugcService?.startBookComment(context, bookInfo?.id?.toString())
            EventTrackAgent.onClick(it)
        }

        // Only isfinished == 1 selects the finished-book title; any other value, or a null book,
        // selects the still-updating title.
        if (bookInfo?.isfinished == 1) {
            mainTitle?.text = "全书完"
        } else {
            mainTitle?.text = "作者努力码字中"
        }
        addBookshelf?.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setSolidColor(YWColorUtil.getAlphaColor(0.04f, tc3color_000000))
            .setCornerRadius(YWResUtil.getDimension2(context, R.dimen.common_dp_8).toInt())
            .build()

        // These bindings and the RDM event run on every inflation, so each new view tree reports
        // its own exposure.
        StatisticsBinder.bind(addBookshelf, AppStaticButtonStat("return_to_bookshelf"))
        StatisticsBinder.bind(recommendMoreBtn, AppStaticButtonStat("recommend_more", AppStaticUtils.buildX5Json(bookInfo?.id?.toString())))
        StatisticsBinder.bind(rootView, AppStaticPageStat("read_page"))
        RDM.stat("event_A19", RDMStatMapUtil.getStatMap().apply { put("x5", AppStaticUtils.buildX5Json(bookInfo?.id?.toString())) }, rootView?.context)

        addBookshelf?.setOnClickListener {
            // The click only does its work when the view's context is a ReaderActivity. The
            // bookshelf addBook call is wrapped in a Runnable handed to exitReader. The click is
            // tracked in either case.
            if (addBookshelf?.context is ReaderActivity) {
                ((addBookshelf?.context as ReaderActivity).exitReader(Runnable {
                    ReaderModule.getBookshelfService()?.addBook(addBookshelf?.context)
                }))
            }
            EventTrackAgent.onClick(it)
        }
        // Fetched last, after every field has been looked up, because the callback binds into
        // those fields.
        requestPageInfo()
        return rootView
    }

    private fun requestPageInfo() {
        // Hides the content until the callback binds it. If the bookstore service is null, no
        // request is made and the content stays hidden.
        container?.visibility = View.GONE
        ReaderModule.bookstoreService?.run {
            getBookEndPageInfo(bookInfo?.id, object : CommonCallback<BookEndPageInfo> {
                override fun onSuccess(result: BookEndPageInfo?) {
                    // The result is posted to the root view so binding runs on the UI thread. If
                    // rootView is null by then, the result is dropped.
                    rootView?.post(Runnable {
                        bindPageInfo(result)
                    })
                }

                // Failure is bound as a null result, which shows the content with the ad hidden
                // and only the book-derived values.
                override fun onFailure(code: Int, msg: String) {
                    rootView?.post(Runnable {
                        bindPageInfo(null)
                    })
                }
            })
        }
    }

    // Sets every dynamic part from one result. A null result works: each field falls back to
    // hidden, 0 or empty.
    private fun bindPageInfo(result: BookEndPageInfo?) {
        container?.visibility = View.VISIBLE
        // A null ad id counts as 0, so an ad object with a null id, or with an id of 0 or less,
        // hides the banner.
        val adId: Long = result?.adverInfo?.id ?: 0
        if (result?.adverInfo != null && adId > 0) {
            advLayout?.visibility = View.VISIBLE
            advTitle?.text = result?.adverInfo?.title
            YWImageLoader.loadImage(advIcon, result?.adverInfo?.adverImageUrl)
            advLayout?.setOnClickListener {
                // The ad URL is opened only when the view's context is an Activity; the click is
                // tracked either way.
                if (advLayout?.context is Activity) {
                    URLCenter.excuteURL(advLayout?.context as Activity, result?.adverInfo?.activityUrl)
                }
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.bind(advLayout, object : IStatistical {
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("dt", "aid")
                    dataSet?.put("did", "banner")
                    dataSet?.put("x2", "1")
                    dataSet?.put("x5", AppStaticUtils.buildX5Json(result?.adverInfo?.id?.toString()))
                }
            })
        } else {
            advLayout?.visibility = View.GONE
        }
        StatisticsBinder.bind(recommendMoreBtn, AppStaticButtonStat("recommend_more", AppStaticUtils.buildX5Json(bookInfo?.id?.toString())))
        // The hint's text comes straight from doubleNew; null and "" both hide it.
        if (!TextUtils.isEmpty(result?.doubleNew)) {
            newUserHit?.visibility = View.VISIBLE
            newUserHit?.text = result?.doubleNew
        } else {
            newUserHit?.visibility = View.GONE
        }
        // Starts login, then registers a follow-up task that re-runs requestPageInfo whatever code
        // it gets, so the page is re-bound after login.
        newUserHit?.setOnClickListener {
            (newUserHit?.context as? ReaderBaseActivity)?.startLogin()
            (newUserHit?.context as? ReaderBaseActivity)?.setLoginNextTask(object : ILoginNextTask {
                override fun doTask(i: Int) {
                    requestPageInfo()
                }
            })
            EventTrackAgent.onClick(it)
        }

        result?.bookCommentsCount?.apply {
            bookCommentCount?.text = "${this}条评论"
        }

        recommendMoreBtn?.setOnClickListener {
            ReaderModule.bookstoreService?.gotoQurl(recommendMoreBtn?.context, bookInfo?.id ?: 0L, result?.pageTitle)
            EventTrackAgent.onClick(it)
        }
        // A null remainder counts as 0. Only a positive value starts the countdown.
        val hasLimitedLabel = (result?.doubleNewBenefitRemain ?: 0L) > 0
        if (hasLimitedLabel) {
            showLimitedCountDown(result?.doubleNewBenefitRemain ?: 0L)
        }
        // Runs after showLimitedCountDown, so this decides the group's final visibility. For
        // example, with doubleNew empty and a remainder of 30000, the group is visible even if the
        // countdown hid it.
        if (TextUtils.isEmpty(result?.doubleNew)
            && !hasLimitedLabel
        ) {
            newUserHitGroup?.visibility = View.GONE
        } else {
            newUserHitGroup?.visibility = View.VISIBLE
        }
        // The panel is hidden when there are no books, no doubleNew text and a zero or null
        // remainder. It is also hidden whenever the AB value is 0, whatever the result holds.
        val recommendAbtest = ReaderConfig.bookEndpageRecommendAbtest
        if ((result?.bookList.isNullOrEmpty())
            && (result?.doubleNew.isNullOrEmpty())
            && (result?.doubleNewBenefitRemain ?: 0L) == 0L) {
            recommendLayout?.visibility = View.GONE
        } else if (recommendAbtest == 0) {
            recommendLayout?.visibility = View.GONE
        } else {
            recommendLayout?.visibility = View.VISIBLE
        }

        // The adapter is rebuilt on each bind. GridLayoutManager with span 2 and HORIZONTAL lays
        // the books in two rows that scroll sideways.
        if (recommendAbtest != 0) {
            recommendTitle?.text = result?.pageTitle ?: ""
            val adapter = EndPageRecommendAdapter()
            adapter.setData(result?.bookList)
            recommendBookList?.adapter = adapter
            recommendBookList?.layoutManager = GridLayoutManager(recommendBookList?.context, 2, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun showLimitedCountDown(limitedTime: Long) {
        // isLogin is nullable here: a null account service yields null, and null != false below,
        // so the countdown is hidden.
        val isOpenNewUser = ReaderModule.accountService?.isLogin()

        // The countdown only shows for a user who is known to be logged out and has time left.
        // Clearing countDownTask stops any pending chain.
        if (limitedTime <= 0 || isOpenNewUser != false) {
            countDownTask = null
            limitedLabel?.visibility = View.GONE
            limitedCountDown?.visibility = View.GONE
            newUserHitGroup?.visibility = View.GONE
        } else {
            limitedLabel?.visibility = View.VISIBLE
            limitedCountDown?.visibility = View.VISIBLE
            newUserHitGroup?.visibility = View.VISIBLE
            // secondary0 and secondary2 are passed to formatCountDown in that order, with the time
            // in whole seconds. For example, 25000 ms becomes 25 and 9999 ms becomes 9.
            val tc7color = YWResUtil.getColor(limitedCountDown?.context, R.color.secondary2)
            val tc3color = YWResUtil.getColor(limitedCountDown?.context, R.color.secondary0)
            limitedCountDown?.text = YWViewUtils.formatCountDown(limitedTime / 1000, tc3color, tc7color)

            // Re-renders every 10 seconds, each time with 10000 ms less. Starting at 25000 it
            // shows 25 s, then 15 s and 5 s, and at -5000 the next call hides the countdown and
            // stops. Each call to bindPageInfo with a positive remainder starts a chain that
            // replaces any earlier one.
            val task = object : Runnable {
                override fun run() {
                    if (countDownTask === this) {
                        showLimitedCountDown(limitedTime - 10000)
                    }
                }
            }
            countDownTask = task
            // Posted on the countdown view. If that view is null, nothing is scheduled and the
            // chain ends here.
            limitedCountDown?.postDelayed(task, 10000)
        }
    }

    fun getBookInfo(): BookInfo? {
        return bookInfo
    }

    /**
     * 显示加载中Loading
     */
    fun showLoading() {
        // Needs a root view with a context, which means getView has run. Otherwise it logs and
        // returns.
        if (rootView == null || rootView?.context == null) {
            Logger.i(tag, "showLoading failed.", true)
            return
        }
        Logger.i(tag, "showLoading invoked.", true)
        // The cast throws if the root is some other ViewGroup type.
        val realRootView = rootView as FrameLayout?
        val loadingView = realRootView?.findViewById<View?>(loadingViewId)
        // Removes any earlier overlay first, so repeated calls never stack more than one loading
        // view.
        loadingView?.let { realRootView?.removeView(it) }
        LayoutInflater.from(realRootView?.context)
                .inflate(R.layout.xx_reader_book_endpage_loading, null)
                .apply {
                    id = loadingViewId
                    realRootView?.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                }
        // Hides the content behind the full-size overlay until hideLoading shows it again.
        container?.visibility = View.GONE
    }

    /**
     * 隐藏加载中Loading
     */
    fun hideLoading() {
        // Only a null root view stops it; a missing overlay is fine, because removal is skipped
        // and the content is still shown.
        if (rootView == null) {
            Logger.i(tag, "hideLoading failed.", true)
            return
        }
        Logger.i(tag, "hideLoading invoked.", true)
        val realRootView = rootView as FrameLayout?
        val loadingView = realRootView?.findViewById<View?>(loadingViewId)
        loadingView?.let { realRootView?.removeView(it) }
        container?.visibility = View.VISIBLE
    }
}
