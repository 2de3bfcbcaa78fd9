/*
 * Shows a medal detail dialog. The constructor inflates the layout when no dialog exists yet,
 * binds the name, content, icon, date and close views, starts loading the icon from url with the
 * medal image config, and tags the dialog for statistics as medal_detail. Callers then fill in the
 * text through the three setters, each of which accepts null.
 */
package com.xx.reader.main.usercenter.medal

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class XXUserCenterMedalDialog(context: Activity?, url: String) : BaseDialog() {

    //图标
    private val iconView: View

    //名字
    private val nameView: TextView

    //内容
    private val contentView: TextView

    //日期
    private val dateView: TextView

    //关闭
    private val closeView: View

    init {
        // Inflates the layout only when dialog is not yet set. The view lookups below must come
        // after it.
        dialog ?: initDialog(
            context,
            null,
            R.layout.xx_user_center_medal_dialog,
            0,
            false
        )
        nameView = findViewById(R.id.tv_medal_name) as TextView
        contentView = findViewById(R.id.tv_medal_content) as TextView
        iconView = findViewById(R.id.iv_medal_icon) as ImageView
        closeView = findViewById(R.id.close_user_center_medal) as ImageView
        // Closing dismisses the dialog first, then reports the click to event tracking.
        closeView.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)

        }
        // The icon request starts inside the constructor, before any of the text setters are
        // called.
        YWImageLoader.displayImageWithConfigAndProgress(iconView,url ,YWImageOptionUtil.getInstance().medalConfig())
        dateView = findViewById(R.id.tv_medal_date) as TextView
        setStatistical(AppStaticDialogStat("medal_detail"))
    }

    fun setMedalName(name: String?) {
        nameView.text = name
    }

    fun setMedalContent(content: String?) {
        contentView.text = content
    }

    fun setMedalDate(date: String?) {
        dateView.text = date
    }

}
