/*
 * Shows a share screen for a role in one of four modes picked from the intent extras: a screenshot
 * poster, a role chat, a virtual-character chat, or a role poster with an image page and/or a file
 * page. onCreate reads the extras and binds a statistics page, initView wires the bottom share bar
 * and finds the pager and dot row, and setViewPageAdapter then builds the pages. Each page, when
 * instantiated, records a file path in screenshotPaths under a name; 500 ms after being added, it
 * captures its scroll view to a bitmap and saves it on an IO task under that same name. The bottom
 * bar's getSharePath3 callback reads back the path for the active mode, and currentIndex (with the
 * index dots) tracks which poster page is showing.
 */
package com.xx.reader.ugc.role.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.homepage.poster.XXHomePageShare
import com.xx.reader.homepage.utils.IndexUtils
import com.xx.reader.ugc.role.bean.RoleChatShareBean
import com.xx.reader.ugc.role.bean.RoleShareBean
import com.xx.reader.ugc.role.bean.VcChatShareBean
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import org.json.JSONException
import org.json.JSONObject

class RoleShareActivity : ReaderBaseActivity() {

    private var shareBottomView: RoleShareBottomView? = null
    private var viewPager: InnerNestedViewPager? = null
    private var indexContainer: LinearLayout? = null
    /**
     * Selected pager page. It is seeded from initialIndex, updated by onPageSelected, and read by
     * getSharePath3 to choose between the image and file paths in poster mode.
     */
    private var currentIndex = 0

    /**
     * Page to focus first, read from the focused_index extra (default 0).
     */
    private var initialIndex = 0
    private var roleShareBean: RoleShareBean? = null

    /**
     * The mode is chosen in this precedence: screenshot, then role chat, then virtual-character
     * chat, then poster. onCreate, getSharePath3 and instantiateItem all test the flags in that
     * same order.
     */
    private var isScreenshotShare = false
    private var roleChatShareBean: RoleChatShareBean? = null
    private var vcChatShareBean: VcChatShareBean? = null

    /**
     * Maps a save name to the path from RoleShareUtil.getShareImageFile. It is filled in
     * instantiateItem and read in getSharePath3; a key not yet stored yields the string "null"
     * through toString().
     */
    private val screenshotPaths = mutableMapOf<String, String>()

    /**
     * Extra names shared by the bundle builders below and by the intent reads in onCreate.
     */
    companion object {
        val focusedIndexKey = "focused_index"
        val roleShareBeanKey = "role_share_bean"
        val roleChatShareBeanKey = "role_chat_share_bean"
        val isShareScreenshotKey = "is_share_screenshot"
        val vcRoleChatShareBeanKey = "vc_role_chat_share_bean"

        // Bundle for poster or screenshot mode. A null bean is stored as given, and onCreate's
        // safe cast then yields null.
        fun createArgumentsBundle(
            focusedIndex: Int,
            roleShareBean: RoleShareBean?,
            isScreenshotShare: Boolean = false
        ): Bundle {
            val bundle = Bundle()
            bundle.putInt(focusedIndexKey, focusedIndex)
            bundle.putSerializable(roleShareBeanKey, roleShareBean)
            bundle.putBoolean(isShareScreenshotKey, isScreenshotShare)
            return bundle
        }

        // Sets only the chat bean, so onCreate falls back to index 0 and a non-screenshot share.
        fun createChatShareBundle(roleChatShareBean: RoleChatShareBean?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(roleChatShareBeanKey, roleChatShareBean)
            return bundle
        }

        // Like createChatShareBundle but for the virtual-character chat bean, which selects the
        // third mode in the precedence.
        fun createVcChatShareBundle(roleChatShareBean: VcChatShareBean?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(vcRoleChatShareBeanKey, roleChatShareBean)
            return bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xx_layout_role_share_activity_layout)
        this.initialIndex = intent.getIntExtra(focusedIndexKey, 0)
        this.roleShareBean = intent.getSerializableExtra(roleShareBeanKey) as? RoleShareBean
        this.isScreenshotShare = intent.getBooleanExtra(isShareScreenshotKey, false)
        this.roleChatShareBean = intent.getSerializableExtra(roleChatShareBeanKey) as? RoleChatShareBean
        this.vcChatShareBean =
            intent.getSerializableExtra(vcRoleChatShareBeanKey) as? VcChatShareBean

        // The statistics page follows the same mode precedence as the pages, so a screenshot share
        // with a chat bean still reports as a screenshot window.
        if (isScreenshotShare) {
            StatisticsBinder.bindActivityPage(this, AppStaticPageStat("role_share_screenshot_window"))
        } else if (null != roleChatShareBean) {
            StatisticsBinder.bindActivityPage(this, AppStaticPageStat("role_share_chat_window"))
        } else if (null != vcChatShareBean) {
            // The virtual-character mode fills the page parameters directly, with x5 carrying a
            // JSON string of the character id and source.
            StatisticsBinder.bindActivityPage(this) {
                it?.put("pdid", "ai_memory_share_page")
                it?.put("x2", "0")
                it?.put("x5", setVirtualCharacterX5(vcChatShareBean?.characterId, vcChatShareBean?.from))
            }
        } else {
            StatisticsBinder.bindActivityPage(this, AppStaticPageStat("role_share_poster_window"))
        }

        // initView must run first because setViewPageAdapter uses viewPager and indexContainer.
        // Without it the adapter assignment is skipped through the null-safe call, and
        // updateIndexDots would fail on indexContainer!!.
        initView()
        setViewPageAdapter()
    }

