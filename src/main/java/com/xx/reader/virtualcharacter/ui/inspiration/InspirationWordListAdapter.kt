/*
 * Lists rephrase choices in a RecyclerView and reports taps to an action the caller supplies. The
 * adapter holds the list, room id and action given through its setters. Each bind passes the
 * choice and the room id to the holder, which styles the row by the selected flag and binds
 * tracking data. Selection is never changed here, so callers have to update the choices and
 * refresh.
 */
package com.xx.reader.virtualcharacter.ui.inspiration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.bean.Choice
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONException
import org.json.JSONObject

class InspirationWordListAdapter :
    RecyclerView.Adapter<InspirationWordListAdapter.InspirationWordViewHolder>() {
    private var choices: List<Choice>? = null
    private var roomId: String? = null
    private var onClickAction: ((choice: Choice) -> Unit)? = null

    fun getChoices() = choices

    /**
     * selected is nullable, so only an explicit true counts; if several choices are selected, the
     * first one wins.
     */
    fun getSelectedChoice() = choices?.firstOrNull { it.selected == true }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InspirationWordViewHolder {
        return InspirationWordViewHolder(
            parent.context,
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vc_item_inspiration_item_layout, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: InspirationWordViewHolder,
        position: Int
    ) {
        // Binding with no list set leaves the recycled row as it was.
        val choice = choices?.get(position) ?: return
        holder.bind(choice, roomId)
        // The listener is replaced on every bind, so a recycled row reports the choice it now
        // shows.
        holder.getNormalLayout().setOnClickListener {
            onChoiceClicked(choice, it)
        }
    }

    private fun onChoiceClicked(choice: Choice, view: View) {
        onClickAction?.invoke(choice)
        EventTrackAgent.onClick(view)
    }

    override fun getItemCount(): Int {
        // An unset list reports zero rows.
        return choices?.size ?: 0
    }

    /**
     * Only swaps the reference; the adapter is not notified, so the caller has to refresh it.
     */
    fun setChoices(choices: List<Choice>?) {
        this.choices = choices
    }

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    fun setOnClickAction(action: ((choice: Choice) -> Unit)?) {
        onClickAction = action
    }

    class InspirationWordViewHolder(private val context: Context, view: View) :
        RecyclerView.ViewHolder(
            view
        ) {
        private val rootView = view
        private val normalLayout: RelativeLayout = view.findViewById(R.id.rl_choice_normal)
        private val selectIcon: ImageView = view.findViewById(R.id.iv_choice_select)
        private val normalText: TextView = view.findViewById(R.id.tv_choice_normal)
        fun bind(
            choice: Choice?,
            roomId: String?
        ) {
            choice ?: return

            // Tracking data is bound to the whole row, and x5 carries the room id as a JSON
            // string.
            StatisticsBinder.bindStatistical(rootView) { dataSet ->
                dataSet.put("pdid", "ai_chat_page")
                dataSet.put("dt", "button")
                dataSet.put("did", "rephrase_option")
                dataSet.put("x2", "3")
                dataSet.put("x5", buildX5Json(roomId))
            }

            normalText.text = choice.msg
            // A null or false selected flag gets the unselected background and icon.
            if (choice.selected == true) {
                normalLayout.background =
                    YWResUtil.getDrawable2(context, R.drawable.bg_neutral_medium_dp12_stroke)
                selectIcon.background = YWResUtil.getDrawable2(context, R.drawable.choice_select_bg)
            } else {
                normalLayout.background =
                    YWResUtil.getDrawable2(context, R.drawable.bg_neutral_medium_dp12_same_color_stroke)
                selectIcon.background = YWResUtil.getDrawable2(context, R.drawable.ic_checked_normal)
            }
        }

        fun getNormalLayout() = normalLayout

        companion object

        /**
         * With a null roomId, org.json drops the key, giving "{}". On a JSONException a warning is
         * logged and whatever was built so far is returned.
         */
        private fun buildX5Json(roomId: String?): String {
            val result = JSONObject()
            try {
                result.put("room_id", roomId)
            } catch (e: JSONException) {
                Logger.w("ChangeWordViewHolder", "buildX5Json failed.")
            }
            return result.toString()
        }
    }
}
