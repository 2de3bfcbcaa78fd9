/*
 * Hosts the role home page: it reads a role id from the launching intent, asks RolePageVM to load
 * the main role data, and observes two LiveData streams, the main info and a separate popularity
 * payload. A main-info result either shows the failure view or fills the header, book club entry,
 * voice clip, fans row, popularity progress, rank card and tabs. A popularity result only redraws
 * the popularity, rank and personal contribution parts. When the role has no large image, theme
 * colors are derived in place from a male or female base color and then applied to backgrounds,
 * buttons and texts. AvPlayerManager is bound in onCreate, reset before reloads, stopped in onStop
 * and released in onDestroy; the screenshot detector runs only between onResume and onPause.
 */
package com.xx.reader.ugc.role

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.api.bean.role.RoleDocumentBean.RoleAudio.Audio
import com.xx.reader.common.event.ScreenshotDetector
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.ugc.bookclub.adapter.BookClubTabPageAdapter
import com.xx.reader.ugc.role.bean.RoleMainInfo
import com.xx.reader.ugc.role.bean.RoleMainInfo.BaseInfo
import com.xx.reader.ugc.role.bean.RoleMainInfo.RankList
import com.xx.reader.ugc.role.bean.RoleMainInfo.Tab
import com.xx.reader.ugc.role.bean.RolePageVM
import com.xx.reader.ugc.role.bean.RoleShareBean
import com.xx.reader.ugc.role.share.RoleShareUtil
import com.xx.reader.ugc.role.widget.GoldVoiceView
import com.xx.reader.widget.XxPersonalPageSkeletonView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWBitmapUtil
import com.ixlefen.baseutil.YWFileUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.min

/**
 * Extends BaseMVVMActivity, from which this class uses loadFailedView, showFailedView,
 * hideFailedView, setLoginNextTask and startLogin.
 */
class RoleActivity : BaseMVVMActivity() {

    /**
     * Filled from the PARAM_ROLE_ID extra. It stays empty when the extra is missing, and that
     * makes onCreate finish the page.
     */
    private var roleId = ""
    /**
     * Source value passed by callers, -1 when absent. It is forwarded as text to the reward vote
     * page and as a number to the privilege page opened from the more-rights entry.
     */
    private var fromSource = -1
    private var popularityValueText: TextView? = null
    /**
     * The four send-heart bubble views are always shown or hidden as a group by showHeartBubble,
     * hideChatBubble and the send-heart click.
     */
    private var heartBubbleLayout: FrameLayout? = null
    private var heartBubbleTip: ImageView? = null
    private var heartBubbleText: TextView? = null
    private var bubbleCloseBtn: ImageView? = null

    /**
     * Its width and height size the screenshot bitmap, and in avatar mode it gets the c3Color
     * background.
     */
    internal var bookClubRoot: RelativeLayout? = null
    internal var coverView: View? = null
    internal var topBgImg: ImageView? = null
    private var avatarImg: ImageView? = null
    private var roleNameTv: TextView? = null
    private var roleDescTv: TextView? = null
    private var topRoleNameTv: TextView? = null
    private var backBtn: ImageView? = null
    private var shareBtn: ImageView? = null
    private var roleLayout: View? = null
    private var fansLayout: View? = null
    private var fansImg0: ImageView? = null
    /**
     * c1Color..c4Color stay 0 until bindRoleInfo derives them in avatar mode. c1Color colors
     * button text and icons, c2Color is the light accent, and c3Color is the page, bottom area and
     * share background.
     */
    var c1Color = 0
    private var fansImg1: ImageView? = null
    private var fansImg2: ImageView? = null
    var c2Color = 0
    private var fansImgMore: ImageView? = null
    var c3Color = 0
    private var fansNum: TextView? = null
    var c4Color = 0
    private var allTextView: TextView? = null
    /**
     * Glide options for the role avatar: automatic disk caching plus a circle crop.
     */
    val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
    private var nextPopularityLayout: RelativeLayout? = null
    private var progressLayout: RelativeLayout? = null
    private var progressLayoutMax: LinearLayout? = null
    private var progressLayoutFill: RelativeLayout? = null
    private var progressDesTv: TextView? = null
    private var progressGapDesTv: TextView? = null
    private var progressDesLayout: RelativeLayout? = null
    /**
     * Replaced only when buildTabs gets a non-empty list, so a later empty list keeps the old
     * value.
     */
    private var tabList: List<Tab>? = null
    /**
     * Cleared and refilled on every buildTabs, then handed to a new adapter.
     */
    private var fragmentList = ArrayList<Fragment>()
    private var tabAdapter: BookClubTabPageAdapter? = null
    internal var viewPager: ViewPager? = null
    /**
     * Recreated on each buildTabs. retryLoadData and refreshRoleData call it only when it is
     * non-null, and refreshRoleData also requires it to be attached.
     */
    var documentFragment: RoleDocumentFragment? = null
    private var nextPopularityTv: TextView? = null
    private var moreRightText: TextView? = null
    private var cvText: TextView? = null
    private var goldVoiceView: GoldVoiceView? = null
    /**
     * Built from baseInfo.audioUrl in bindRoleInfo. The voice click statistics read its playStatus
     * when they collect.
     */
    private var currentAudio: Audio? = null
    private var ll_birthday: LinearLayout? = null
    private var tv_birthday: TextView? = null
    internal var roleBottomArea: View? = null
    private var moreLayout: LinearLayout? = null
    private var sendGiftText: TextView? = null
    private var sendHeartText: TextView? = null
    private var myPopularityText: TextView? = null
    private var myPopularityLabel: TextView? = null
    private var roleChatEnterLayout: RelativeLayout? = null
    private var roleChatEnterText: TextView? = null
    private var roleChatAnimView: LottieAnimationView? = null
    private var ll_role_rank_layout: LinearLayout? = null
    private var iv_role_rank_flag: ImageView? = null
    private var tv_role_rank_type: TextView? = null
    private var tv_role_rank_number: TextView? = null
    private var tv_role_rank_diff: TextView? = null
    private var view_split_role_rank: View? = null
    private var rl_role_rank: RelativeLayout? = null
    private var rl_book_club: RelativeLayout? = null
    private var iv_to_club_book_cover: ImageView? = null
    private var tv_to_book_club: TextView? = null
    private var iv_book_club_nav: ImageView? = null
    private var appBarLayout: AppBarLayout? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    /**
     * Holds the last payload from either mainInfo or popularityInfo. A popularity result replaces
     * it completely, so later clicks read that payload's urls.
     */
    private var roleInfo: RoleMainInfo? = null
    private var rolePageVM: RolePageVM? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Set by pull-to-refresh and cleared when a main-info result is handled. While it is set, an
     * all-null result shows a network toast instead of the failure view.
     */
    private var isRefreshing: Boolean = false
    private var skeletonView: XxPersonalPageSkeletonView? = null
    /**
     * Book id of the role. It is -1 until main info arrives or when that info has no cbid, and it
     * is passed to book detail, privilege, reward vote and chat room.
     */
    private var roleCbid: Long = -1

    // 重新加载后要恢复的 Tab 索引，-1 表示无需恢复
    private var pendingTabIndex: Int = -1

    /**
     * Document tab scroll captured by retryLoadData and handed to the new fragment in buildTabs.
     * It starts at -1, and it becomes 0 when no fragment existed at capture time.
     */
    private var pendingScrollDistance: Int = -1

    /**
     * Pixel height of the collapsing header, used as the divisor of the fade ratio. It keeps
     * toDimensionInt(200) until measureHeadArea reads a positive toolbar height.
     */
    private var headScrollHeight: Int = toDimensionInt(200)

