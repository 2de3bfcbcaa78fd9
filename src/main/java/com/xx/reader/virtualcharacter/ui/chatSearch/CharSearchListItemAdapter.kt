/*
 * Shows character search results in a RecyclerView. Each row loads the avatar, fills in the name,
 * intro and counts, highlights the search keyword in the name and the character ID, shows a gender
 * icon after the name and masks the row whose ID equals selectedCharacterId. updateItems either
 * replaces the whole list or appends to it. onCreateViewHolder stores the parent context, which
 * buildHighlightedText later uses to resolve the highlight colour. Row clicks go to
 * itemClickListener and EventTrackAgent, and each row gets its own statistics fields.
 */
package com.xx.reader.virtualcharacter.ui.chatSearch

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.ChatListResponse
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class CharSearchListItemAdapter(
    items: MutableList<ChatListResponse.ChatListSearchItem>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only updateItems can replace this list, because the setter is private.
     */
    var items: MutableList<ChatListResponse.ChatListSearchItem>? = items
        private set

    private val logTag = "CharSearchListItemAdapter"
    var itemClickListener: IOnItemClickListener<ChatListResponse.ChatListSearchItem>? =
        null
    /**
     * Each bound row compares its characterId with this value, and the row that matches shows the
     * disable mask.
     */
    var selectedCharacterId: String? = null
    /**
     * Holds the parent context from the most recent onCreateViewHolder call and stays null until
     * then; buildHighlightedText reads it for the highlight colour.
     */
    private var context: Context? = null

    class ChatSearchItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView =
            itemView.findViewById(R.id.vc_character_item_avatar)
        val nameView: TextView = itemView.findViewById(R.id.vc_character_item_name)
        val introView: TextView = itemView.findViewById(R.id.vc_character_item_intro)
        val idTagView: TextView = itemView.findViewById(R.id.vc_character_item_id_tag)
        val extraInfoView: TextView = itemView.findViewById(R.id.vc_character_item_extra_info)
        val extraInfoIdView: TextView = itemView.findViewById(R.id.vc_character_item_extra_info_id)
        val identityView: TextView = itemView.findViewById(R.id.vc_character_identity_tv)
        val createBySelfView: TextView = itemView.findViewById(R.id.vc_create_by_self_tv)
        val disableMaskView: View = itemView.findViewById(R.id.vc_disable_mask_view)
    }

    override fun getItemCount(): Int {
        return this.items?.size ?: 0
    }

    /**
     * Builds JSON such as {"character_id":"42"}. org.json drops a key whose value is null, so a
     * null id gives "{}".
     */
    fun buildCharacterJson(characterId: String?): String {
        val x5Json = JSONObject()
        try {
            x5Json.put("character_id", characterId)
        } catch (e: JSONException) {
            Logger.w(logTag, "buildX5Json failed.")
        }
        return x5Json.toString()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(items: MutableList<ChatListResponse.ChatListSearchItem>?, type: Int) {
        // Type 1 clears the current list, then keeps the passed list object itself as the backing
        // list.
        if (type == 1) { //新的数据加入
            this.items?.clear()
            if((items?.size?:0)==0) return
            this.items = items
            notifyDataSetChanged()
        } else {
            // Any other type appends the new items to the existing list. Nothing is added while
            // the current list is null.
            items?.let { this.items?.addAll(it) }
            this.items?.size?.let { notifyItemChanged(it , items?.size) }
        }
    }

    @SuppressLint("ResourceType", "LongLogTag")
    fun buildHighlightedText(text: String, keyWord: String, ignoreOrder: Boolean=false): SpannableStringBuilder {
        val sb = SpannableStringBuilder(text)
        try {
            val keyWordList = mutableListOf<String>()
            if (ignoreOrder) {
                keyWordList.addAll(keyWord.map { it.toString() })
            } else {
                keyWordList.add(keyWord)
            }
            for (i in keyWordList.indices) {
                // 替换特殊字符，否则Pattern.compile()方法会抛异常
                if (keyWordList[i].any { !it.isLetterOrDigit() }) {
                    var str = ""
                    for (c in keyWordList[i].toCharArray()) {
                        // Surrogate halves are not escaped, so an emoji's two chars stay next to
                        // each other in the pattern.
                        if (!c.isLetterOrDigit() && !c.isSurrogate()) {
                            str += "\\"
                        }
                        str += c
                    }
                    keyWordList[i] = str
                }
                // The (?i) flag makes the match ignore case.
                val pattern = Pattern.compile("(?i)" + keyWordList[i])
                val matcher = pattern.matcher(text)
                while (matcher.find()) {
                    val startIndex = matcher.start()
                    val endIndex = matcher.end()
                    val highlightColor = YWResUtil.getColor(context, R.color.primary_content)
                    sb.setSpan(
                        ForegroundColorSpan(highlightColor),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                sb.trim()
            }
        } catch (e: Exception) {
            e.message?.let { Log.i(logTag, it) }
        }
        return sb
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type, a null list and out-of-range positions all leave the row
        // untouched.
        val viewHolder = holder as? ChatSearchItemViewHolder ?: return
        val characterData = (this.items?: return).elementAtOrNull(position) ?: return

        // New LayoutParams set a fixed 40 by 40 size and replace whatever params the inflated
        // layout gave the avatar.
        viewHolder.avatarView.layoutParams = ConstraintLayout.LayoutParams(40.toDimensionInt(), 40.toDimensionInt())
        YWImageLoader.displayImage(viewHolder.avatarView, characterData.avatar)

        // The string templates turn a null name or highLight into the text "null" before matching.
        viewHolder.nameView.text = buildHighlightedText("${characterData.name}","${characterData.highLight}")

        viewHolder.introView.text = characterData.otherSetting

        // A null memoryCount is shown as 0, while chatUserCount is inserted as it is.
        viewHolder.idTagView.text = "${characterData.chatUserCount}人入梦 · 共${characterData.memoryCount?:0}个梦境"
        viewHolder.identityView.text = characterData.identity
        viewHolder.createBySelfView.visibility = if (characterData.createBySelf) View.VISIBLE else View.GONE
        viewHolder.extraInfoView.visibility = View.VISIBLE
        viewHolder.extraInfoView.text = "筑梦师@${characterData.owner?.userName} · ID:"

        viewHolder.extraInfoIdView.visibility = View.VISIBLE
        viewHolder.extraInfoIdView.text = buildHighlightedText("${characterData.characterId}","${characterData.highLight}")

        val gender = characterData.gender
        // Gender codes 1, 2 and 0 map to icons. Any other value gives 0, which removes the end
        // drawable.
        val genderResId = when (gender) {
            1 -> R.drawable.vc_ic_gender_male
            2 -> R.drawable.vc_ic_gender_female
            0 -> R.drawable.vc_ic_gender_none
            else -> 0
        }
        viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, genderResId, 0)

        // The listener is set again on every bind so that it captures this row's current data and
        // not that of a recycled row.
        viewHolder.itemView.setOnClickListener() {
            itemClickListener?.onItemClick(characterData)
            EventTrackAgent.onClick(it)
        }

        viewHolder.disableMaskView.visibility =
            if (characterData.characterId == selectedCharacterId) View.VISIBLE else View.GONE

        // These fields are attached to the row view for click statistics, and x5 carries the
        // character id as JSON from buildCharacterJson.
        StatisticsBinder.bindStatistical(viewHolder.itemView) {
            it.put("pdid", "ai_search_page")
            it.put("dt", "button")
            it.put("did", "character")
            it.put("x2", "3")
            it.put("x5", buildCharacterJson(characterData.characterId))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Saved here because buildHighlightedText has no other way to reach a context for the
        // colour lookup.
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.vc_view_holder_character_item,
            parent,
            false
        )

        return ChatSearchItemViewHolder(itemView)
    }
}
