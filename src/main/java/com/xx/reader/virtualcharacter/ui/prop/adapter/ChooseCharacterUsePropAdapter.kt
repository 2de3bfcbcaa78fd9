/*
 * A single-choice list of the user's characters. setCharacters replaces the items and clears the
 * selection. Each bind draws its row as selected or not by comparing against selectedPosition. A
 * click stores the position, tells the listener and rebinds every row so the previous highlight
 * goes away.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.RoundImageView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.create.model.bean.MyCharacterListResult
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader

class ChooseCharacterUsePropAdapter : RecyclerView.Adapter<CommonViewHolder>() {
    private val characters: MutableList<MyCharacterListResult.MyCharacter> = mutableListOf()

    /**
     * An index into characters; RecyclerView.NO_POSITION (-1) means nothing is picked, and
     * getOrNull then turns it into a null selection.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    private var onCharacterSelectedListener: ((character: MyCharacterListResult.MyCharacter?) -> Unit)? = null

    fun getSelectedCharacter(): MyCharacterListResult.MyCharacter? {
        return characters.getOrNull(selectedPosition)
    }

    fun setOnCharacterSelectedListener(listener: ((character: MyCharacterListResult.MyCharacter?) -> Unit)?) {
        this.onCharacterSelectedListener = listener
    }

    /**
     * A null list leaves both the current items and the current selection untouched.
     */
    fun setCharacters(characters: MutableList<MyCharacterListResult.MyCharacter>?) {
        if (characters == null) {
            return
        }
        this.selectedPosition = -1
        this.characters.clear()
        this.characters.addAll(characters)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return characters.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val ivAvatar = holder.itemView.findViewById<RoundImageView>(R.id.avatar_iv)
        val tvName = holder.itemView.findViewById<TextView>(R.id.name_tv)
        val ivSelected = holder.itemView.findViewById<ImageView>(R.id.selected_iv)
        // Background and check mark are set on both branches because a recycled row keeps whatever
        // its last bind gave it.
        if (position == selectedPosition) {
            holder.itemView.background =
                R.drawable.vc_choose_character_bg_selected.getDrawableFromRes(holder.itemView.context)
            ivSelected.visibility = View.VISIBLE
        } else {
            holder.itemView.background =
                R.drawable.shape_round_solid_r16_neutral_surface_medium.getDrawableFromRes(holder.itemView.context)
            ivSelected.visibility = View.GONE
        }
        val character = characters.getOrNull(position)
        YWImageLoader.displayImageWithBorder(
            ivAvatar,
            character?.headAvatar
        )
        tvName.text = character?.name
        // The click captures the position at bind time. setCharacters and each click call
        // notifyDataSetChanged, so every row is rebound and the captured position stays the
        // current index.
        holder.itemView.setOnClickListener {
            onCharacterClick(position, character, it)
        }
        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("add_from_recent"))
    }

    private fun onCharacterClick(position: Int, character: MyCharacterListResult.MyCharacter?, it: View) {
        selectedPosition = position
        // The listener is told before the redraw. character is null only when position is out of
        // range.
        onCharacterSelectedListener?.invoke(character)
        // A full refresh redraws both the previously selected row and the newly selected one.
        notifyDataSetChanged()
        EventTrackAgent.onClick(it)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vc_item_my_character_use_prop, parent, false))
    }
}
