/*
 * Binds character search results into list rows, colouring the parts of each name that match the
 * result's highlight text and tagging every row for click statistics. onCreateViewHolder inflates
 * the row and stores the parent's context, which highlightKeyword later needs to resolve the
 * highlight colour, so binding relies on a holder having been created first. onBindViewHolder
 * fills the avatar, name, counts, owner and gender icon, and passes clicks to itemClickListener.
 * When items is null the list shows no rows.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.ChatListResponse.ChatListSearchItem
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class CharSearchListItemAdapter : RecyclerView.Adapter<ViewHolder>() {
    private val logTag = "ChatSearchListAdapter"
    private var items: List<ChatListSearchItem>? = null
    private var context: Context? = null

    private var keyword: String? = null
    private var itemClickListener: IOnItemClickListener<ChatListSearchItem>? = null

    /**
     * Produces the JSON string attached to each row for statistics, holding the character id and
     * the adapter's keyword field; if a put fails, the partly filled object is still returned.
     */
    fun buildCharacterStatJson(characterId: String?): String {
        var json = JSONObject()
        try {
            json.put("character_id", characterId)
            json.put("keyword", keyword)
        } catch (e: JSONException) {
            Logger.w(logTag, "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * Builds one regex per keyword piece and colours every match in desc. With break2Char, each
     * character of keyWord is matched on its own; otherwise the whole string is matched. Any
     * exception, such as an invalid pattern, is logged and the spans applied so far are kept.
     */
    @SuppressLint("ResourceType", "LongLogTag")
    fun highlightKeyword(
        desc: String,
        keyWord: String,
        break2Char: Boolean = false
    ): SpannableStringBuilder {
        val ss = SpannableStringBuilder(desc)
        try {
            val keywordList = mutableListOf<String>().apply {
                if (break2Char) {
                    keyWord.forEach {
                        add(it.toString())
                    }
                } else {
                    add(keyWord)
                }
            }
            for (i in keywordList.indices) {
                // escape every character of the keyword that is not a letter, a digit or half of an emoji
                if (keywordList[i].any { !it.isLetterOrDigit() }) {
                    val content = keywordList[i]
                    val chars = content.toCharArray()
                    var reString = ""
                    chars.forEach {
                        // Surrogate halves are left unescaped, since a backslash before one would
                        // split the emoji; for example, keyword "a.b" becomes the pattern a\.b, so
                        // the dot matches only a literal dot.
                        if (!it.isLetterOrDigit() && !it.isSurrogate()) {
                            reString += "\\$it"
                        } else {
                            reString += it
                        }
                    }
                    keywordList[i] = reString
                }
                // The (?i) prefix makes matching case-insensitive, so keyword "ab" also colours
                // "AB" in desc.
                val p = Pattern.compile("(?i)" + keywordList[i])
                val m = p.matcher(desc)
                while (m.find()) {
                    val color = YWResUtil.getColor(context, R.color.primary_content)
                    val span = ForegroundColorSpan(color)
                    // INCLUSIVE_EXCLUSIVE extends the colour to text inserted at a match's start
                    // but not at its end; matches from different pieces each get their own span,
                    // even when they overlap.
                    ss.setSpan(span, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        } catch (e: Exception) {
            e.message?.let {
                Log.i(logTag, it)
            }
        }
        return ss
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows whose holder is of another type are left untouched.
        if (holder !is ChatSearchItemViewHolder) {
            return
        }
        // Binding is skipped when items is null or position is past its end.
        val item = items?.getOrNull(position) ?: return
        holder.apply {
            avatarView.layoutParams = ConstraintLayout.LayoutParams(40.toDimensionInt(), 40.toDimensionInt())
            YWImageLoader.displayImage(avatarView, item.avatar)
            // The name is highlighted with the item's own highLight text, not with the adapter's
            // keyword field.
            nameView.text = highlightKeyword(item.name.toString(), item.highLight.toString())
            introView.text = item.otherSetting
            // A null memoryCount shows as 0; for example, 12 users and 3 memories give 12人入梦 ·
            // 共3个梦境.
            idTagView.text = "${item.chatUserCount}人入梦 · 共${item.memoryCount ?: 0}个梦境"
            createBySelfView.visibility = if (item.createBySelf) View.VISIBLE else View.GONE

            extraInfoView.visibility = View.VISIBLE
            extraInfoView.text = "筑梦师@${item.owner?.userName} · ID:"
            // Genders 1, 2 and 0 each pick an icon; any other value gives 0, which
            // setCompoundDrawablesWithIntrinsicBounds treats as no drawable, clearing an icon left
            // over from a recycled row.
            val genderRes = when (item.gender) {
                1 -> {
                    R.drawable.vc_ic_gender_male
                }
                2 -> {
                    R.drawable.vc_ic_gender_female
                }
                0 -> {
                    R.drawable.vc_ic_gender_none
                }
                else -> 0
            }
            nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,genderRes,0)
        }
        // The listener is replaced on every bind, so a recycled row reports its current item.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(item)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("character", buildCharacterStatJson(item.characterId)))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Kept for highlightKeyword, which resolves the highlight colour through this context.
        this.context = parent.context
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.vc_view_holder_character_item, parent, false)
        return ChatSearchItemViewHolder(
            view
        )
    }

    /**
     * Looks up the row's child views once per holder, so each bind reuses them instead of
     * searching the layout again.
     */
    class ChatSearchItemViewHolder(itemView: View) : ViewHolder(itemView) {
        val avatarView = itemView.findViewById<ImageView>(R.id.vc_character_item_avatar)
        val nameView = itemView.findViewById<TextView>(R.id.vc_character_item_name)
        val introView = itemView.findViewById<TextView>(R.id.vc_character_item_intro)
        val idTagView = itemView.findViewById<TextView>(R.id.vc_character_item_id_tag)
        val createBySelfView = itemView.findViewById<TextView>(R.id.vc_create_by_self_tv)
        val extraInfoView = itemView.findViewById<TextView>(R.id.vc_character_item_extra_info)
    }


}