    private fun initView() {
        findViewById<TextView>(R.id.profile_header_title).text = "生成海报"
        findViewById<ImageView>(com.qq.reader.ad.R.id.profile_header_left_back).visibility = View.GONE
        shareBottomView = findViewById(R.id.xx_poster_share_bottom_view)
        // The bottom bar gets the beans and this activity; finishShareListener lets it close the
        // screen through doFinish.
        shareBottomView?.setRoleShareBean(this.roleShareBean)
        shareBottomView?.vcChatShareBean = this.vcChatShareBean
        shareBottomView?.setActivity(this)
        shareBottomView?.finishShareListener = Runnable {
            doFinish()
        }
        shareBottomView?.onItemClickCallback = object : RoleShareBottomView.OnItemClickCallback {
            // Returns the saved file path for what is on screen. Example: in poster mode with an
            // image URL, page 0 gives the xx_role_image path and page 1 gives xx_role_file; with
            // no image URL it always gives xx_role_file.
            override fun getSharePath3(): String {
                return if (isScreenshotShare) {
                    screenshotPaths["xx_role_screenshot"].toString()
                } else if (roleChatShareBean != null) {
                    screenshotPaths["xx_role_chat_screenshot"].toString()
                } else if (vcChatShareBean != null) {
                    screenshotPaths["xx_vc_chat_screenshot"].toString()
                } else {
                    if (currentIndex == 0 && !TextUtils.isEmpty(roleShareBean?.shareItem?.shareRoleImgUrl)) {
                        screenshotPaths["xx_role_image"].toString()
                    } else {
                        screenshotPaths["xx_role_file"].toString()
                    }
                }
            }
        }
        viewPager = findViewById(R.id.xx_role_poster_viewpager)
        indexContainer = findViewById(R.id.ll_role_poster_index)
        // The dots are hidden when there is no role image, in screenshot mode, or in role-chat
        // mode. They stay visible in virtual-character chat mode unless the image URL check hides
        // them.
        if (TextUtils.isEmpty(roleShareBean?.shareItem?.shareRoleImgUrl) || isScreenshotShare || roleChatShareBean != null) {
            indexContainer?.visibility = View.GONE
        }
    }

    fun doFinish() {
        this.finish()
    }

