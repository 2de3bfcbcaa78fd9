/*
 * Binds one character to a rounded card in a list. bindItem looks up the card's child views from
 * the holder, stores them in fields, and then calls bindContent. bindContent fills in the counts,
 * intro, name with gender icon, avatar, arrow tint and name margin. It also calls setupTags, which
 * waits for layout and then fits the tags on one line. bindItem also attaches click handling,
 * which runs the character's qurl, and a statistics key that depends on the view type.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.Character
import com.xx.reader.virtualcharacter.ui.data.CharacterTag
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

/**
 * Everything shown comes from the nullable character, read with safe calls, so a null character
 * gives empty text, zero counts, the neutral gender icon and no tags.
 */
class CharacterItemView(
    private val viewType: ViewType, 
    private val character: Character?
) : BaseCommonViewBindItem<Any?>() {
    
    /**
     * Within this class, only MINE_ITEM is tested, and only to choose the statistics key.
     */
    enum class ViewType(code: Int) {
        SQUARE_ITEM(0),
        MINE_ITEM(1),
        SEARCH_ITEM(2);
    }

    /**
     * These view fields stay null until bindItem runs; bindItem reassigns them on every bind, and
     * bindContent and setupTags read them.
     */
    private var containerView: View? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var idTagView: TextView? = null
    private var introView: TextView? = null
    private var arrowView: ImageView? = null
    private var tagGroup: LinearLayout? = null

    override fun getLayoutId(): Int = R.layout.vc_view_holder_character_item

    override fun bindItem(
        holder: CommonViewHolder, 
        activity: FragmentActivity
    ): Boolean {
        containerView = holder.getView(R.id.vc_character_item_container)
        avatarView = holder.getView(R.id.vc_character_item_avatar) as ImageView
        nameView = holder.getView(R.id.vc_character_item_name) as TextView
        idTagView = holder.getView(R.id.vc_character_item_id_tag) as TextView
        introView = holder.getView(R.id.vc_character_item_intro) as TextView
        tagGroup = holder.getView(R.id.vc_character_tag_group) as LinearLayout
        arrowView = holder.getView(R.id.vc_character_item_arrow_view) as ImageView
        
        // This must run after the lookups above, because bindContent reads only the fields and
        // never the holder.
        bindContent()
        
        holder.itemView.setOnClickListener { v -> onItemClick(activity, this, v) }
        
        // org.json's put removes the key when given a null value, so a missing id, tag or sort is
        // left out of the string rather than written as null.
        val params = JSONObject()
        params.put("character_id", character?.characterId)
        params.put("tag", character?.curTag)
        params.put("sort_type", character?.curSort)
        // My-characters items report under one key; square and search items both share the
        // recommend key.
        val btnKey = if (viewType == ViewType.MINE_ITEM) "my_character" else "recommend_character"
        StatisticsBinder.bindStatistical(
            holder.itemView, 
            AppStaticButtonStat(btnKey, params.toString())
        )

        //设置item
        val drawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(16f))
            .setSolidColor(YWResUtil.getColor(activity, R.color.neutral_surface))
            .build()
        // The rounded 16dp background is rebuilt and set on every bind, so the card's shape does
        // not depend on the layout file.
        containerView?.background = drawable
        

        return true
    }

    private fun bindContent() {
        // 人入梦 / 梦境
        val userCountStr = YWNumberFormatter.formatCount(
            character?.chatUserCount?.toLong() ?: 0L
        )
        // With a null chatUserCount the formatter gets 0L, and with a null memoryCount the text
        // shows 0, so the line is never left blank.
        idTagView?.let {
            "${userCountStr}人入梦 · 共${character?.memoryCount ?: 0}个梦境".also { text ->
                it.text = text
            }
        }
        
        // 简介
        introView?.text = "${character?.identity}。 ${character?.otherSetting}"
        
        // 性别图标 - 使用 TextViewCompat 设置 drawable
        val genderDrawable = when (character?.gender) {
            // Gender 1 picks the male icon and 2 the female icon; any other value, including null,
            // falls through to the neutral icon.
            1 -> R.drawable.vc_ic_gender_male
            2 -> R.drawable.vc_ic_gender_female
            else -> R.drawable.vc_ic_gender_none
        }
        
        // The relative API puts the icon in the end slot, which is the right side in left-to-right
        // layouts and flips for right-to-left ones.
        nameView?.also {x ->

            // 设置右侧的性别图标
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                x, 0, 0, genderDrawable, 0
            )
            x.text = character?.name
        }

        arrowView?.also {
            val ctx = it.context
            // The arrow is re-tinted from a color resource on each bind rather than relying on the
            // drawable's own color.
            ImageViewCompat.setImageTintList(it,
                ColorStateList.valueOf(
                    YWResUtil.getColor(ctx, R.color.neutral_content_medium_p48)
                )
            )
        }

        // 头像
        YWImageLoader.displayImageSized(avatarView, character?.avatar)
        
        // 标签组
        setupTags(character?.tagList)
        
        // 根据标签调整名称边距
        nameView?.also {
            // With as?, lp is null when the parent's params carry no margins, and then the margin
            // change is skipped.
            val lp = it.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.also {
                // Without tags, the name gets an 8dp top margin; with tags it gets none, since the
                // tag row is laid out beside it.
                if (character?.tagList.isNullOrEmpty()) {
                    it.topMargin = YWCommonUtil.dpToPx(8f)
                } else {
                    it.topMargin = 0
                }
            }
            it.layoutParams = lp
        }

    }

    /**
     * The 8dp horizontal padding set here is read back by setupTags when it works out each tag's
     * width, so changing it changes how many tags fit.
     */
    private fun createTagView(
        context: Context?,
        text: String
    ): TextView {
        val tagView = HookTextView(context).apply {
            this.text = text
            textSize = 12f
            setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
            typeface = Typeface.DEFAULT_BOLD
            setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface_medium)
            val vPadding = YWCommonUtil.dpToPx(4f)
            val hPadding = YWCommonUtil.dpToPx(8f)
            setPadding(hPadding, vPadding, hPadding, vPadding)
        }
        return tagView
    }

    private fun setupTags(tags: MutableList<CharacterTag>?) {
        // The group is made visible before posting, so it can take part in layout and have a real
        // width when the posted block reads it.
        if (!tags.isNullOrEmpty()) tagGroup?.visibility = View.VISIBLE
        // The work is posted so that it runs after layout, when tagGroup.width is known; the block
        // also clears old tags from a reused view.
        tagGroup?.post(Runnable {
            if (tags.isNullOrEmpty()) {
                tagGroup?.visibility = View.GONE
                return@Runnable
            }
            
            tagGroup?.removeAllViews()
            tagGroup?.visibility = View.VISIBLE
            
            // If the group has not been laid out, its width is 0; no tag fits, and the row stays
            // visible but empty.
            val groupWidth = tagGroup?.width ?: 0
            
            // 标签单行排列，剩余宽度放不下的标签跳过
            var currentWidth = groupWidth

            for (tag in tags) {
                val tagView = createTagView(tagGroup?.context, tag.tagName ?: "")
                
                val marginPx = YWCommonUtil.dpToPx(8f)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // A tag's width is its bold text width plus its start and end padding plus its 8dp
                // end margin.
                val vw = tagView.paint.measureText(tag.tagName ?: "").toInt() +
                        tagView.paddingStart + tagView.paddingEnd + marginPx

                // A tag that is too wide is skipped rather than ending the loop. With 300px free
                // and tags of 120, 200 and 100px, the first is added (180 left), the second is
                // skipped, and the third is added (80 left).
                if (vw > currentWidth) continue

                params.marginEnd = marginPx
                tagGroup?.addView(tagView, params)
                currentWidth -= vw
            }
        })
    }
    
    /**
     * Clicking runs the character's qurl through URLCenter and then records the click for the
     * tapped view.
     */
    private fun onItemClick(activity: FragmentActivity, item: CharacterItemView, view: View) {
        URLCenter.excuteURL(activity, item.character?.qurl)
        EventTrackAgent.onClick(view)
    }
}
