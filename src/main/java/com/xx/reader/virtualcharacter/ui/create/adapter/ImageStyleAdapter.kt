package com.xx.reader.virtualcharacter.ui.create.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.virtualcharacter.databinding.VcItemImageStyleBinding
import com.xx.reader.virtualcharacter.ui.create.model.bean.ImageStyle
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The drawing styles of one gender on the set-image screen, one of them selected (-1: none). A tap
 * goes to the click listener, which decides whether the tapped style becomes the selected one.
 */
class ImageStyleAdapter : RecyclerView.Adapter<ImageStyleAdapter.StyleViewHolder>() {

    interface OnItemClickListener<T> {
        fun onItemClick(data: T?, pos: Int)
    }

    class StyleViewHolder(val binding: VcItemImageStyleBinding) : RecyclerView.ViewHolder(binding.root)

    private val styles = mutableListOf<ImageStyle>()
    private var selectedPosition = -1
    private var clickListener: OnItemClickListener<ImageStyle>? = null

    /** The gender (Gender ordinal) the listed styles belong to. */
    var gender: Int = 0
        private set

    /** Where the set-image screen was opened from (SetImageBean.fromType). */
    var fromType: Int = 0
        private set

    fun setOnItemClickListener(listener: OnItemClickListener<ImageStyle>?) {
        clickListener = listener
    }

    /** Lists the styles of a gender, with the style at selectedPosition selected (-1: none). */
    fun updateStyles(list: List<ImageStyle>, selectedPosition: Int, gender: Int, fromType: Int) {
        styles.clear()
        styles.addAll(list)
        this.selectedPosition = if (selectedPosition in styles.indices) selectedPosition else -1
        this.gender = gender
        this.fromType = fromType
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) return
        val old = selectedPosition
        selectedPosition = if (position in styles.indices) position else -1
        if (old >= 0) notifyItemChanged(old)
        if (selectedPosition >= 0) notifyItemChanged(selectedPosition)
    }

    fun getSelectedStyle(): ImageStyle? = styles.getOrNull(selectedPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        return StyleViewHolder(VcItemImageStyleBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = styles.size

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        val style = styles[position]
        holder.binding.styleNameText.text = style.styleName
        YWImageLoader.loadImage(holder.binding.styleImage, style.styleImage)
        val selected = position == selectedPosition
        holder.binding.styleBgView.isSelected = selected
        holder.binding.styleNameText.isSelected = selected
        holder.itemView.setOnClickListener { v ->
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                clickListener?.onItemClick(styles.getOrNull(pos), pos)
            }
            EventTrackAgent.onClick(v)
        }
    }
}
