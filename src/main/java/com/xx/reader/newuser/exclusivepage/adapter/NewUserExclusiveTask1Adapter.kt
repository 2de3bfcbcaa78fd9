/*
 * Shows new-user task stages as a horizontal row of fixed-width cells, each with a score, an
 * experience reward, a claim status and one segment of a shared progress track. updateStages
 * stores the score and list, attaches a GraduationModel to each stage holding the start, midpoint
 * and end of its segment, then rebinds. onBindViewHolder compares the user score with those three
 * values to color the track, pick the point image and size the fill. The fill uses a track width
 * cached in the companion and measured after layout via post. Binding also records which cell the
 * host should scroll to.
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
import com.xx.reader.newuser.data.GraduationModel
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveStage
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import java.math.BigDecimal

class NewUserExclusiveTask1Adapter(private val context: Context) : RecyclerView.Adapter<NewUserExclusiveTask1ViewHolder>() {

    /**
     * This is the caller's list: parseDataFromRes writes graduationModel into these same objects,
     * and binding reads it back.
     */
    private var stages: List<NewUserExclusiveStage>? = null

    /**
     * When null, onBindViewHolder skips all point and fill drawing.
     */
    private var userScore: Int? = null

    /**
     * Set only from updateScrollPosition during binding, so it stays 0 until a stage whose status
     * is not 2 has been bound.
     */
    private var scrollPosition = 0

    /**
     * Once true, later binds leave scrollPosition alone; updateStages does not reset it.
     */
    private var hasScrolled = false

    companion object {
        /**
         * Track width in px of one cell, shared by every adapter instance; 0 means not yet
         * measured, which makes binding defer fill sizing until after layout.
         */
        private var progressWidth = 0
    }

    fun updateStages(
        userScore: Int?,
        stages: List<NewUserExclusiveStage>?
    ) {
        this.stages = stages
        this.userScore = userScore
        // Must run before notifyDataSetChanged so that the cells bound next find graduationModel
        // already set.
        parseDataFromRes(stages)
        notifyDataSetChanged()
    }

    // 刻度依次为：0、各阶段 limit 以及相邻两阶段 limit 的中点，每个阶段取起点、中点、终点
    private fun parseDataFromRes(stages: List<NewUserExclusiveStage>?) {
        if (stages.isNullOrEmpty()) return
        // Every stage needs a non-null limit, or the !! throws. Example with limits 100, 300, 500:
        // progress becomes [0,100,200,300,400,500].
        val progress = mutableListOf<Int>()
        progress.add(0)
        for (i in stages.indices) {
            progress.add(stages[i].limit!!)
            if (i < stages.size - 1) {
                progress.add(stages[i].limit!! + (stages[i + 1].limit!! - stages[i].limit!!) / 2)
            }
        }
        var index = 0
        for (i in progress.indices) {
            // For n stages progress has 2n entries, so even i up to size-2 gives exactly one model
            // per stage and index stays in range. The stages then get (progress, rewardAmount,
            // totalDays) = (0,100,200), (200,300,400), (400,500,500); the last has no next
            // midpoint, so it ends at its own limit.
            if (i % 2 == 0 && i <= progress.size - 2) {
                val graduationModel = GraduationModel()
                graduationModel.progress = progress[i]
                graduationModel.rewardAmount = progress[i + 1]
                if (i == progress.size - 2) {
                    graduationModel.totalDays = progress[i + 1]
                } else {
                    graduationModel.totalDays = progress[i + 2]
                }
                stages[index].graduationModel = graduationModel
                index ++
            }
        }
    }

    override fun getItemCount(): Int {
        return stages?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewUserExclusiveTask1ViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_new_user_exclusive_task, parent, false)
        val layoutParams = rootView.layoutParams
        val horizontalPadding = YWCommonUtil.dpToPx(32.0f) * 2
        // Three cells share the screen width minus 32dp per side, but no cell is narrower than
        // 94dp; e.g. 1080px at density 3 gives (1080-192)/3 = 296px, above 282px.
        layoutParams.width = if ((YWDeviceUtil.getScreenWidth() - horizontalPadding) / 3 < YWCommonUtil.dpToPx(94.0f)) {
            YWCommonUtil.dpToPx(94.0f)
        } else {
            (YWDeviceUtil.getScreenWidth() - horizontalPadding) / 3
        }
        rootView.layoutParams = layoutParams
        return NewUserExclusiveTask1ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: NewUserExclusiveTask1ViewHolder, position: Int) {
        val stage = stages?.get(position)
        holder.score.text = stage?.score.toString()
        holder.score.typeface = Utility.getTypeface("100", true)
        val text = "+${stage?.experience}" + "经验值"
        holder.experienceText.text = text
        // The first cell's track gets the 2dp radius in the first and fourth corner slots, the
        // last cell's in the middle two, and the others have none; updateProgressBackground
        // repeats this with the emphasis color.
        if (position == 0) {
            holder.progressMax.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(YWCommonUtil.dpToPx(2.0f).toFloat(), 0f, 0f, YWCommonUtil.dpToPx(2.0f).toFloat())
                .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                .build()
        } else if (stages != null && position + 1 == stages?.size) {
            holder.progressMax.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(0f, YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat(), 0f)
                .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                .build()
        } else {
            holder.progressMax.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(YWResUtil.getColor(context, R.color.neutral_surface_medium))
                .build()
        }
        // Status 2 is the only case that shows the icon and fixed text instead of the stage's txt.
        if (stage?.status == 2) {
            holder.statusIcon.visibility = View.VISIBLE
            holder.statusDes.text = "已领"
        } else {
            // Only the first unclaimed stage that is bound sets the scroll position.
            if (!hasScrolled) updateScrollPosition(position)
            holder.statusIcon.visibility = View.GONE
            holder.statusDes.text = stage?.txt
        }

        // Only status 1 gets the upsell text color; every other status gets the medium content
        // color at 48% alpha.
        if (stage?.status == 1) {
            holder.statusDes.setTextColor(YWResUtil.getColor(context, R.color.upsell_content))
        } else {
            holder.statusDes.setTextColor(ResourcesCompat.getColor(context.resources,
                R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
        }
        val graduationModel = stage?.graduationModel
        // Without a model or a score, the track keeps the neutral background set above and the
        // point and fill are left unchanged.
        if (graduationModel == null || userScore == null || graduationModel.totalDays == null) return
        when {
            // The branches test the segment end first, then the midpoint, then the start, so only
            // the highest threshold reached applies. On 200/300/400, a score of 400 colors the
            // whole track, 350 sizes the fill from the midpoint, 250 from the start, and 150 only
            // disables the point. For the last stage rewardAmount equals totalDays, so the first
            // branch takes it and setProgressWidth never divides by zero there.
            userScore!! >= graduationModel.totalDays!! -> {
                updateProgressBackground(position, holder)
            }
            userScore!! >= graduationModel.rewardAmount!! -> {
                holder.point.background = R.drawable.new_user_progress_point_4x4_enable.getDrawableFromRes(context)
                // Before the first measure the width is 0, so sizing waits for post; after that
                // the cached width is used at once and refreshed after layout.
                if (progressWidth == 0) {
                    holder.progressMax.post {
                        holder.recordWidthAndUpdateProgress(this, graduationModel)
                    }
                } else {
                    setProgressWidth(holder, graduationModel)
                    holder.progressMax.post {
                        holder.recordProgressWidth()
                    }
                }
            }
            userScore!! >= graduationModel.progress!! -> {
                holder.point.background = R.drawable.new_user_progress_point_4x4_disable.getDrawableFromRes(context)
                if (progressWidth == 0) {
                    holder.progressMax.post {
                        holder.recordWidthAndUpdateStageProgress(this, position, graduationModel)
                    }
                } else {
                    setStageProgressWidth(position, holder, graduationModel)
                    holder.progressMax.post {
                        holder.recordStageProgressWidth()
                    }
                }
            }
            else -> {
                holder.point.background = R.drawable.new_user_progress_point_4x4_disable.getDrawableFromRes(context)
            }
        }
    }

    /**
     * Stores the laid-out track width for every cell, then sizes this cell's fill from the
     * midpoint.
     */
    private fun NewUserExclusiveTask1ViewHolder.recordWidthAndUpdateProgress(
        adapter: NewUserExclusiveTask1Adapter,
        graduationModel: GraduationModel
    ) {
        progressWidth = progressMax.width
        adapter.setProgressWidth(this, graduationModel)
    }

    /**
     * Stores the laid-out track width for every cell, then sizes this cell's fill from the segment
     * start.
     */
    private fun NewUserExclusiveTask1ViewHolder.recordWidthAndUpdateStageProgress(
        adapter: NewUserExclusiveTask1Adapter,
        position: Int,
        graduationModel: GraduationModel
    ) {
        progressWidth = progressMax.width
        adapter.setStageProgressWidth(position, this, graduationModel)
    }

    /**
     * Refreshes only the shared width; the fill already sized keeps the width it got at bind time.
     */
    private fun NewUserExclusiveTask1ViewHolder.recordProgressWidth() {
        progressWidth = progressMax.width
    }

    private fun NewUserExclusiveTask1ViewHolder.recordStageProgressWidth() {
        progressWidth = progressMax.width
    }

    /**
     * Used when the score reached the segment end: the whole track takes the emphasis color
     * instead of sizing a fill.
     */
    private fun updateProgressBackground(
        position: Int,
        holder: NewUserExclusiveTask1ViewHolder
    ) {
        holder.point.background = R.drawable.new_user_progress_point_4x4_enable.getDrawableFromRes(context)
        if (position == 0) {
            holder.progressMax.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(YWCommonUtil.dpToPx(2.0f).toFloat(), 0f, 0f, YWCommonUtil.dpToPx(2.0f).toFloat())
                .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                .build()
        } else if (stages != null && position + 1 == stages?.size) {
            holder.progressMax.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(0f, YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat(), 0f)
                .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                .build()
        } else {
            holder.progressMax.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                .build()
        }
    }

    private fun setStageProgressWidth(
        position: Int,
        holder: NewUserExclusiveTask1ViewHolder,
        graduationModel: GraduationModel
    ) {
        // Share of the whole segment from start to end, to 3 decimals; e.g. a score of 250 on
        // 200/300/400 gives 50/200 = 0.25, so the fill is a quarter of progressWidth.
        val progress = ((userScore!! - graduationModel.progress!!).toBigDecimal()).divide(
            ((graduationModel.totalDays!! - graduationModel.progress!!).toBigDecimal()),
            3,
            BigDecimal.ROUND_HALF_UP
        ).toFloat()
        // Only the first cell's fill gets the radius in all four slots; the others get it in the
        // middle two only.
        if (position == 0) {
            holder.progress.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat())
                .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                .build()
        } else {
            holder.progress.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(0f, YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat(), 0f)
                .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
                .build()
        }
        val layoutParams = holder.progress.layoutParams
        // If layoutParams is null, no width is set and the fill keeps its size.
        layoutParams?.width = (progressWidth * progress).toInt()
        holder.progress.layoutParams = layoutParams
    }

    private fun setProgressWidth(
        holder: NewUserExclusiveTask1ViewHolder,
        graduationModel: GraduationModel
    ) {
        // The fill starts at the cell's midpoint, so it is 0.5 plus half the share past rewardAmount.
        // For example, (350-300)/(400-300) = 0.5 gives 0.75 times the track width.
        val progress = ((userScore!! - graduationModel.rewardAmount!!).toBigDecimal()).divide(
            ((graduationModel.totalDays!! - graduationModel.rewardAmount!!).toBigDecimal()),
            3,
            BigDecimal.ROUND_HALF_UP
        ).toFloat()


        // Always uses the middle-two-slot shape, since this fill runs past the midpoint.
        holder.progress.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(0f, YWCommonUtil.dpToPx(2.0f).toFloat(), YWCommonUtil.dpToPx(2.0f).toFloat(), 0f)
            .setSolidColor(YWResUtil.getColor(context, R.color.upsell_surface_emphasis))
            .build()
        val layoutParams = holder.progress.layoutParams
        layoutParams?.width = (progressWidth * (0.5 + progress / 2)).toInt()
        holder.progress.layoutParams = layoutParams
    }

    /**
     * If fewer than four cells remain from position, this targets size-3 so that the scroll does
     * not stop short of the row's end; e.g. with 7 stages, position 5 gives 4 and position 2 gives
     * 2.
     */
    fun updateScrollPosition(position: Int) {
        hasScrolled = true
        val remaining = stages?.size?.minus(position) ?: 0
        if (remaining <= 3) {
            // 确保末尾几项完全可见
            scrollPosition = stages?.size?.minus(3) ?: 0
        } else {
            scrollPosition = position
        }
    }

    /**
     * Meant to be read after binding; until a stage whose status is not 2 has been bound, it
     * returns 0.
     */
    fun getScrollPosition(): Int = scrollPosition
}
