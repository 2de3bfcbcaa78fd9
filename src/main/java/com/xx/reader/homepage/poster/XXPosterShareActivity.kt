/*
 * Shows two poster pages in a view pager, with the image poster at position 0 and the sentence
 * poster at every other position, plus a dot indicator and a bottom share view. The static
 * setIndex and setShareInfo must be called before the activity starts, because onCreate and the
 * adapter read those values. Every onResume rebuilds the adapter. instantiateItem creates a share
 * file path for its page and records it in pathMap before building the page. Each page is captured
 * from its scroll view 500 ms after being added, and the bitmap is saved on an IO task. The share
 * view fetches the current page's path through getSharePath2.
 */
package com.xx.reader.homepage.poster

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.homepage.poster.bean.XXShareInfo
import com.xx.reader.homepage.utils.IndexUtils
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask

class XXPosterShareActivity:ReaderBaseActivity() {

    /**
     * Set from pageIndex when the adapter is built and updated by onPageSelected; it decides which
     * path is shared.
     */
    private var currentPage: Int = 0
    private lateinit var mViewPager : InnerNestedViewPager
    private lateinit var indexLinearLayout : LinearLayout
    private lateinit var xXHomePagePosterShareView : XXHomePagePosterShareView
    /**
     * Holds the keys "xx_image" and "xx_sentence", filled in by instantiateItem.
     */
    private val pathMap = mutableMapOf<String,String>()
    /**
     * Kept so that the next setViewPageAdapter call removes the old listener before adding a new
     * one; without this, callbacks would pile up across resumes.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * These values live in the companion object, so they persist across activity instances until
     * they are set again.
     */
    companion object{
        private var pageIndex = 0
        private var shareInfo : XXShareInfo? =null
        fun setIndex(index : Int) {
            pageIndex = index
        }
        fun setShareInfo(shareInfo : XXShareInfo?){
            this.shareInfo = shareInfo
        }

        @JvmStatic
        private fun finishActivity(activity :XXPosterShareActivity){
            activity.doFinish()
        }

        /**
         * The capture runs on the calling thread, which is the UI thread through postDelayed; only
         * the file write moves to the IO task.
         */
        @JvmStatic
        private fun saveCoverImage(view: XXPosterDetailImageView) {
            val bitmap = XXHomePageShare.captureScrollView(view.mScrollView)
            ReaderTaskHandler.getInstance().addTask(
                object : ReaderIOTask() {
                    @SuppressLint("MissingSuperCall")
                    override fun run() {
                        // 保存海报图片
                        XXHomePageShare.saveBitmap(bitmap ,"xx_image")
                    }
                })
        }

        @JvmStatic
        private fun saveSentenceImage(view: XXPosterDetailSentenceView) {
            val bitmap = XXHomePageShare.captureScrollView(view.mScrollView)
            ReaderTaskHandler.getInstance().addTask(
                object : ReaderIOTask() {
                    @SuppressLint("MissingSuperCall")
                    override fun run() {
                        // 保存海报图片
                        XXHomePageShare.saveBitmap(bitmap,"xx_sentence")
                    }
                })
        }



    }

    fun initView(){
        val titleTextView = findViewById<TextView>(R.id.profile_header_title)
        val backImageView = findViewById<ImageView>(com.qq.reader.ad.R.id.profile_header_left_back)
        backImageView.visibility = View.GONE
        titleTextView.text = "生成海报"

        xXHomePagePosterShareView = findViewById(R.id.xx_poster_share_bottom_view)
        xXHomePagePosterShareView.xXShareInfo = shareInfo
        xXHomePagePosterShareView.setActivity(this)
        // Lets the share view close this activity when sharing finishes.
        xXHomePagePosterShareView.finishShareListener = Runnable {finishActivity(this)}
        xXHomePagePosterShareView.onItemClickCallback = (
            object : XXHomePagePosterShareView.OnItemClickCallback {
                override fun getSharePath2(): String {
                   // If instantiateItem has not yet stored the key, the lookup returns null and
                   // toString gives the string "null".
                   return  if (currentPage ==0) {
                        getMap()["xx_image"].toString()
                    } else {
                        getMap()["xx_sentence"].toString()
                    }

                }

            }
        )

        mViewPager = findViewById(R.id.poster_viewpager)
        indexLinearLayout = findViewById(R.id.ll_poster_index)

    }

    /**
     * Returns the live mutable map under a read-only type, so callers see later updates.
     */
    fun getMap(): Map<String,String> {
        return pathMap
    }

