/*
 * Renders a bookstore card that pairs a horizontal row of tag chips with a ViewPager2 showing one
 * fragment per drawer item. bindItem looks up the views and fills the tag row. It then styles the
 * container and title by card type, either "hotTag" or "classification", and installs a
 * FragmentStateAdapter. Clicking a tag moves the pager. A page-change callback, kept as a view tag
 * on the pager, calls highlightTag, which restyles every chip and scrolls the selected one into
 * view. The view fields are set only in bindItem, so the helpers and click handlers rely on a bind
 * having run first.
 */
package com.xx.reader.main.bookstore.item

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.R
import com.xx.reader.common.part.title.TitlePartView
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.DrawerItem
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.getDrawableFromRes

/**
 * Binds one CardRootBean; the card counts as usable only when its drawerList has at least one
 * item.
 */
class HotTagOrClassifyListViewItem(cardRootBean: CardRootBean) : BaseBookStoreViewBindItem(cardRootBean) {

    private val logTag = "HotTagOrClassifyListViewItem"

    /**
     * These view references are nullable and reassigned from the holder on every bindItem call;
     * the helper methods read them rather than taking views as parameters.
     */
    private var containerLayout: ConstraintLayout? = null

    private var sectionBg: LinearLayout? = null

    private var tagList: LinearLayout? = null

    private var titlePartView: TitlePartView? = null

    private var viewPager: ViewPager2? = null

    private var tagScrollView: HorizontalScrollView? = null

    private var tagGradientView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.bookstore_main_hottag_classify_section
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        super.bindItem(holder, activity)

        containerLayout = holder.getView(R.id.bookstore_main_hottag_viewgroup)
        titlePartView = holder.getView(R.id.titlePartView)
        sectionBg = holder.getView(R.id.bookstore_hottag_section_bg)
        tagList = holder.getView(R.id.bookstore_hottag_taglist)
        viewPager = holder.getView(R.id.bookstore_hottag_section_viewpager)
        tagScrollView = holder.getView(R.id.bookstore_hottag_taglist_group)
        tagGradientView = holder.getView(R.id.bookstore_hottag_taglist_gradient)

        // The gradient runs from transparent at the left to the neutral surface color at the
        // right.
        val gradientDrawable = GradientDrawable().apply {
            this.colors = intArrayOf(
                Color.TRANSPARENT,
                YWResUtil.getColor(activity, R.color.neutral_surface)
            )
            this.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        }
        tagGradientView?.background = gradientDrawable

        // 添加顶部的Tag标签
        addTagViews(activity, tagList, itemData?.drawerList)

        val cardType = itemData?.cardInfo?.cardType
        // statId is captured by the IStatistical closures below and read only when collect runs,
        // so it holds the branch's value, e.g. "label_more" for hotTag; any other card type leaves
        // it empty and binds no title or background.
        var statId = ""
        if (TextUtils.equals(cardType, "hotTag")) {
            containerLayout?.background = getDrawableFromRes(R.drawable.shape_round_solid_r16_neutral_surface, activity)
            statId = "label_more"
            BookStoreItemUtil.bindTitle(holder, activity,
                BookStoreItemUtil.TitleConfigEntry(
                    title = itemData.title,
                    subtitle = itemData.pushName,
                    moreText = itemData.qdesc,
                    moreUrl = itemData.qurl,
                    moreStatistical = object : IStatistical {
                        override fun collect(dataSet: DataSet?) {
                            dataSet?.put("dt", "button")
                            dataSet?.put("did", statId)
                            dataSet?.put("x2", "3")
                            dataSet?.put("cl", "${itemData.cid}")
                        }
                    }
                ))
        } else if (TextUtils.equals(cardType, "classification")) {
            statId = "classify_more"
            // The day or night background is chosen at bind time only, so a mode change shows
            // after the card is bound again.
            if (NightModeConfig.isNightMode(activity)) {
                containerLayout?.background = getDrawableFromRes(R.drawable.bookstore_category_night_bg, activity)
            } else {
                containerLayout?.background = getDrawableFromRes(R.drawable.bookstore_category_light_bg, activity)
            }
            sectionBg?.background = getDrawableFromRes(R.drawable.shape_round_solid_r12_neutral_surface, activity)
            // Sides are 10dp, top is 16dp and bottom is 0; the hotTag branch leaves this view's
            // padding untouched.
            sectionBg?.setPadding(
                YWCommonUtil.dpToPx(10f),
                YWCommonUtil.dpToPx(16f),
                YWCommonUtil.dpToPx(10f),
                0)
            BookStoreItemUtil.bindTitle(holder, activity,
                BookStoreItemUtil.TitleConfigEntry(
                    title = itemData.title,
                    subtitle = itemData.pushName,
                    moreText = itemData.qdesc,
                    moreUrl = itemData.qurl,
                    count = 2,
                    moreStatistical = object : IStatistical {
                        override fun collect(dataSet: DataSet?) {
                            dataSet?.put("dt", "button")
                            dataSet?.put("did", statId)
                            dataSet?.put("x2", "3")
                            dataSet?.put("cl", "${itemData.cid}")
                        }
                    }
                ))
        }

