/*
 * Holds a row whose root view must itself be a PropBagView; any other view fails the cast in init.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.virtualcharacter.ui.prop.view.PropBagView

class DreamOwnViewHolder(v: View) :RecyclerView.ViewHolder(v) {
    val propBagView: PropBagView

    init {


        propBagView = v as PropBagView
    }
}
