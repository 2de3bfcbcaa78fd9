/*
 * Shows the community page for one book id: a collapsible header with the cover, name, post and
 * visit counts and a fan-ranking strip, above a tab strip whose pages are fragments. onCreate
 * reads the intent extras, wires the views, then starts two ViewModel loads whose LiveData results
 * go to bindDetailModel and bindTabs. Separately, the cover image is run through Palette to tint
 * the root background. bindTabs fills tabInfoList, tabList and tabTitleList, which the offset
 * listener, the publish button and openPostComment later read by pager position. Posting opens the
 * editor for a result, and onActivityResult then runs the follow-up steps.
 */
package com.xx.reader.ugc.bookclub

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.palette.graphics.Palette
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NotificationsUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.RoundImageView
import com.qq.reader.widget.UserCircleImageView
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.api.bean.BookClubDetailModel
import com.xx.reader.api.bean.BookClubTabModel
import com.xx.reader.bookcomment.post.PostBookCommentActivity
import com.xx.reader.common.ui.widget.PushDialog
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.bookclub.adapter.BookClubTabPageAdapter
import com.xx.reader.ugc.bookclub.fragment.BookClubTabAll
import com.xx.reader.ugc.bookclub.fragment.BookClubTabAuthor
import com.xx.reader.ugc.bookclub.viewmodel.BookClubCircleViewModel
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toJson2
import com.ixlefen.component.imageloader.YWImageLoader

class BookClubCircleActivity : ReaderBaseActivity() {

    companion object {
        /**
         * Tab ids are strings matched against each server tab's tabId in bindTabs; any id not
         * handled there gets no page.
         */
        const val TAB_ID_ALL = "0"
        const val TAB_ID_CREAM = "1"
        const val TAB_ID_COMMENT = "2"
        const val TAB_ID_AUTHOR = "3"
        /**
         * TAB_INDEX, CBID and FROM_BOOK_END are read from the launching intent, while CBID,
         * TAB_ID, TAB_NAME, FROM_BOOK_END and ONLY_ONE_TAB are also used as argument keys in the
         * fragment bundles built by bindTabs.
         */
        const val TAB_INDEX = "tabIndex"
        const val CBID = "cbid"
        const val TAB_ID = "tabId"
        const val TAB_NAME = "tabName"
        const val ONLY_ONE_TAB = "onlyOneTab"
        const val FROM_BOOK_END = "fromBookEnd"
        /**
         * Request code for the post editor; onActivityResult only runs its follow-up steps for
         * this code with RESULT_OK.
         */
        private val FROM_CLUB_CIRCLE = 200
    }

    /**
     * Pager position to open once the tabs are bound, counted among the shown tabs rather than by
     * tab id.
     */
    var mTabIndex = 0
    var fromBookEnd = false
    /**
     * Raw tab list from the server, kept so openPostComment can map a pager position back to a
     * tab's postType and name.
     */
    var tabInfoList: List<BookClubTabModel.Tab>? = null
    /**
     * Offset at which the header counts as collapsed; stays 0 until the post block at the end of
     * onCreate has measured the app bar.
     */
    private var maxScrollHeight = 0
    private val bookClubCircleViewModel: BookClubCircleViewModel by lazy {
        ViewModelProvider(this).get(BookClubCircleViewModel::class.java)
    }
    private var coordinatorLayout: CoordinatorLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var titleTextView: TextView? = null
    private var titleDetailNameView: TextView? = null
    private lateinit var bookclubTab: TabLayout
    private lateinit var bookclubViewPager: ViewPager
    private lateinit var bookClubTabPageAdapter: BookClubTabPageAdapter
    private lateinit var bookCover: RoundImageView
    private lateinit var root: RelativeLayout
    private lateinit var ivBookClubClose: ImageView
    private lateinit var rlBookClubRank: RelativeLayout
    private lateinit var tvDetailName: TextView
    private lateinit var tvDetailPost: TextView
    private lateinit var tvDetailVisit: TextView
    private lateinit var tvUserCount: TextView
    private lateinit var ivUser1: UserCircleImageView
    private lateinit var ivUser2: UserCircleImageView
    private lateinit var ivUser3: UserCircleImageView
    private lateinit var llRank: LinearLayout
    private var llWriteComment: LinearLayout? = null
    private var ivPublish: ImageView? = null
    /**
     * Stays -1 when the intent has no CBID extra, and that value is still sent to both loads and
     * the statistics as "-1".
     */
    private var cbid: Long = -1

