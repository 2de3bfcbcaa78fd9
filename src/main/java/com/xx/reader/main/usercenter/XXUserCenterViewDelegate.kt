/*
 * Supplies the user center page layout to the base page frame and wires up its top-bar views and
 * background. initRootView must run before updateBackground, because it assigns the lateinit
 * outFrame. updateBackground reads night mode each time it is called, so calling it again
 * re-applies the matching drawable.
 */
package com.xx.reader.main.usercenter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.MainPageUtil

class XXUserCenterViewDelegate(context: Context?) : BasePageFrameViewDelegate(context){

    companion object

    /** 日间/夜间*/
    var nightModeBtn: ImageView? = null
        private set
    /**
     * Looked up and hidden in initRootView. Unlike the buttons, it is not exposed.
     */
    private var nightModeFollow: View? = null

    /** 设置*/
    var settingBtn: ImageView? = null
        private set
    var settingRedTipIv: ImageView? = null
        private set
    lateinit var outFrame: ImageView

    /**
     * Names the page layout, the id of its list container and the id of the swipe-refresh view
     * that the base frame uses.
     */
    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_host_user_center_page_new_layout,
            R.id.list_layout
        ).setSwipeRefreshId(R.id.pull_down_list)
            .build()
    }

    override fun initRootView(contentView: View) {
        nightModeBtn = contentView.findViewById<ImageView>(R.id.nightmode_btn)
        nightModeFollow = contentView.findViewById(R.id.nightmode_follow)
        // Hidden right after lookup. If the view is absent, the safe call leaves it null and
        // nothing happens.
        nightModeFollow?.visibility = View.GONE
        StatisticsBinder.bind(nightModeBtn, AppStaticButtonStat("day_or_night_mode"))

        settingBtn = contentView.findViewById<ImageView>(R.id.setting_btn)
        StatisticsBinder.bind(settingBtn, AppStaticButtonStat("set"))
        settingRedTipIv = contentView.findViewById<ImageView>(R.id.setting_red_tip_iv)
        // Skipped when the base frame has no swipe-refresh layout.
        swipeRefreshLayout?.run {
            setRefreshAnimationStyle(3)
            MainPageUtil.configRefreshView(this)
        }
        outFrame = contentView.findViewById<ImageView>(R.id.out_frame)
        updateBackground()

        MainPageUtil.bindBgViewToTarget(swipeRefreshLayout, outFrame, recyclerView)

    }

    fun updateBackground() {
        val outFrame = this.outFrame
        if(NightModeUtil.isDarkMode()){
            outFrame.setBackgroundResource(R.drawable.xx_host_user_center_bg_dark)
        }else{
            outFrame.setBackgroundResource(R.drawable.xx_host_user_center_bg_light)
        }
    }
}
