/*
 * Lists PropModel entries, binds each one through MyDreamEnergyViewHolder and dims every row
 * except the first. The click listener is a public property because the view holder reads it back
 * through its bindingAdapter when a row is tapped, so it must be set on this adapter instance.
 * setData swaps the whole list and redraws all rows.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel

class MyDreamEnergyAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val props: MutableList<PropModel> = ArrayList()
    var itemClickListener: IOnItemClickListener<PropModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyDreamEnergyViewHolder(
            context, LayoutInflater.from(parent.context).inflate(
                R.layout.my_dream_energy_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val propModel = props[position]
        val viewHolder = holder as MyDreamEnergyViewHolder
        // 第一项完全不透明，其余项半透明
        if (position == 0) {
            viewHolder.bind(propModel)
            viewHolder.itemView.alpha = 1f
        } else {
            viewHolder.bind(propModel)
            viewHolder.itemView.alpha = 0.4f
        }
    }

    override fun getItemCount(): Int {
        return props.size
    }

    fun setData(list: List<PropModel>?) {
        if (list == null) {
            return
        }
        props.clear()
        props.addAll(list)
        notifyDataSetChanged()
    }


}
