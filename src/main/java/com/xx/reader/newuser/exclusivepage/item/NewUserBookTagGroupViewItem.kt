/*
 * Renders a horizontal strip of tags, one for each column that holds at least four books, and
 * keeps the selected column's id in anchorId. bindItem looks up the views and calls buildTagGroup.
 * buildTagGroup rebuilds every tag from the item data, gives the selected tag the emphasis colors,
 * then scrolls it into view after layout. Tapping a tag stores its id and posts it to the view
 * model's pageLiveData, and setAnchorId lets callers change the selection. attachScrollGroup moves
 * the scroll view back into tagGroupParent from whatever parent holds it now.
 */
package com.xx.reader.newuser.exclusivepage.item

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusivePageBookData
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class NewUserBookTagGroupViewItem(private var viewModel : XXNewUserExclusivePageViewModel ,data: NewUserExclusivePageBookData) :
    BaseCommonViewBindItem<NewUserExclusivePageBookData>(data) {

    private var tagGroup : LinearLayout ?= null
    private var scrollGroup : HorizontalScrollView ?= null
    private var tagGroupParent : FrameLayout ?= null
    private var tagImage: ImageView ?= null
    private val logTag = "NewUserBookTagGroupViewItem"
    /**
     * Starts at the first column's id even if that column has fewer than four books; then no tag
     * matches, nothing is highlighted and no scroll is done.
     */
    private var anchorId : Int ?= data.columnGroups?.columnInfos?.firstOrNull()?.cId

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // These lookups must happen first, because buildTagGroup returns at once while tagGroup is
        // null. The click handlers and setAnchorId also rely on these fields later.
        tagGroup = holder.getView(R.id.xx_new_user_recommend_book_tag_group) as LinearLayout?
        tagGroupParent = holder.getView(R.id.xx_new_user_book_tag_group_parent) as FrameLayout?
        tagImage = holder.getView(R.id.xx_layout_master_piece_tag_img) as ImageView?
        scrollGroup = holder.getView(R.id.xx_new_user_recommend_book_scroll_group) as HorizontalScrollView?
        YWImageLoader.displayImageSized(tagImage, R.drawable.bg_new_user_recommend_book_title)
        buildTagGroup()
        return true
    }

    fun attachScrollGroup() {
        if(scrollGroup == null) {
            return
        }
        // A view that still has a parent cannot be added to another, so it is detached first.
        // Clearing tagGroupParent then leaves the scroll view as its only child.
        val oldParent = scrollGroup?.parent as? ViewGroup
        oldParent?.removeView(scrollGroup)
        tagGroupParent?.removeAllViews()
        tagGroupParent?.addView(scrollGroup)
    }

    fun buildTagGroup() {
        val context = tagGroup?.context ?: return
        tagGroup?.removeAllViews()
        var anchorView : View?= null
        getItemData().columnGroups?.columnInfos?.forEachIndexed { index, columnInfo ->
            // only columns with at least 4 books get a tag
            if(columnInfo.bookList == null || columnInfo.bookList?.size!! < 4) {
                return@forEachIndexed
            }
            val tagView = View.inflate(context ,R.layout.xx_layout_master_piece_tag_item_view ,null)
            val textView = tagView.findViewById<TextView>(R.id.xx_new_user_book_tag_text)
            tagView.tag = columnInfo.cId
            textView.text = columnInfo.cName
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            var drawable : GradientDrawable?= null
            // The tag whose cId equals anchorId is remembered as anchorView and gets the emphasis
            // fill and text color; every other tag gets the neutral style.
            if(this.anchorId == columnInfo.cId) {
                anchorView = tagView
                drawable = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWResUtil.getDimension2(context,R.dimen.common_dp_12).toInt())
                    .setSolidColor(YWResUtil.getColor(context, R.color.primary_surface_emphasis))
                    .build()
                textView.setTextColor(YWResUtil.getColor(context, R.color.primary_content_on_emphasis))
            } else {
                drawable = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWResUtil.getDimension2(context,R.dimen.common_dp_12).toInt())
                    .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                    .build()
                textView.setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
            }
            tagView.background = drawable
            // Gives every tag except the last qualifying one a 12dp end margin, so the row has no
            // trailing gap. Example: book counts [5, 2, 6] give indexOfLast = 2, so index 0 gets
            // the margin, index 1 was skipped above, and index 2 gets none.
            if(index < getItemData().columnGroups?.columnInfos!!.indexOfLast { (it.bookList?.size ?: 0) >= 4 }) {
                layoutParams.marginEnd = YWResUtil.getDimension2(context ,R.dimen.common_dp_12).toInt()
            }
            tagView.setOnClickListener {
                Logger.i(logTag , "buildTagGroup item clicked ${columnInfo.cName}")
                // The id is stored before posting so a later rebuild highlights the tapped tag;
                // postValue delivers the id to observers on the main thread.
                this.anchorId = columnInfo.cId
                viewModel.pageLiveData.postValue(columnInfo.cId)
                // The row is rebuilt here only when the scroll view sits outside tagGroupParent,
                // and then 50 ms later on the scroll view's queue.
                if(scrollGroup?.parent != tagGroupParent) {
                    scrollGroup?.postDelayed({
                        buildTagGroup()
                    } ,50)
                }
                EventTrackAgent.onClick(it);
            }
            tagGroup?.addView(tagView ,layoutParams)
        }
        if(anchorView == null) {
            return
        }
        // scroll the selected tag into view once laid out
        scrollGroup?.post {
            val scrollRect = Rect()
            scrollGroup?.getGlobalVisibleRect(scrollRect)
            val viewRect = Rect()
            anchorView?.getGlobalVisibleRect(viewRect)
            Logger.i(logTag ,"scrollRect = " + scrollRect + " viewRect = " + viewRect ,true)
            val threshold = YWResUtil.getDimension2(context ,R.dimen.common_dp_60)
            // Example: with scrollRect.right = 1080, viewRect.right = 1040 and a threshold of 150,
            // 1190 > 1080, so it scrolls right. Both checks can fire in one pass when the tag is
            // near both edges.
            if(viewRect.right + threshold > scrollRect.right) {
                scrollGroup?.arrowScroll(View.FOCUS_RIGHT)
            }
            if(viewRect.left - threshold < scrollRect.left) {
                scrollGroup?.arrowScroll(View.FOCUS_LEFT)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_master_piece_tag_line
    }

    fun getTagGroupParent() : View?{
        return tagGroupParent
    }

    fun getScrollGroup() : View?{
        return scrollGroup
    }

    fun setAnchorId(anchorId: Int?) {
        Logger.i(logTag , "setAnchorId = $anchorId")
        // The same id returns without a rebuild, which also covers both being null. A null id
        // while one is selected falls back to the first column, as at construction. Any real
        // change rebuilds the tags.
        if(anchorId == this.anchorId) {
            return
        }
        if(anchorId == null && this.anchorId != null) {
            this.anchorId = getItemData().columnGroups?.columnInfos?.firstOrNull()?.cId;
        } else {
            this.anchorId = anchorId
        }
        buildTagGroup()
    }

}