    companion object {

        private const val TAG = "RoleActivity"

        private const val PARAM_FROM = "PARAM_FROM"

        private const val PARAM_ROLE_ID = "PARAM_ROLE_ID"

        private const val PARAM_TAB_ID = "PARAM_TAB_ID"

        // @JvmOverloads gives Java callers an overload without from, which then defaults to -1. A
        // null or empty roleId makes the started page toast and finish. PARAM_TAB_ID is written to
        // the intent alongside the other extras.
        @JvmStatic
        @JvmOverloads
        fun launch(
            context: Context,
            roleId: String?,
            tabId: String?,
            from: Int = -1
        ) {
            val intent = Intent(context, RoleActivity::class.java)
            intent.putExtra(PARAM_ROLE_ID, roleId)
            intent.putExtra(PARAM_TAB_ID, tabId)
            intent.putExtra(PARAM_FROM, from)
            context.startActivity(intent)
        }
    }

    /**
     * Callers pass 1 from the gift button and 0 from the heart button. The refresh flag is set
     * first so popularity reloads when the user returns. roleCbid goes as text, so it is "-1"
     * before data loads.
     */
    fun showRoleRewardVote(voteType: Int) {
        needRefreshOnResume = true
        val roleId = roleInfo?.baseInfo?.roleId
        JumpActivityUtil.openRoleRewardVote(
            this,
            roleCbid.toString(),
            voteType,
            fromSource.toString(),
            0L,
            true,
            roleId,
            null
        )
    }

    /**
     * Set before leaving for reward vote, privilege or role-privilege pages, and cleared in
     * onResume, so each return triggers one refreshRoleData.
     */
    private var needRefreshOnResume = false

    /**
     * Read through roleInfo each time, so it is null before data loads or after a payload without
     * baseInfo.
     */
    val baseInfo: RoleMainInfo.BaseInfo?
        get() = roleInfo?.baseInfo

    override fun onResume() {
        super.onResume()
        // 从其他页面返回后刷新数据
        if (needRefreshOnResume) {
            // The flag is cleared before the refresh so a later resume without a new page visit
            // does not reload again.
            needRefreshOnResume = false
            refreshRoleData()
        }
        // 启动截屏监听
        screenshotDetector?.startDetection()
    }

    override fun onPause() {
        super.onPause()
        // 停止截屏监听
        screenshotDetector?.stopDetection()
    }

    /**
     * 收到事件后，更新数据
     */
    private fun refreshRoleData() {
        Logger.i(TAG, "收到事件后，更新数据")
        // The shared player is reset before data reloads. Only popularity is refetched, and its
        // result reaches onRankInfoChanged; main info and the tabs stay as they are.
        AvPlayerManager.reset()
        rolePageVM?.loadPopularityData(lifecycleScope, roleId)
        val fragment = documentFragment
        // A fragment that was created in buildTabs but is not attached is skipped.
        if (fragment != null && fragment.isAdded) {
            fragment.loadRoleData()
        }
    }

