/*
 * Holds the views of one points-collection list item, each looked up once by id when the holder is
 * created.
 */
package com.xx.reader.newuser.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R

/**
 * A null view throws here because of !!; each field is nullable since findViewById returns null
 * when the id is absent.
 */
class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {

    val pointValueTv: TextView? = itemView.findViewById(R.id.point_value)
    val experienceTv: TextView? = itemView.findViewById(R.id.point_collection_experience_tv)
    val receivedTv: TextView? = itemView.findViewById(R.id.point_collection_received)
    val receivingTv: TextView? = itemView.findViewById(R.id.point_collection_receiving)
    val progressView: PointsCollectionProgressView? = itemView.findViewById(R.id.point_collect_process)
}
