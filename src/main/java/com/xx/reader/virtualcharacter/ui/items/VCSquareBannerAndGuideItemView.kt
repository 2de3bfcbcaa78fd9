/*
 * Binds one list item that shows an auto-scrolling image carousel above two tappable cards, one
 * for a handbook and one for a discussion entry. bindItem fills both cards on every bind, but
 * rebuilds the carousel only when it is not yet attached to the holder's ViewPager or a theme
 * change has flagged a rebuild. A rebuild copies the banners, creates a fresh AdvPagerAdapter,
 * syncs the dot indicator and starts auto-scroll. The adapter inflates one page view per banner up
 * front and reuses it whenever that page is instantiated. The selected page index is kept in a
 * companion field shared by all instances, so a newly built carousel opens on the page last shown.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qq.reader.common.Init
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.HeadViewPager
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener
import java.util.ArrayList

/**
 * @description: “轮播图 + 手册、互动内容卡片” 组件
 */
class VCSquareBannerAndGuideItemView(data: CharacterSquareResponse.NoticeInfo?) :
    BaseCommonViewBindItem<CharacterSquareResponse.NoticeInfo>(data) {

    /**
     * Set only by bindBanners; compared against the holder's view in bindItem to decide whether
     * the carousel is already bound to this row.
     */
    private var viewPager:HeadViewPager? = null
    private var adapter:AdvPagerAdapter? = null

    /**
     * One-shot flag raised by onThemeChanged and cleared by the next isReadyToBind call, forcing
     * exactly one carousel rebuild.
     */
    private var skipBind:Boolean = false

    /**
     * Working copy of the banner list, replaced wholesale on each rebuild; the adapter copies it
     * again into its own list.
     */
    private val banners:MutableList<CharacterSquareResponse.Banner > = ArrayList()

    /**
     * Only ever set to true here, so only the first successful startAutoScroll call on an instance
     * reaches the ViewPager.
     */
    private var autoScrollStarted:Boolean = false

    private var bannerReady:Boolean = false

    companion object {
        /**
         * Companion state, so it is shared by every instance of this item and survives rebuilding
         * the carousel.
         */
        private var lastPosition:Int = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.vc_view_holder_banner_and_guide
    }

    /**
     * Returns false, binding nothing, when there is no item data, the banner list is null or
     * empty, or either card is missing; all three must be present.
     */
    override fun bindItem(holder: CommonViewHolder, fragmentActivity: FragmentActivity): Boolean {
        val data = this.itemData ?: return false
        if (!data.banner.isNullOrEmpty() && data.ad1 != null && data.ad2 != null) {
            // 绑定手册和交流内容模块
            bindAdCards(holder, fragmentActivity, data.ad1, data.ad2)
            // Skips the rebuild when the carousel is already built, no theme change is pending and
            // the holder still holds the same ViewPager, so a plain rebind keeps the current page
            // and scroll state.
            if (isReadyToBind() && viewPager == holder.getView<View>(R.id.vp_banner_container)) return true
            // 绑定轮播
            bindBanners(data.banner, holder, fragmentActivity)
            return true
        }
        return false
    }

    // 轮播绑定准备就绪
    private fun isReadyToBind(): Boolean {
        // Reading the flag also clears it, so after a theme change only the next bind rebuilds and
        // later binds skip again.
        if (skipBind) {
            skipBind = false
            // 如果 skip 为 true，说明经历了 onThemeChanged 回调，
            // 此时需要重新绑定轮播
            return false
        }
        // 如果 skip 为 false，仅当轮播组件已初始化时才跳过绑定
        return viewPager != null && adapter != null
    }

    override fun onThemeChanged() {
        // 标记下一次绑定时需要重新绑定轮播
        skipBind = true
    }

    fun getViewPager(): HeadViewPager? {
        return viewPager
    }

    // 手册未点击过时使用主色调，点击过后使用中性色
    private fun applyTitleColor(textView: TextView?) {
        // The colour is read from VCLocalConfig at call time, so calling this again after the flag
        // changes recolours the title in place.
        textView?.setTextColor(
            getColorFromRes(
                if (VCLocalConfig.isHandbookClicked()) R.color.neutral_content
                else R.color.primary_content
            , textView.context)
        )
    }

    private fun bindAdCards(
        holder: CommonViewHolder,
        activity: FragmentActivity,
        data1: CharacterSquareResponse.AD?,
        data2: CharacterSquareResponse.AD?,
    ) {
        // 绑定手册
        val title1 = holder.getView(R.id.ad1_title_tv) as TextView
        title1.text = data1?.title
        applyTitleColor(title1)
        (holder.getView(R.id.ad1_desc_tv) as TextView).text = data1?.desc

        val container1 = holder.getView<View>(R.id.ad1_container)
        container1.setOnClickListener { view ->
            run {
                // The clicked state is stored before recolouring, so the title switches to the
                // neutral colour at once and later binds show it that way too.
                VCLocalConfig.markHandbookClicked()
                applyTitleColor(title1)
                URLCenter.excuteURL(activity, data1?.destUrl)
                EventTrackAgent.onClick(view)
            }
        }

        // 绑定交流
        (holder.getView(R.id.ad2_title_tv) as TextView).text = data2?.title
        (holder.getView(R.id.ad2_desc_tv) as TextView).text = data2?.desc

        val container2 = holder.getView<View>(R.id.ad2_container)
        container2.setOnClickListener { view ->
            run {
                URLCenter.excuteURL(activity, data2?.destUrl)
                EventTrackAgent.onClick(view)
            }
        }
        // Attaches fixed statistics tags to the two containers, "handbook" and "communication",
        // independent of the card data.
        StatisticsBinder.bindStatistical(container1, AppStaticButtonStat("handbook"))
        StatisticsBinder.bindStatistical(container2, AppStaticButtonStat("communication"))

        // 箭头图标统一用纯色着色
        val moreIv1 = holder.getView(R.id.more_iv_1) as ImageView?
        val moreIv2 = holder.getView(R.id.more_iv_2) as ImageView?

        moreIv1?.imageTintList = ColorStateList.valueOf(
            getColorFromRes(R.color.neutral_content_medium_p48, activity)
        )
        // Both arrows get the same solid tint from the activity's resources whatever their
        // drawable's own colours.
        moreIv2?.imageTintList = ColorStateList.valueOf(
            getColorFromRes(R.color.neutral_content_medium_p48, activity)
        )
    }

    // 绑定轮播：
    // 手册、社区绑定以后，允许补坑轮播绑定
    private fun bindBanners(
        list: List<CharacterSquareResponse.Banner>?,
        holder: CommonViewHolder,
        activity: Activity
    ) {
        // An empty or null list leaves the previous carousel, adapter and ready flag untouched.
        if (!list.isNullOrEmpty()) {
            banners.clear()
            banners.addAll(list)

            viewPager = holder.getView(R.id.vp_banner_container) as HeadViewPager?
            viewPager?.visibility = View.VISIBLE

            // A new adapter is created on every rebuild, so page views are re-inflated rather than
            // reused across binds.
            var adapter = AdvPagerAdapter(activity, banners)
            this.adapter = adapter
            viewPager?.adapter = adapter
            adapter.notifyDataSetChanged()
            // Must follow setting viewPager and its adapter, since the indicator setup reads the
            // adapter count and dereferences viewPager.
            initViewPagerIndicator(holder, adapter, false)
            updateBannerReady(true)
            startAutoScroll()
        }
    }

    fun updateBannerReady(ready: Boolean) {
        // Assigning only on change has the same result as a plain assignment; the flag gates
        // startAutoScroll.
        if (bannerReady != ready) {
            bannerReady = ready
        }
    }

    fun startAutoScroll() {
        // Guards run in order: already started, banners not ready, or no ViewPager each return
        // without side effects.
        if (autoScrollStarted) return
        if (!bannerReady) return
        if (viewPager == null) return

        autoScrollStarted = true
        viewPager?.startAutoScroll()
    }

    private fun verifyAdapter() {
        val adapter = this.viewPager!!.adapter
        if (adapter as? AdvPagerAdapter == null) {
        }
    }

    /**
     * Reconciles the dot row with the page count, wires page selection to dot highlighting and
     * moves to lastPosition; isRefresh true rebuilds every dot, false only adds or removes the
     * difference.
     */
    private fun initViewPagerIndicator(holder: CommonViewHolder, adapter: AdvPagerAdapter, isRefresh: Boolean) {
        val llDot = holder.getView(R.id.adv_feed_indicator) as LinearLayout
        val ll_count = llDot.childCount
        val count = adapter.count
        // With a single banner no dots are shown and no page listener or starting page is set,
        // because the method returns early.
        if (count == 1) {
            llDot.removeAllViews()
            return
        }
        if (isRefresh) {
            llDot.removeAllViews()
            val rightMargin = Init.getApplicationContext().resources.getDimensionPixelSize(R.dimen.common_dp_4)
            for (i in 0 until count) {
                val imageView = HookImageView(Init.getApplicationContext())
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.rightMargin = rightMargin
                imageView.layoutParams = layoutParams
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.setBackgroundResource(R.drawable.localstore_adv_viewpagerindicator_selector)
                llDot.addView(imageView)
            }
        } else if (ll_count > count) {
            val gap = ll_count - count
            for (i in 0 until gap) {
                llDot.removeViewAt(0)
            }
        } else {
            val rightMargin = Init.getApplicationContext().resources.getDimensionPixelSize(R.dimen.common_dp_4)
            // Missing dots are appended; for example 3 existing dots and 5 banners add 2, each 4dp
            // apart on the right.
            val gap = count - ll_count
            for (i in 0 until gap) {
                val imageView = HookImageView(Init.getApplicationContext())
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.rightMargin = rightMargin
                imageView.layoutParams = layoutParams
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.setBackgroundResource(R.drawable.localstore_adv_viewpagerindicator_selector)
                llDot.addView(imageView)
            }
        }
        val ll_count_real = llDot.childCount
        for (i in 0 until ll_count_real) {
            val child = llDot.getChildAt(i)
            child.isSelected = false
        }
        // Clearing first keeps listeners from earlier rebuilds, which hold the old dot row, from
        // firing alongside the new one.
        viewPager!!.clearOnPageChangeListeners()
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Resets every dot to 4dp unselected, then widens the selected one to 10dp, giving a
            // pill for the current page.
            override fun onPageSelected(index: Int) {
                val childcount = llDot.childCount
                for (i in 0 until childcount) {
                    val child = llDot.getChildAt(i)
                    child.isSelected = false
                    val params = child.layoutParams as LinearLayout.LayoutParams
                    params.width = YWCommonUtil.dpToPx(4f)
                    child.layoutParams = params
                }
                var index = index
                // Maps the page index onto the dot count; for example index 7 with 5 dots selects
                // dot 2.
                index = index % llDot.childCount
                // 通过这个静态变量记住index的值，下次再创建轮播组件时，把页面置成这个index
                lastPosition = index
                val selectedview = llDot.getChildAt(index)
                if (selectedview != null) {
                    selectedview.isSelected = true
                    val params = selectedview.layoutParams as LinearLayout.LayoutParams
                    params.width = YWCommonUtil.dpToPx(10f)
                    selectedview.layoutParams = params
                }
                // Auto-scroll is restarted on every page change directly, bypassing the
                // autoScrollStarted guard.
                viewPager?.startAutoScroll()
                verifyAdapter()
            }
        })
        // 上次停留的位置可能已不存在于当前轮播中，此时回到0号位置
        if (lastPosition >= ll_count_real || lastPosition >= count) {
            lastPosition = 0
        }
        Logger.d("TopBannerViewBindItem", "FeedBannerCard.initViewPagerIndicator() -> lastPosition=$lastPosition")
        // Jumps without animation; the chosen dot is marked selected directly below, since the
        // listener's width change is not applied here.
        viewPager!!.setCurrentItem(lastPosition, false)
        llDot.getChildAt(lastPosition).isSelected = true
        llDot.invalidate()
        verifyAdapter()
    }

    // ========= 封装｜广告页适配器实体类 =========
    inner class AdvPagerAdapter(activity: Activity?, advItemList: List<CharacterSquareResponse.Banner>) : PagerAdapter() {
        /**
         * One pre-inflated holder per banner, indexed by page position; stays empty when no
         * activity was given.
         */
        private var holders: MutableList<ViewHolder> = ArrayList()
        private var items: MutableList<CharacterSquareResponse.Banner>? = null

        inner class ViewHolder(val view: View) {
            val imageView: ImageView = view.findViewById<View>(R.id.ivBanner) as ImageView
        }

        /**
         * Copies the banners into items and inflates one holder per banner, so getCount and
         * holders normally line up.
         */
        init {
            val count = advItemList.size
            if (this.items == null) {
                this.items = ArrayList(count)
            }
            this.items?.clear()
            this.items?.addAll(advItemList)
            this.holders.clear()
            for (i in 0 until count) { // 创建广告holder
                addHolder(activity)
            }
        }

        private fun addHolder(activity: Activity?) {
            activity ?: return

            // Inflated without a parent, so layout params are set explicitly to fill the pager.
            val view: View = LayoutInflater.from(activity).inflate(getItemLayoutId(), null)
            view.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            val holder = ViewHolder(view)
            holders.add(holder)
        }

        private fun getItemLayoutId(): Int {
            return R.layout.xx_item_left_banner_guide
        }

        /**
         * Runs on each instantiateItem, so the image is reloaded and the click listener and
         * statistics rebound whenever the page is recreated.
         */
        private fun fillAdvView(view: View, item: CharacterSquareResponse.Banner?, position: Int) {
            if (view is ImageView) {
                val url = item?.resourceUrl?:""
                YWImageLoader.loadImage(view, url, YWImageOptionUtil.getInstance().defaultConfig(),
                    object : OnImageListener {
                        override fun onFail(msg: String) {}
                        override fun onSuccess(drawable: Drawable) {
                            verifyAdapter()
                        }
                    }
                )
                view.setOnClickListener { v: View ->
                    val url = item?.destUrl
                    // Only URLs URLCenter accepts are opened; any exception is caught and printed,
                    // and the click is still tracked.
                    if (URLCenter.isMatchQURL(url)) {
                        try {
                            URLCenter.excuteURL(view.getContext() as Activity, url)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    EventTrackAgent.onClick(v)
                }
                // Builds the statistics parameter as "{aid: <adId>}", for example adId 12 gives
                // "{aid: 12}", and a null adId appends "null".
                val pageParamBuilder = StringBuilder()
                pageParamBuilder.append("{")
                pageParamBuilder.append("aid: ")
                pageParamBuilder.append(item?.adId)
                pageParamBuilder.append("}")
                StatisticsBinder.bindStatistical(view, AppStaticButtonStat("banner", pageParamBuilder.toString()))
            }
        }

        override fun getCount(): Int {
            // Counts banners, not holders, so pages beyond the holder list fall into the
            // placeholder branch of instantiateItem.
            return items?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val viewGroup: View
            // A missing holder, for example when no activity was available, yields a bare object
            // that isViewFromObject matches to no view.
            if (holders.size > position && holders[position] != null) {
                val holder: ViewHolder = holders[position]
                viewGroup = holder.view
                val imageView = holder.imageView
                val size = items?.size ?: -1
                if (size > 0 && position >= 0 && position < size && items?.get(position) != null) {
                    fillAdvView(imageView, items?.get(position), position)
                }
                // A reused page view may still be attached from an earlier instantiation, because
                // destroyItem removes nothing; it is detached first since a view can have only one
                // parent.
                if (viewGroup.parent == null) {
                    container.addView(viewGroup)
                } else {
                    (viewGroup.parent as ViewGroup).removeView(viewGroup)
                    container.addView(viewGroup)
                }
            } else {
                return Any()
            }
            return viewGroup
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }
}
