/*
 * Renders a role's file card: setData decides from unlockStatus whether the file can be shown,
 * then rebuilds the main info list and, when unlocked, an optional extended list under a divider.
 * Each main row comes from createSingleInfoView, which fills a label and then either a clickable
 * role-identity chip (extra type 1) or plain text, and can fade the row out through
 * setPaintShaderIfIsLastOne. The child views are looked up once in init. Every setData call clears
 * both lists before refilling them, so the same view can be bound again. In the locked state the
 * last row is clipped and faded under the popularity message.
 */
package com.xx.reader.ugc.role.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.ugc.role.RoleActivity
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * All fields are nullable because they are filled by findViewById in init, and callers reach them
 * through safe calls.
 */
class RoleFileInfoView : HookConstraintLayout {

    private var lockText: TextView? = null

    private var unlockByOfficialText : TextView? = null

    private var infoListLayout: LinearLayout? = null

    private var dividerView: View? = null

    private var extendInfoListLayout: LinearLayout? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * Inflating with attachToRoot true returns this view itself, so the apply block searches the
     * children just added.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.xx_role_file_view, this, true).apply {
            lockText = findViewById(R.id.role_file_view_lock)
            unlockByOfficialText = findViewById(R.id.role_file_view_unlock_by_official)
            infoListLayout = findViewById(R.id.role_file_view_info_list)
            dividerView = findViewById(R.id.role_file_view_divider)
            extendInfoListLayout = findViewById(R.id.role_file_view_extend_info_list)
        }
    }

    /**
     * Builds one detached row. The caller supplies LinearLayout params through addView, which is
     * why the layout is inflated with a null parent. isLastOne turns on the fade shader for each
     * text the row shows.
     */
    private fun createSingleInfoView(
        roleId: String,
        info: RoleDocumentBean.FileInfo.Info?,
        isLastOne: Boolean = false
    ): ConstraintLayout {
        return (LayoutInflater.from(context).inflate(R.layout.xx_role_file_single_info_view, null) as ConstraintLayout)
            .apply layout@{
                // descText
                (getViewById(R.id.role_file_single_info_view_desc) as? TextView)?.apply {
                    text = info?.desc
                    // 最后一项绘制渐变颜色
                    if (isLastOne) {
                        // The shader reads currentTextColor, so this row keeps the color from the
                        // layout.
                        setPaintShaderIfIsLastOne(this)
                    }
                }
                // contentText，这里需要分两种情况
                info?.extra?.apply {
                    // The when yields the apply result of the branch it takes. That result is null
                    // only when the branch's target view is not found with the expected type, and
                    // then the fallback below still runs.
                    val result = when (type) {
                        1 -> {
                            // 1为角色身份类型，RoleActivity 里面设置字体颜色 C2

                            (getViewById(R.id.role_file_extra_role_instance_container) as? ConstraintLayout)?.apply {
                                (getViewById(R.id.role_file_extra_role_instance_icon) as? ImageView)?.apply {
                                    YWImageLoader.displayImageWithConfig(this, roleInfoExtra?.iconUrl,
                                        YWImageOptionUtil.getInstance().userIconCircleConfig())
                                }
                                (getViewById(R.id.role_file_extra_role_instance_nickname) as? TextView)?.apply {
                                    // The color must be set before setPaintShaderIfIsLastOne
                                    // below, because the gradient is derived from the current text
                                    // color.
                                    if (context is RoleActivity) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            setCompoundDrawableTintList(
                                                ColorStateList.valueOf((context as RoleActivity).c2Color))
                                        }
                                        setTextColor((context as RoleActivity).c2Color)
                                    }
                                    text = roleInfoExtra?.nickname
                                    if (isLastOne) {
                                        setPaintShaderIfIsLastOne(this)
                                    }
                                }
                                setOnClickListener {
                                    try {
                                        // A context that is not an Activity throws a
                                        // ClassCastException here. That exception, and any failure
                                        // inside excuteURL, is caught, so the click is still
                                        // tracked below.
                                        URLCenter.excuteURL((context as Activity), roleInfoExtra?.qurl)
                                    } catch (e : Exception) {
                                        e.printStackTrace()
                                    }

                                    EventTrackAgent.onClick(it)
                                }
                                // Tags the chip with the "couple" button stat and the role id as
                                // JSON, so clicks report which role they came from.
                                StatisticsBinder.bindStatistical(this, AppStaticButtonStat("couple",
                                    AppStaticUtils.buildKeyValueJson("role_id", roleId)))
                                visibility = View.VISIBLE
                            }
                        }
                        else -> {
                            // 其他类型按文字形式处理
                            (getViewById(R.id.role_file_extra_role_instance_container) as? ConstraintLayout)?.apply {
                                visibility = View.GONE
                            }
                            (getViewById(R.id.role_file_single_info_view_text) as? TextView)?.apply {
                                text = info?.text
                                if (isLastOne) {
                                    setPaintShaderIfIsLastOne(this)
                                }
                                visibility = View.VISIBLE
                            }
                        }
                    }
                    // For type 1 the plain text view is left as the layout defines it; only the
                    // else branch and the fallback make it visible.
                    if (result != null) {
                        return@layout
                    }
                }

                // 兜底兼容数据显示问题
                (getViewById(R.id.role_file_extra_role_instance_container) as? ConstraintLayout)?.apply {
                    visibility = View.GONE
                }
                (getViewById(R.id.role_file_single_info_view_text) as? TextView)?.apply {
                    text = info?.text
                    if (isLastOne) {
                        setPaintShaderIfIsLastOne(this)
                    }
                    visibility = View.VISIBLE
                }
            }
    }

    /**
     * Paints a vertical gradient from y 0 to y textSize, from the current text color at alpha 1f
     * to the same color at alpha 0f, as passed to adjustColorAlpha. CLAMP keeps everything below
     * one text height at the end color, so text fades out downward. For example, with a 14sp font
     * the fade spans the first line's height.
     */
    private fun setPaintShaderIfIsLastOne(it: TextView) {
        val startColor = it.currentTextColor.adjustColorAlpha(1f)
        val endColor = it.currentTextColor.adjustColorAlpha(0f)
        it.paint.shader = LinearGradient(0f, 0f, 0f,
            it.textSize, intArrayOf(startColor, endColor), floatArrayOf(0f, 1f), Shader
                .TileMode.CLAMP)
    }

    @SuppressLint("SetTextI18n")
    fun setData(roleId: String, data: RoleDocumentBean.FileInfo) {
        // Statuses 3 to 8 inclusive show the file. Any other value, including 0 or negative ones,
        // falls to the locked branch.
        if (data.unlockStatus in 3..8) {
            // 可显示档案
            lockText?.visibility = View.GONE
            unlockByOfficialText?.apply {
                // Only statuses 3 and 4 show the unlocked-by-official label; 5 to 8 hide it.
                visibility = if (data.unlockStatus == 3 || data.unlockStatus == 4) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            // Clearing first keeps rows from piling up when setData is called again.
            infoListLayout?.removeAllViews()
            // Here isLastOne is left at its default false, so unlocked rows never fade.
            data.infoList?.forEachIndexed { index, info ->
                val contentView = createSingleInfoView(roleId, info)

                val params = (LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                // Inside the loop infoList is non-null, so this compares with size - 1. With 3
                // rows, indices 0 and 1 get the 6dp gap and index 2 gets none.
                if (index != (data.infoList?.let { it.size - 1 } ?: 0)) {
                    params.bottomMargin = YWCommonUtil.dpToPx(6f)
                }
                infoListLayout?.addView(contentView, params)
            }
            infoListLayout?.visibility = View.VISIBLE

            dividerView?.apply {
                // The divider background is rebuilt on every unlocked bind as palette_neutral_100
                // at alpha factor 0.2f.
                val color = YWResUtil.getColor(context, R.color.palette_neutral_100).adjustColorAlpha(0.2f)
                background = ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(color).build()
            }
            val extendInfoList = data.extendInfoList
            // A null or empty extended list gives the main list a 16dp bottom margin and hides the
            // divider. Otherwise the margin is 10dp and the divider sits between the two lists.
            if (extendInfoList.isNullOrEmpty()) {
                (infoListLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
                    YWCommonUtil.dpToPx(16f)
                dividerView?.visibility = View.GONE
                extendInfoListLayout?.removeAllViews()
                extendInfoListLayout?.visibility = View.GONE
            } else {
                (infoListLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
                    YWCommonUtil.dpToPx(10f)

                dividerView?.visibility = View.VISIBLE

                extendInfoListLayout?.removeAllViews()
                // Extended rows reuse the single-row layout but only set desc and text. They
                // ignore extra, get no chip and no fade, and leave visibility as the layout
                // defines it.
                extendInfoList.forEachIndexed { index, infoBean ->
                    val contentView = LayoutInflater.from(context).inflate(R.layout.xx_role_file_single_info_view,
                        null) as ConstraintLayout
                    (contentView.getViewById(R.id.role_file_single_info_view_desc) as? TextView)?.apply {
                        text = infoBean?.desc
                    }
                    (contentView.getViewById(R.id.role_file_single_info_view_text) as? TextView)?.apply {
                        text = infoBean?.text
                    }

                    val params = (LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                    // Same spacing rule as the main list: 6dp under each row except the last.
                    if (index != extendInfoList.size - 1) {
                        params.bottomMargin = YWCommonUtil.dpToPx(6f)
                    }
                    extendInfoListLayout?.addView(contentView, params)
                }

                extendInfoListLayout?.visibility = View.VISIBLE
            }
        } else {
            // 不可显示档案
            lockText?.text = "还差" + data.needPopularityValue + "人气值可解锁"
            lockText?.visibility = View.VISIBLE

            unlockByOfficialText?.visibility = View.GONE

            dividerView?.visibility = View.GONE

            extendInfoListLayout?.removeAllViews()
            extendInfoListLayout?.visibility = View.GONE

            infoListLayout?.removeAllViews()
            // The last row is passed isLastOne true so its texts fade out.
            data.infoList?.forEachIndexed { index, info ->
                val contentView = createSingleInfoView(roleId, info,
                    index == (data.infoList?.let { it.size - 1 } ?: 0))

                // Non-last rows wrap their content, while the last row is fixed at 14dp tall. This
                // clips it to roughly one line, which the fade then hides. With 4 rows, only index
                // 3 gets 14dp.
                val params = (LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        if (index != (data.infoList?.let { it.size - 1 } ?: 0)) {
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        } else {
                            YWCommonUtil.dpToPx(14f)
                        }))
                if (index != (data.infoList?.let { it.size - 1 } ?: 0)){
                    params.bottomMargin = YWCommonUtil.dpToPx(6f)
                }
                infoListLayout?.addView(contentView, params)
            }
            (infoListLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.
                bottomMargin = YWCommonUtil.dpToPx(10f)
            infoListLayout?.visibility = View.VISIBLE
        }
    }
}
