/*
 * Shows a paged preview of the reading backgrounds passed in by the launching intent and lets the
 * user apply, download or delete the one in view. onCreate reorders the list so the chosen entry
 * comes first, initView wires the title-bar buttons, and setupLayout, once the container is laid
 * out, sizes the pager and calls setViewPageAdapter. A page change stores currentIndex and calls
 * updateThemeInfo, which sets the labels, the set button and the delete button from the entry's
 * onClickStatus and the theme held in ReaderConfig. saveAndApplyTheme and deleteBackground change
 * the stored themes and the active reader theme, post on LiveDataBus, then refresh through
 * updateThemeInfo.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.detail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.imagepicker.view.ViewPagerFixed
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.RoundImageView
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.darkmode.DarkModeManager
import com.xx.reader.main.usercenter.decorate.readbackground.ReadBackgroundServiceImpl
import com.xx.reader.main.usercenter.decorate.readbackground.bean.BackDress
import com.xx.reader.main.usercenter.decorate.readbackground.config.ReadBackgroundThemeConfig
import com.xx.reader.main.usercenter.decorate.readbackground.theme.ThemeBean
import com.xx.reader.main.usercenter.decorate.readbackground.theme.ThemeDownloadTaskListener
import com.xx.reader.main.usercenter.decorate.readbackground.theme.ThemeManager
import com.xx.reader.main.usercenter.decorate.readbackground.theme.ThemeSaveData
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.imageloader.YWImageLoader

import java.util.ArrayList

/**
 * backDressList and currentIndex are shared by the pager callbacks, the buttons and the dialog;
 * updateThemeInfo and deleteBackground index the list with currentIndex without a bounds check, so
 * the index has to stay below the list size.
 */
class XXReadBackgroundSetActivity : ReaderBaseActivity() {

    private var themeSetButton: TextView? = null

    private var themeNameView: TextView? = null

    private var themeTypeView: TextView? = null

    /**
     * One slot per list entry, filled by getImageView as pages are created and read by destroyItem
     * to find the view to remove; setViewPageAdapter reallocates it to the list size.
     */
    private var pageImages: Array<RoundImageView?>? = null

    private var viewPager: ViewPagerFixed? = null

    private var backButton: ImageView? = null

    private var rootLayout: ConstraintLayout? = null

    private var viewPagerContainer: RelativeLayout? = null

    /**
     * Index into backDressList of the page in view, updated by onPageSelected and reapplied when
     * the pager is rebuilt; it starts at 0, which after moveToFront is the entry the user opened.
     */
    private var currentIndex = 0

    /**
     * Stays empty when the intent carries no list; with position 0 it becomes the list from the
     * intent itself.
     */
    private var backDressList = ArrayList<BackDress>()

    private var hostContext: Context? = null

    private var modeButton: ImageView? = null

    private var progressLayout: LinearLayout? = null

    private var deleteButton: ImageView? = null

    /**
     * Set in setPrimaryItem to the view of the selected page; the container's touch listener
     * compares taps against it.
     */
    private var currentPageView:View? = null

