/*
 * Binds a list item that asks the user to turn on system notifications. The open button and the
 * close icon each get a click handler and a statistics tag. The open button goes straight to the
 * system notification settings, while the close icon first shows a confirmation dialog. In that
 * dialog, the negative choice tells the activity-scoped view model to close the switch, and the
 * positive choice opens the settings instead.
 */
package com.xx.reader.main.usercenter.mymsg.item

import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NotificationsUtils
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.AlertDialog
import com.xx.reader.R
import com.xx.reader.main.usercenter.mymsg.entity.NotificationBean
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgNotificationViewModel

class XXMyMsgNotificationSwitchViewItem :
    BaseCommonViewBindItem<NotificationBean>() {

    /**
     * Either view may be missing; a layout without it just skips that binding, and the method
     * returns true in every case.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        (holder.getView(R.id.switch_btn) as TextView?)?.let {
            it.setOnClickListener {
                NotificationsUtils.openNotificationSetting(activity)
            }
            StatisticsBinder.bind(
                it,
                AppStaticButtonStat("notice_open")
            )
        }

        (holder.getView(R.id.switch_close) as ImageView?)?.let {
            it.setOnClickListener {
                createAlertDialog(activity).show()
            }
            StatisticsBinder.bind(
                it,
                AppStaticButtonStat("notice_close")
            )
        }
        return true
    }

    private fun createAlertDialog(activity: FragmentActivity): AlertDialog {
        // Scoped to the activity, so every caller using this activity gets the same view model
        // instance.
        val model = ViewModelProvider(activity).get(XXMyMsgNotificationViewModel::class.java)
        // A new dialog is built on each click, and only the cancel choice records the refusal
        // through the view model.
        return AlertDialog.Builder(activity)
            .setTitle("你可能错过重要消息")
            .setMessage("开启消息通知，不错过互动消息")
            .setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
                model.closeNotificationSwitch()
            })
            .setPositiveButton("打开通知", DialogInterface.OnClickListener { _, _ ->
                NotificationsUtils.openNotificationSetting(activity)
            })
            .create()
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_my_msg_notification_switch
    }

    companion object
}
