/*
 * Shows a recommendation card's chapter excerpts as swipeable ViewPager pages, with a row of dots
 * marking the current page. bindItem sizes chapterViews to the bean's fragment list and installs
 * an adapter. Its instantiateItem builds one chapter view per fragment through createChapterView,
 * and its destroyItem removes the view recorded for that position. A page-change listener stores
 * the page in selectedIndex and recolours the dots. buildIndexIndicator must run before
 * updateIndexIndicator, because the update only touches dots that already exist. Because
 * selectedIndex lives on the item, a rebind returns the pager to the last page shown.
 */
package com.xx.reader.homepage.detail.viewbinditems

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.hook.view.HookImageView
import com.xx.reader.R
import com.xx.reader.homepage.detail.RecommendCardDetailBean
import com.xx.reader.homepage.detail.view.XXHomePageDetailChapterView
import com.xx.reader.homepage.utils.IndexUtils

class XXHomePageDetailChapterItem(bean: RecommendCardDetailBean? = null) : BaseCommonViewBindItem<RecommendCardDetailBean>(bean) {

    private val bean: RecommendCardDetailBean get() = itemData

    /**
     * One slot per fragment, filled by createChapterView so destroyItem can find the view to
     * remove; stays null when the bean has no fragment list.
     */
    private var chapterViews: Array<XXHomePageDetailChapterView?>? = null
    private var selectedIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_homepage_detail_chapter_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Reallocated on every bind, which drops views recorded under an earlier bind; with a null
        // fragment list it stays null, and createChapterView then records nothing.
        chapterViews = bean.fragment?.let { fragmentList ->
            arrayOfNulls(fragmentList.size)
        };
        val chapterViewPager = holder.getView(R.id.detail_chapter_item_viewpager) as ViewPager
        chapterViewPager.adapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                chapterViews?.let { views ->
                    container.removeView(if (views.size > position) views[position] else null)
                }
            }

            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            override fun isViewFromObject(p0: View, p1: Any): Boolean {
                return p0 === p1
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return createChapterView(container, position, activity)
            }

            override fun getCount(): Int {
                return bean.fragment?.size ?: 0
            }
        }
        // Clearing first keeps repeated binds on the same ViewPager from stacking listeners that
        // each update selectedIndex and the dots.
        chapterViewPager.clearOnPageChangeListeners()
        chapterViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                                           ) {
            }

            override fun onPageSelected(position: Int) {
                selectedIndex = position
                updateIndexIndicator(position, holder)
            }

        })
        // The dots must exist before the update marks one selected, and the page is restored from
        // selectedIndex only after the adapter is set.
        buildIndexIndicator(holder, activity)
        updateIndexIndicator(selectedIndex, holder)
        chapterViewPager.setCurrentItem(selectedIndex)
        return true
    }

    private fun createChapterView(container: ViewGroup, position: Int, activity: FragmentActivity): Any {
        val chapterView = XXHomePageDetailChapterView(activity);
        // A missing fragment list and a null content both give an empty string.
        val chapterText = bean.fragment?.get(position)?.let {
            chapterViewBean ->
            chapterViewBean.content ?: ""
        } ?: ""
        chapterView.setContentText(chapterText)

        // For title X and chapter 3 this reads 《X》第3章; a null chapter leaves the number blank.
        val chapterIndexText = "《${bean.title}》第${bean.fragment?.get(position)?.chapter ?: ""}章"
        chapterView.setChapterText(chapterIndexText)

        chapterViews?.set(position, chapterView)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        container.addView(chapterView, -1, -2)
        return chapterView
    }

    private fun buildIndexIndicator(holder: CommonViewHolder, activity: FragmentActivity) {
        val indexLL = holder.getView(R.id.detail_intro_item_index) as LinearLayout
        // Cleared first so a rebind does not append a second row of dots.
        indexLL.removeAllViews()
        bean.fragment?.size?.let {
            // One dot per fragment, all drawn unselected at first; only dots after the first get
            // the left margin, so with 3 fragments the margin appears twice, once between each
            // pair of neighbours.
            for (i in 0 until it) {
                //点点
                if (i == 0) {
                    // 1.创建视图
                    // 注意这里的  view 是没有宽高的，如果不给这个view指定宽高则显示不出来
                    val view = HookImageView(activity)
                    // 2.设置布局参数
                    val layoutParams = LinearLayout.LayoutParams(-2, -2)
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    view.layoutParams = layoutParams
                    // 3.给定背景
                    view.setBackgroundResource(IndexUtils.getPosterDotRes(false))
                    // 4.将视图添加到indexLL中
                    indexLL.addView(view)
                } else {
                    val view = HookImageView(activity)
                    val layoutParams = LinearLayout.LayoutParams(-2, -2)
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    layoutParams.leftMargin = IndexUtils.getDotMargin()
                    view.layoutParams = layoutParams
                    view.setBackgroundResource(IndexUtils.getPosterDotRes(false))
                    indexLL.addView(view)
                }
            }
        }
    }

    private fun updateIndexIndicator(position: Int, holder: CommonViewHolder) {
        val indexLL = holder.getView(R.id.detail_intro_item_index) as ViewGroup
        var view: View
        for (i in 0 until indexLL.childCount) {
            view = indexLL.getChildAt(i)
            // Only the child at position is marked selected; a position past the last child leaves
            // every dot unselected.
            if (i == position) {
                view.setBackgroundResource(IndexUtils.getPosterDotRes(true))
            } else {
                view.setBackgroundResource(IndexUtils.getPosterDotRes(false))
            }
        }
    }

}
