/*
 * Shows a horizontally paged row of medal icons with left and right arrow buttons and a row of dot
 * indicators. A caller passes in the items through setList, which rebuilds the pager adapter, the
 * page listener, the arrow handlers and the dots. It then opens on a starting page worked out from
 * the items' have flags. Swipes and arrow taps both end in onPageSelected, which updates
 * currentIndex, the dots and the arrows and passes the page's description, title and owned flag to
 * the IPageChangeListener. Set that listener before setList, or the first page's details are never
 * delivered.
 */
package com.xx.reader.main.usercenter.medal

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.QRClickImageView
import com.xx.reader.R
import com.xx.reader.main.usercenter.medal.bean.XXViewPagerBean
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 徽章ViewPager 控件
 */
class XXMedalViewPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "XXMedalViewPageView"
    }

    private lateinit var mRightBtn: QRClickImageView
    private lateinit var mLeftBtn: QRClickImageView
    private lateinit var mViewPager: ViewPager

    // 每一页的图标视图
    private var imageViews: Array<QRClickImageView?>? = null

    private var mContext: Context? = null

    // 当前页面的索引
    private var currentIndex = 0

    /**
     * Recomputed from 4 dp on each read; it is the gap to the left of every dot except the first.
     */
    private val margin
        get()  =
            Utils.dp2px(context, 4.0f)

    init {
        initViews(context)
    }

    /**
     * Receives the selected page's details; while it is null the calls are simply skipped.
     */
    private var iPageChangeListener: IPageChangeListener? = null

    internal fun setIPageChangeListener(iPageChangeListener: IPageChangeListener) {
        this.iPageChangeListener = iPageChangeListener
    }

    /**
     * Sets arrow visibility from currentIndex alone: the first page hides the left arrow, the last
     * hides the right, and any page between shows both. With one item, index 0 matches the first
     * branch, so setViewPageAdapter hides both arrows afterwards.
     */
    private fun updateButtons() {
        when (currentIndex) {
            0 -> {
                mLeftBtn.visibility = View.GONE
                mRightBtn.visibility = View.VISIBLE
            }
            mList.size - 1 -> {
                mLeftBtn.visibility = View.VISIBLE
                mRightBtn.visibility = View.GONE
            }
            else -> {
                mLeftBtn.visibility = View.VISIBLE
                mRightBtn.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the page view for position and keeps it in imageViews so destroyItem can later remove
     * the same view. It loads the icon with the medal image config and adds the view at
     * match-parent size (-1, -1). The returned view is also the key that isViewFromObject compares
     * against.
     */
    private fun createImageView(group: ViewGroup, position: Int): Any {
        val iv = QRClickImageView(context)
        imageViews?.set(position, iv)
        Logger.d(
            TAG,
            "getImageView position $position  url + ${mList[position].iconUrl}"
        )
        YWImageLoader.displayImageWithConfigAndProgress(
            iv,
            mList[position].iconUrl,
            YWImageOptionUtil.getInstance().medalConfig()
        )
        group.addView(iv, -1, -1)
        return iv
    }

    //视图的初始化
    private fun initViews(context: Context) {
        mContext = context
        // Because the layout is attached to this view, the returned root is this view, so the
        // lookups search its inflated children.
        LayoutInflater.from(context).inflate(R.layout.xx_medal_view_pager, this, true).apply {
            mLeftBtn = findViewById<View>(R.id.iv_select_left) as QRClickImageView
            mRightBtn = findViewById<View>(R.id.iv_select_right) as QRClickImageView
            mViewPager = findViewById<View>(R.id.medal_viewpager) as ViewPager
            indexLinearLayout = findViewById<View>(R.id.ll_medal_index) as LinearLayout
        }
    }


    /**
     * Type 0 moves one page back and type 1 one page forward; other values do nothing. Arrow
     * visibility is adjusted before the index changes. With five items and currentIndex 3, moving
     * forward hides the right arrow because 3 equals 5 - 2, then goes to page 4. Changing
     * currentItem makes the pager report the selection, so onPageSelected refreshes the dots and
     * arrows as well.
     */
    private fun movePage(type: Int) {
        when (type) {
            0 -> {
                if (currentIndex == 1) {
                    mLeftBtn.visibility = View.GONE
                }
                currentIndex--
                mViewPager!!.currentItem = currentIndex
                mRightBtn.visibility = View.VISIBLE
            }
            1 -> {
                if (currentIndex == mList.size - 2) {
                    mRightBtn.visibility = View.GONE
                }
                currentIndex++
                mViewPager!!.currentItem = currentIndex
                mLeftBtn.visibility = View.VISIBLE
            }
        }
    }

    //指示器
    //用来显示导航点
    private lateinit var indexLinearLayout: LinearLayout


    /**
     * Items shown by the pager; every index used in this class is a position in this list.
     */
    var mList: List<XXViewPagerBean> = ArrayList()

    /**
     * Rebuilds one unselected, centred dot per item, and every dot after the first is offset by
     * margin. A single item gets no dots, which matches the early return in updateSelection.
     * Highlighting the selected dot is left to updateSelection.
     */
    private fun setupIndicators() {
        indexLinearLayout.removeAllViews()
        if (mList.size == 1) {
            return
        }
        for (i in mList.indices) {
            if (i == 0) {
                val imageView = HookImageView(context)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                imageView.layoutParams = layoutParams
                imageView.setBackgroundResource(dotDrawable(false))
                indexLinearLayout.addView(imageView)
            } else {
                val imageView = HookImageView(context)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                layoutParams.leftMargin = margin
                imageView.layoutParams = layoutParams
                imageView.setBackgroundResource(dotDrawable(false))
                indexLinearLayout.addView(imageView)
            }
        }

        Logger.d(TAG, "数量 " + indexLinearLayout.childCount)
    }

    /**
     * An empty list is ignored, leaving the previous items and adapter in place.
     */
    fun setList(list: List<XXViewPagerBean>) {
        if (list.isEmpty())
            return
        mList = list
        setViewPageAdapter()
    }

    /**
     * 根据position 修改相关信息
     */
    private fun setInfo(position: Int) {
        // Each field is passed on only when it is non-null, so a page with a null title makes no
        // title callback.
        mList[position].iconDes?.let {
            iPageChangeListener?.onContentChanged(it)
        }
        mList[position].title?.let {
            iPageChangeListener?.onTitleChanged(it)
        }
        mList[position].have?.let {
            iPageChangeListener?.onOwnedVisibilityChanged(it)
        }
    }


    /**
     * Page details are passed on even for a single item; the dot loop then marks only the child at
     * position as selected.
     */
    private fun updateSelection(position: Int) {
        setInfo(position)
        if (mList.size == 1) {
            return
        }
        val vs = indexLinearLayout
        for (i in 0 until vs.childCount) {
            val v = vs.getChildAt(i)
            if (i == position) v.setBackgroundResource(dotDrawable(true)) else v.setBackgroundResource(
                dotDrawable(false)
            )
        }
    }

    /**
     * 如果对应的 [mList] 已经设置好
     */
    fun setViewPageAdapter() {
        // A new adapter is created on every call; its pages are built on demand by instantiateItem
        // and keyed by their own view.
        mViewPager.adapter = object : PagerAdapter() {


            // The size check keeps a position beyond the array from being read; in that case null
            // is passed to removeView.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                //移除imageview
                imageViews?.let { container.removeView(if (it.size > position) it[position] else null) }
            }

            override fun getCount(): Int {
                return mList.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return createImageView(container, position)
            }


            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }
        // Sized to the current list so createImageView can store each page's view by position.
        imageViews = arrayOfNulls(mList.size)
        //ViewPager滑动监听事件
        mViewPager.clearOnPageChangeListeners()
        // Earlier listeners were cleared just above, so repeated setList calls leave only this one
        // listener from this class.
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            //当滑动状态改变时调用
            override fun onPageScrollStateChanged(state: Int) {
            }


            //当前页面被滑动时调用
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) { // position :当前页面，及你点击滑动的页面 ； positionOffset:当前页面偏移的百分比； positionOffsetPixels:当前页面偏移的像素位置

            }

            //当新的页面被选中时调用
            override fun onPageSelected(position: Int) {
                Logger.d(TAG, "onPageSelected index $position ")
                // The dots and details are refreshed before currentIndex moves, and the arrows
                // then follow the new index.
                updateSelection(position)
                currentIndex = position
                updateButtons()
            }

        })
        // Reassigning the click listeners on each call replaces the previous handlers.
        mLeftBtn.setOnClickListener {
            movePage(0)
            EventTrackAgent.onClick(it)
        }
        mRightBtn.setOnClickListener {
            movePage(1)
            EventTrackAgent.onClick(it)
        }


        setupIndicators()


        //获取索引记录的数据 ,寻找最后设置为true的索引
        var index: Int = -1
        // Counts the leading run of owned items so the pager opens on the last medal in that run.
        // For have = [true, true, false, true], index goes -1, 0, 1 and stops at the false, giving
        // page 1. If the first item is not owned, index stays -1.
        for (bean in mList) {
            Logger.d(TAG, "XXViewPagerBean is ${bean.have}")
            if (bean.have == true) {
                index++
            } else
                break
        }
        //保证索引正常
        if (index == -1) {
            // -1 means there is no leading owned item, so the pager opens on the first page.
            index = 0
        }
        //记录当前的索引
        currentIndex = index
        updateButtons()


        // Overrides updateButtons for small lists. One item hides both arrows, and two items or a
        // start at page 0 hide the left arrow and show the right one.
        if (mList.size == 1 || mList.isEmpty()) {
            //移除mleftbtn ,移除mrightbtn
            mLeftBtn.visibility = View.GONE
            mRightBtn.visibility = View.GONE
        } else if (mList.size == 2 || currentIndex == 0) {
            //移除mleftbtn
            mLeftBtn.visibility = View.GONE
            mRightBtn.visibility = View.VISIBLE
        }

        Logger.d(TAG, "index is $index")
        //更新索引
        updateSelection(index)
        //索引
        mViewPager.currentItem = currentIndex
    }

    /**
     * Maps the selection state to the selected or unselected dot drawable.
     */
    private fun dotDrawable(isSelect: Boolean): Int {
        return if (isSelect) {
            R.drawable.ic_medal_select_dots
        } else {
            R.drawable.ic_medal_unselect_dots
        }
    }
}