    /**
     * Builds the x5 statistics value. Under org.json, a null argument to put removes that key, so
     * two nulls give "{}". On JSONException a warning is logged and whatever was already put is
     * returned.
     */
    fun setVirtualCharacterX5(characterId: String?, from: String?): String {
        val json = JSONObject()
        try {
            json.put("character_id", characterId)
            json.put("from", from)
        } catch (exception: JSONException) {
            Logger.w("RoleShareActivity", "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * Does nothing when no context is available, so no pages or dots are set up.
     */
    fun setViewPageAdapter() {
        if (context == null) {
            return
        }
        viewPager?.adapter = object : PagerAdapter() {
            // There is one page in screenshot mode or when the poster has no image URL, and two
            // otherwise (image page then file page).
            override fun getCount(): Int {
                return if (isScreenshotShare) {
                    1
                } else {
                    val imageUrl = roleShareBean?.shareItem?.shareRoleImgUrl
                    if (TextUtils.isEmpty(imageUrl)) 1 else 2
                }
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            // The path is recorded as soon as a page is instantiated. The file at that location is
            // only written after the delayed capture and its IO task complete.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return if (isScreenshotShare) {
                    screenshotPaths["xx_role_screenshot"] =
                        RoleShareUtil.getShareImageFile("xx_role_screenshot").path
                    createScreenshotView(container)
                } else if (roleChatShareBean != null) {
                    screenshotPaths["xx_role_chat_screenshot"] =
                        RoleShareUtil.getShareImageFile("xx_role_chat_screenshot").path
                    createChatShareView(container)
                } else if (vcChatShareBean != null) {
                    screenshotPaths["xx_vc_chat_screenshot"] =
                        RoleShareUtil.getShareImageFile("xx_vc_chat_screenshot").path
                    createVcShareChatView(container)
                } else {
                    screenshotPaths["xx_role_file"] = RoleShareUtil.getShareImageFile("xx_role_file").path
                    val imageUrl = roleShareBean?.shareItem?.shareRoleImgUrl
                    // Without an image URL the lone page is forced to position 1, so it is the
                    // file view. With an image URL, position 0 maps to the image view and 1 to the
                    // file view.
                    if (TextUtils.isEmpty(imageUrl)) {
                        createRoleShareView(container, 1, context!!)
                    } else {
                        screenshotPaths["xx_role_image"] = RoleShareUtil.getShareImageFile("xx_role_image").path
                        createRoleShareView(container, position, context!!)
                    }
                }
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            }
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps currentIndex in step with the visible page so getSharePath3 returns the
                // matching file, and refreshes the dot highlight.
                currentIndex = position
                updateIndexDots(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Dots are created unselected, then the initial one is highlighted before the pager moves
        // to it. Example: initialIndex 1 highlights the second dot and shows page 1.
        addIndexDots()
        currentIndex = initialIndex
        updateIndexDots(currentIndex)
        viewPager?.currentItem = currentIndex
    }

    /**
     * Builds the screenshot poster. The screenshot image loads from roleShareBean.screenshotPath,
     * and the QR code for shareQurl is generated as black on white on an IO task. The QR result is
     * posted back to the view before display, and the whole scroll view is captured 500 ms after
     * scheduling.
     */
    private fun createScreenshotView(container: ViewGroup): View {
        val view = View.inflate(container.context, R.layout.role_screenshot_share_post_layout, null)
        val ivScreenshotImage = view.findViewById<ImageView>(R.id.role_share_screenshot_image)
        val ivQrCode = view.findViewById<ImageView>(R.id.role_share_qr_code)
        val screenshotScrollView = view.findViewById<ScrollView>(R.id.role_share_screenshot_scrollview)
        val screenshotLayout: View = view.findViewById(R.id.role_share_screenshot_layout)

        YWImageLoader.loadImage(
            context,
            roleShareBean?.screenshotPath,
            listener = ScreenshotImageListener(ivScreenshotImage, this)
        )
        // Clipping takes effect with the outline provider set below, trimming content to the
        // provider's shape.
        screenshotScrollView?.clipToOutline = true
        roleShareBean?.color?.let {
            screenshotLayout.setBackgroundColor(it)
        }
        screenshotScrollView?.outlineProvider = ScreenshotOutlineProvider()

        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            override fun run() {
                super.run()
                val bitmap = RoleShareUtil.createQrCodeBitmap(
                    this@RoleShareActivity.context, Color.BLACK, Color.WHITE,
                    roleShareBean?.shareItem?.shareQurl
                )
                // The bitmap is built off the main thread, so display is posted to the view's
                // thread.
                ivQrCode.post {
                    YWImageLoader.displayImageSized(ivQrCode, bitmap)
                }
            }
        })
        // The capture waits 500 ms so the view can be laid out and drawn before it is turned into
        // a bitmap.
        screenshotScrollView.postDelayed({
            captureScreenshot(screenshotScrollView)
        }, 500L)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    private fun captureScreenshot(screenshotScrollView: ScrollView) {
        // The view is captured on the thread that ran the posted callback, and only the file write
        // goes to an IO task. The save name matches the key instantiateItem stored in
        // screenshotPaths.
        val bitmap = XXHomePageShare.captureView(screenshotScrollView)
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            @SuppressLint("MissingSuperCall")
            override fun run() {
                RoleShareUtil.saveBitmapToFile(bitmap, "xx_role_screenshot")
            }
        })
    }

    private fun createChatShareView(container: ViewGroup): View {
        val chatShareView = RoleChatShareView(context)
        chatShareView.setData(roleChatShareBean)
        container.addView(chatShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // If the view exposes no screenshot view, no capture is scheduled and nothing is saved for
        // this mode.
        val scrollView = chatShareView.screenshotView
        if (scrollView != null) {
            scrollView.postDelayed({
                scrollView.let {
                    captureChatScreenshot(chatShareView)
                }
            }, 500L)
        }

        return chatShareView
    }

    private fun createVcShareChatView(container: ViewGroup): View {
        val chatShareView = VcShareChatView(context)
        chatShareView.setData(vcChatShareBean)
        container.addView(chatShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val scrollView = chatShareView.screenshotView
        if (scrollView != null) {
            scrollView.postDelayed({
                scrollView.let {
                    captureVcChatScreenshot(chatShareView)
                }
            }, 500L)
        }

        return chatShareView
    }

    private fun captureVcChatScreenshot(vcChatShareView: VcShareChatView) {
        val screenshotView = vcChatShareView.screenshotView
        // The non-null assertion relies on createVcShareChatView scheduling this call only after
        // checking screenshotView for null.
        val bmp = XXHomePageShare.captureView(screenshotView!!)
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            @SuppressLint("MissingSuperCall")
            override fun run() {
                RoleShareUtil.saveBitmapToFile(bmp, "xx_vc_chat_screenshot")
            }
        })
    }

    private fun captureChatScreenshot(chatShareView: RoleChatShareView) {
        val screenshotView = chatShareView.screenshotView
        // The non-null assertion relies on createChatShareView scheduling this call only after
        // checking screenshotView for null.
        val bmp = XXHomePageShare.captureView(screenshotView!!)
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            @SuppressLint("MissingSuperCall")
            override fun run() {
                RoleShareUtil.saveBitmapToFile(bmp, "xx_role_chat_screenshot")
            }
        })
    }

    /**
     * Adds an image view for position 0 and a file view for any other position. Each schedules a
     * 500 ms delayed capture of its mScrollView under the matching save name.
     */
    private fun createRoleShareView(container: ViewGroup, position: Int, context: Context): Any {
        return if (position == 0) {
            val imageShareView = RoleImageShareView(context)
            imageShareView.setData(roleShareBean)
            container.addView(imageShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val scrollView = imageShareView.mScrollView
            if (scrollView != null) {
                scrollView.postDelayed({
                    scrollView.let {
                        captureImageScreenshot(imageShareView)
                    }
                }, 500L)
            }
            imageShareView
        } else {
            val fileShareView = RoleFileShareView(context)
            fileShareView.setData(roleShareBean)
            container.addView(fileShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val scrollView = fileShareView.mScrollView
            if (scrollView != null) {
                scrollView.postDelayed({
                    scrollView.let {
                        captureFileScreenshot(fileShareView)
                    }
                }, 500L)
            }
            fileShareView
        }
    }

    private fun captureFileScreenshot(fileShareView: RoleFileShareView) {
        val scrollView = fileShareView.mScrollView
        // bmp is null only if mScrollView is null. createRoleShareView schedules this call only
        // when it was non-null.
        val bmp = scrollView?.let { view ->
            XXHomePageShare.captureView(view)
        }
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            @SuppressLint("MissingSuperCall")
            override fun run() {
                RoleShareUtil.saveBitmapToFile(bmp, "xx_role_file")
            }
        })
    }

    private fun captureImageScreenshot(imageShareView: RoleImageShareView) {
        val scrollView = imageShareView.mScrollView
        // bmp is null only if mScrollView is null. createRoleShareView schedules this call only
        // when it was non-null.
        val bmp = scrollView?.let { view ->
            XXHomePageShare.captureView(view)
        }
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            @SuppressLint("MissingSuperCall")
            override fun run() {
                RoleShareUtil.saveBitmapToFile(bmp, "xx_role_image")
            }
        })
    }

    override fun showProgress(@StringRes id: Int) {
        // Progress requests from the base class are shown through ProgressDialogHelper with the
        // given string resource.
        ProgressDialogHelper.show(this, id)
    }

    override fun onUserInteraction() {
        // The monitor is told of the interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Rebuilds the dot row with exactly two dots, both unselected. Only the second gets a left
     * margin, which spaces the pair.
     */
    private fun addIndexDots() {
        indexContainer?.removeAllViews()
        for (i in 0 until 2) {
            if (i == 0) {
                val dot = HookImageView(context)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER_HORIZONTAL
                dot.layoutParams = params
                dot.setBackgroundResource(IndexUtils.getRolePosterDotRes(false))
                indexContainer?.addView(dot)
            } else {
                val dot = HookImageView(context)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER_HORIZONTAL
                params.leftMargin = IndexUtils.getDotMargin()
                dot.layoutParams = params
                dot.setBackgroundResource(IndexUtils.getRolePosterDotRes(false))
                indexContainer?.addView(dot)
            }
        }
    }

    private fun updateIndexDots(selectedIndex: Int) {
        // Highlights the child whose index equals selectedIndex and resets all others. An index
        // outside 0 until childCount leaves every dot unselected.
        for (i in 0 until indexContainer!!.childCount) {
            val dot = indexContainer!!.getChildAt(i)
            if (i == selectedIndex) {
                dot.setBackgroundResource(IndexUtils.getRolePosterDotRes(true))
            } else {
                dot.setBackgroundResource(IndexUtils.getRolePosterDotRes(false))
            }
        }
    }
}
