/*
 * Holds the footer row that XXBookRecommendListAdapter appends after the books; it binds nothing.
 */
package com.xx.reader.main.bookstore.recommend

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class XXBookRecommendEndHolder(
    private val context: Context,
    view: View
): RecyclerView.ViewHolder(view) {

}
