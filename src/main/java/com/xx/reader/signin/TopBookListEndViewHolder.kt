/*
 * Holder for the book list's end row; it keeps only the inflated view.
 */
package com.xx.reader.signin

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TopBookListEndViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {

}
