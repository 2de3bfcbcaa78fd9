/*
 * Holds the views of one stage cell, looked up once by id when the adapter creates the holder. The
 * adapter writes text, colors and images to them, and it sizes progress by a share of
 * progressMax's measured width.
 */
package com.xx.reader.newuser.exclusivepage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R

class NewUserExclusiveTask1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val score: TextView = itemView.findViewById(R.id.new_user_tv_score)

    val experienceText: TextView = itemView.findViewById(R.id.new_user_tv_experience)

    val progressMax: LinearLayout = itemView.findViewById(R.id.new_user_ll_progress_max)

    val progress: LinearLayout = itemView.findViewById(R.id.new_user_ll_progress)

    val point: ImageView = itemView.findViewById(R.id.new_user_point)

    val statusIcon: ImageView = itemView.findViewById(R.id.new_user_task_status_icon)

    val statusDes: TextView = itemView.findViewById(R.id.new_user_task_status_des)
}
