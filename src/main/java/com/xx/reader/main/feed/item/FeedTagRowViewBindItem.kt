package com.xx.reader.main.feed.item

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.main.feed.XXFeedTabViewModel
import com.xx.reader.main.feed.tagceling.TagCelingBody
import com.xx.reader.main.feed.tagceling.TagCelingItem
import com.xx.reader.main.feed.tagceling.TagCellingViewHelper

/**
 * The feed's tag list above the info stream. A click picks the tag (or takes the pick back) and
 * hands it to the feed page through its view model, which loads that tag's stream.
 */
class FeedTagRowViewBindItem(body: TagCelingBody) : BaseCommonViewBindItem<TagCelingBody>(body) {
    override fun getLayoutId(): Int = R.layout.xx_feed_tag_row_item

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val body = itemData ?: return false
        val viewModel = ViewModelProvider(activity)[XXFeedTabViewModel::class.java]
        viewModel.tagCelingBody = body
        val container = holder.getView<LinearLayout>(R.id.llTagRowContainer)
        TagCellingViewHelper.addTagViews(container, body.tags, body.selectedPosition, object : TagCelingItem {
            override fun onTagClick(position: Int, tagId: String) {
                body.selectedPosition = TagCellingViewHelper.getSelectedPosition(container)
                viewModel.tagCeling?.onTagClick(position, tagId)
            }
        })
        return true
    }

    override fun onThemeChanged() {
        viewHolderRef.get()?.getView<LinearLayout>(R.id.llTagRowContainer)?.let {
            TagCellingViewHelper.applyTheme(it)
        }
    }
}
