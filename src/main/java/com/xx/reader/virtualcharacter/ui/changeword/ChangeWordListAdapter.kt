/*
 * Keeps its own copy of the choices together with the chat context (room, character, message
 * sequence, chatX5, prologue flag), and passes all of it to ChangeWordViewHolder for each row. The
 * dialog sets the context first and then calls setChoices. Every row uses the same layout, and the
 * view type only tells bindData whether there is a single opening-message choice, a single choice
 * or several.
 */
package com.xx.reader.virtualcharacter.ui.changeword

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.bean.Choice

class ChangeWordListAdapter(private val context: Context) : RecyclerView.Adapter<ChangeWordViewHolder>() {

    private val choices: MutableList<Choice> = ArrayList()

    private var roomId: String? = null

    private var characterId: Long? = null

    private var msgSeq: Long? = null

    private var isPrologue: Boolean? = null

    private var chatX5: String? = null

    /**
     * Returns the internal list itself, not a copy, so callers see its current contents.
     */
    fun getChoices(): List<Choice> {
        return choices
    }

    fun setPrologue(isPrologue: Boolean?) {
        this.isPrologue = isPrologue
    }

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    fun setCharacterId(characterId: Long?) {
        this.characterId = characterId
    }

    fun setMsgSeq(msgSeq: Long?) {
        this.msgSeq = msgSeq
    }

    fun setChatX5(chatX5: String?) {
        this.chatX5 = chatX5
    }

    /**
     * A null argument keeps the current items; otherwise the contents are replaced, and only the
     * range the size of the new list is reported as changed.
     */
    fun setChoices(choices: List<Choice>?) {
        choices ?: return
        this.choices.clear()
        this.choices.addAll(choices)
        notifyItemRangeChanged(0,choices.size)
    }

    companion object {
        //布局Type
        private const val ITEM_TYPE_PROLOGUE_SINGLE = 0 // 开场消息，且只有一个选项
        private const val ITEM_TYPE_SINGLE = 1 // 只有一个选项
        private const val ITEM_TYPE_MULTI = 2 // 多个选项
    }

    override fun getItemCount() = choices.size

    //布局Type获取
    override fun getItemViewType(position: Int): Int {
        // isPrologue is force-unwrapped here, so it must be set before any row is bound.
        if (isPrologue!! && choices.size == 1) {
            //开场Msg（第一句） 且 选择项为1
            return ITEM_TYPE_PROLOGUE_SINGLE
        } else if (choices.size == 1) {
            //非开场Msg  且 选择项为1
            return ITEM_TYPE_SINGLE
        } else return ITEM_TYPE_MULTI
    }

    override fun onBindViewHolder(holder: ChangeWordViewHolder, position: Int) {
        // Ignores positions outside the current list before reading choices.
        if (position < 0 || position >= itemCount) {
            return
        }
        when (getItemViewType(position)) {
            ITEM_TYPE_SINGLE -> holder.bindData(choices, position, ITEM_TYPE_SINGLE, roomId, characterId, msgSeq, chatX5)
            ITEM_TYPE_PROLOGUE_SINGLE -> holder.bindData(choices, position, ITEM_TYPE_PROLOGUE_SINGLE, roomId, characterId, msgSeq, chatX5)
            else -> holder.bindData(choices, position, ITEM_TYPE_MULTI, roomId, characterId, msgSeq, chatX5)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChangeWordViewHolder {
        // One layout serves every view type; viewType is not used here and only reaches the holder
        // through bindData.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vc_choice_item_layout, parent, false)
        return ChangeWordViewHolder(context, view)
    }

}
