/*
 * Tells an old user that migration succeeded and offers to open MigrationWelfareActivity or to
 * close. onCreate clears the window background and inflates the layout. It then wires both buttons
 * to dismiss and report the click, and binds exposure statistics to the root view and click
 * statistics to the welfare button.
 */
package com.xx.reader.main.usercenter.olduser

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookDialog
import com.xx.reader.R
import android.view.View

class MigrationSuccessDialog(private val ctx: Context): HookDialog(ctx) {
    private var closeView: View? = null
    private var welfareButton: TextView? = null
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews()
    }

    private fun initViews() {
        setContentView(R.layout.xx_dialog_olduser_migration_success)
        closeView = findViewById(R.id.old_user_migration_close)
        welfareButton = findViewById(R.id.old_user_migration_check_welfare)
        rootView = findViewById(R.id.xx_olduser_migration_dialog_rootview)

        welfareButton?.setOnClickListener { view ->
            context.startActivity(Intent(context, MigrationWelfareActivity::class.java))
            dismiss()
            EventTrackAgent.onClick(view)
        }

        closeView?.setOnClickListener { view ->
            dismiss()
            EventTrackAgent.onClick(view)
        }

        //曝光统计
        StatisticsBinder.bindStatistical(rootView, AppStaticDialogStat("user_remove"))

        //点击统计
        StatisticsBinder.bindStatistical(welfareButton, AppStaticButtonStat("view_benefits"))
    }

}