        val drawerList = itemData?.drawerList
        // Tags and backgrounds are already applied before this check, so a failed bind still
        // leaves them on screen.
        if (drawerList != null && drawerList.isNotEmpty()) {
            // 设置 ViewPager2 的 FragmentStateAdapter
            setupViewPager(activity, viewPager, drawerList, cardType, itemData.cid.toString())
        } else {
            // The two flags tell the cases apart: a null list logs "true false" and an empty list
            // logs "false true".
            Logger.e(logTag, "bindView failed. ${drawerList == null} ${drawerList?.isEmpty() == true}", true)
            return false
        }
        return true
    }

    override fun isEnabled(): Boolean {
        val drawerList = itemData?.drawerList
        // Uses the same gate as bindItem, so a card with no drawer items is reported disabled
        // whatever the base class says.
        if (drawerList != null && drawerList.isNotEmpty()) {
            return super.isEnabled()
        } else {
            Logger.e(logTag, "isDataEnable false. ${drawerList == null} ${drawerList?.isEmpty() == true}", true)
            return false
        }
    }

    /**
     * 添加标签到 LinearLayout 中
     * @param activity Activity 对象
     * @param container 标签容器
     * @param drawerList 标签字符列表
     */
    private fun addTagViews(activity: Activity, container: LinearLayout?, drawerList: List<DrawerItem>?) {
        // On null input the method returns before removeAllViews, so chips from an earlier bind
        // stay in place.
        if (container == null || drawerList == null) return

        val normalTextColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)
        // spacing is the 4dp resource in pixels. Chips get 2x horizontal and 1x vertical padding.
        val spacing = YWResUtil.getDimension2(activity, R.dimen.common_dp_4).toInt()  // 每个 Tag 的间距

        container.removeAllViews()

        drawerList.forEachIndexed { index, text ->
            // 使用 HookTextView 作为每个 Tag
            val tagView = HookTextView(activity).apply {
                this.text = text.drawerInfo?.keyword
                setTextColor(normalTextColor)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setPadding(spacing * 2, spacing, spacing * 2, spacing)
            }

            // 设置每个 Tag 之间的间距
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // With three tags, the first has no start margin, the second and third get 2x
                // spacing before them, and only the third gets a 4x end margin. A single tag gets
                // the end margin only.
                if (index > 0) marginStart = spacing * 2  // 第一个不需要前边距
                if (index == drawerList.size - 1) marginEnd = spacing * 4  // 最后一个增加后边距
            }

            container.addView(tagView, layoutParams)

            // 添加点击事件
            tagView.setOnClickListener {
                // index is captured per chip, so a click selects the matching page; the highlight
                // then follows through the page-change callback rather than being set here.
                viewPager?.setCurrentItem(index, true)
                EventTrackAgent.onClick(it)
            }
        }

        // 初始状态下设置第一个 Tag 为高亮
        highlightTag(activity, 0)
    }

    /**
     * 高亮当前选中的 Tag
     */
    private fun highlightTag(context: Context, index: Int) {
        // Every chip is reset to the normal text color and a fresh rounded neutral background;
        // only the chip at index is then restyled. An index outside the chip range leaves all
        // chips unselected and skips scrolling.
        val normalColor = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
        val hightColor = YWResUtil.getColor(context, R.color.neutral_surface_medium)
        var highlightTagView: TextView? = null
        val radius = YWResUtil.getDimension2(tagList?.context, R.dimen.common_dp_12)
        tagList?.children?.forEachIndexed { idx, tagView ->
            (tagView as? TextView)?.let {
                it.setTextColor(normalColor)  // 未选中 Tag 的文字颜色
                val bg = GradientDrawable()
                bg.setColor(hightColor)
                // The eight values are x and y radius pairs for the four corners, so every corner
                // gets the same 12dp rounding.
                bg.cornerRadii = floatArrayOf(radius, radius, radius, radius,
                    radius, radius, radius, radius)  // 上左、上右、下右、下左
                it.background = bg
                if (index == idx) {
                    styleSelectedTag(it)
                    highlightTagView = it
                }
            }
        }
        highlightTagView?.let {
            // 将选中的 Tag 滚动到可见区域
            val scrollRect = Rect()
            // Both rectangles are in screen coordinates, and the chip must sit 20px inside the
            // scroll view's edges. For example, with a scroll right edge of 1000 and a chip right
            // edge of 990, 990 + 20 > 1000, so the row scrolls right. Both checks can fire for a
            // chip wider than the row.
            tagScrollView?.getGlobalVisibleRect(scrollRect)
            val viewRect = Rect()
            it.getGlobalVisibleRect(viewRect)

            Logger.i(logTag, "scrollRect = $scrollRect viewRect = $viewRect", true)
            if (viewRect.right + 20 > scrollRect.right) {
                tagScrollView?.arrowScroll(View.FOCUS_RIGHT)
            }

            if (viewRect.left - 20 < scrollRect.left) {
                tagScrollView?.arrowScroll(View.FOCUS_LEFT)
            }
        }
    }

    /**
     * 选中效果样式设置函数
     */
    private fun styleSelectedTag(textView: TextView?) {
        // 自定义选中效果（可以设置字体颜色、背景颜色等）
        if (textView == null) return
        // These colors override the normal styling that highlightTag applied just before.
        val highlightColor = YWResUtil.getColor(tagList?.context, R.color.primary_content_on_emphasis)  // 选中 Tag 的文字颜色
        val highlightBackgroundColor = YWResUtil.getColor(tagList?.context, R.color.primary_surface_emphasis)  // 选中 Tag 的背景颜色

        val radius = YWResUtil.getDimension2(tagList?.context, R.dimen.common_dp_12)
        val bg = GradientDrawable()
        bg.setColor(highlightBackgroundColor)
        bg.cornerRadii = floatArrayOf(radius, radius, radius, radius,
            radius, radius, radius, radius)  // 上左、上右、下右、下左
        textView.setTextColor(highlightColor)  // 选中 Tag 的文字颜色
        textView.background = bg
    }

    /**
     * 设置 ViewPager2 和 Fragment 适配器
     */
    private fun setupViewPager(
        activity: FragmentActivity,
        viewPager: ViewPager2?,
        drawerList: List<com.xx.reader.main.bookstore.bean.DrawerItem>?,
        cardType: String?,
        cid: String?
    ) {
        // tagList is not used below, but a null tagList still leaves the pager without an adapter.
        if (tagList == null || drawerList == null) return

        // 使用 FragmentStateAdapter 作为 ViewPager2 的适配器
        viewPager?.adapter = object : FragmentStateAdapter(activity) {

            override fun createFragment(position: Int): Fragment {
                val drawerItem = drawerList[position]
                val targetFragment = HotTagOrClassifyItemFragment()
                // Card types other than the two known ones pass 0 as the drawer type.
                val drawerType = if (TextUtils.equals(cardType, "hotTag")) {
                    HotTagOrClassifyItemFragment.TYPE_HOTTAG
                } else if (TextUtils.equals(cardType, "classification")) {
                    HotTagOrClassifyItemFragment.TYPE_CLASSIFY
                } else {
                    0
                }
                // bundleOf throws IllegalArgumentException for a value type a Bundle cannot hold,
                // so DrawerItem must be a type Bundle accepts.
                targetFragment.arguments = androidx.core.os.bundleOf(
                    HotTagOrClassifyItemFragment.DRAWER_DATA_BUNDLE_KEY to drawerItem,
                    HotTagOrClassifyItemFragment.DRAWER_TYPE_BUNDLE_KEY to drawerType,
                    HotTagOrClassifyItemFragment.DRAWER_CID_BUNDLE_KEY to cid,
                )
                return targetFragment
            }

            override fun getItemCount(): Int {
                // The page count equals the tag count because bindItem builds both from the same
                // drawerList, so page position and tag index line up.
                return drawerList.size
            }
        }

        // 注册 ViewPager2 页面切换回调，更新 Tag 的高亮状态
        (viewPager?.getTag(R.id.bookstore_hottag_section_viewpager) as? ViewPager2.OnPageChangeCallback)?.let {
            // The callback from an earlier bind is removed first; without this, each rebind would
            // stack another callback on the same pager.
            viewPager.unregisterOnPageChangeCallback(it)
        }
        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                highlightTag(activity, position)
            }
        }
        viewPager?.registerOnPageChangeCallback(pageChangeCallback)
        // The callback is stored under the pager's own id as a tag key so the next bind can find
        // and unregister it.
        viewPager?.setTag(R.id.bookstore_hottag_section_viewpager, pageChangeCallback)
    }

}