    companion object {
        const val DIALOG_BOOK_ONLINE_DELETE = 400001

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decorate_read_background_detail_set)
        // The list is read from "readbackdata" inside the "readbackinfo" bundle; anything other
        // than an ArrayList is ignored and the screen starts with no entries.
        val bundle = intent?.getBundleExtra("readbackinfo")
        val data = bundle?.get("readbackdata")
        if (data is ArrayList<*>) {
            val tempData = data as ArrayList<BackDress>
            // A missing "position" key yields 0, which keeps the list order unchanged.
            val position = bundle?.getInt("position") ?: 0
            moveToFront(tempData, position)
        }
        hostContext = this
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("dress_space_read_background_preview"))
        initView()
        Logger.d("XXReadBackgroundSetActivity", "onCreate")
    }

    /**
     * Puts the entry at position first and keeps the others in their order; for example [A, B, C,
     * D] with position 2 becomes [C, A, B, D]. An empty list returns without touching
     * backDressList.
     */
    private fun moveToFront(data: ArrayList<BackDress>, position: Int) {
        if (data.isEmpty()) {
            return
        }
        if (position == 0) {
            backDressList = data
            return
        } else {
            // Cleared first so the rebuilt list holds each entry once.
            backDressList.clear()
            backDressList.add(data[position])
            for (i in data.indices) {
                if (i != position) {
                    backDressList.add(data[i])
                }
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads from that layout; pager setup
     * is deferred to setupLayout.
     */
    private fun initView() {
        rootLayout = findViewById<ConstraintLayout>(R.id.content)

        backButton = findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backButton?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }

        viewPagerContainer = findViewById<RelativeLayout>(R.id.viewPagerContainer);
        viewPager = findViewById(R.id.read_background_viewpager)
        themeTypeView = findViewById(R.id.read_background_theme_type)
        themeNameView = findViewById(R.id.read_background_theme_name)
        themeSetButton = findViewById(R.id.read_background_theme_set)
        modeButton = findViewById(R.id.profile_header_right_audio)
        // The mode icon mirrors the current night-mode state; onPostThemeChanged sets it again
        // after a switch.
        if (NightModeConfig.isNightMode(this)) {
            modeButton?.setImageResource(R.drawable.ic_read_back_night_mode)
        } else {
            modeButton?.setImageResource(R.drawable.ic_read_back_day_mode)
        }
        modeButton?.visibility = View.VISIBLE
        modeButton?.setOnClickListener {
            onModeSwitch()
            EventTrackAgent.onClick(it)
        }

        deleteButton = findViewById(R.id.profile_header_right_image1)
        deleteButton?.setImageResource(R.drawable.ic_read_back_delete)
        deleteButton?.setOnClickListener {
            deleteBackground()
            EventTrackAgent.onClick(it)
        }

        progressLayout = findViewById(R.id.read_background_theme_process)
        // Hidden until saveAndApplyTheme starts a download.
        progressLayout?.visibility = View.GONE

        setupLayout()
    }

    /**
     * An entry with a null or 0 id does nothing. If the entry is the active reader theme, a dialog
     * asks first, because deleting it also resets the reader to resolveTheme(0); any other entry
     * is removed from ReadBackgroundThemeConfig at once. Both paths end in updateThemeInfo so the
     * buttons reflect the removal.
     */
    private fun deleteBackground() {
        val backDressId = backDressList[currentIndex].backDressId
        val id = backDressId ?: 0
        if (id == 0) return
        val readerTheme = ReaderConfig.readerTheme
        val readerId = readerTheme.id
        if (id == readerId) {
            val dialog = XXReadBackDeleteDialog(this, readerId)
            dialog.setTitleText("删除该阅读背景的缓存")
            dialog.setMessageText("删除缓存后将使用默认阅读背景")
            dialog.setCancelText("取消")
            dialog.setSureText("删除")
            dialog.setReadBackgroundId(id)
            dialog.setOnClickEvent(object : XXReadBackDeleteDialog.OnClickEvent {
                override fun onSureClick() {
                    // The entry is read again at confirm time, using currentIndex as it stands
                    // when the dialog button is pressed.
                    val dress = backDressList[currentIndex]
                    ReadBackgroundThemeConfig.removeTheme(dress.backDressId.toString())
                    val theme = ReaderTheme.resolveTheme(0)
                    // The reader falls back to resolveTheme(0) before updateThemeInfo runs, so the
                    // label comparison sees the new active id.
                    ReaderConfig.readerTheme = theme
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "删除成功", Toast.LENGTH_SHORT).show()
                    updateThemeInfo(currentIndex)
                    val success = LiveDataBus.getInstance().with("livedata_set_theme_success", ReaderTheme::class.java)
                    // livedata_set_theme is posted with null first, then
                    // livedata_set_theme_success carries the fallback theme.
                    LiveDataBus.getInstance().with("livedata_set_theme").postValue(null)
                    success.postValue(theme)
                }
                override fun onCancelClick() {
                }
            })
            dialog.show()
        } else {
            // The non-active entry only loses its stored data; the reader theme is left as it is.
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "删除成功", Toast.LENGTH_SHORT).show()
            ReadBackgroundThemeConfig.removeTheme(id.toString())
            updateThemeInfo(currentIndex)
        }
    }

    /**
     * Runs after a day/night switch: setupLayout rebuilds the pager so every page reloads the day
     * or dark image URL, and the saved currentIndex is reselected before the labels and status bar
     * are refreshed.
     */
    override fun onPostThemeChanged() {
        super.onPostThemeChanged()
        Logger.d("XXReadBackgroundSetActivity", "onPostThemeChanged")
        rootLayout?.setBackgroundColor(YWResUtil.getColor(getContext(), R.color.neutral_background))
        setupLayout()
        backButton?.setImageResource(R.drawable.titlebar_icon_back)
        if (NightModeConfig.isNightMode(this)) {
            modeButton?.setImageResource(R.drawable.ic_read_back_night_mode)
        } else {
            modeButton?.setImageResource(R.drawable.ic_read_back_day_mode)
        }
        deleteButton?.setImageResource(R.drawable.ic_read_back_delete)
        viewPager?.setCurrentItem(currentIndex)
        updateThemeInfo(currentIndex)
        clearLightStatusBar()
    }


    private fun applyDarkMode() {
        DarkModeManager.toggleDarkModeWithMask(this)
    }

    /**
     * Clears only the light-status-bar bit and keeps the other visibility flags; the flag exists
     * from API 23, so older versions are left untouched.
     */
    private fun clearLightStatusBar() {
        var flags = window?.decorView!!.getSystemUiVisibility()
        if (Build.VERSION.SDK_INT >= 23) {
            window?.decorView!!.setSystemUiVisibility(flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
        }
    }

    /**
     * Attaches a PagerAdapter whose pages are the views from getImageView, one per backDressList
     * entry, then adds a page listener that keeps currentIndex and the labels in step with the
     * selected page.
     */
    fun setViewPageAdapter() {
        if (viewPager != null) {
            viewPager?.setAdapter(object : PagerAdapter() {
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // The view to drop is looked up in pageImages by position; a position past its
                    // size passes null to removeView.
                    if (pageImages != null) {
                        Logger.d("XXReadBackgroundSetActivity", "destroyItem position $position ${pageImages?.get(position)}")
                        container!!.removeView(
                            if (pageImages?.size!! > position) pageImages?.get(position) else null
                        )
                    }
                }

                override fun getCount(): Int {
                    return backDressList.size
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    Logger.d("XXReadBackgroundSetActivity", "instantiateItem position $position ")
                    return getImageView(position, container)
                }

                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.setPrimaryItem(container, position, `object`)
                    // The object here is the view returned by instantiateItem, so it can be kept
                    // as the current page view.
                    currentPageView = `object` as View
                }
                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    // instantiateItem returns the page view itself, so identity is the match.
                    return view === `object`
                }

            })
        }
        // Sized to the list so getImageView can store each page at its adapter position.
        pageImages = Array(backDressList.size) { null }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                Logger.d("XXReadBackgroundSetActivity", "onPageSelected index $position ")
                currentIndex = position
                updateThemeInfo(currentIndex)
            }
        })
        // updateThemeInfo is also called directly because selecting the page that is already
        // current does not trigger onPageSelected, which would leave the labels empty on first
        // display.
        viewPager?.setCurrentItem(currentIndex)
        updateThemeInfo(currentIndex)
        viewPager?.setPageTransformer(true, ZoomOutPageTransformer())
    }

    /**
     * Builds a rounded image for the entry, records it in pageImages, and loads the dark image URL
     * in night mode or the day one otherwise; a missing URL is passed to the loader as null. The
     * view is added to the container here, as PagerAdapter expects from instantiateItem.
     */
    private fun getImageView(position: Int, container: ViewGroup): View {
        val imageView = RoundImageView(this)
        imageView.setRadius(resources.getDimension(R.dimen.common_banner_round_radius_8dp))
        pageImages?.set(position, imageView)
        var darkModeUrl: String? = null
        if (NightModeConfig.isNightMode(this)) {
            darkModeUrl = backDressList[position].viewBackgroundImage?.darkViewUrl
        } else {
            darkModeUrl = backDressList[position].viewBackgroundImage?.dayViewUrl
        }
        Logger.d("XXReadBackgroundSetActivity", "getImageView position $position  url + $darkModeUrl")
        YWImageLoader.displayImageWithConfigAndProgress(
            imageView,
            darkModeUrl,
            YWImageOptionUtil.getInstance().previewBackConfig()
        )
        container.addView(imageView)
        return imageView
    }

    /**
     * Applies the entry in view. Id 5 is applied straight away with no download; any other id
     * shows the progress row, hides the set button and hands a ThemeSaveData copy of the entry's
     * colors and images to ThemeManager.downloadRes. The callback's UI work goes through
     * runOnUiThread.
     */
    private fun saveAndApplyTheme() {
        if (currentIndex < backDressList.size) {
            val dress = backDressList[currentIndex]
            val themeSaveData = ThemeSaveData()
            themeSaveData.backDressId = dress.backDressId
            themeSaveData.backgroundColor = dress.backgroundColor
            themeSaveData.viewBackgroundImage = dress.viewBackgroundImage
            themeSaveData.viewHighlightColor = dress.viewHighlightColor
            themeSaveData.viewPanelColor = dress.viewPanelColor
            themeSaveData.viewTextColor = dress.viewTextColor
            val id = dress.backDressId ?: 0
            // This id needs no download or saved theme record; it is resolved and activated
            // directly.
            if (id == 5) {
                runOnUiThread {
                    showSetSuccessToast()
                }
                val theme = ReaderTheme.resolveTheme(dress.backDressId)
                ReaderConfig.readerTheme = theme
                LiveDataBus.getInstance().with("livedata_set_theme_success", ReaderTheme::class.java).postValue(theme)
                // Called after the reader theme is switched, so the button for this entry turns
                // into the in-use state.
                updateThemeInfo(currentIndex)
                return
            }
            progressLayout?.visibility = View.VISIBLE
            themeSetButton?.visibility = View.GONE
            ThemeManager.downloadRes(themeSaveData, object : ThemeDownloadTaskListener {
                // On success the id joins the stored JSON list in ReadBackgroundThemeConfig, the
                // theme data is saved under the id, and the reader switches to the resolved theme;
                // on failure only the progress row and button are restored.
                override fun onResult(success: Boolean, themeSaveData: ThemeSaveData) {
                    if (success) {
                        var themeBean = ReadBackgroundThemeConfig.getThemeList()
                        // Set before saveTheme so the stored record carries userStatus 1.
                        themeSaveData.userStatus = 1
                        // With no stored list yet, a new ThemeBean is written whose list holds
                        // only this id.
                        if (TextUtils.isEmpty(themeBean)) {
                            // 首次下载主题
                            val newThemeBean = ThemeBean()
                            val themeSaveDataList = ArrayList<Int>()
                            themeSaveDataList.add(themeSaveData.backDressId ?: 0)
                            newThemeBean.themeSaveDataList = themeSaveDataList
                            val json = Gson().toJson(newThemeBean, ThemeBean::class.java)
                            ReadBackgroundThemeConfig.saveThemeList(json)
                            Logger.d("XXReadBackgroundSetActivity", " ThemeManager.downloadRes json $json ")
                            ReadBackgroundThemeConfig.saveTheme(themeSaveData.backDressId ?: 0, themeSaveData)
                        } else {
                            // 非首次下载主题
                            val gson = Gson()
                            val fromJson = gson.fromJson(themeBean, ThemeBean::class.java)
                            // Keeps ids unique in the stored list: with [3, 7] stored, id 7 leaves
                            // it unchanged and id 9 gives [3, 7, 9].
                            if (!fromJson.themeSaveDataList.contains(themeSaveData.backDressId ?: 0)) {
                                fromJson.themeSaveDataList.add(themeSaveData.backDressId ?: 0)
                            }
                            themeBean = gson.toJson(fromJson, ThemeBean::class.java)
                            Logger.d("XXReadBackgroundSetActivity", " ThemeManager.downloadRes1 json $themeBean ")
                            ReadBackgroundThemeConfig.saveThemeList(themeBean)
                            ReadBackgroundThemeConfig.saveTheme(themeSaveData.backDressId ?: 0, themeSaveData)
                        }

                        // The active theme is switched before the UI block so updateThemeInfo
                        // compares against the new id.
                        val theme = ReaderTheme.resolveTheme(themeSaveData.backDressId)
                        ReaderConfig.readerTheme = theme
                        runOnUiThread {
                            progressLayout?.visibility = View.GONE
                            themeSetButton?.visibility = View.VISIBLE
                            LiveDataBus.getInstance().with("livedata_set_theme_success", ReaderTheme::class.java).postValue(theme)
                            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "阅读背景已设置成功", Toast.LENGTH_SHORT).show()
                            updateThemeInfo(currentIndex)
                        }
                    } else {
                        // Failure leaves stored themes and the reader theme unchanged and brings
                        // back the set button for another try.
                        runOnUiThread {
                            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "阅读背景设置失败", Toast.LENGTH_SHORT).show()
                            progressLayout?.visibility = View.GONE
                            themeSetButton?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onStart() {

                }

            })
        }
    }

    private fun showSetSuccessToast() {
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "阅读背景已设置成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Scales pages by distance from the centre: position 0 gives 0.8 + 1 × 0.2 = 1.0, position
     * ±0.5 gives 0.8 + 0.5 × 0.2 = 0.9, and anything beyond ±1 stays at 0.8, so neighbours show
     * smaller at the sides.
     */
    class ZoomOutPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            if (position < -1.0f) {
                view.scaleX = 0.8f
                view.scaleY = 0.8f

            }else if (position <= 1.0f) {
                val scale = 0.8f + (1 - Math.abs(position)) * (1 - 0.8f)
                view.scaleX = scale
                view.scaleY = scale
            } else {
                view.scaleX = 0.8f
                view.scaleY = 0.8f
            }

        }

    }

    /**
     * Runs inside post so it executes after the container has been laid out. The pager gets a
     * fixed 263 × 470 dp size, and clipping is turned off on both the pager and its container so
     * the neighbouring pages remain visible outside its bounds.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupLayout() {
        viewPagerContainer?.post {
            val viewPageHeight = YWCommonUtil.dpToPx(470f)
            val viewPageWidth = YWCommonUtil.dpToPx(263f)
            val param = RelativeLayout.LayoutParams(viewPageWidth, viewPageHeight)
            viewPager?.setClipChildren(false);
            viewPagerContainer?.setClipChildren(false);
            viewPager?.layoutParams = param
            viewPager?.setPageTransformer(true, ZoomOutPageTransformer())
            // Keeps every page attached (list size minus one on each side), which lets
            // findTouchedChild see the neighbouring page views; ViewPager raises any value below 1
            // to its default of 1.
            viewPager?.setOffscreenPageLimit(backDressList.size - 1)
            viewPager?.setPageMargin(1)
            // The adapter and page listener are set here, so they are set again each time
            // setupLayout runs, including after every theme change.
            setViewPageAdapter()
            // A tap on a neighbouring page switches to it; other touches go to the pager
            viewPagerContainer?.setOnTouchListener { view, motionEvent ->
                if (viewPager != null && motionEvent.action == MotionEvent.ACTION_UP) {
                    // Child indexes are positions among the pager's child views, not adapter
                    // positions; for example, if the current page view is child 2, a tap on child
                    // 1 moves the pager to currentItem − 1 and a tap on child 3 to currentItem +
                    // 1.
                    val touchedChild = findTouchedChild(motionEvent)
                    if (touchedChild != null && currentPageView != null) {
                        val childIndex = viewPager?.indexOfChild(touchedChild)
                        val currentIndex = viewPager?.getCurrentItem()
                        val currentPageIndex = viewPager?.indexOfChild(currentPageView)
                        // A tap on the page in view goes to the pager as usual.
                        if (currentPageView == touchedChild) {
                            return@setOnTouchListener viewPager?.dispatchTouchEvent(motionEvent) ?: false
                        } else {
                            if (childIndex == currentPageIndex!! -1) {
                                viewPager?.currentItem = currentIndex!! - 1
                            } else if (childIndex == currentPageIndex+1 ) {
                                viewPager?.currentItem = currentIndex!! + 1
                            }
                            // Returns false after switching, so this up event is not passed to the
                            // pager as well.
                            return@setOnTouchListener false
                        }
                    } else {
                        return@setOnTouchListener viewPager?.dispatchTouchEvent(motionEvent) ?: false
                    }
                }
                return@setOnTouchListener viewPager?.dispatchTouchEvent(motionEvent) ?: false
            }
        }
    }
    /**
     * Returns the first pager child whose screen-space left and right edges enclose the event's x
     * and whose vertical range, taken from the pager's top and bottom, encloses y; the bounds are
     * exclusive, so a touch exactly on an edge matches nothing. Returns null when the pager is
     * missing or no child matches.
     */
    private fun findTouchedChild(event: MotionEvent): View? {
        val viewPager = viewPager
        if (viewPager != null) {
            val childCount = viewPager.childCount
            val location = IntArray(2)

            for (i in 0 until childCount) {
                val child = viewPager.getChildAt(i)
                child.getLocationOnScreen(location)
                val childLeft = location[0]
                val childTop = viewPager.top
                val childRight = location[0] + child.width
                val childBottom = viewPager.bottom

                if (event.x > childLeft && event.x < childRight
                    && event.y > childTop && event.y < childBottom) {
                    return child
                }
            }
        }
        return null
    }
    /**
     * Always sets the name and description, then returns early for a null or 0 id, leaving both
     * buttons as before. onClickStatus 0 gives a disabled button with the entry's text, 1 an
     * enabled one that opens the entry's qurl when present, and 100 the apply flow with labels
     * derived from the active theme; any other value changes only the two texts.
     */
    private fun updateThemeInfo(position: Int) {
        themeNameView?.text = backDressList[position].themeName
        themeTypeView?.text = backDressList[position].themeDesc
        val backDressId = backDressList[position].backDressId
        val id = backDressId ?: 0
        if (id == 0) {
            return
        }
        val readerTheme = ReaderConfig.readerTheme
        val readerId = readerTheme.id
        val buttonDesc = backDressList[position].buttonDesc
        val onClickStatus = backDressList[position].onClickStatus
        // The button text comes from the entry's buttonDesc; the click listener set for an earlier
        // page is kept, but clicks are turned off.
        if (onClickStatus != null && onClickStatus == 0) {
            themeSetButton?.setTextColor(resources.getColor(R.color.disabled_content))
            themeSetButton?.setBackgroundResource(R.drawable.bg_disable_surface_button_dp8)
            themeSetButton?.setClickable(false)
            themeSetButton?.text = buttonDesc
            StatisticsBinder.bindStatistical(themeSetButton, AppStaticButtonStat(
                backDressList[position].did.toString(), AppStaticUtils.buildKeyValueJson(
                    "read_background_id", backDressList[currentIndex].backDressId.toString())
            ))
            return
        }
        if (onClickStatus != null && onClickStatus == 1) {
            themeSetButton?.setTextColor(resources.getColor(R.color.primary_content_on_emphasis))
            themeSetButton?.setBackgroundResource(R.drawable.bg_default_button_dp8)
            themeSetButton?.setClickable(true)
            themeSetButton?.text = buttonDesc
            // Without a qurl any earlier listener is removed, so the enabled button does nothing.
            if (backDressList[position].qurl != null) {
                themeSetButton?.setOnClickListener {
                    URLCenter.excuteURL(this, backDressList[position].qurl)
                    EventTrackAgent.onClick(it)
                }
            } else {
                themeSetButton?.setOnClickListener(null)
            }
            StatisticsBinder.bindStatistical(themeSetButton, AppStaticButtonStat(
                backDressList[position].did.toString(), AppStaticUtils.buildKeyValueJson(
                    "read_background_id", backDressList[currentIndex].backDressId.toString())
            ))
            return
        }
        // Clicking applies the entry through saveAndApplyTheme and posts livedata_set_theme right
        // away, without waiting for a download to finish.
        if (onClickStatus != null && onClickStatus == 100) {
            themeSetButton?.setOnClickListener {
                // 使用阅读主题
                saveAndApplyTheme()
                LiveDataBus.getInstance().with("livedata_set_theme").postValue(null)
                EventTrackAgent.onClick(it)
            }
            // With active reader theme 7: entry 7 shows the in-use label; entry 5, or entry 9 with
            // saved data from ReadBackgroundServiceImpl, shows the use label; entry 9 without
            // saved data shows the download-and-use label.
            val text = if (id == readerId) {
                "使用中"
            } else {
                if (id == 5 || ReadBackgroundServiceImpl.getThemeData(id) != null) {
                    "使用"
                } else {
                    "下载并使用"
                }
            }
            themeSetButton?.text = text

            // The in-use label gets the disabled look and no clicks, since the entry is already
            // applied.
            if (text == "使用中") {
                themeSetButton?.setTextColor(resources.getColor(R.color.disabled_content))
                themeSetButton?.setBackgroundResource(R.drawable.bg_disable_surface_button_dp8)
                themeSetButton?.setClickable(false)
            } else {
                themeSetButton?.setTextColor(resources.getColor(R.color.primary_content_on_emphasis))
                themeSetButton?.setBackgroundResource(R.drawable.bg_default_button_dp8)
                themeSetButton?.setClickable(true)
            }

            // Delete is offered for the active entry and for entries with saved data, except id 5;
            // it is hidden when the entry still needs a download.
            if (text == "使用中") {
                deleteButton?.visibility = View.VISIBLE
                StatisticsBinder.bindStatistical(deleteButton, AppStaticButtonStat(
                    "delete", AppStaticUtils.buildKeyValueJson(
                        "read_background_id", backDressList[currentIndex].backDressId.toString())
                ))
            } else if (text == "使用") {
                if (id == 5) {
                    deleteButton?.visibility = View.GONE
                } else {
                    deleteButton?.visibility = View.VISIBLE
                    StatisticsBinder.bindStatistical(deleteButton, AppStaticButtonStat(
                        "delete", AppStaticUtils.buildKeyValueJson(
                            "read_background_id", backDressList[currentIndex].backDressId.toString())
                    ))
                }

                StatisticsBinder.bindStatistical(themeSetButton, AppStaticButtonStat(
                    "use", AppStaticUtils.buildKeyValueJson(
                        "read_background_id", backDressList[currentIndex].backDressId.toString())
                ))
            } else {
                StatisticsBinder.bindStatistical(themeSetButton, AppStaticButtonStat(
                    "use", AppStaticUtils.buildKeyValueJson(
                        "read_background_id", backDressList[currentIndex].backDressId.toString())
                ))
                deleteButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Toggles dark mode, then posts null on livedata_set_theme; this screen itself refreshes
     * through onPostThemeChanged.
     */
    private fun onModeSwitch() {
        applyDarkMode()
        val viewPageText = LiveDataBus.getInstance().with("livedata_set_theme")
        viewPageText.postValue(null)
    }

    /**
     * Reports each interaction to SilentCallMonitor before the default handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }
    /**
     * Shows the progress dialog through ProgressDialogHelper with the given string resource.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this,resId)
    }
}
