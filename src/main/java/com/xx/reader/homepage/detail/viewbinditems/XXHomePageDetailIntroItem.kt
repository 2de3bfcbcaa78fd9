/*
 * Fills the detail card's intro text and up to two role tags from the bound bean. The number of
 * roles decides which tag views are visible. Two or more roles show both tags and the splitter,
 * one role hides the second tag and the splitter, and no roles hide the whole tag container. Each
 * tag's text passes through truncateIntro.
 */
package com.xx.reader.homepage.detail.viewbinditems

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.homepage.detail.RecommendCardDetailBean

class XXHomePageDetailIntroItem(bean: RecommendCardDetailBean? = null) : BaseCommonViewBindItem<RecommendCardDetailBean>(bean) {

    /**
     * Reads itemData from the base class on each access.
     */
    private val bean: RecommendCardDetailBean get() = itemData

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_homepage_detail_intro_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val introTV = holder.getView(R.id.detail_intro_item_desc) as TextView
        // A null intro leaves the text view holding whatever text it already had.
        bean.intro?.let{
            introTV.text = it.trim()
        }

        // Only the first two roles are shown; this branch sets the splitter and tag 2 to visible
        // because the one-role branch hides them.
        if ((bean.roles?.size ?: 0) >= 2) {
            holder.getView<View>(R.id.detail_intro_item_tag_container).visibility = View.VISIBLE
            (holder.getView(R.id.detail_intro_item_tag_split) as ImageView).visibility = View.VISIBLE
            (holder.getView(R.id.detail_intro_item_tag_2) as TextView).visibility = View.VISIBLE
            val tag1TV = holder.getView(R.id.detail_intro_item_tag_1) as TextView
            // A role with a null intro sets the tag text to null.
            tag1TV.text = bean.roles?.get(0)?.intro?.let {
                truncateIntro(it)
            }

            val tag2TV = holder.getView(R.id.detail_intro_item_tag_2) as TextView
            tag2TV.text = bean.roles?.get(1)?.intro?.let {
                truncateIntro(it)
            }
        } else if ((bean.roles?.size ?: 0) >= 1) {
            holder.getView<View>(R.id.detail_intro_item_tag_container).visibility = View.VISIBLE
            val tag1TV = holder.getView(R.id.detail_intro_item_tag_1) as TextView
            tag1TV.text = bean.roles?.get(0)?.intro?.let {
                truncateIntro(it)
            }
            (holder.getView(R.id.detail_intro_item_tag_split) as ImageView).visibility = View.GONE
            (holder.getView(R.id.detail_intro_item_tag_2) as TextView).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.detail_intro_item_tag_container).visibility = View.GONE
        }
        return true
    }

    private fun truncateIntro(intro: String): String {
        // More than 10 characters keeps the first 10 and appends "...", so a 12-character intro
        // becomes 13 characters; 10 or fewer are returned unchanged.
        return if ((intro.length > 10)) {
            intro.subSequence(0, 10).toString() + "..."
        } else {
            intro
        }
    }
}