    /**
     * Fragments and titles are filled in matching order by bindTabs, so the same index refers to
     * the same tab in both lists and in the pager.
     */
    var tabList = arrayListOf<Fragment>()
    var tabTitleList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_club_circle)

        cbid = intent.getLongExtra(CBID, -1)
        mTabIndex = intent.getIntExtra(TAB_INDEX, 0)
        fromBookEnd = intent.getBooleanExtra(FROM_BOOK_END, false)

        root = findViewById(R.id.book_club_root)
        titleTextView = findViewById(R.id.xx_tv_title)
        titleDetailNameView = findViewById(R.id.tv_detail_name_in_title)
        coordinatorLayout = findViewById(R.id.xx_coordinator_layout)
        appBarLayout = findViewById(R.id.xx_app_bar_layout)

        ivBookClubClose = findViewById<ImageView>(R.id.iv_book_club_close)
        ivBookClubClose.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it);
        }
        // Binds the return-button statistics with the book id JSON; cbid has to be read before
        // this line because it is captured here.
        StatisticsBinder.bindStatistical(ivBookClubClose, AppStaticButtonStat("return", AppStaticUtils.buildBidJson(cbid.toString())))

        bookclubTab = findViewById(R.id.bookclub_tab)
        bookclubViewPager = findViewById<ViewPager>(R.id.bookclub_viewpager)

        bookclubViewPager.setBackgroundColor(YWResUtil.getColor(getContext(),R.color.neutral_surface))
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        bookclubViewPager.setOffscreenPageLimit(5)
        bookClubTabPageAdapter = BookClubTabPageAdapter(supportFragmentManager)
        bookclubViewPager.setAdapter(bookClubTabPageAdapter)

        // Creates one tab per adapter page and relabels them whenever the adapter's data set
        // changes, so bindTabs only has to update the adapter.
        bookclubTab.setupWithViewPager(bookclubViewPager)

        bookCover = findViewById<RoundImageView>(R.id.book_cover)
        rlBookClubRank = findViewById<RelativeLayout>(R.id.rl_book_club_rank)
        // Sets only the background's alpha, to 31 of 255, so the rank strip shows a faint tint of
        // its drawable over the palette background.
        rlBookClubRank.background.alpha = 31
        StatisticsBinder.bindStatistical(rlBookClubRank, AppStaticButtonStat("fans_club", AppStaticUtils.buildBidJson(cbid.toString())))

        tvDetailName = findViewById<TextView>(R.id.tv_detail_name)
        tvDetailPost = findViewById<TextView>(R.id.tv_detail_post)
        tvDetailVisit = findViewById<TextView>(R.id.tv_detail_visit)
        tvUserCount = findViewById<TextView>(R.id.tv_user_count)
        ivUser1 = findViewById<UserCircleImageView>(R.id.iv_user_1)
        ivUser2 = findViewById<UserCircleImageView>(R.id.iv_user_2)
        ivUser3 = findViewById<UserCircleImageView>(R.id.iv_user_3)
        llRank = findViewById<LinearLayout>(R.id.ll_rank)


        // Starts the cover load before the network data arrives, because the cover URL depends
        // only on cbid.
        setCoverAndBitMap(cbid)
        // 拉取HeadView数据
        bookClubCircleViewModel.loadBookClubDetail(cbid.toString())
        // The LiveData is nullable, so with no LiveData nothing is observed and the header keeps
        // its layout defaults; null values are skipped as well.
        val detailLiveData = bookClubCircleViewModel.bookClubDetailLiveData
        detailLiveData?.observe(this, Observer {
            if (it != null) {
                bindDetailModel(it)
            }
        })

        //拉取BookClubTab数据
        bookClubCircleViewModel.loadBookClubTab(cbid.toString())
        val tabLiveData = bookClubCircleViewModel.bookClubTabLiveData
        // bindTabs returns early for an empty tab list, so the pager can stay empty while the
        // header still fills in.
        tabLiveData?.observe(this, Observer {
            if (it != null) {
                bindTabs(it)
            }
        })

        StatisticsBinder.bindActivityPage(
            this, AppStaticPageStat(
                "bookfans_community_big_page",
                buildBidJson() ?: ""
            )
        )

        initPublishViews()

        // 随滚动切换标题显示，并在折叠时禁用下拉刷新
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
            // collapses.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                Logger.i("BookClubCircleActivity", "verticalOffset = $verticalOffset")
                // Until maxScrollHeight is measured it is 0, so any offset, including 0, switches
                // to the name title at first. The else branch only swaps back when the plain title
                // is hidden, which avoids resetting visibility on every scroll event.
                if (Math.abs(verticalOffset) >= maxScrollHeight) {
                    titleDetailNameView?.visibility = View.VISIBLE
                    titleTextView?.visibility = View.INVISIBLE
                } else {
                    if (titleTextView?.visibility == View.INVISIBLE) {
                        titleDetailNameView?.visibility = View.INVISIBLE
                        titleTextView?.visibility = View.VISIBLE
                    }
                }
                // Pull-to-refresh in the all-type and author pages is allowed only at offset 0;
                // any upward scroll of the header, even a single pixel, turns it off, so a
                // downward drag first expands the header instead of refreshing.
                if (verticalOffset >= 0) {
                    if (YWCollectionUtil.isNotEmpty(tabList)) {
                        for (fragment in tabList) {
                            if (fragment is BookClubTabAll) {
                                fragment.bookClubRefresh?.setEnabled(true)
                            } else if (fragment is BookClubTabAuthor) {
                                fragment.bookClubRefresh?.setEnabled(true)
                            }
                        }
                    }
                } else {
                    if (YWCollectionUtil.isNotEmpty(tabList)) {
                        for (fragment in tabList) {
                            if (fragment is BookClubTabAll) {
                                fragment.bookClubRefresh?.setEnabled(false)
                            } else if (fragment is BookClubTabAuthor) {
                                fragment.bookClubRefresh?.setEnabled(false)
                            }
                        }
                    }
                }
            }
        })

        // Runs after layout, when measuredHeight is known. For example, with a 600 px app bar and
        // dpToPx(48f) returning 144, maxScrollHeight is 456, so offsets of -456 or lower show the
        // book name in the title bar.
        appBarLayout?.post {
            val measuredHeight: Int = appBarLayout?.measuredHeight ?: 0
            maxScrollHeight = measuredHeight - YWCommonUtil.dpToPx(48f)
            Logger.i("BookClubCircleActivity", "measuredHeight = $measuredHeight maxScrollHeight = $maxScrollHeight")
        }
    }

    /**
     * 设置书封
     */
    fun setCoverAndBitMap(cbid: Long) {
        // The visible cover and the palette source are requested separately; only the preload's
        // listener sees the drawable.
        YWImageLoader.loadImage(bookCover, UniteCover.getCoverUrl(cbid))

        YWImageLoader.preloadImage(
            this,
            UniteCover.getCoverUrl(cbid),
            null,
            object : RequestListener<Drawable>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed preload leaves the root with its layout background.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Only bitmap drawables are sampled; any other drawable type leaves the
                    // background unchanged.
                    if (resource is BitmapDrawable) {
                        val bitmap = (resource as? BitmapDrawable)?.bitmap
                        if (bitmap != null) {
                            applyPaletteBackground(bitmap, root)
                        }
                    }
                    return true
                }
            }
        )
    }

    /**
     * 处理详情页数据
     */
    private fun bindDetailModel(detailModel: BookClubDetailModel) {
        titleDetailNameView?.text = detailModel.name
        tvDetailName.text = detailModel.name
        // Counts are formatted by StringFormatUtil and suffixed with the Chinese unit text for
        // posts and views.
        tvDetailPost.text = StringFormatUtil.getTotalCount(detailModel.postCount.toLong()) + "条帖子"
        tvDetailVisit.text = StringFormatUtil.getTotalCount(detailModel.visitCount.toLong()) + "次浏览"

        // One shared option set gives every avatar a placeholder, the automatic disk cache and a
        // circular crop.
        val imgOption = RequestOptions().placeholder(R.drawable.skin_author_page_default_icon)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
        val bookFansRankModel = detailModel.bookFansRank
        // Without ranking data the rank strip keeps its layout defaults and gets no click
        // listener, although its statistics binding from onCreate stays.
        if (bookFansRankModel != null) {
            rlBookClubRank.setOnClickListener {
                URLCenter.excuteURL(this, bookFansRankModel.fansRankUrl)
                EventTrackAgent.onClick(it);
            }
            // A zero fan count shows an inviting message instead of "0" followed by the reader
            // unit.
            if (bookFansRankModel.fansCount == 0) {
                tvUserCount.text = "现在互动有机会霸占榜首"
            } else {
                tvUserCount.text = StringFormatUtil.getTotalCount(bookFansRankModel.fansCount.toLong()) + "位书友"
            }
            // 头像展示
            val topFansAvatarUrls = bookFansRankModel.topFansAvatarList
            if (topFansAvatarUrls != null && topFansAvatarUrls.isNotEmpty()) {
                // Shows up to three avatars in order. A list of 1 hides the second and third
                // views, a list of 2 hides the third, and 3 or more loads the first three and
                // ignores the rest. Views are only hidden, never shown again, in these branches.
                when (topFansAvatarUrls.size) {
                    1 -> {
                        ivUser2.visibility = View.GONE
                        ivUser3.visibility = View.GONE
                        Glide.with(getContext()).load(topFansAvatarUrls[0]).apply(imgOption).into(ivUser1)
                    }
                    2 -> {
                        ivUser3.visibility = View.GONE
                        Glide.with(getContext()).load(topFansAvatarUrls[0]).apply(imgOption).into(ivUser1)
                        Glide.with(getContext()).load(topFansAvatarUrls[1]).apply(imgOption).into(ivUser2)
                    }
                    else -> {
                        Glide.with(getContext()).load(topFansAvatarUrls[0]).apply(imgOption).into(ivUser1)
                        Glide.with(getContext()).load(topFansAvatarUrls[1]).apply(imgOption).into(ivUser2)
                        Glide.with(getContext()).load(topFansAvatarUrls[2]).apply(imgOption).into(ivUser3)
                    }
                }
            } else
            { // 无头像时展示默认图
                // With no avatar list the first view shows the default club icon and the other two
                // are hidden.
                ivUser1.visibility = View.VISIBLE
                Glide.with(getContext())
                    .load(R.drawable.bookclub_default_icon).apply(imgOption)
                    .into(ivUser1)
                ivUser2.visibility = View.GONE
                ivUser3.visibility = View.GONE
            }
        }

    }

    /**
     * 处理Tab数据
     */
    private fun bindTabs(bookClubTabModel: BookClubTabModel) {
        var tabs = bookClubTabModel.tabs
        // An empty or null tab list leaves the pager and tab strip as they were.
        if (tabs.isNullOrEmpty())
            return

        // With a single tab the strip is hidden and the pager background becomes transparent, so
        // the page sits directly on the palette-tinted root.
        if (tabs.size == 1) {
            bookclubTab.visibility = View.GONE
            bookclubViewPager.setBackgroundColor(Color.TRANSPARENT)
        }

        tabInfoList = tabs
        // Both lists are cleared first, so a repeated LiveData delivery rebuilds them rather than
        // appending duplicates.
        tabList.clear()
        tabTitleList.clear()
        for (tab in tabs) {
            when (tab.tabId) {
                TAB_ID_ALL -> {
                    val bookClubTabAll = BookClubTabAll()
                    val bundle = Bundle()
                    bundle.putString(CBID, cbid.toString())
                    bundle.putString(TAB_ID, TAB_ID_ALL)
                    bundle.putString(TAB_NAME, tab.tabName)
                    bundle.putBoolean(FROM_BOOK_END, fromBookEnd)
                    // Only the all tab receives FROM_BOOK_END and ONLY_ONE_TAB; the other tabs get
                    // just cbid, their id and their name.
                    bundle.putBoolean(ONLY_ONE_TAB, tabs.size == 1)
                    bookClubTabAll.arguments = bundle
                    tabList.add(bookClubTabAll)
                    tabTitleList.add(tab.tabName)
                }
                TAB_ID_CREAM -> {
                    val bookClubTabAll = BookClubTabAll()
                    val bundle = Bundle()
                    bundle.putString(CBID, cbid.toString())
                    bundle.putString(TAB_ID, TAB_ID_CREAM)
                    bundle.putString(TAB_NAME, tab.tabName)
                    bookClubTabAll.arguments = bundle
                    tabList.add(bookClubTabAll)
                    tabTitleList.add(tab.tabName)
                }
                TAB_ID_COMMENT -> {
                    val bookClubTabAll = BookClubTabAll()
                    val bundle = Bundle()
                    bundle.putString(CBID, cbid.toString())
                    bundle.putString(TAB_ID, TAB_ID_COMMENT)
                    bundle.putString(TAB_NAME, tab.tabName)
                    bookClubTabAll.arguments = bundle
                    tabList.add(bookClubTabAll)
                    tabTitleList.add(tab.tabName)
                }
                TAB_ID_AUTHOR -> {
                    // The author page gets no TAB_ID argument, so selectNewPostOnAllTab and
                    // anything else keyed on TAB_ID never match it.
                    val bookClubTabAuthor = BookClubTabAuthor()
                    val bundle = Bundle()
                    bundle.putString(CBID, cbid.toString())
                    bundle.putString(TAB_NAME, tab.tabName)
                    bookClubTabAuthor.arguments = bundle
                    tabList.add(bookClubTabAuthor)
                    tabTitleList.add(tab.tabName)
                }
                "4" -> {
                    // Tab id "4" is built with the same fragment type as the all tab and receives
                    // its id as its TAB_ID argument.
                    val bookClubTabAll = BookClubTabAll()
                    val bundle = Bundle()
                    bundle.putString(CBID, cbid.toString())
                    bundle.putString(TAB_ID, "4")
                    bundle.putString(TAB_NAME, tab.tabName)
                    bookClubTabAll.arguments = bundle
                    tabList.add(bookClubTabAll)
                    tabTitleList.add(tab.tabName)
                }
                else -> {
                    // 未知类型的Tab不展示
                }
            }
        }
        bookClubTabPageAdapter.addFragments(tabList)
        bookClubTabPageAdapter.addTitles(tabTitleList)
        bookClubTabPageAdapter.notifyDataSetChanged()
        // ViewPager clamps the index to the page count, so an mTabIndex past the last shown tab
        // lands on the last tab.
        bookclubViewPager.setCurrentItem(mTabIndex)

    }

    //数据上报
    private fun buildBidJson(): String? {
        // Produces the JSON object {"bid": "<cbid>"} for the page statistics; the caller falls
        // back to an empty string if toJson2 returns null.
        val map = hashMapOf<String, String>()
        map["bid"] = cbid.toString()
        return map.toJson2()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so the status bar returns to light icons even if another
        // screen changed the flag meanwhile.
        clearLightStatusBar()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    override fun bindStatPageId() {
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only when the editor reports success for this page's request code: it handles the
        // first-post flag, shows the new post in the all tab and opens the push dialog, in that
        // order.
        if (resultCode == RESULT_OK) {
            if (requestCode == FROM_CLUB_CIRCLE) {
                handleFirstPostComment()
                selectNewPostOnAllTab()
                showPushDialog()
            }
        }
    }

    /**
     * 切换到全部Tab并选中最新帖子类型
     */
    private fun selectNewPostOnAllTab(){
        if (YWCollectionUtil.isNotEmpty(tabList)) {
            // Only the first page is checked. The pager jumps to it only when it is the all tab,
            // but selectNewPostType runs on any all-type page found there, such as the cream or
            // comment page.
            val fragment = tabList.get(0)
            if(fragment is BookClubTabAll){
                val tabId = fragment.arguments?.getString(TAB_ID)
                if (TAB_ID_ALL.equals(tabId)) {
                    bookclubViewPager.setCurrentItem(0)
                }
                fragment.selectNewPostType()
            }
        }
    }

    /**
     * 跳转到发布讨论页面
     */
    private fun openPostComment() {
        // When not logged in, the method queues itself to rerun once the login callback reports 1,
        // starts login and stops here.
        if (!LoginManager.isLogin()) {
            setLoginNextTask { if (it == 1) openPostComment() }
            startLogin()
            return
        }
        var topicType:Int= -1
        var topicName = ""
        val currentItem = bookclubViewPager.getCurrentItem()
        // The topic is read from the shown tabs of tabInfoList by pager position.
        tabInfoList?.filter { it.tabId in listOf(TAB_ID_ALL, TAB_ID_CREAM, TAB_ID_COMMENT, TAB_ID_AUTHOR, "4") }?.let {
            // If the position is outside the filtered list, the editor gets topic type -1 and an
            // empty topic name.
            if (currentItem in 0 until it.size) {
                topicType = it[currentItem].postType
                topicName= it[currentItem].tabName
            }
        }
        val postIntent = Intent(this, PostBookCommentActivity::class.java)
        postIntent.putExtra("cbid", cbid.toString())
        postIntent.putExtra("topic_type", topicType)
        postIntent.putExtra("topic_name", topicName)
        startActivityForResult(postIntent, FROM_CLUB_CIRCLE)
    }

    /**
     * 处理第一次发布书圈逻辑
     */
    private fun handleFirstPostComment() {
        // Returns early when notifications are already enabled, so the first-post flag is only
        // consumed while they are off.
        if (NotificationsUtils.isNotificationEnabled(getContext()) == true) {
            Logger.i("BookClubCircleActivity", "handleFirstPostComment failed.")
            return
        }
        if (XXUserConfig.isFirstPostBookComment()) {
            Logger.i("BookClubCircleActivity", "handleFirstPostComment show dialog.")
            // Clears the flag once, so later posts skip this branch.
            XXUserConfig.setFirstPostBookComment(false)
        }
    }

    /**
     * 根据封面取色动态设置顶部背景渐变色
     * MutedSwatch 代表图片的主色调中带有灰色调或暗色调的颜色
     */
    private fun applyPaletteBackground(bitmap: Bitmap, container: View) {
        // generate runs asynchronously and delivers its result on the main thread, so the
        // background is set after the cover has loaded; a null palette or a missing muted swatch
        // leaves the background unchanged.
        Palette.from(bitmap).generate { palette ->
            if (palette == null) return@generate
            val mutedSwatch = palette.mutedSwatch ?: return@generate
            val baseColor = adjustHslColor(mutedSwatch.hsl)
            // Top-to-bottom gradient from the adjusted color to the same color with its alpha
            // replaced by 0xBF, so the lower part lets more of the underlying view show through.
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(baseColor, withAlpha(baseColor, 0xBF))
            )
            gradient.gradientType = GradientDrawable.LINEAR_GRADIENT
            container.background = gradient
        }
    }

    /**
     * 微调 HSL：固定亮度，并限制饱和度范围
     */
    private fun adjustHslColor(hsl: FloatArray): Int {
        // 设定亮度、饱和度
        hsl[2] = 0.20f
        // Writes into the given array. Lightness is fixed at 0.20. Saturation of 0.5 or more
        // becomes 0.5, saturation of 0.10 or less is raised by 0.11 (0.05 becomes 0.16), and
        // values in between are kept (0.30 stays 0.30).
        hsl[1] = if (hsl[1] >= 0.5f) {
            0.5f
        } else if (hsl[1] <= 0.10f) {
            hsl[1] + 0.11f
        } else {
            hsl[1]
        }
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * 设置透明值
     */
    private fun withAlpha(color: Int, alpha: Int): Int {
        // Replaces only the alpha byte; the RGB channels of the color stay as they are.
        return ColorUtils.setAlphaComponent(color, alpha)
    }

    /**
     * 设置发布按钮
     */
    private fun initPublishViews() {
        // Both views are looked up as nullable, so a layout without them skips the click wiring.
        llWriteComment = findViewById<LinearLayout?>(R.id.llWriteComment)
        ivPublish = findViewById<ImageView?>(R.id.xx_iv_publish)
        llWriteComment?.let {
            it.setOnClickListener {
                openPostComment()
                EventTrackAgent.onClick(it)
            }
        }

        // The lambda runs when a statistic is reported, so the section is the title of whatever
        // page is current at that moment, or empty when no tabs have been bound yet.
        StatisticsBinder.bindStatistical(llWriteComment) { dataMap ->
            dataMap?.put("dt", "button")
            dataMap?.put("did", "post_publish")
            dataMap?.put("x2", "3")
            val currentItem = bookclubViewPager.getCurrentItem()
            val section = if (currentItem in tabTitleList.indices) {
                tabTitleList.get(currentItem)
            } else {
                ""
            }
            val extra = hashMapOf(
                "bid" to (cbid.toString()),
                "section" to section
            )
            dataMap?.put("x5", extra.toJson2())
        }
    }

    /**
     * 展示推送弹窗
     */
    private fun showPushDialog() {
        val pushDialog = PushDialog.newInstance(2, "0")
        pushDialog.show(supportFragmentManager, "pushDialog")
    }

    /**
     * 清除浅色状态栏标记
     */
    private fun clearLightStatusBar() {
        val window = getWindow()
        var flags = window.getDecorView().getSystemUiVisibility()
        // The light-status-bar flag exists only from API 23, so older versions are left unchanged;
        // clearing it makes the status bar icons draw light over the colored header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            window.getDecorView().setSystemUiVisibility(flags)
        }
    }
}
