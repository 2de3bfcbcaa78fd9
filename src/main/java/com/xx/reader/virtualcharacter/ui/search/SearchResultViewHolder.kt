/*
 * Renders one character search result row. bind fills the avatar, name, intro, counts, owner and
 * tags from a SearchCharacter, and colours every match of its highLight text through
 * SearchUtils.highlight. It also dims the row on request and attaches a statistics tag built from
 * the character id and the current keyword. The row layout is inflated once in the constructor and
 * its child views are looked up in init, so bind only writes into them. Tags are laid out in a
 * posted block after the tag group has a measured width, and only tags that still fit are added.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.CharacterTag
import com.xx.reader.virtualcharacter.ui.data.SearchCharacter
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

class SearchResultViewHolder(
    private val parent: ViewGroup,
    private val keywordWrapper: KeywordWrapper?
) : RecyclerView.ViewHolder(View.inflate(parent.context, R.layout.vc_view_holder_character_item, null)) {

    private var container: View? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var introView: TextView? = null
    private var idTagView: TextView? = null
    private var extraInfoView: TextView? = null
    private var createBySelfView: TextView? = null
    private var tagGroup: LinearLayout? = null
    
    init {
        container = itemView.findViewById(R.id.vc_character_item_container)
        avatarView = itemView.findViewById(R.id.vc_character_item_avatar)
        nameView = itemView.findViewById(R.id.vc_character_item_name)
        introView = itemView.findViewById(R.id.vc_character_item_intro)
        idTagView = itemView.findViewById(R.id.vc_character_item_id_tag)
        extraInfoView = itemView.findViewById(R.id.vc_character_item_extra_info)
        createBySelfView = itemView.findViewById(R.id.vc_create_by_self_tv)
        tagGroup = itemView.findViewById(R.id.vc_character_tag_group)
        // The item is inflated with a null parent, so the XML root's layout params are not
        // applied; full width and wrap-content height are set here instead.
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = lp
    }
    
    /**
     * Builds a rounded tag label with 12sp bold text and 8dp horizontal, 4dp vertical padding.
     * showTags measures its width with this same paint and padding, so changing these settings
     * changes how many tags fit on the row.
     */
    private fun createTagView(context: Context?, tag: String?, highlight: String?): TextView {
        return HookTextView(context).apply {
            text = SearchUtils.highlight(itemView.context, tag, highlight)
            textSize = 12f
            setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
            typeface = Typeface.DEFAULT_BOLD
            setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface_medium)
            val vPadding = YWCommonUtil.dpToPx(4f)
            val hPadding = YWCommonUtil.dpToPx(8f)
            setPadding(hPadding, vPadding, hPadding, vPadding)
        }
    }

    private fun showTags(tags: List<CharacterTag>?, highlight: String?) {
        tagGroup?.let {
            // A GONE group is not measured and would report width 0 to the posted block, so a
            // group hidden by an earlier bind is made visible first.
            if (!tags.isNullOrEmpty()) it.visibility = View.VISIBLE
            // Posting defers the work until after layout, when tagGroup.width holds the real
            // available width.
            it.post {
                if (tags.isNullOrEmpty()) {
                    tagGroup?.visibility = View.GONE
                    return@post
                }
                // The holder is recycled, so tags from the previously bound character are cleared
                // before new ones are added.
                tagGroup?.removeAllViews()
                tagGroup?.visibility = View.VISIBLE
                var allowMaxWidth = tagGroup?.width ?: 0
                tags.forEach {
                    val tagView =
                        createTagView(tagGroup?.context, it.tagName, highlight)
                    val margin = YWCommonUtil.dpToPx(8f)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    //单个TAG不能超出最大宽度
                    val tagWidth =
                        tagView.paint.measureText(it.tagName ?: "").toInt() + tagView.paddingStart + tagView.paddingEnd + margin
                    // Tags are packed greedily in list order: with width 300 and tag widths 120,
                    // 200 and 100, the first is added (180 left), the second is skipped and the
                    // third is added (80 left).
                    if (tagWidth <= allowMaxWidth) {
                        params.marginEnd = margin
                        tagGroup?.addView(tagView, params)
                        allowMaxWidth -= tagWidth //剩余可分配的宽度
                    }
                }
            }
        }
    }

    /**
     * A null item hides the whole row and leaves its views unchanged; the view is shown again on
     * the next non-null bind.
     */
    fun bind(characterData: SearchCharacter?, shouldDim: Boolean) {
        if (characterData == null) {
            itemView.visibility = View.GONE
            return
        } else {
            itemView.visibility = View.VISIBLE
        }
        // The avatar gets a fixed 72 by 72 size, converted by toDimensionInt, before its image is
        // loaded.
        avatarView?.layoutParams = ConstraintLayout.LayoutParams(72.toDimensionInt(), 72.toDimensionInt())
        YWImageLoader.displayImageSized(avatarView, characterData.avatar)
        nameView?.text = SearchUtils.highlight(
            parent.context,
            characterData.name,
            characterData.highLight
        )
        introView?.text = SearchUtils.highlight(
            parent.context,
            "${characterData.identity}。 ${characterData.otherSetting}",
            characterData.highLight.toString()
        )

        // The count line shows chatUserCount and memoryCount, and a null memoryCount is shown as
        // 0.
        idTagView?.text = "${characterData.chatUserCount}人入梦 · 共${characterData.memoryCount ?: 0}个梦境 · "
        //说明是自己创建的
        createBySelfView?.visibility = if (characterData.createBySelf) View.VISIBLE else View.GONE
        extraInfoView?.visibility = View.VISIBLE
        extraInfoView?.text = SearchUtils.highlight(
            parent.context,
            "@${characterData.owner?.userName}",
            characterData.highLight
        )
        showTags(characterData.tagList, characterData.highLight)
        // Gender 1 maps to the male icon and 2 to the female icon; any other value gets the
        // neutral icon, drawn at the end of the name.
        val genderIcon = when (characterData.gender) {
            1 -> R.drawable.vc_ic_gender_male
            2 -> R.drawable.vc_ic_gender_female
            else -> R.drawable.vc_ic_gender_none
        }
        nameView?.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, genderIcon, 0
        )
        // Both branches set alpha so that a recycled row never keeps the dimming from an earlier
        // bind.
        if (shouldDim) {
            container?.alpha = .6f
        } else {
            container?.alpha = 1f
        }

        StatisticsBinder.bindStatistical(
            itemView,
            AppStaticButtonStat("character", buildStatParams(characterData.characterId))
        )
    }

    /**
     * Returns a JSON string with character_id and keyword. Android's JSONObject.put drops a key
     * whose value is null, and a JSONException is swallowed, which keeps whatever was put before
     * it.
     */
    fun buildStatParams(characterId: String?): String {
        return JSONObject().apply {
            try {
                put("character_id", characterId)
                put("keyword", keywordWrapper?.keyword)
            } catch (e: JSONException) {
            }
        }.toString()
    }
}
