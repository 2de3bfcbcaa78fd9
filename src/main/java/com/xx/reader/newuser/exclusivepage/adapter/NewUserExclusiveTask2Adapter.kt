/*
 * Shows a horizontal row of reward stages for a new-user task, one RecyclerView cell per
 * NewUserExclusiveStage, each with a score, an experience reward, a status label and a segment of
 * a shared progress bar. setStageData stores the stage list, the user's current score and the task
 * mode, then rebinds every cell. onBindViewHolder picks colours and corner shapes from the stage
 * status and position. For an unfinished stage it calls updateProgressWidth to fill part of the
 * track. That fill depends on the track width, which is measured after layout and cached in a
 * companion field shared by every adapter instance.
 */
package com.xx.reader.newuser.exclusivepage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.Utility
import com.xx.reader.R
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveStage
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import java.math.BigDecimal

class NewUserExclusiveTask2Adapter(private val context: Context) :
    RecyclerView.Adapter<NewUserExclusiveTask2ViewHolder>() {

    /**
     * All three fields stay null until setStageData is called; with null stages getItemCount
     * returns 0, so no cell is bound before data arrives.
     */
    private var stages: List<NewUserExclusiveStage>? = null
    private var currentProgress: Int? = null
    private var taskMode: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewUserExclusiveTask2ViewHolder {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.layout_new_user_exclusive_task, parent, false)
        val layoutParams = rootView.layoutParams

        // Each cell takes a third of the window width less 26dp margins on both sides, but never
        // less than 94dp. For example, at 3x density on a 1080px window: (1080 − 2·78) / 3 =
        // 308px, which beats the 282px minimum.
        val margin = YWCommonUtil.dpToPx(26f)
        val minWidth = YWCommonUtil.dpToPx(94f)
        val dynamicWidth = (YWDeviceUtil.getWindowWidth() - margin * 2) / 3
        layoutParams.width = if (dynamicWidth < minWidth) minWidth else dynamicWidth
        rootView.layoutParams = layoutParams

        return NewUserExclusiveTask2ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: NewUserExclusiveTask2ViewHolder, position: Int) {
        // The position always comes from getItemCount, so it is in range whenever stages is
        // non-null.
        val stageData = stages?.get(position)

        holder.scoreText.text = stageData?.score.toString()
        holder.scoreText.typeface = Utility.getTypeface("100", true)
        holder.experienceText.text = "+" + stageData?.experience + "经验值"

        // Every cell first gets a neutral full-width track. The first and last cells get 2dp radii
        // on opposite corner pairs and middle cells get none, so the segments join into one bar. A
        // status other than 0 later repaints this track in the emphasis colour.
        if (position == 0) {
            holder.progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(YWCommonUtil.dpToPx(2f).toFloat(), 0f, 0f, YWCommonUtil.dpToPx(2f).toFloat())
                .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                .build()
        } else if (position + 1 == stages?.size) {
            holder.progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(0f, YWCommonUtil.dpToPx(2f).toFloat(), YWCommonUtil.dpToPx(2f).toFloat(), 0f)
                .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                .build()
        } else {
            holder.progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                .build()
        }

        // Status 2: the reward of this stage has already been received
        if (stageData?.status != 2) {
            holder.statusIcon.visibility = View.GONE
            holder.statusDesText.setText(stageData?.txt)
        } else {
            holder.statusIcon.visibility = View.VISIBLE
            holder.statusDesText.text = "已领"
        }

        // Only status 1 gets the upsell colour. Statuses 0 and 2 share the medium neutral colour
        // at 48% alpha.
        if (stageData?.status == 1) {
            holder.statusDesText.setTextColor(YWResUtil.getColor(context, R.color.upsell_content))
        } else {
            holder.statusDesText.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.neutral_content_medium,
                    null
                ).adjustColorAlpha(0.48f)
            )
        }

        // Task mode 1, 2 and 3 map to positions 0, 1 and 2, so at most one unfinished cell gets a
        // partial fill. Other unfinished cells keep the neutral track and whatever dot the layout
        // or a recycled view left.
        if (stageData?.status == 0) {
            // Only the stage matching the current task mode shows partial progress
            when (taskMode) {
                1 -> {
                    if (position == 0) {
                        // Before the first measurement the width is 0, so the fill is computed in
                        // a post callback that runs after layout gives the track its real width.
                        if (maxProgressWidth == 0) {
                            holder.progressMaxLayout.post {
                                maxProgressWidth = holder.progressMaxLayout.width
                                updateProgressWidth(holder, stageData!!.limit!!)
                            }
                        } else {
                            // With a cached width, the fill is drawn at once. The later post then
                            // refreshes the cached width for future binds.
                            updateProgressWidth(holder, stageData!!.limit!!)
                            holder.progressMaxLayout.post {
                                maxProgressWidth = holder.progressMaxLayout.width
                            }
                        }
                    }
                }
                2 -> {
                    if (position == 1) {
                        if (maxProgressWidth == 0) {
                            holder.progressMaxLayout.post {
                                maxProgressWidth = holder.progressMaxLayout.width
                                updateProgressWidth(holder, stageData!!.limit!!)
                            }
                        } else {
                            updateProgressWidth(holder, stageData!!.limit!!)
                            holder.progressMaxLayout.post {
                                maxProgressWidth = holder.progressMaxLayout.width
                            }
                        }
                    }
                }
                3 -> {
                    if (position == 2) {
                        if (maxProgressWidth == 0) {
                            holder.progressMaxLayout.post {
                                maxProgressWidth = holder.progressMaxLayout.width
                                updateProgressWidth(holder, stageData!!.limit!!)
                            }
                        } else {
                            updateProgressWidth(holder, stageData!!.limit!!)
                            holder.progressMaxLayout.post {
                                maxProgressWidth = holder.progressMaxLayout.width
                            }
                        }
                    }
                }
            }
        } else {
            // Statuses 1 and 2 count as reached: the dot is enabled and the whole track is filled
            // in the emphasis colour, using the same corner shapes as the neutral track above.
            if (position == 0) {
                holder.pointView.background = R.drawable.new_user_progress_point_4x4_enable.getDrawableFromRes(context)
                holder.progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadii(YWCommonUtil.dpToPx(2f).toFloat(), 0f, 0f, YWCommonUtil.dpToPx(2f).toFloat())
                    .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                    .build()
            } else if (position + 1 == stages?.size) {
                holder.pointView.background = R.drawable.new_user_progress_point_4x4_enable.getDrawableFromRes(context)
                holder.progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadii(0f, YWCommonUtil.dpToPx(2f).toFloat(), YWCommonUtil.dpToPx(2f).toFloat(), 0f)
                    .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                    .build()
            } else {
                holder.pointView.background = R.drawable.new_user_progress_point_4x4_enable.getDrawableFromRes(context)
                holder.progressMaxLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                    .build()
            }
        }
    }

    override fun getItemCount(): Int {
        return stages?.size ?: 0
    }

    /**
     * Reads currentProgress and the shared maxProgressWidth, so it must run after setStageData and
     * after the width is measured. The dot is enabled once the score reaches the stage limit.
     */
    private fun updateProgressWidth(holder: NewUserExclusiveTask2ViewHolder, limit: Int) {
        val progress = currentProgress!!.toBigDecimal()
        val maxProgress = limit.toBigDecimal()
        if (currentProgress!! >= limit) {
            holder.pointView.background = R.drawable.new_user_progress_point_4x4_enable.getDrawableFromRes(context)
        } else {
            holder.pointView.background = R.drawable.new_user_progress_point_4x4_disable.getDrawableFromRes(context)
        }
        // The ratio is rounded half-up to three decimals. For example, a score of 30 with a limit
        // of 90 gives 0.333.
        val progressRatio = progress.divide(maxProgress, 3, BigDecimal.ROUND_HALF_UP).toFloat()
        holder.progressLayout.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(0f, YWCommonUtil.dpToPx(2f).toFloat(), YWCommonUtil.dpToPx(2f).toFloat(), 0f)
            .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
            .build()
        val progressLayoutParams = holder.progressLayout.layoutParams
        // The fill covers only half of the track at a full ratio. For example, a 200px track with
        // a ratio of 0.333 gives 200 · 0.333 · 0.5 = 33.3, which truncates to 33px. The ratio is
        // not capped, so a score above the limit widens the fill past half.
        progressLayoutParams?.width = (maxProgressWidth * progressRatio * 0.5).toInt()
        holder.progressLayout.layoutParams = progressLayoutParams
    }

    /**
     * Replaces the stages, score and mode together and redraws every cell. No diffing or per-item
     * notification is done.
     */
    fun setStageData(score: Int?, stageData: List<NewUserExclusiveStage>?, taskMode: Int?) {
        stages = stageData
        currentProgress = score
        this.taskMode = taskMode
        notifyDataSetChanged()
    }

    companion object {
        // Width of the full progress track, measured once and shared by all items
        private var maxProgressWidth = 0
    }
}
