/*
 * Looks up the seven views of one stage cell once, when the holder is created. The adapter then
 * writes text, backgrounds, visibility and sizes straight into these views on every bind.
 */
package com.xx.reader.newuser.exclusivepage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R

/**
 * Each lookup expects its id to be present in layout_new_user_exclusive_task.
 */
class NewUserExclusiveTask2ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val scoreText: TextView = rootView.findViewById(R.id.new_user_tv_score)
    val experienceText: TextView = rootView.findViewById(R.id.new_user_tv_experience)
    val progressMaxLayout: LinearLayout = rootView.findViewById(R.id.new_user_ll_progress_max)
    val progressLayout: LinearLayout = rootView.findViewById(R.id.new_user_ll_progress)
    val pointView: ImageView = rootView.findViewById(R.id.new_user_point)
    val statusIcon: ImageView = rootView.findViewById(R.id.new_user_task_status_icon)
    val statusDesText: TextView = rootView.findViewById(R.id.new_user_task_status_des)
}