    private fun observeLiveDataBus() {
        // All four observers follow this activity's lifecycle. The gift reward key and the two
        // login keys reload popularity. The give-heart key opens the share flow with type 1.
        LiveDataBus.getInstance().with("xx_gift_reward_done").observe(
            this
        ) {
            refreshRoleData()
        }
        LiveDataBus.getInstance().with("xx_gift_reward_login_event").observe(
            this
        ) {
            refreshRoleData()
        }

        LiveDataBus.getInstance().with("xx_gold_voice_adapter_login_event").observe(
            this
        ) {
            refreshRoleData()
        }
        LiveDataBus.getInstance().with("livedata_role_give_heart").observe(
            this
        ) {
            shareRole(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role)
        // The player is bound to this activity before views or data exist; onStop and onDestroy
        // later stop and release it.
        bindAvPlayer()
        // When the extra is null, roleId keeps its empty default and the check below ends the
        // page.
        intent.getStringExtra(PARAM_ROLE_ID)?.run {
            roleId = this
        }
        fromSource = intent.getIntExtra(PARAM_FROM, -1)

        if (roleId.isEmpty()) {
            ReaderToast.makeTextWithMessage(this, "数据错误", Toast.LENGTH_SHORT).show()
            // Returning right after finish keeps the view model, views and listeners from being
            // set up for a closing page.
            finish()
            return
        }

        rolePageVM = ViewModelProvider(this).get(RolePageVM::class.java)

        // bindViews must come first, because listener binding, observing and statistics all read
        // the view fields it assigns. observeViewModel also starts the first load.
        bindViews()
        bindClickListeners()
        observeViewModel()
        bindStatistics()
        observeLiveDataBus()
        initScreenshotDetector()
    }


    public override fun onUserInteraction() {
        // The interaction is reported to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    public override fun showProgress(@StringRes strResId: Int) {
        ProgressDialogHelper.show(this, strResId)
    }

    /**
     * 检查存储权限
     */
    private fun requestStoragePermission() {
        // Request code 1001 must equal the one checked in onRequestPermissionsResult, or no result
        // toast appears. The request is made only when the permission is not yet granted.
        val PERMISSIONS_REQUEST_READ_CONTACTS = 1001
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                permissions,
                PERMISSIONS_REQUEST_READ_CONTACTS
            )
        }
    }


    /**
     * Keeps hue, caps saturation at 0.2 and lightness at 0.4, and writes these into the array. For
     * example, (hue 200, 0.6, 0.7) becomes (200, 0.2, 0.4), which later conversions then start
     * from.
     */
    fun limitHslToColor(hsl: FloatArray): Int {
        hsl[1] = if (hsl[1] >= 0.2f) 0.2f else hsl[1]
        hsl[2] = if (hsl[2] >= 0.4f) 0.4f else hsl[2]
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * Fixes lightness at 0.58 and caps saturation at 0.12, in place. In bindRoleInfo it runs after
     * toMutedColor set saturation to 0.24, so it yields (hue, 0.12, 0.58).
     */
    fun toSoftColor(hsl: FloatArray): Int {
        hsl[2] = 0.58f
        hsl[1] = if (hsl[1] >= 0.12f) 0.12f else hsl[1]
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * Sets saturation 0.24 and lightness 0.5 whatever the input, so only hue carries over. The
     * result becomes c3Color.
     */
    fun toMutedColor(hsl: FloatArray): Int {
        hsl[2] = 0.5f
        hsl[1] = 0.24f
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * Sets saturation 0.5 and raises lightness to at least 0.9. After limitHslToColor capped
     * lightness at 0.4, this yields (hue, 0.5, 0.9), which becomes c2Color.
     */
    fun toLightColor(hsl: FloatArray): Int {
        hsl[1] = 0.5f
        hsl[2] = if (hsl[2] <= 0.9f) 0.9f else hsl[2]
        return ColorUtils.HSLToColor(hsl)
    }


    /**
     * The retry button calls this with isRefresh false and shows the skeleton; pull-to-refresh
     * passes true and leaves the skeleton hidden. When offline, it toasts and ends the refresh
     * animation without loading.
     */
    private fun retryLoadData(isRefresh: Boolean = false) {
        Logger.i(TAG, "retryLoadData invoked..." + documentFragment?.getScrollDistance(), true)
        if (!YWNetUtil.isNetworkAvailable(this)) {
            ReaderToast.makeTextWithMessage(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            refreshLayout?.finishRefresh()
            return
        }
        AvPlayerManager.reset()
        if (!isRefresh) skeletonView?.setVisibility(View.VISIBLE)

        // The current tab and document scroll are saved because buildTabs replaces the fragments,
        // and it restores both afterwards. For example, tab 0 scrolled to 350 gives the new
        // document fragment 350.
        pendingTabIndex = viewPager?.currentItem ?: -1
        pendingScrollDistance = documentFragment?.getScrollDistance() ?: 0
        // The failure view is hidden at once; onRoleInfoChanged shows it again if the result is
        // null.
        hideFailedView()

        // The result comes back through mainInfo to onRoleInfoChanged.
        rolePageVM?.loadMainData(lifecycleScope, roleId)
    }

    /**
     * Hides the entry when the payload has no book fan club. Otherwise it shows the cover for its
     * cbid (-1 when cbid is null) and its description, which applyThemeColors may later restyle.
     */
    private fun setupBookFanClub(roleMainInfo: RoleMainInfo) {
        val bf = roleMainInfo.bookFanClub
        if (bf == null) {
            rl_book_club?.setVisibility(View.GONE)
        } else {
            rl_book_club?.setVisibility(View.VISIBLE)
            val bookCbid = bf.cbid?.toLong() ?: -1L
            YWImageLoader.displayImageSized(iv_to_club_book_cover, UniteCover.getCoverUrl(bookCbid))
            tv_to_book_club?.text = bf.desc
        }
    }

    /**
     * Runs once in onCreate. Page exposure and each button click carry a JSON with role_id, and
     * views are bound even if they are hidden later.
     */
    private fun bindStatistics() {
        // 页面曝光打点
        val referObj = JSONObject()
        referObj.put("role_id", roleId)
        StatisticsBinder.bindActivityPage(
            this,
            AppStaticPageStat("role_page", referObj.toString())
        )
        // 金句声音组件的点击统计
        StatisticsBinder.bindStatistical(goldVoiceView, object : IStatistical {
            // Fills the voice widget event when it is collected. Not-started or buffering audio
            // reports play, playing reports continue_play and paused reports pause. Any other
            // status, or no audio, leaves state out of x5.
            override fun collect(dataSet: DataSet?) {
                Logger.i(TAG, "dataSet = $dataSet")
                dataSet?.put("dt", "button")
                dataSet?.put("pdid", "role_page")
                dataSet?.put("did", "role_audio")
                dataSet?.put("x2", "3")
                val xInfo = JSONObject()
                xInfo.put("role_id", roleId)
                val audio = currentAudio
                if (audio != null) {
                    val status = audio.playStatus
                    // Audio here is the companion object that holds the status constants.
                    val audioStatus = Audio
                    if (status == audioStatus.statusNotStart || status == audioStatus.statusBuffering) {
                        xInfo.put("state", "play")
                    } else if (status == audioStatus.statusPlaying) {
                        xInfo.put("state", "continue_play")
                    } else if (status == audioStatus.statusPaused) {
                        xInfo.put("state", "pause")
                    }
                }
                dataSet?.put("x5", xInfo.toString())
                Logger.i(TAG, "dataSet after  = $dataSet")
            }
        })
        // 分享按钮点击统计
        StatisticsBinder.bindStatistical(
            shareBtn,
            AppStaticButtonStat("share", referObj.toString())
        )
        // 书名点击统计
        StatisticsBinder.bindStatistical(
            roleDescTv,
            AppStaticButtonStat("book_name", referObj.toString())
        )
        // 排行榜
        StatisticsBinder.bindStatistical(
            rl_role_rank,
            AppStaticButtonStat("rank", referObj.toString())
        )
        // 书友圈
        StatisticsBinder.bindStatistical(
            rl_book_club,
            AppStaticButtonStat("bookfans_community", referObj.toString())
        )
        // 送礼
        StatisticsBinder.bindStatistical(
            sendGiftText,
            AppStaticButtonStat("give_gift", referObj.toString())
        )
        // 送心
        StatisticsBinder.bindStatistical(
            sendHeartText,
            AppStaticButtonStat("give_heart", referObj.toString())
        )
    }

    /**
     * Runs once in onCreate. Handlers that need loaded data read roleInfo, roleId or roleCbid at
     * click time, so they use whatever is current then.
     */
    private fun bindClickListeners() {
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            Logger.i(
                TAG,
                "verticalOffset = $verticalOffset"
            )
            // For example, an offset of -100 with headScrollHeight 200 gives 0.5, so the
            // background and the top title both get alpha 0.5.
            val ratio = abs(verticalOffset) * 1.0f / headScrollHeight
            // An offset beyond the header height gives a ratio above 1, such as -250 against 200
            // giving 1.25. That update is skipped and the last alphas remain.
            if (ratio in 0.0f..1.0f) {
                topBgImg?.setAlpha(1.0f - ratio)
                topRoleNameTv?.setAlpha(ratio)
            }
        })
        backBtn?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        shareBtn?.setOnClickListener {
            val shareBean = buildShareBean()
            RoleShareUtil.shareRole(this@RoleActivity, shareBean)
            EventTrackAgent.onClick(it)
        }
        // isRefreshing marks this load as a pull-refresh so onRoleInfoChanged can tell it apart
        // from other loads.
        refreshLayout?.setOnRefreshListener {
            isRefreshing = true
            retryLoadData(true)
        }
        // loadFailedView is assigned in bindViews. A retry handler is attached only when it is an
        // EmptyView.
        val failedView = loadFailedView
        if (failedView is EmptyView) {
            failedView.setRetryClickListener {
                retryLoadData()
                EventTrackAgent.onClick(it)
            }
        }
        // Opens book detail with roleCbid, which is -1 before data loads.
        roleDescTv?.setOnClickListener {
            MainBridge.jumpToBookDetail(this, roleCbid, null)
            EventTrackAgent.onClick(it)
        }
        // Unlike the more-rights entry in bindRoleInfo, this passes no fromSource. The refresh
        // flag reloads popularity on return.
        myPopularityLabel?.setOnClickListener {
            needRefreshOnResume = true
            MainBridge.jumpToRolePrivilege(this, roleId, roleCbid)
            EventTrackAgent.onClick(it)
        }
        // The rank url is read from the current roleInfo at click time, so a popularity payload
        // can change it.
        rl_role_rank?.setOnClickListener {
            URLCenter.excuteURL(this, roleInfo?.baseInfo?.roleRankQurl)
            EventTrackAgent.onClick(it)
        }
        rl_book_club?.setOnClickListener {
            URLCenter.excuteURL(this, roleInfo?.bookFanClub?.qurl)
            EventTrackAgent.onClick(it)
        }
        sendGiftText?.setOnClickListener {
            showRoleRewardVote(1)
            EventTrackAgent.onClick(it)
        }
        // Opens the vote page with type 0 and hides the same four bubble views that hideChatBubble
        // hides.
        sendHeartText?.setOnClickListener {
            showRoleRewardVote(0)
            heartBubbleLayout?.setVisibility(View.GONE)
            heartBubbleTip?.setVisibility(View.INVISIBLE)
            heartBubbleText?.setVisibility(View.GONE)
            bubbleCloseBtn?.setVisibility(View.GONE)
            EventTrackAgent.onClick(it)
        }
        roleChatEnterLayout?.setOnClickListener {
            checkLoginAndChat()
            EventTrackAgent.onClick(it)
        }
    }

    @Suppress("RemoveBraces")
    private fun buildTabs(roleMainInfo: RoleMainInfo?) {
        Logger.i(TAG, "buildTabs invoked..", true)
        val tabSource = roleMainInfo?.tabList
        if (tabSource.isNullOrEmpty()) {
            return
        }
        tabList = tabSource
        fragmentList.clear()
        for (tab in tabSource) {
            when (tab.id) {
                Tab.getTabDocument() ->
                    run {
                        documentFragment = RoleDocumentFragment.newInstance(roleId)
                        documentFragment?.let { fragmentList.add(it) }
                    }
            }
        }
        // The old adapter's tabs are cleared before a new adapter replaces it on the ViewPager.
        tabAdapter?.clearTabs()
        tabAdapter = BookClubTabPageAdapter(supportFragmentManager)
        tabAdapter?.addFragments(fragmentList)
        viewPager?.adapter = tabAdapter

        // pendingTabIndex is -1 on the first load. After retryLoadData it holds the previous page
        // index, which is applied to the new adapter.
        if (pendingTabIndex != -1) {
            viewPager?.setCurrentItem(pendingTabIndex)
        }
        // The saved scroll is passed on every build; on the first load it is the initial -1.
        documentFragment?.setScrollDistance(pendingScrollDistance)
    }

    /**
     * Produces {"role_id": id} for statistics. org.json drops a key whose value is null, so a null
     * id gives {}.
     */
    private fun buildX5Json(roleId: String?): String {
        val json = JSONObject()
        try {
            json.put("role_id", roleId)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * Returns null instead of throwing for an index outside the list. For example, userCount 3
     * with only two entries gives null for index 2, and the loader then receives a null url.
     */
    private fun getRankIconUrl(rankList: RankList, index: Int): String? {
        if (index < 0 || index >= (rankList.rankList?.size ?: 0)) {
            return null
        }
        return rankList.rankList?.get(index)?.iconUrl
    }

    /**
     * Reads the toolbar height 64 ms later through postDelayed. A height still 0 falls back to
     * toDimensionInt(200). It runs at the start of every bindRoleInfo.
     */
    fun measureHeadArea() {
        val toolbar = collapsingToolbar ?: return
        toolbar.postDelayed({
            val height = toolbar.height
            headScrollHeight = if (height > 0) height else toDimensionInt(200)
            Logger.i(TAG, "headScrollAreaHeight = $headScrollHeight")
        }, 64L)
    }

    private fun showTopViews() {
        // Shown together after a successful load and hidden together on failure; hiding uses
        // INVISIBLE, so their space is kept.
        topBgImg?.visibility = View.VISIBLE
        shareBtn?.visibility = View.VISIBLE
        refreshLayout?.visibility = View.VISIBLE
    }

    private fun hideTopViews() {
        topBgImg?.visibility = View.INVISIBLE
        shareBtn?.visibility = View.INVISIBLE
        refreshLayout?.visibility = View.INVISIBLE
    }

    /**
     * Hides the send-heart bubble. The tip uses INVISIBLE and keeps its space, while the other
     * three views use GONE.
     */
    private fun hideChatBubble() {
        heartBubbleLayout?.visibility = View.GONE
        heartBubbleTip?.visibility = View.INVISIBLE
        heartBubbleText?.visibility = View.GONE
        bubbleCloseBtn?.visibility = View.GONE
    }
    /**
     * Created in onCreate, started in onResume and stopped in onPause.
     */
    private var screenshotDetector: ScreenshotDetector? = null

    /**
     * 绑定播放器
     */
    private fun bindAvPlayer() {
        // Binds the shared player to this activity before any clip can be bound in bindRoleInfo.
        AvPlayerManager.init(this)
    }
    private fun initScreenshotDetector() {
        // On a detected screenshot, the page redraws its own root view rather than reading the
        // file at filePath. Nothing happens when the root was not found.
        screenshotDetector = ScreenshotDetector(this, object : ScreenshotDetector.ScreenshotListener {
            override fun onScreenshotCaptured(filePath: String?) {
                if (bookClubRoot == null) {
                    return
                }
                // 在白色背景上截取根布局
                val screenShotBitmap: Bitmap =
                    Bitmap.createBitmap(bookClubRoot!!.width, bookClubRoot!!.height, Bitmap.Config.ARGB_8888)
                // Drawing the white color first gives transparent parts of the layout a white
                // background in the saved image.
                val canvas = Canvas(screenShotBitmap)
                canvas.drawColor(Color.WHITE)
                bookClubRoot!!.draw(canvas)
                // bitmap保存
                val saveFilePath = cacheDir.path + File.separator + "screen_shots" + File.separator + "role_info_" + System.currentTimeMillis() + ".temp"
                // 保存到临时目录,然后去跳转分享页面
                if (YWBitmapUtil.saveBitmap(screenShotBitmap, saveFilePath, 100)) {
                    // The bean gets the role id, the share url from current roleInfo, the saved
                    // path and c3Color as its color.
                    val shareBean = RoleShareBean()
                    shareBean.shareItem?.roleId = roleId
                    shareBean.shareItem?.shareQurl = roleInfo?.baseInfo?.shareQurl
                    shareBean.screenshotPath = saveFilePath
                    shareBean.color = c3Color

                    RoleShareUtil.startRoleShareEdit(this@RoleActivity, shareBean)
                }
            }

            // A denied storage permission leads to requestStoragePermission; its result is handled
            // in onRequestPermissionsResult.
            override fun onPermissionDenied() {
                // 请求存储权限
                requestStoragePermission()
            }
        })
    }
    /**
     * Copies the current baseInfo fields into a new bean colored with c3Color. Before data loads
     * every copied field is null, and nothing is copied if the new bean's shareItem is null.
     */
    private fun buildShareBean(): RoleShareBean {
        val shareBean = RoleShareBean()
        shareBean.color = c3Color
        shareBean.shareItem?.fileInfoList = roleInfo?.baseInfo?.fileInfoList
        shareBean.shareItem?.audioText = roleInfo?.baseInfo?.audioText
        shareBean.shareItem?.cvName = roleInfo?.baseInfo?.cv
        shareBean.shareItem?.intro = roleInfo?.baseInfo?.intro
        shareBean.shareItem?.nickname = roleInfo?.baseInfo?.nickname
        shareBean.shareItem?.sex = roleInfo?.baseInfo?.sex
        shareBean.shareItem?.cbid = roleInfo?.baseInfo?.cbid
        shareBean.shareItem?.shareQurl = roleInfo?.baseInfo?.shareQurl
        shareBean.shareItem?.shareRoleImgHeight = roleInfo?.baseInfo?.shareRoleImgHeight
        shareBean.shareItem?.shareRoleImgWidth = roleInfo?.baseInfo?.shareRoleImgWidth
        shareBean.shareItem?.shareRoleImgUrl = roleInfo?.baseInfo?.shareRoleImgUrl
        shareBean.shareItem?.shareUnlockPercent = roleInfo?.baseInfo?.shareUnlockPercent
        shareBean.shareItem?.avatarUrl = roleInfo?.baseInfo?.iconUrl
        shareBean.shareItem?.roleId = roleInfo?.baseInfo?.roleId
        shareBean.shareItem?.userIconUrl = roleInfo?.baseInfo?.userIconUrl
        return shareBean
    }

    /**
     * Type 1 comes from the give-heart event and from onActivityResult.
     */
    private fun shareRole(shareType: Int) {
        val shareBean: RoleShareBean = buildShareBean()
        RoleShareUtil.startRoleShare(shareType, this, shareBean)
    }


    /**
     * Runs once in onCreate. Besides assigning the view fields, it sets the voice widget
     * background and play and pause icons, extends the skeleton by the status bar height and
     * enables pull-to-refresh.
     */
    private fun bindViews() {
        // loadFailedView belongs to the base activity. When it is an EmptyView, it also gets the
        // page background.
        loadFailedView = findViewById<View?>(R.id.xx_loading_failed_layout).apply {
            if (this is EmptyView) {
                this.setRootViewBackground(R.drawable.skin_background0)
            }
        }
        bookClubRoot = findViewById(R.id.book_club_root)
        coverView = findViewById(R.id.cover_view)
        ll_birthday = findViewById<LinearLayout>(R.id.ll_birthday)
        tv_birthday = findViewById<TextView>(R.id.tv_birthday)
        appBarLayout = findViewById<View>(R.id.xx_app_bar_layout) as AppBarLayout
        collapsingToolbar = findViewById<View>(R.id.role_collapsing_toolbar_layout) as CollapsingToolbarLayout
        topBgImg = findViewById<View>(R.id.iv_top_bg) as ImageView
        avatarImg = findViewById<View>(R.id.iv_avatar) as ImageView
        roleNameTv = findViewById<View>(R.id.tv_role_name) as TextView
        roleDescTv = findViewById<View>(R.id.tv_role_desc) as TextView
        fansLayout = findViewById(R.id.rl_fans)
        fansImg0 = findViewById<View>(R.id.iv_fans_img_0) as ImageView
        fansImg1 = findViewById<View>(R.id.iv_fans_img_1) as ImageView
        fansImg2 = findViewById<View>(R.id.iv_fans_img_2) as ImageView
        fansImgMore = findViewById<View>(R.id.iv_fans_img_more) as ImageView
        fansNum = findViewById<View>(R.id.tv_fans_number) as TextView
        allTextView = findViewById<View>(R.id.tv_all) as TextView
        roleLayout = findViewById(R.id.rl_role)
        cvText = findViewById(R.id.tv_cv)
        nextPopularityLayout = findViewById(R.id.rl_next_popularity)
        popularityValueText = findViewById(R.id.tv_popularity)
        progressLayout = findViewById(R.id.rl_progress)
        progressLayoutMax = findViewById(R.id.ll_progress_max)
        progressLayoutFill = findViewById(R.id.ll_progress)
        progressDesTv = findViewById(R.id.tv_progress_des)
        progressGapDesTv = findViewById(R.id.tv_progress_gap_des)
        progressDesLayout = findViewById(R.id.rl_progress_des)
        nextPopularityTv = findViewById(R.id.tv_next_popularity)
        moreRightText = findViewById(R.id.tv_more_rights)
        skeletonView = findViewById(R.id.xx_skeleton_view)
        skeletonView?.extraHeight = YWDeviceUtil.getStatusBarHeight()
        refreshLayout = findViewById(R.id.smart_refresh_layout)
        refreshLayout?.setEnableRefresh(true)
        backBtn = findViewById<View>(R.id.iv_act_back) as ImageView
        topRoleNameTv = findViewById<View>(R.id.tv_top_role_name) as TextView
        shareBtn = findViewById(R.id.iv_right_share)
        viewPager = findViewById<View>(R.id.bookclub_viewpager) as ViewPager
        goldVoiceView = findViewById(R.id.free_gold_voice_view)
        goldVoiceView?.bgResId = R.drawable.bg_view_gold_voice_r20_alpha30
        goldVoiceView?.ivPlayResId = R.drawable.ic_voice_play_alpha_40
        goldVoiceView?.ivPauseResId = R.drawable.ic_voice_pause_alpha_40
        view_split_role_rank = findViewById(R.id.view_split_role_rank)
        rl_role_rank = findViewById(R.id.rl_role_rank)
        ll_role_rank_layout = findViewById(R.id.ll_role_rank_layout)
        iv_role_rank_flag = findViewById(R.id.iv_role_rank_flag)
        tv_role_rank_type = findViewById(R.id.tv_role_rank_type)
        tv_role_rank_number = findViewById(R.id.tv_role_rank_number)
        tv_role_rank_diff = findViewById(R.id.tv_role_rank_diff)
        rl_book_club = findViewById(R.id.rl_book_club)
        iv_to_club_book_cover = findViewById(R.id.iv_to_club_book_cover)
        tv_to_book_club = findViewById(R.id.tv_to_book_club)
        iv_book_club_nav = findViewById(R.id.iv_book_club_nav)
        roleBottomArea = findViewById(R.id.fl_role_bottom_area)
        moreLayout = findViewById(R.id.ll_more)
        sendGiftText = findViewById(R.id.tv_bottom_send_gift)
        sendHeartText = findViewById(R.id.tv_bottom_send_heart)
        myPopularityText = findViewById(R.id.role_my_contribute)
        myPopularityLabel = findViewById(R.id.role_my_contribute_label)
        roleChatEnterLayout = findViewById(R.id.rl_role_chat_enter)
        roleChatEnterText = findViewById(R.id.tv_role_chat_enter)
        roleChatAnimView = findViewById(R.id.role_chat_anim_view)

        heartBubbleLayout = findViewById(R.id.fl_role_bottom_area_send_heart_bubble)
        heartBubbleTip = findViewById(R.id.fl_role_bottom_tip_view2)
        heartBubbleText = findViewById(R.id.fl_role_bottom_area_send_heart_bubble_text)
        bubbleCloseBtn = findViewById(R.id.fl_role_bottom_tip_close_btn)
    }

    /**
     * Main info goes to onRoleInfoChanged and popularity to onRankInfoChanged. loadMainData starts
     * the first load right after the main observer is attached.
     */
    private fun observeViewModel() {
        rolePageVM?.mainInfo?.observe(this) { roleMainInfo ->
            onRoleInfoChanged(roleMainInfo)
        }
        rolePageVM?.loadMainData(lifecycleScope, roleId)
        rolePageVM?.popularityInfo?.observe(this) { roleMainInfo ->
            onRankInfoChanged(roleMainInfo)
        }
    }

    /**
     * Every result ends the refresh animation. During a pull-refresh, a null result when nothing
     * was ever loaded only toasts and leaves the page as it is. Any other result is stored,
     * roleCbid is derived, and the page switches to failure or content.
     */
    private fun onRoleInfoChanged(roleMainInfo: RoleMainInfo?) {
        refreshLayout?.finishRefresh()
        if (roleInfo == null && roleMainInfo == null && isRefreshing) {
            ReaderToast.makeTextWithMessage(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        isRefreshing = false
        // A null payload clears roleInfo, so later clicks find no urls and roleCbid becomes -1.
        roleInfo = roleMainInfo
        roleCbid = roleMainInfo?.baseInfo?.cbid ?: -1
        if (roleMainInfo == null) {
            hideTopViews()
            showFailedView()
            skeletonView?.setVisibility(View.GONE)
        } else {
            hideFailedView()
            showTopViews()
            // setupBookFanClub runs before bindRoleInfo, whose applyThemeColors restyles the fan
            // club text. buildTabs runs last and rebuilds the fragments.
            setupBookFanClub(roleMainInfo)
            bindRoleInfo(roleMainInfo)
            buildTabs(roleMainInfo)
            skeletonView?.setVisibility(View.GONE)
        }
        // The chat entry statistics are rebound on every result, so they carry the current bid.
        val b = JSONObject()
        b.put("bid", roleCbid)
        b.put("role_id", roleId)
        StatisticsBinder.bindStatistical(
            roleChatEnterLayout,
            AppStaticButtonStat("chatroom", b.toString())
        )
    }

    /**
     * A non-null payload replaces roleInfo completely. It then redraws popularity, rank and
     * personal contribution, but stops after the replacement when baseInfo or rank is missing. A
     * null result changes nothing.
     */
    private fun onRankInfoChanged(roleMainInfoRank: RoleMainInfo?) {
        if (roleInfo == null && roleMainInfoRank == null && isRefreshing) {
            ReaderToast.makeTextWithMessage(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        if (roleMainInfoRank != null) {
            roleInfo = roleMainInfoRank
            val roleInfo = roleMainInfoRank.baseInfo ?: return
            val rankList = roleMainInfoRank.rank ?: return
            bindPopularityAndRank(roleInfo, rankList)
            bindMyPopularity(roleInfo)
        }
    }

    /**
     * Reads c2Color for accents and the progress colors, so in avatar mode it must run after
     * bindRoleInfo derives the colors.
     */
    fun bindPopularityAndRank(baseInfo: BaseInfo, rankList: RankList?) {
        var des = baseInfo.popularityValue.toString() + "人气值"
        val builder = SpannableStringBuilder(des)
        val textSize = toDimensionInt(13)
        // The span covers the three characters after the number. For example, 1234 gives a span
        // from 4 to 7, sized by toDimensionInt(13).
        builder.setSpan(
            AbsoluteSizeSpan(textSize),
            baseInfo.popularityValue.toString().length,
            baseInfo.popularityValue.toString().length + 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        popularityValueText?.text = builder
        // TextView.setCompoundDrawableTintList exists only from API 23, so older devices get only
        // the text color.
        if (Build.VERSION.SDK_INT >= 23) {
            fansNum?.setCompoundDrawableTintList(ColorStateList.valueOf(c2Color))
        }
        fansNum?.setTextColor(c2Color)

        // When rankList is null, the fans row keeps its previous icons and text.
        if (rankList != null) {
            // A count of 0 hides all icons and shows a prompt. With 1, the first icon goes into
            // fansImg2; with 2, the first two go into fansImg1 and fansImg2. Any other count,
            // including negative ones, fills all three.
            when (rankList.userCount) {
                0 -> {
                    fansImg0?.visibility = View.GONE
                    fansImg1?.visibility = View.GONE
                    fansImg2?.visibility = View.GONE
                    fansImgMore?.visibility = View.GONE
                    fansNum?.text = "成为角色守护第一人"
                }

                1 -> {
                    fansImg0?.visibility = View.GONE
                    fansImg1?.visibility = View.GONE
                    YWImageLoader.displayImageWithConfigAndProgress(
                        fansImg2,
                        getRankIconUrl(rankList, 0),
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )
                    fansImg2?.visibility = View.VISIBLE
                    fansImgMore?.visibility = View.VISIBLE
                    fansNum?.text = rankList.userCount.toString() + "人在守护"
                }

                2 -> {
                    fansImg0?.visibility = View.GONE
                    YWImageLoader.displayImageWithConfigAndProgress(
                        fansImg1,
                        getRankIconUrl(rankList, 0),
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )
                    YWImageLoader.displayImageWithConfigAndProgress(
                        fansImg2,
                        getRankIconUrl(rankList, 1),
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )
                    fansImg1?.visibility = View.VISIBLE
                    fansImg2?.visibility = View.VISIBLE
                    fansImgMore?.visibility = View.VISIBLE
                    fansNum?.text = rankList.userCount.toString() + "人在守护"
                }

                else -> {
                    YWImageLoader.displayImageWithConfigAndProgress(
                        fansImg0,
                        getRankIconUrl(rankList, 0),
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )
                    YWImageLoader.displayImageWithConfigAndProgress(
                        fansImg1,
                        getRankIconUrl(rankList, 1),
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )
                    YWImageLoader.displayImageWithConfigAndProgress(
                        fansImg2,
                        getRankIconUrl(rankList, 2),
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )
                    fansImg0?.visibility = View.VISIBLE
                    fansImg1?.visibility = View.VISIBLE
                    fansImg2?.visibility = View.VISIBLE
                    fansImgMore?.visibility = View.VISIBLE
                    fansNum?.text = rankList.userCount.toString() + "人在守护"
                }
            }
        }

        // An empty next-right name hides the row and clears its text.
        des = baseInfo.nextRightName ?: ""
        if (TextUtils.isEmpty(des)) {
            nextPopularityLayout?.visibility = View.GONE
            nextPopularityTv?.text = ""
        } else {
            nextPopularityLayout?.visibility = View.VISIBLE
            // For example, 500 with name "A" gives "500人气值解锁：A", and the bold span covers only
            // "A", starting at the prefix length.
            val txt = baseInfo.nextPopularityValue.toString() + "人气值解锁："
            val builder2 = SpannableStringBuilder(txt)
            builder2.append(des)
            builder2.setSpan(
                StyleSpan(Typeface.BOLD),
                txt.length,
                txt.length + des.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            nextPopularityTv?.text = builder2
        }
        run {
            // The progress track uses c2Color at 30 percent alpha with 3 dp corners.
            progressLayoutMax?.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(3f))
                .setSolidColor(adjustColorAlpha(c2Color, 0.3f))
                .build()
        }

        // Rounded HALF_UP to three places. For example, 300 of 500 gives 0.6, 4 of 5000 gives
        // 0.001, and 1 of 5000 gives 0.
        if (baseInfo.popularityValue != null && baseInfo.nextPopularityValue != null) {
            val ratio = BigDecimal(baseInfo.popularityValue!!)
                .divide(BigDecimal(baseInfo.nextPopularityValue!!), 3, BigDecimal.ROUND_HALF_UP)
                .toFloat()
            // When allUnlock is 1, the progress and its texts are hidden and the all-unlocked text
            // is shown instead.
            if (baseInfo.allUnlock != 1) {
                progressLayout?.visibility = View.VISIBLE
                progressDesLayout?.visibility = View.VISIBLE
                allTextView?.visibility = View.GONE
                // From 60 percent on, the remaining gap is shown. For example, 300 of 500 shows a
                // gap of 200.
                if (ratio >= 0.6f) {
                    progressGapDesTv?.visibility = View.VISIBLE
                    progressGapDesTv?.text =
                        "还差 " + (baseInfo.nextPopularityValue!! - baseInfo.popularityValue!!) + " 解锁"
                } else {
                    progressGapDesTv?.visibility = View.GONE
                }
                // Values above 1, such as 600 of 500, are clamped to 1 and show "100.0%".
                var rate = min(ratio, 1.0f)
                // 极小的非零进度至少显示为 0.1%
                if (rate < 0.001f && rate > 0.0f) {
                    rate = 0.001f
                }
                // For example, 0.6 formats as "60.0%" and 0.001 as "0.1%".
                val rateRect = DecimalFormat("0.0%").format(rate)
                // Zero shows "0%" rather than the formatted "0.0%".
                if (rate == 0f) {
                    progressDesTv?.text = "0%"
                } else {
                    progressDesTv?.text = rateRect
                }
                progressLayoutFill?.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(7f))
                    .setSolidColor(c2Color)
                    .build()
                val layoutParams = progressLayoutFill?.layoutParams
                if (null != layoutParams) {
                    // The fill width is the track's current width times rate. For example, a 300
                    // px track at 0.6 gives 180 px.
                    layoutParams.width = ((progressLayoutMax!!.width) * rate).toInt()
                }
                progressLayoutFill?.layoutParams = layoutParams
            } else {
                progressLayout?.visibility = View.GONE
                progressDesLayout?.visibility = View.GONE
                allTextView?.visibility = View.VISIBLE
            }
        }

        // The rank card appears only when isShowRank() is 1.
        if (baseInfo.isShowRank() != 1) {
            view_split_role_rank?.setVisibility(View.GONE)
            rl_role_rank?.setVisibility(View.GONE)
        } else {
            view_split_role_rank?.setVisibility(View.VISIBLE)
            rl_role_rank?.setVisibility(View.VISIBLE)
            tv_role_rank_type?.text = baseInfo.roleTypeName ?: ""
            tv_role_rank_diff?.text = baseInfo.roleRankDesc
            // A rank above 0 gets the normal style and "No.<rank>". A null rank, or one at 0 or
            // below, gets the gray style and a not-ranked text.
            val status = baseInfo.rank ?: -1
            if (status > 0) {
                ll_role_rank_layout?.background =
                    YWResUtil.getDrawable2(this, R.drawable.bg_role_rank_in_role_page_normal)
                iv_role_rank_flag?.background =
                    YWResUtil.getDrawable2(this, R.drawable.ic_role_rank_star_normal)
                tv_role_rank_type?.setTextColor(
                    YWResUtil.getColor(
                        this,
                        R.color.xx_color_817147
                    )
                )
                tv_role_rank_number?.setTextColor(
                    YWResUtil.getColor(
                        this,
                        R.color.xx_color_f2e9ce
                    )
                )
                tv_role_rank_number?.background =
                    YWResUtil.getDrawable2(this, R.drawable.bg_role_rank_text_normal)
                tv_role_rank_number?.text = "No." + baseInfo.rank
            } else {
                ll_role_rank_layout?.background =
                    YWResUtil.getDrawable2(this, R.drawable.bg_role_rank_in_role_page_gray)
                iv_role_rank_flag?.background =
                    YWResUtil.getDrawable2(this, R.drawable.ic_role_rank_star_gray)
                tv_role_rank_type?.setTextColor(
                    YWResUtil.getColor(
                        this,
                        R.color.xx_color_8c8c8c
                    )
                )
                tv_role_rank_number?.setTextColor(
                    YWResUtil.getColor(
                        this,
                        R.color.xx_color_dbdbdb
                    )
                )
                tv_role_rank_number?.background =
                    YWResUtil.getDrawable2(this, R.drawable.bg_role_rank_text_gray)
                tv_role_rank_number?.text = "未上榜"
            }
        }
    }

    /**
     * Offline, it toasts and stops. A logged-out user is sent to login first.
     */
    private fun checkLoginAndChat() {
        if (!YWNetUtil.isNetworkAvailable(this)) {
            ReaderToast.makeTextWithMessage(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        if (!LoginManager.isLogin()) {
            // After login the whole check runs again, so the network and login state are rechecked
            // before entering the chat room.
            setLoginNextTask {
                checkLoginAndChat()
            }
            startLogin()
            return
        }
        // The chat room is opened with roleCbid as text, which is "-1" if no cbid was loaded.
        EnterChatRoomUtil.jumpToChatRoom(this, roleCbid.toString())
    }

    /**
     * Fills the header from a main-info payload. In avatar mode it derives the theme colors and
     * applies them. In image mode it loads the large image and passes the rest to
     * BaseInfoImageListener.
     */
    private fun bindRoleInfo(roleMainInfo: RoleMainInfo) {
        measureHeadArea()
        // The chat entry is shown only when the chat room title is non-null.
        if (roleMainInfo.chatRoom?.title == null) {
            roleChatEnterLayout?.setVisibility(View.GONE)
        } else {
            roleChatEnterLayout?.visibility = View.VISIBLE
            roleChatEnterText?.text = roleMainInfo.chatRoom?.title
            // The entry animation plays once, as tracked by RoleLocalConfig, and the flag is saved
            // right after it starts.
            if (!RoleLocalConfig.hasShownRoleChatAnimator()) {
                roleChatAnimView?.playAnimation()
                RoleLocalConfig.saveHasShownRoleChatAnimator(true)
            }
        }
        // Everything below needs baseInfo; without it, names, voice, fans and colors keep their
        // previous state.
        val baseInfo = roleMainInfo.baseInfo ?: return
        val rankList = roleMainInfo.rank
        if (baseInfo.isBirthday() != 1) {
            ll_birthday?.setVisibility(View.GONE)
        } else {
            ll_birthday?.visibility = View.VISIBLE
            // A sex of 1 picks the "he" text; any other value, including null, picks the "she"
            // text.
            if (baseInfo.sex == 1) {
                tv_birthday?.text = "🎂 今天是他的生日，守护可贡献双倍人气值"
            } else {
                tv_birthday?.text = "🎂 今天是她的生日，守护可贡献双倍人气值"
            }
        }
        roleNameTv?.text = baseInfo.nickname
        topRoleNameTv?.text = baseInfo.nickname + "的主页"
        bindMyPopularity(baseInfo)
        val cvTextColor = YWResUtil.getColor(this, R.color.palette_neutral_100)
        cvText?.setTextColor(adjustColorAlpha(cvTextColor, 0.6f))
        // The listener is rebound on each payload. Unlike the label click, it passes fromSource to
        // the privilege page.
        moreLayout?.setOnClickListener {
            needRefreshOnResume = true
            MainBridge.jumpToRolePrivilege(this, roleId, roleCbid, fromSource)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(
            moreLayout,
            AppStaticButtonStat("privilege", buildX5Json(roleId))
        )
        // The voice widget and CV line appear only when an audio url exists.
        if (TextUtils.isEmpty(baseInfo.audioUrl)) {
            goldVoiceView?.setVisibility(View.GONE)
            cvText?.setVisibility(View.GONE)
        } else {
            goldVoiceView?.setVisibility(View.VISIBLE)
            cvText?.setVisibility(View.VISIBLE)
            cvText?.text = "金句CV: " + baseInfo.cv
            // A new Audio is built for each payload, marked unlocked with an empty duration, and
            // bound without a progress display.
            val audio = Audio()
            audio.unlockStatus = 1
            currentAudio = audio
            currentAudio?.audioUrl = baseInfo.audioUrl
            currentAudio?.duration = ""
            goldVoiceView?.showProgress = false
            currentAudio?.let { audio ->
                goldVoiceView?.bindVoiceData(audio)
            }

        }
        descText(baseInfo)
        StatisticsBinder.bindStatistical(
            fansLayout,
            AppStaticButtonStat("fans", buildX5Json(roleId))
        )
        // Uses the rankList captured at bind time, not the later roleInfo.
        fansLayout?.setOnClickListener {
            URLCenter.excuteURL(this, rankList?.qurl)
            EventTrackAgent.onClick(it)
        }
        // With no large image, the page shows the avatar, uses a 28 sp name, and derives colors
        // from a base color chosen by sex.
        if (TextUtils.isEmpty(baseInfo.imgUrl)) {
            avatarImg?.visibility = View.VISIBLE
            roleLayout?.setPadding(0, 0, 0, 0)
            roleNameTv?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            val hsl = FloatArray(3)
            if (baseInfo.sex == 1) {
                ColorUtils.colorToHSL(YWResUtil.getColor(this, R.color.xx_role_man), hsl)
                if (!TextUtils.isEmpty(baseInfo.iconUrl)) {
                    // A non-empty iconUrl loads through Glide with the circle-crop options.
                    // Otherwise a default drawable is set as the avatar background.
                    Glide.with(this).load(baseInfo.iconUrl).apply(options).into(avatarImg!!)
                } else {
                    avatarImg?.background = AppCompatResources.getDrawable(this, R.drawable.role_man)
                }
            } else {
                ColorUtils.colorToHSL(YWResUtil.getColor(this, R.color.xx_role_woman), hsl)
                if (!TextUtils.isEmpty(baseInfo.iconUrl)) {
                    Glide.with(this).load(baseInfo.iconUrl).apply(options).into(avatarImg!!)
                } else {
                    avatarImg?.background =
                        AppCompatResources.getDrawable(this, R.drawable.role_woman)
                }
            }
            // The conversions share and change one array, so their order matters. From (h, s, l),
            // c1 is (h, min(s,0.2), min(l,0.4)), c2 is (h, 0.5, 0.9), c3 is (h, 0.24, 0.5) and c4
            // is (h, 0.12, 0.58).
            c1Color = limitHslToColor(hsl)
            c2Color = toLightColor(hsl)
            c3Color = toMutedColor(hsl)
            c4Color = toSoftColor(hsl)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(c3Color)
            bookClubRoot?.background = gradientDrawable
            roleBottomArea?.background = ColorDrawable(c3Color)

            // These run after the colors are set, because they read c1Color and c2Color.
            bindPopularityAndRank(baseInfo, rankList)
            applyButtonColors()
            applyThemeColors()
            // Acts on the fragment from the previous buildTabs; on the first load there is none
            // yet.
            documentFragment?.refreshViewColor()
        } else {
            // With a large image, the avatar is hidden, the name is padded down and set to 40 sp,
            // and the image is shown and preloaded.
            avatarImg?.visibility = View.GONE
            val marginTop = YWResUtil.getDimension2(this, R.dimen.common_dp_120).toInt()
            roleLayout?.setPadding(0, marginTop, 0, 0)
            roleNameTv?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f)
            YWImageLoader.displayImageSized(topBgImg, baseInfo.imgUrl)
            // BaseInfoImageListener receives baseInfo, this activity and the rank list once the
            // preload finishes.
            YWImageLoader.preloadImage(
                this, baseInfo.imgUrl, null,
                BaseInfoImageListener(baseInfo, this, rankList)
            )
        }
        // The heart bubble is decided last, from baseInfo.heart.
        heartBubbleBindings(baseInfo)
    }

    /**
     * Sets the intro text and binds the bubble close button, which hides the send-heart bubble.
     */
    private fun descText(baseInfo: BaseInfo) {
        roleDescTv?.text = baseInfo.intro
        bubbleCloseBtn?.setOnClickListener {
            hideChatBubble()
            EventTrackAgent.onClick(it)
        }
    }

    private fun heartBubbleBindings(baseInfo: BaseInfo) {
        // The bubble shows only when mixedState is true; false or a missing heart hides it.
        if(baseInfo.heart?.mixedState == true){
            val spannableString = SpannableStringBuilder("已累计比心" + baseInfo.heart?.totalHeart + "颗，每日比心解锁更多内容！")
            val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.negative_content))
            // The prefix is five characters, so the span colors just the count. For example,
            // totalHeart 12 gives a span from 5 to 7.
            spannableString.setSpan(foregroundColorSpan, 5, baseInfo.heart?.totalHeart.toString().length + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            heartBubbleText?.text = spannableString
            showHeartBubble(baseInfo.roleId)
        }else{
            hideChatBubble()
        }
    }

    /**
     * Shows the bubble and reports the display to the view model for this roleId.
     */
    private fun showHeartBubble(roleId: String?) {
        heartBubbleLayout?.visibility = View.VISIBLE
        heartBubbleTip?.visibility = View.VISIBLE
        heartBubbleText?.visibility = View.VISIBLE
        bubbleCloseBtn?.visibility = View.VISIBLE
        rolePageVM?.showedSendHeartBubble(lifecycleScope, roleId)
    }

    /**
     * Applies c2Color to the popularity, next-right and more-rights texts and icons, and
     * highlights the fan club keyword.
     */
    fun applyThemeColors() {
        popularityValueText?.setTextColor(c2Color)
        popularityValueText?.let {
            TextViewCompat.setCompoundDrawableTintList(
                it,
                ColorStateList.valueOf(c2Color)
            )
        }
        allTextView?.setTextColor(c2Color)
        nextPopularityTv?.setTextColor(c2Color)
        nextPopularityTv?.alpha = 0.6f
        tv_to_book_club?.setTextColor(c2Color)
        moreRightText?.setTextColor(c2Color)
        moreRightText?.let {
            TextViewCompat.setCompoundDrawableTintList(
                it,
                ColorStateList.valueOf(c2Color)
            )
        }
        val white: Int = YWResUtil.getColor(this@RoleActivity, R.color.palette_neutral_100)
        // This replaces the c2Color set a few lines above, so the fan club text ends up white at
        // 60 percent alpha.
        tv_to_book_club?.setTextColor(adjustColorAlpha(white, 0.6f))
        iv_book_club_nav?.backgroundTintList = ColorStateList.valueOf(c2Color)
        val text = roleInfo?.bookFanClub?.desc ?: ""
        // Only the keyword gets c2Color and bold. For example, a description with the keyword at
        // index 2 is styled from 2 to 5. Text without the keyword keeps what setupBookFanClub set.
        if (text.contains("书友圈")) {
            val stringBuilder = SpannableStringBuilder(text)
            val startIndex = text.indexOf("书友圈")
            val endIndex = startIndex + 3
            stringBuilder.setSpan(
                ForegroundColorSpan(c2Color),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            stringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_to_book_club?.text = stringBuilder
        }
    }

    fun applyButtonColors() {
        val radius = YWResUtil.getDimension2(this, R.dimen.common_dp_8)
        // The heart button has a c2Color fill and stroke whose width is radius / 8. For example, a
        // 24 px radius gives a 3 px stroke.
        val bgDrawableLeft: Drawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(radius, 0.0f, 0.0f, radius)
            .setSolidColor(c2Color)
            .setStrokeColor(c2Color)
            .setStrokeWidth((radius / 8.0f).toInt()).build()
        val bgDrawableLight: Drawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(0f, radius, radius, 0f)
            .setSolidColor(c2Color)
            .build()
        // Heart and gift sit side by side with opposite rounded corners, and both use c1Color for
        // text and icons.
        sendHeartText?.background = bgDrawableLeft
        sendGiftText?.background = bgDrawableLight
        sendGiftText?.setTextColor(c1Color)
        sendHeartText?.setTextColor(c1Color)

        myPopularityLabel?.setTextColor(c2Color)
        myPopularityText?.setTextColor(c2Color)

        // The power icon is tinted c2Color and placed at the label's end.
        val powerIcon =
            YWResUtil.getDrawable2(this@RoleActivity, R.drawable.ic_my_contribute_power)
        powerIcon.setTint(c2Color)
        myPopularityLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, powerIcon, null)

        // The API 23 check guards setCompoundDrawableTintList, as in bindPopularityAndRank.
        if (Build.VERSION.SDK_INT >= 23) {
            myPopularityText?.setCompoundDrawableTintList(ColorStateList.valueOf(c2Color))
        }

        val sendHeartIcon =
            YWResUtil.getDrawable2(this@RoleActivity, R.drawable.ic_role_send_heart)
        sendHeartIcon.setTint(c1Color)
        sendHeartText?.setCompoundDrawablesWithIntrinsicBounds(sendHeartIcon, null, null, null)

        val sendGiftIcon = YWResUtil.getDrawable2(this@RoleActivity, R.drawable.ic_role_send_gift)
        sendGiftIcon.setTint(c1Color)
        sendGiftText?.setCompoundDrawablesWithIntrinsicBounds(sendGiftIcon, null, null, null)

        // The bottom area is shown only after its colors are applied.
        roleBottomArea?.visibility = View.VISIBLE
    }


    private fun bindMyPopularity(baseInfo: BaseInfo) {
        // A value of -1 shows a login prompt that starts login when tapped. Any other value,
        // including null, is shown as text with the popularity icon and no click handler.
        if (baseInfo.myPopularityValue == null || baseInfo.myPopularityValue != -1) {
            myPopularityText?.setOnClickListener(null)
            myPopularityText?.text = baseInfo.myPopularityValue.toString()
            myPopularityText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            myPopularityText?.setCompoundDrawablePadding(YWCommonUtil.dpToPx(2f))
            myPopularityText?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_role_my_popularity,
                0,
                0,
                0
            )
        } else {
            myPopularityText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            myPopularityText?.text = "登录后查看"
            myPopularityText?.alpha = 0.6f
            myPopularityText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            // After login, onLoginResult reloads popularity data.
            myPopularityText?.setOnClickListener {
                setLoginNextTask { loginResult: Int ->
                    onLoginResult(loginResult)
                }
                startLogin()
                EventTrackAgent.onClick(it)
            }
        }
    }

    private fun onLoginResult(loginResult: Int) {
        // Only a loginResult of 1 leads to a reload; other values leave the page unchanged.
        if (loginResult == 1) {
            refreshRoleData()
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 60001 with result code 18 opens the share flow of type 1.
        if (requestCode == 60001 && resultCode == 18) {
            Logger.i(TAG, "送礼回来了。")
            shareRole(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is reset and then released when the page is destroyed.
        AvPlayerManager.reset()
        AvPlayerManager.release()
    }

    override fun onStop() {
        super.onStop()
        Logger.i(TAG, "onStop")
        // Stopping here means no clip keeps playing while the page is not visible.
        AvPlayerManager.stop()
    }

    // 权限申请回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Must equal the code used in requestStoragePermission.
        val PERMISSIONS_REQUEST_READ_CONTACTS = 1001
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // An empty result array shows no toast.
            if (grantResults.isEmpty()) {
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ReaderToast.makeTextWithMessage(this,"权限申请成功",Toast.LENGTH_LONG).show()
            } else {
                ReaderToast.makeTextWithMessage(this,"权限申请失败",Toast.LENGTH_LONG).show()
            }
        }
    }
}
