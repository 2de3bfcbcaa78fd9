/*
 * Shows the reward page for users whose accounts were migrated. On creation it wires up the views,
 * asks MigrationViewModel for the user's reward data and watches the result. A good answer shows
 * the main content, builds the greeting and one row per reward, and binds reward type 4 to a
 * separate badge area. Each receive button claims its reward type and, on success, disables itself
 * and opens a dialog. A type 3 row shown while the first-save flag is set starts a recharge
 * instead, and onResume reloads the page when that returns.
 */
package com.xx.reader.main.usercenter.olduser

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.web.js.JSPay
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.common.ui.widget.CommonDialog
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class MigrationWelfareActivity : ReaderBaseActivity() {

    private lateinit var backBtn: View
    private lateinit var dataInfo: TextView
    private lateinit var badgeViewGroup: LinearLayout
    private lateinit var badgeIcon: ImageView
    private lateinit var badgeReceive: TextView
    private lateinit var welfareList: LinearLayout
    private lateinit var mainGroup: View
    private lateinit var emptyView: EmptyView

    /**
     * True when the latest successful load reported isFirstSave == 1; it decides whether type 3
     * rows become recharge buttons.
     */
    private var firstSave = false

    /**
     * Raised when a recharge is launched and cleared by onResume, which then reloads once so the
     * rows reflect the charge.
     */
    private var chargePending = false

    private val TAG = "MigrationWelfareActivity"

    private val welcomeText = "欢迎来到云杉阅读，"

    private val joinDaysFormat = "自%s来到云杉，感谢你%s天的陪伴！"

    private val noticeText = "\n重新启航的云杉，将迎来新的改变，期待与您一同书写新的故事；" +
            "同时，当前的云杉阅读还不是最完美的完全体，更多功能正在逐步上线中，欢迎您反馈宝贵的建议！" +
            "\n如您对账户迁移有任何疑问或遇到无法解决的问题，请与客服联系，客服反馈渠道为【我的->帮助与反馈->联系在线客服】，" +
            "或直接拨打客服电话：010-00000000，我们将尽快为您解决问题。"

    /**
     * Created on first use, once the activity exists; ViewModelProvider keyed on this activity
     * hands back the same view model on every call.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this)[MigrationViewModel::class.java]
    }

    private fun getViewModel(): MigrationViewModel {
        return viewModelLazy.value
    }

    /**
     * Only the first type 4 item goes to the badge, and the first type 5 item is placed at the top
     * of the list; other types keep their order. Example: types [3,5,4,1,5] give badge 4 and rows
     * 5, 3, 1, so the second type 5 gets no row.
     */
    private fun bindWelfareList(list: List<Welfare>) {
        //单独拿出徽章福利
        list.firstOrNull { it.welfareType == 4 }?.let {
            bindBadge(it)
        }

        //快速遍历去除掉徽章福利，并填充权益数据
        val mList = ArrayList<Welfare>()

        list.firstOrNull { it.welfareType == 5 }?.let {
            mList.add(it)
        }

        list.forEach {
            if (it.welfareType != 4 && it.welfareType != 5)
                mList.add(it)
        }

        mList.forEach {
            addWelfareItem(it)
        }
    }

    /**
     * Inflates one row with no parent and appends it to welfareList with a 16dp top margin, so
     * rows stack in call order.
     */
    private fun addWelfareItem(welfare: Welfare) {
        val itemView = LayoutInflater.from(this).inflate(
            R.layout.xx_viewholder_migration_welfare_item,
            null,
            false
        )

        val icon = itemView.findViewById<ImageView>(R.id.viewholder_migration_welfare_icon)
        val title = itemView.findViewById<TextView>(R.id.viewholder_migration_welfare_title)
        val subtitle = itemView.findViewById<TextView>(R.id.viewholder_migration_welfare_content)
        val btn = itemView.findViewById<TextView>(R.id.viewholder_migration_welfare_receive)

        // Type 5 rows get their own background drawable; every other row gets a 12dp rounded fill
        // in container2, matching the badge area.
        if (welfare.welfareType == 5) {
            itemView.background = ContextCompat.getDrawable(
                getContext(),
                R.drawable.shape_bg_migration_limited_time_welfare
            )
        } else {
            itemView.background =
                ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                    YWResUtil.getColor(
                        this,
                        R.color.container2
                    )
                ).setCornerRadius(YWCommonUtil.dpToPx(12f)).build()
        }
        YWImageLoader.loadImage(icon, welfare.url)
        title.text = welfare.welfareDesc
        subtitle.text = welfare.sonDesc
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        params.topMargin =
            YWResUtil.getDimension2(context, R.dimen.common_dp_16).toInt()
        welfareList.addView(itemView, params)

        // Computed once while the row is built, from firstSave as set by the current load; the
        // click listener captures this value.
        val isChargeVoucher =
            welfare.welfareType == 3 && firstSave
        // hasGet == 1 marks a claimed reward; a claimed type 5 row shows the free-period-on text
        // with no button background. Unclaimed rows stay enabled, and a recharge row is relabelled
        // and tagged for statistics.
        if (welfare.hasGet == 1) {
            btn.text = "已领取"
            btn.isEnabled = false
            if (welfare.welfareType == 5) {
                btn.text = "限免已开启"
                btn.background = null
                btn.setTextColor(
                    YWResUtil.getColor(
                        getContext(),
                        R.color.primary0
                    )
                )
            }
        } else {
            btn.text = "领取"
            if (isChargeVoucher) {
                btn.text = "充值"
                StatisticsBinder.bindStatistical(btn, AppStaticButtonStat("recharge"))
            }
        }

        // Recharge rows open payment instead of claiming; a claim updates this same button once it
        // succeeds.
        btn.setOnClickListener {
            if (isChargeVoucher) {
                startRecharge()
            } else {
                receiveWelfare(welfare, btn)
            }
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * An unclaimed badge keeps the label from its layout; its button claims through
     * receiveWelfare, just like the list rows.
     */
    private fun bindBadge(welfare: Welfare) {
        YWImageLoader.loadImage(badgeIcon, welfare.url)
        if (welfare.hasGet == 1) {
            badgeReceive.text = "已领取"
            badgeReceive.isEnabled = false
        }
        badgeReceive.setOnClickListener {
            receiveWelfare(welfare, badgeReceive)
            EventTrackAgent.onClick(it)
        }
    }


    /**
     * Removes earlier rows first, so a retry or a post-recharge reload does not duplicate them;
     * the badge area is not cleared, only rebound.
     */
    private fun loadData() {
        welfareList.removeAllViews()
        getViewModel().loadOldUserWelfare().observe(this) {
            if (it.code == 0) {
                showMainContent()

                // A code-0 answer without data is an answer whose values are all missing.
                val response = it.data ?: OldUserWelfareResponse()
                showJoinInfo(response)

                // Set before bindWelfareList below, because addWelfareItem reads it while building
                // each row.
                firstSave = response.isFirstSave == 1

                // A null list adds no rows and leaves the badge as it was.
                response.infos?.let { welfareList ->
                    bindWelfareList(welfareList)
                }

            } else {
                showFailedView()
            }
        }
    }

    /**
     * Looks up every view before loadData, since the observer callbacks write to them; the content
     * and the empty view both start hidden until the first answer arrives.
     */
    private fun initView() {

        backBtn = findViewById(R.id.migration_welfare_title_back)

        dataInfo = findViewById(R.id.migration_welfare_acknowledgement_content)

        badgeViewGroup = findViewById(R.id.migration_welfare_badge_layout)
        badgeIcon = findViewById(R.id.migration_welfare_badge)
        badgeReceive = findViewById(R.id.migration_welfare_badge_receive)

        welfareList = findViewById(R.id.migration_welfare_list)

        emptyView = findViewById(R.id.migration_emptyview)
        mainGroup = findViewById(R.id.migration_main_group)

        mainGroup.visibility = View.GONE
        emptyView.visibility = View.GONE

        emptyView.setContentText("网络异常，请重新加载")
        emptyView.setButtonText("重新加载")
        // The retry button reruns the whole load, which also shows the content again on success.
        emptyView.setButtonClickListener {
            loadData()
            EventTrackAgent.onClick(it)
        }

        badgeViewGroup.background = ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
            YWResUtil.getColor(
                this,
                R.color.container2
            )
        ).setCornerRadius(YWCommonUtil.dpToPx(12f)).build()


        backBtn.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }

        loadData()
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("remove_activity"))
    }


    /**
     * Success needs both the outer code and data.code to be 0, which also means data is non-null
     * for the dialog. A missing welfareType is sent as -1. Code 900000 shows a network toast; any
     * other failure shows the server msg, or a default text when msg is empty.
     */
    private fun receiveWelfare(welfare: Welfare, btnView: TextView) {
        getViewModel().receiveWelfare(welfare.welfareType ?: -1).observe(this) {
            if (it.code == 0 && it.data?.code == 0) {
                btnView.text = "已领取"
                btnView.isEnabled = false
                showReceiveDialog(it.data!!, welfare)
            } else {
                if (it.code == 900000) {
                    ReaderToast.makeTextWithMessage(getContext(), "网络异常，请检查网络", 1).show()

                } else {
                    ReaderToast.makeTextWithMessage(
                        getContext(),
                        if (TextUtils.isEmpty(it.msg)) "领取失败" else it.msg,
                        1
                    ).show()
                }
            }
        }
    }


    /**
     * The result always begins with the welcome text and ends with the notice text. The join
     * sentence goes in between only when joinTime is non-empty and days is at least 1. Example:
     * with days 30, the sentence is formatted in, and the last "30" in the text, two characters
     * long, gets the secondary0 color, as does the first match of joinTime.
     */
    private fun showJoinInfo(response: OldUserWelfareResponse) {

        val totalMsg = welcomeText

        val infoMsg = SpannableStringBuilder(totalMsg)

        val spanInfo: String

        if (!TextUtils.isEmpty(response.joinTime) && (response.days ?: -1) >= 1) {
            spanInfo = String.format(joinDaysFormat, response.joinTime, response.days)

            infoMsg.append(spanInfo)

            val flagInfoMsg = infoMsg.toString()

            // Inside this branch joinTime and days are both set, so the zero fallbacks here and in
            // the span ends are never taken.
            val timeIndex = if (response.joinTime != null) flagInfoMsg.indexOf(
                response.joinTime!!
            ) else 0
            // the day count follows the join time, so search from the end to avoid matching digits inside the date
            val daysIndex =
                if (response.days != null) flagInfoMsg.lastIndexOf(response.days.toString()) else 0

            val color = YWResUtil.getColor(
                this,
                R.color.secondary0
            )
            infoMsg.setSpan(
                ForegroundColorSpan(color),
                timeIndex,
                timeIndex + if (response.joinTime != null) response.joinTime!!.length else 0,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            infoMsg.setSpan(
                ForegroundColorSpan(color),
                daysIndex,
                daysIndex + if (response.days != null) response.days.toString().length else 0,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            infoMsg.append(noticeText)

        } else {
            infoMsg.append(noticeText)
        }

        dataInfo.text = infoMsg
    }

    /**
     * Server texts replace the default title and content when present; the statistics tag is added
     * after the dialog shows and carries the reward's converted type.
     */
    private fun showReceiveDialog(response: ReceiveWelfareResponse, welfare: Welfare) {
        CommonDialog.Builder(this)
            .setMainTitle(response.mainDesc ?: "领取成功")
            .setContent(response.sonDesc ?: "请前往「我的」-「我的账户」查收。")
            .setPositiveButton("确定", null).setCloseVisible(true)
            .setAfterShow {
                it.setStatistical(AppStaticDialogStat("receive_activity_rewards", "{type:" + welfare.convertX5Type() + "}"))
            }
            .build().show()
    }

    /**
     * Content and empty view are always toggled together, so exactly one of them is visible after
     * any load answer.
     */
    private fun showFailedView() {
        mainGroup.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    private fun showMainContent() {
        mainGroup.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    /**
     * The flag is raised before payment starts, so the onResume that follows the payment screen
     * triggers a reload.
     */
    private fun startRecharge() {
        chargePending = true
        JSPay(this).startCharge(this, 0, "", "cz007")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xx_activity_migration_welfare)
        initView()
    }

    /**
     * Clearing the flag before reloading makes each recharge reload only once; the first onResume
     * after creation skips this because the flag starts false.
     */
    override fun onResume() {
        super.onResume()
        if (chargePending) {
            //充值完了，重新刷新一次数据
            chargePending = false
            loadData()
        }
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Shows the progress dialog for the given string resource through ProgressDialogHelper.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }
}
