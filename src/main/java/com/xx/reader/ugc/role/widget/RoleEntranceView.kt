/*
 * Builds a row of role cards from a RoleEntranceModel and lays them out according to how many
 * roles there are. setData clears the inner LinearLayout, then fills it with cards made by
 * createRoleView, plus a trailing "more" button when there are three or more roles. Each card and
 * the more button open a URL through URLCenter when tapped, then report the click to
 * EventTrackAgent. StatisticsBinder ties each view to its exposure and click statistics. The
 * container and scroll view are looked up once in the constructors, and setData relies on them.
 */
package com.xx.reader.ugc.role.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class RoleEntranceView : HookConstraintLayout {

    private var scrollView:HorizontalScrollView? = null
    /**
     * Holds every card that setData adds; it is emptied at the start of each setData call.
     */
    private var container:LinearLayout? = null

    /**
     * All three constructors inflate the same layout attached to this view and cache the two child
     * views, so whichever one the framework uses, setData finds the container.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.xx_role_entrance_view, this, true)
        scrollView = findViewById(R.id.horizontalScrollView)
        container = findViewById(R.id.viewContainer)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.xx_role_entrance_view, this, true)
        scrollView = findViewById(R.id.horizontalScrollView)
        container = findViewById(R.id.viewContainer)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.xx_role_entrance_view, this, true)
        scrollView = findViewById(R.id.horizontalScrollView)
        container = findViewById(R.id.viewContainer)
    }

    /**
     * Picks one of four layouts by role count: none hides the view, one card spans the width with
     * its arrow shown, two cards share the width, and three or more get fixed-width cards followed
     * by a more button.
     */
    @SuppressLint("SetTextI18n")
    fun setData(activity: Activity,model: RoleEntranceModel) {
        // Clearing first keeps cards from piling up when setData is called again for new data.
        container?.removeAllViews()
        // A null role list counts as zero, so the whole entrance is hidden.
        val size = model.roles?.size ?: 0
        if (size == 0) {
            this.visibility = View.GONE
        } else if (size == 1) {
            // 单个直接展示完整的
            val view = createRoleView(activity,model.roles?.get(0))
            val arrowIcon = view?.findViewById<ImageView>(R.id.single_role_view_right)
            arrowIcon?.visibility = View.VISIBLE
            // Screen width minus 16dp padding on both sides; e.g. 1080px at density 3 gives 1080 -
            // 96 = 984. getDimension2 yields a float, hence toInt below.
            val width = YWDeviceUtil.getScreenWidth() - 2 * YWResUtil.getDimension2(context,R.dimen.common_dp_16)
            val lp = LinearLayout.LayoutParams(width.toInt(),ViewGroup.LayoutParams.WRAP_CONTENT)
            container?.addView(view,lp)
            this.visibility = View.VISIBLE
        } else if (size == 2) {
            // 2个直接展示完整的
            var view:View?
            model.roles?.forEachIndexed { index, role ->
                view = createRoleView(activity,role)
                val arrowIcon = view?.findViewById<ImageView>(R.id.single_role_view_right)
                arrowIcon?.visibility = View.GONE
                // Two cards plus one 12dp gap fill the padded width; e.g. (1080 - 96 - 36) / 2 =
                // 474 each, and only the first card gets the 36px right margin.
                val width = (YWDeviceUtil.getScreenWidth() - YWCommonUtil.dpToPx(16F) * 2 - YWCommonUtil.dpToPx(12F)) / 2
                val lp = LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT)
                if (index == 0) {
                    lp.rightMargin = YWCommonUtil.dpToPx(12F)
                }
                container?.addView(view,lp)
            }
            this.visibility = View.VISIBLE
        } else {
            // 多个时全部横向排列，末尾加一个“更多按钮”
            var view:View?
            model.roles?.forEachIndexed { index, role ->
                view = createRoleView(activity,role)
                val arrowIcon = view?.findViewById<ImageView>(R.id.single_role_view_right)
                arrowIcon?.visibility = View.GONE
                // Each card is half the padded width minus the gap; e.g. (1080 - 96) / 2 - 36 =
                // 456, and every card keeps a 36px right margin, so two cards fill 984px and the
                // rest scroll in.
                val width = (YWDeviceUtil.getScreenWidth() - YWCommonUtil.dpToPx(16F) * 2)/2 - YWCommonUtil.dpToPx(12F)
                val lp = LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.rightMargin = YWCommonUtil.dpToPx(12F)
                container?.addView(view,lp)
            }
            // 更多按钮
            val moreView = LayoutInflater.from(context).inflate(R.layout.xx_role_entrance_role_list_view,null) as ConstraintLayout?
            moreView?.findViewById<TextView>(R.id.role_list_view_count)?.text = "共${model.count}位"
            moreView?.setOnClickListener {
                onMoreClick(activity,model,it)
            }
            moreView?.let {
                // The more button's statistics carry the first role's roleId.
                val json = AppStaticUtils.buildBidJson(model.roles?.get(0)?.roleId)
                StatisticsBinder.bindStatistical(moreView,AppStaticButtonStat("more_role",json))
            }
            // Added without explicit params, so the container's default LinearLayout params apply.
            container?.addView(moreView)
            this.visibility = View.VISIBLE
        }
    }

    private fun createRoleView(activity: Activity,role: Role?): ConstraintLayout? {
        // Inflated with no parent, so setData must supply the LayoutParams when adding the card.
        val view = LayoutInflater.from(context).inflate(R.layout.xx_role_entrance_single_role_view,null) as ConstraintLayout?

        // 头像
        val imgView = view?.findViewById<ImageView>(R.id.single_role_view_avatar)
        val options = YWImageOptionUtil.getInstance().userIconCircleConfig()
        YWImageLoader.displayImageWithConfigAndProgress(imgView, role?.avatarUrl, options)

        // name
        view?.findViewById<TextView>(R.id.single_role_view_name)?.text = role?.name

        // type
        view?.findViewById<TextView>(R.id.single_role_view_type)?.text = role?.getTypeText()

        // popularity
        view?.findViewById<TextView>(R.id.single_role_view_popularity)?.apply {
            typeface = Utility.getTypeface("100", true)
            text = role?.popularity.toString()
        }

        // click
        view?.setOnClickListener {
            onRoleClick(activity,role,it)
        }

        // 曝光
        view?.let{
            // Binds exposure and click statistics with both roleId and id for this card.
            val json = AppStaticUtils.buildBidKeyValueJson(role?.roleId,"role_id",role?.id)
            StatisticsBinder.bindStatistical(it,AppStaticButtonStat("role",json))
        }

        return view
    }

    private fun onRoleClick(activity: Activity, role: Role?, v: View) {
        // A failing URL is only logged; the click is still tracked below.
        try {
            URLCenter.excuteURL(activity, role?.linkUrl)
        } catch (e: Exception){
            e.printStackTrace()
        }
        EventTrackAgent.onClick(v)
    }

    private fun onMoreClick(activity: Activity,model: RoleEntranceModel, v: View) {
        try {
            URLCenter.excuteURL(activity, model.url)
        } catch (e: Exception){
            e.printStackTrace()
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * All fields default to empty values, so a model with no roles is valid and hides the view.
     */
    class RoleEntranceModel(val roles: List<Role>? = null, val count: Int = 0,val url:String? = null)
    class Role(val id: String? = null,
               val roleId: String? = null,
               val name: String? = null,
               val type: Int? = null,
               val avatarUrl: String? = null,
               val popularity: Int? = null,
               val linkUrl: String? = null) {

        fun getTypeText():String {
            // Codes 1 to 7 map to fixed labels; null or any other code gives the fallback label.
            return when(type) {
                1 -> "主角"
                2 -> "配角"
                3 -> "旁白"
                4 -> "男主"
                5 -> "女主"
                6 -> "男配"
                7 -> "女配"
                else -> "其他"
            }
        }
    }
}
