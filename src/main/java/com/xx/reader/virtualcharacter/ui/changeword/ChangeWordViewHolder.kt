/*
 * Binds one rephrase option of a chat reply into a RecyclerView row and handles taps on it.
 * bindData first sets the prologue and exhausted banners from uniqueId. Then, for a non-empty
 * list, it fills the row for the choice at position: row 0 gets a title and a feedback button, row
 * 1 gets only a title, and later rows get neither. Selection is stored in the shared Choice
 * objects, so a tap changes flags across the whole list and asks the adapter to redraw every row,
 * and each row's next bindData picks the highlighted or plain backgrounds. Clicks and statistics
 * are reported through EventTrackAgent and StatisticsBinder with a JSON x5 payload.
 */
package com.xx.reader.virtualcharacter.ui.changeword

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.Choice
import com.xx.reader.virtualcharacter.ui.data.FeedbackType
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter
import org.json.JSONException
import org.json.JSONObject

class ChangeWordViewHolder(private val context: Context, v: View) :
    RecyclerView.ViewHolder(v) {

    private val rootView = v
    private val normalChoiceLayout: LinearLayout = v.findViewById(R.id.ll_choice_normal)
    private val normalChoiceContainer: RelativeLayout = v.findViewById(R.id.rl_choice_normal)
    private val selectIcon: ImageView = v.findViewById(R.id.iv_choice_select)
    private val prologueContainer: RelativeLayout = v.findViewById(R.id.rl_choice_prologue)
    private val exhaustedContainer: RelativeLayout = v.findViewById(R.id.rl_choice_exhausted)
    private val titleView: TextView = v.findViewById(R.id.tv_choice_title)
    private val choiceTextView: TextView = v.findViewById(R.id.tv_choice_normal)
    private val feedbackView: AppCompatTextView = v.findViewById(R.id.tv_feedback)

    /**
     * Fills the row-level statistics; the x5 built here carries only character_id and room_id,
     * because no msg_seq is passed.
     */
    private fun collectStatistics(characterId: Long?, roomId: String?, dataSet: DataSet) {
        dataSet.put("pdid", "ai_chat_page")
        dataSet.put("dt", "button")
        dataSet.put("did", "rephrase_option")
        dataSet.put("x2", "3")
        dataSet.put("x5", buildX5Json(characterId, roomId))
    }

    /**
     * Selection is single: setting this choice and clearing every other index leaves at most one
     * flag true after the tap. Only a choice whose flag is exactly false is switched, so a null
     * flag is left alone. Tapping a row that is already selected skips the update and only records
     * the click.
     */
    private fun onChoiceClick(choice: Choice, choiceList: List<Choice>, position: Int, view: View) {
        if (choice.selected == false) {
            choice.selected = true
            for (i in choiceList.indices) {
                if (i != position) {
                    choiceList[i].selected = false
                }
            }
            // Rebinds all rows, not just the two that changed, so each row's bindData reapplies
            // its background from the updated flags; without this the old highlight would stay on
            // screen.
            bindingAdapter?.notifyItemRangeChanged(0, choiceList.size)
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Opens the character detail page with the dislike feedback type; a context that is not a
     * FragmentActivity is passed on as null.
     */
    private fun onFeedbackClick(bookId: String?, chapterId: Long?, msgId: String?, view: View) {
        val router = YWRouter.getProvider(IVirtualCharacterApi::class.java)
        router.showCharacterDetail(
            context as? FragmentActivity,
            bookId,
            chapterId?.toString(),
            FeedbackType.DISLIKE.value,
            msgId
        )
        EventTrackAgent.onClick(view)
    }

    /**
     * Example: characterId 7, bookId b1 and chapterId 3 give
     * {"character_id":7,"room_id":"b1","msg_seq":3}, and with chapterId null msg_seq is left out.
     * A JSONException is only logged, so the caller still gets whatever was put before the
     * failure.
     */
    private fun buildX5Json(characterId: Long?, bookId: String?, chapterId: Long? = null): String {
        val x5 = JSONObject()
        try {
            x5.put("character_id", characterId)
            x5.put("room_id", bookId)
            chapterId?.let {
                x5.put("msg_seq", it)
            }
        } catch (e: JSONException) {
            Logger.w("ChangeWordViewHolder", "buildX5Json failed.")
        }
        return x5.toString()
    }

    fun bindData(
        choiceList: List<Choice>?,
        position: Int,
        uniqueId: Int,
        bookId: String?,
        characterId: Long?,
        msgId: Long?,
        msgContent: String?
    ) {
        // Banner visibility is set before the empty-list check so it still updates when no choices
        // are shown: 0 shows the prologue, 1 the exhausted notice, and any other value hides both.
        if (uniqueId == 0) {
            prologueContainer.visibility = View.VISIBLE
            exhaustedContainer.visibility = View.GONE
        } else if (1 == uniqueId) {
            prologueContainer.visibility = View.GONE
            exhaustedContainer.visibility = View.VISIBLE
        } else {
            prologueContainer.visibility = View.GONE
            exhaustedContainer.visibility = View.GONE
        }
        // With a null or empty list the row keeps its previous text, title and listeners.
        if (choiceList.isNullOrEmpty()) {
            return
        }
        StatisticsBinder.bindStatistical(rootView) {
            collectStatistics(characterId, bookId, it)
        }
        // position must be a valid index into choiceList.
        val choice = choiceList[position]
        choiceTextView.text = choice.msg
        when (position) {
            0 -> {
                titleView.visibility = View.VISIBLE
                feedbackView.visibility = View.VISIBLE
                titleView.text = "当前回答"
                // The feedback button gets its own x5, which unlike the row payload also includes
                // msg_seq taken from msgId.
                val x5 = buildX5Json(characterId, bookId, msgId)
                StatisticsBinder.bindStatistical(feedbackView) { dataSet ->
                    dataSet?.put("x5", x5)
                }
            }
            1 -> {
                titleView.visibility = View.VISIBLE
                feedbackView.visibility = View.GONE
                titleView.text = "其他可选回答"
            }
            else -> {
                titleView.visibility = View.GONE
                feedbackView.visibility = View.GONE
            }
        }
        // selected must be non-null here; true draws the highlighted stroke and the select icon,
        // false draws the plain stroke and the unchecked icon.
        if (choice.selected!!) {
            normalChoiceContainer.background =
                YWResUtil.getDrawable2(context, R.drawable.bg_neutral_medium_dp12_stroke)
            selectIcon.background =
                YWResUtil.getDrawable2(context, R.drawable.choice_select_bg)
        } else {
            normalChoiceContainer.background =
                YWResUtil.getDrawable2(
                    context,
                    R.drawable.bg_neutral_medium_dp12_same_color_stroke
                )
            selectIcon.background =
                YWResUtil.getDrawable2(context, R.drawable.ic_checked_normal)
        }
        // These listeners capture this bind's choice, list and position, so every rebind replaces
        // them.
        normalChoiceContainer.setOnClickListener {
            onChoiceClick(choice, choiceList, position, it)
        }
        feedbackView.setOnClickListener {
            onFeedbackClick(bookId, msgId, msgContent, it)
        }
    }

    companion object {

    }
}