    fun doFinish() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initView, because initView looks up views in this
        // layout.
        setContentView(R.layout.share_recommend_fragment_layout)
        initView()
        Logger.d("XXPosterShareActivity","onCreate $pageIndex  ===  $shareInfo")
        val statPageViewItem = AppStaticPageStat("poster_share_page", AppStaticUtils.buildBidJson(
            shareInfo?.bid)
        )
        StatisticsBinder.bindActivityPage(this, statPageViewItem)
    }


    /**
     * The 500 ms delay gives the page time to lay out before its scroll view is captured into a
     * bitmap.
     */
    private fun createPageView(group: ViewGroup, position: Int, context: Context): Any {
        if (position == 0) {
            val view = XXPosterDetailImageView(context)
            view.setMessage(shareInfo)
            group.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            //页面真正加载后获取bitmap需要的时间
            view.mScrollView.postDelayed({
                saveCoverImage(view)
            }, 500)
            return view
        } else {
            val view = XXPosterDetailSentenceView(context)
            view.setMessage(shareInfo)
            group.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            //页面真正加载后获取bitmap需要的时间
            view.mScrollView.postDelayed({
                saveSentenceImage(view)
            }, 500)
            return view
        }
    }


    /**
     * The adapter is rebuilt on every resume, so pages are recreated and their images are captured
     * and saved again.
     */
    override fun onResume() {
        Logger.d("XXPosterShareActivity","onResume $shareInfo")
        setViewPageAdapter()
        super.onResume()
    }


    fun setViewPageAdapter() {
        if (context != null){
            mViewPager.adapter = object : PagerAdapter() {
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    Logger.d("XXPosterShareActivity","初始化Item position $position ",true)
                    // The path is recorded before the page is built, so the map already holds the
                    // key when the delayed capture and save run.
                    if (position==0){
                        val path = (XXHomePageShare.createShareFile("xx_image")).path
                        pathMap["xx_image"] = path
                    }else{
                        val path = (XXHomePageShare.createShareFile("xx_sentence")).path
                        pathMap["xx_sentence"] = path
                    }

                    return createPageView(container, position, context!!)
                }

                override fun getCount(): Int {
                    // Fixed at two pages, which matches the two dots created in
                    // initIndexIndicators.
                    return 2
                }
                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {

                }
                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    // Each page object is the page view itself, so identity comparison is enough.
                    return view === `object`
                }

            }

            pageChangeListener?.let { mViewPager.removeOnPageChangeListener(it) }
            pageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    currentPage = position
                    updateIndicator(position)

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            }
            mViewPager.addOnPageChangeListener(pageChangeListener!!)
            // The dots must exist before updateIndicator walks the children. The explicit update
            // keeps currentPage and the dots correct even when setCurrentItem triggers no
            // page-selected callback.
            initIndexIndicators()
            currentPage = pageIndex
            updateIndicator(currentPage)
            //设置viewpager默认选中项为传入的位置
            mViewPager.setCurrentItem(currentPage)
        }
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes strID: Int) {
        ProgressDialogHelper.show(this, strID)
    }

    /**
     * Clears the old dots first, so rebuilding on each resume does not add duplicates. Both dots
     * start unselected, and only the second gets a left margin to separate it from the first.
     */
    private fun initIndexIndicators() {
        indexLinearLayout.removeAllViews()
        for (position in 0 until 2) {

            if (position==0){

                val childView = HookImageView(this.getContext())
                val layParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layParams.gravity = Gravity.CENTER_HORIZONTAL
                childView.layoutParams = layParams
                childView.setBackgroundResource(IndexUtils.getPosterDotRes(false))
                indexLinearLayout.addView(childView)
            }else{
                val childView = HookImageView(this.getContext())
                val layParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layParams.gravity = Gravity.CENTER_HORIZONTAL
                layParams.leftMargin = IndexUtils.getDotMargin()
                childView.layoutParams = layParams
                childView.setBackgroundResource(IndexUtils.getPosterDotRes(false))
                indexLinearLayout.addView(childView)

            }

        }
        Logger.d("XXPosterShareActivity","数量 ${indexLinearLayout.childCount}")
    }

    /**
     * Example: position 1 gives child 0 the unselected style and child 1 the selected style. A
     * position outside the child range leaves every dot unselected.
     */
    private fun updateIndicator(position: Int) {
        val length = indexLinearLayout.childCount
        for (i in 0 until length) {
            val indicateView = indexLinearLayout.getChildAt(i)
            //当前选中的使用选中样式,其余的使用默认样式
            if (i == position) {
                indicateView.setBackgroundResource(IndexUtils.getPosterDotRes(true))
            } else {
                indicateView.setBackgroundResource(IndexUtils.getPosterDotRes(false))
            }
        }
    }
}
