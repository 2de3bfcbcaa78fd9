/*
 * Renders the new-user login section of the exclusive page: a task-validity countdown, a welfare
 * picture, a rules link and three task slots. The constructor starts a main-thread Handler that
 * ticks once a minute. bindItem looks up the views, wires listeners and statistics, then sends
 * each task in the item data to a slot's bind method based on its numeric type. Clicking a task
 * button either navigates or, when a reward is claimable, queues a network claim. parseExperience
 * then parses the response, and on the UI thread the task's status is changed and its button
 * redrawn; the first two slots also redraw their stage lists, and a level-up dialog may appear.
 */
package com.xx.reader.newuser.exclusivepage.item

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.bookshelf.ui.XXUpgradeSuccessDialog
import com.xx.reader.launch.CommonAgreementDialog
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.adapter.NewUserExclusiveTask1Adapter
import com.xx.reader.newuser.exclusivepage.adapter.NewUserExclusiveTask2Adapter
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveData
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveTask
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExperienceBean
import com.xx.reader.ugc.task.NewUserBatchObtainTask
import com.xx.reader.ugc.task.NewUserSingleObtainTask
import com.xx.reader.widget.XXBookTimeItemTitlePartView
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONException
import org.json.JSONObject

/**
 * The page framework binds this item into a CommonViewHolder. The item is also its own
 * Handler.Callback, so countdown ticks arrive in handleMessage. The view fields below stay null
 * until bindItem runs, and each bind assigns them again.
 */
class NewUserLoginViewItem(
    private var viewModel: XXNewUserExclusivePageViewModel,
    data: NewUserExclusiveData
) : BaseCommonViewBindItem<NewUserExclusiveData>(data), Handler.Callback {

    private var timeView: XXBookTimeItemTitlePartView? = null

    private var loginPic: ImageView? = null

    private var task1Title: TextView? = null

    private var task1Progress: TextView? = null

    private var task1Desc: TextView? = null

    private var task1Status: TextView? = null

    private var task1Recycler: RecyclerView? = null

    private var task1Adapter: NewUserExclusiveTask1Adapter? = null

    private var task2Title: TextView? = null

    private var task2Progress: TextView? = null

    private var task2Desc: TextView? = null

    private var task2Status: TextView? = null

    private var task2Recycler: RecyclerView? = null

    private var task2Adapter: NewUserExclusiveTask2Adapter? = null

    private var task3Title: TextView? = null

    private var task3Progress: TextView? = null

    private var task3Desc: TextView? = null

    private var task3Status: TextView? = null

    private var moreWelfareText: TextView? = null

    private var gradientView: View? = null

    private var ruleLayout: RelativeLayout? = null

    private var ruleText: TextView? = null

    private var ruleDivider: View? = null

    /**
     * Remaining task validity in seconds, lowered by 60 on each tick; it stays 0 when the data
     * carries no countdown.
     */
    private var countdownSeconds: Long = 0L

    /**
     * Bound to the main looper so ticks run on the UI thread and may touch timeView; only messages
     * with what 1001 are handled.
     */
    private val handler = Handler(Looper.getMainLooper(), this)

    companion object {

    }

    init {
        // countdown arrives in milliseconds, so 7,200,000 becomes 7200 seconds.
        data.countdown?.let {
            countdownSeconds = it.toLong() / 1000
        }
        // Ticking starts at construction, before any view exists. Ticks that fire before bindItem
        // only lower the counter, because timeView is still null.
        scheduleCountdown()
    }

    override fun handleMessage(msg: Message): Boolean {
        // Each tick subtracts one minute: from 7200 the view shows 7140. Once the value reaches 0
        // or below, the view is no longer updated and no new tick is scheduled, so the chain ends
        // there.
        if (msg.what == 1001) {
            countdownSeconds -= 60
            if (countdownSeconds > 0) {
                timeView?.setData(countdownSeconds, 1)
                scheduleCountdown()
            }
            return true
        }
        return false
    }

    /**
     * Returns true after binding. Listeners and statistics are attached again on every call, and
     * the task slots are filled by the bindTask methods at the end.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        timeView = holder.getView(R.id.new_user_login_timeview)
        // Shows the counter as it stands at bind time, so ticks that fired earlier are reflected
        // at once.
        timeView?.setData(countdownSeconds, 1)
        timeView?.setFreeMsg("任务有效期还剩")
        loginPic = holder.getView(R.id.new_user_login_pic)
        loginPic?.setOnClickListener { onLoginPicClick(activity, this, it) }
        StatisticsBinder.bindStatistical(loginPic) {
            addMoreRewardStats(it)
        }
        // The non-null assertion relies on the layout containing new_user_login_pic, which was
        // just looked up.
        Glide.with(activity)
            .load(getItemData().loginImgUrl)
            .into(loginPic!!)

        task1Title = holder.getView(R.id.new_user_login_task_1)
        task1Progress = holder.getView(R.id.new_user_login_task_progress_1)
        task1Desc = holder.getView(R.id.new_user_login_task_desc_1)
        task1Status = holder.getView(R.id.new_user_login_task_status_1)
        ruleText = holder.getView(R.id.new_user_login_rule)
        // The rule text and its divider share the medium neutral content colour at 48% alpha.
        ruleText?.setTextColor(
            ResourcesCompat.getColor(
                activity.getResources(),
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )

        ruleDivider = holder.getView(R.id.new_user_login_rule_divider)
        ruleDivider?.setBackgroundColor(
            ResourcesCompat.getColor(
                activity.getResources(),
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )

        moreWelfareText = holder.getView(R.id.tv_more_welfare)
        moreWelfareText?.setOnClickListener { onMoreWelfareClick(activity, this, it) }

        gradientView = holder.getView(R.id.new_user_login_gradient)
        // A horizontal fade from transparent to the neutral surface colour, used as the gradient
        // view's background.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColors(
            intArrayOf(
                Color.TRANSPARENT,
                YWResUtil.getColor(activity, R.color.neutral_surface)
            )
        )
        gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        gradientView?.background = gradientDrawable

        // 为更多福利按钮添加埋点
        StatisticsBinder.bindStatistical(moreWelfareText, AppStaticButtonStat("more_welfare"))

        ruleLayout = holder.getView(R.id.new_user_login_rule_rl)
        ruleLayout?.setOnClickListener { onRuleClick(activity, this, it) }
        task1Recycler = holder.getView(R.id.new_user_login_task_rv_1)
        task1Recycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        task1Adapter = NewUserExclusiveTask1Adapter(activity)
        task1Recycler?.adapter = task1Adapter
        // Smooth-scrolls only when the newly created adapter reports a position; stage data
        // reaches this adapter later, in bindTask1.
        task1Adapter?.getScrollPosition()?.let { task1Recycler?.smoothScrollToPosition(it) }

        task2Title = holder.getView(R.id.new_user_login_task_2)
        task2Progress = holder.getView(R.id.new_user_login_task_progress_2)
        task2Desc = holder.getView(R.id.new_user_login_task_desc_2)
        task2Status = holder.getView(R.id.new_user_login_task_status_2)
        task2Recycler = holder.getView(R.id.new_user_login_task_rv_2)
        task2Recycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        task2Adapter = NewUserExclusiveTask2Adapter(activity)
        task2Recycler?.adapter = task2Adapter

        task3Title = holder.getView(R.id.new_user_login_task_3)
        task3Progress = holder.getView(R.id.new_user_login_task_progress_3)
        task3Desc = holder.getView(R.id.new_user_login_task_desc_3)
        task3Status = holder.getView(R.id.new_user_login_task_status_3)


        // Tasks are routed by type: 1100 fills slot 1, 1000 slot 2 and 3101 slot 3, and other
        // types are ignored. A null or empty list leaves all slots unbound. A repeated type binds
        // the same slot again, so the last task of that type wins.
        getItemData().task?.takeIf { it.isNotEmpty() }?.forEach { task ->
            when (task.type) {
                1100 -> bindTask1(activity, task)
                1000 -> bindTask2(activity, task)
                3101 -> bindTask3(activity, task)
            }
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.newuser_exclusive_login_section
    }

    /**
     * Removing any pending 1001 first keeps at most one tick queued, so calling this again
     * restarts the 60-second wait rather than doubling the rate.
     */
    private fun scheduleCountdown() {
        handler.removeMessages(1001)
        handler.sendEmptyMessageDelayed(1001, 60_000)
    }

    /**
     * Opens the item's welfareUrl through URLCenter and reports the click; the login picture's
     * handler below does exactly the same.
     */
    private fun onMoreWelfareClick(activity: FragmentActivity, item: NewUserLoginViewItem, it: View) {
        URLCenter.excuteURL(activity, item.getItemData().welfareUrl, null)
        EventTrackAgent.onClick(it)
    }

    private fun onLoginPicClick(activity: FragmentActivity, item: NewUserLoginViewItem, it: View) {
        URLCenter.excuteURL(activity, item.getItemData().welfareUrl, null)
        EventTrackAgent.onClick(it)
    }

    /**
     * Fixed page, type, id and x2 fields attached to the login picture's statistics when
     * StatisticsBinder collects them.
     */
    private fun addMoreRewardStats(dataSet: DataSet) {
        dataSet.put("pdid", "newuser_firstopen_page")
        dataSet.put("dt", "button")
        dataSet.put("did", "more_reward")
        dataSet.put("x2", "3")
    }

    private fun onRuleClick(activity: FragmentActivity, item: NewUserLoginViewItem, it: View) {
        // Declared before the builder so the agree callback can capture it and dismiss the dialog,
        // which is only created by build() below.
        var commonDialog: CommonAgreementDialog? = null
        val builder = CommonAgreementDialog.Builder(activity)
            .setTitle("活动规则")
            .setAgree("我知道了") { view ->
                commonDialog?.dismiss()
                EventTrackAgent.onClick(view)
            }
            .setContent(item.getItemData().rule)
        commonDialog = builder.build()
        commonDialog.show()
        // Reports the click on the rule layout itself; the agree button reports its own click
        // separately.
        EventTrackAgent.onClick(it)
    }

    /**
     * Fills slot 1's texts and button, attaches statistics and a click handler, then hands the
     * stages to the horizontal adapter.
     */
    private fun bindTask1(activity: FragmentActivity, task: NewUserExclusiveTask) {
        // 绑定文案与样式（背景与按钮样式沿用 task 状态）
        task1Title?.text = task.txt1
        task1Desc?.text = task.txt2
        task1Progress?.text = task.txt3
        updateButtonState(activity, task1Status, task.status)
        // Statistics are bound only for status 0 and status 1, each with its own button id and the
        // extra {"type":1}.
        when (task.status) {
            0 -> {
                StatisticsBinder.bindStatistical(
                    task1Status,
                    AppStaticButtonStat("doing_renwu", buildTypeJson(1))
                )
            }
            1 -> {
                StatisticsBinder.bindStatistical(
                    task1Status,
                    AppStaticButtonStat("reward_renwu", buildTypeJson(1))
                )
            }
        }
        // The listener captures this task object, so a status changed after a claim is what the
        // next click sees.
        task1Status?.setOnClickListener {
            onTask1Click(task, activity, this, it)
        }
        // 绑定数据
        task1Adapter?.updateStages(task.achieve, task.list)
        // Once the third stage has left status 0, the list jumps to the adapter's last position
        // (itemCount minus 1, or 0 without an adapter). For example, five stages with statuses
        // [2,2,1,0,0] scroll to position 4. Lists shorter than three never scroll.
        if (task.list != null && task.list!!.size >= 3 && task.list!![2].status != 0) {
            task1Recycler?.scrollToPosition(
                task1Adapter?.itemCount?.minus(1) ?: 0
            )
        }
    }

    /**
     * Builds the statistics extra, such as {"type":2}; if put throws, the object is returned as
     * far as it was built.
     */
    private fun buildTypeJson(type: Int): String {
        val json = JSONObject()
        try {
            json.put("type", type)
        } catch (_: JSONException) {}
        return json.toString()
    }

    /**
     * Used by all three slots despite the parameter name. Status 0 shows go-to-complete, 1
     * claim-now, 2 claimed and 4 come-back-tomorrow, each with its own text colour and rounded
     * background. Null or any other status leaves the view unchanged.
     */
    private fun updateButtonState(activity: FragmentActivity, task1Status: TextView?, status: Int?) {
        when (status) {
            0 -> {
                task1Status?.text = "去完成"
                task1Status?.setTextColor(YWResUtil.getColor(activity, R.color.primary_content))
                task1Status?.background =
                    getDrawableFromRes(R.drawable.shape_round_solid_r6_primary_surface, activity)
            }

            1 -> {
                task1Status?.text = "立即领取"
                task1Status?.setTextColor(YWResUtil.getColor(activity, R.color.content_on_emphasis))
                task1Status?.background =
                    getDrawableFromRes(R.drawable.shape_round_solid_r6_primary_surface_emphasis, activity)
            }

            2 -> {
                task1Status?.text = "已领取"
                task1Status?.setTextColor(YWResUtil.getColor(activity, R.color.disable_content))
                task1Status?.background =
                    getDrawableFromRes(R.drawable.shape_round_solid_r6_disable_surface, activity)
            }
            4 -> {
                task1Status?.text = "明日再来"
                task1Status?.setTextColor(YWResUtil.getColor(activity, R.color.disable_content))
                task1Status?.background =
                    getDrawableFromRes(R.drawable.shape_round_solid_r6_disable_surface, activity)
            }
        }
    }

    /**
     * Status 0 opens the task's qurl and status 1 claims every claimable stage in one batch
     * request. Any other status only reports the click.
     */
    private fun onTask1Click(
        task: NewUserExclusiveTask,
        activity: FragmentActivity,
        item: NewUserLoginViewItem,
        it: View
    ) {
        when (task.status) {
            0 -> {
                URLCenter.excuteURL(activity, task.qurl)
            }

            1 -> {
                // With no stages the click is reported and the method returns early, skipping the
                // report at the end so the click is counted once.
                if (null == task.list || task.list!!.isEmpty()) {
                    EventTrackAgent.onClick(it)
                    return
                }
                // Collects the type of each claimable stage: statuses [2,1,1,0] with types
                // 11,12,13,14 give [12,13]. Stages without a type are skipped.
                val types = ArrayList<Int>()
                for (stage in task.list!!) {
                    if (stage.status != 1) {
                        continue
                    }
                    stage.type?.let {
                        types.add(it.toInt())
                    }
                }
                val requestData = NewUserBatchObtainTask(
                    types,
                    object : ReaderJSONNetTaskListener {
                        override fun onConnectionError(
                            protocolTask: ReaderProtocolTask?,
                            e: Exception?
                        ) {

                        }

                        override fun onConnectionRecieveData(
                            protocolTask: ReaderProtocolTask?,
                            data: String,
                            time: Long
                        ) {
                            // A null result, meaning a non-zero code, ends handling with no toast
                            // and no state change.
                            val rewardBean = parseExperienceFor(item, data) ?: return
                            val content = "恭喜获得 ${rewardBean?.score}积分+${rewardBean?.experience}经验值"
                            // The reward display touches views, toasts and dialogs, so it is
                            // posted to the activity's UI thread.
                            activity.runOnUiThread {
                                showReward(activity, content, task, item, rewardBean)
                            }
                        }

                        private fun showReward(
                            activity: FragmentActivity,
                            content: String,
                            task: NewUserExclusiveTask,
                            item: NewUserLoginViewItem,
                            rewardBean: XXNewUserExperienceBean?
                        ) {
                            ReaderToast.makeTextWithMessage(activity, content, Toast.LENGTH_SHORT)
                                .show()
                            // Decided from the last stage before any stage is flipped. If the last
                            // stage was not claimable, more stages remain and the button goes back
                            // to 0; otherwise everything is claimed and it becomes 2. Statuses
                            // [1,1,0] give 0; [2,1,1] give 2.
                            task.status =
                                if (task.list!!.last().status != 1) 0 else 2
                            applyButtonState(item, activity, getTask1Status(item), task.status)
                            // Every stage that was just claimed is marked 2, then the adapter is
                            // told to redraw.
                            for (stage in task.list!!) {
                                if (stage.status != 1) {
                                    continue
                                }
                                stage.status = 2
                            }
                            getTask1Adapter(item)?.notifyDataSetChanged()
                            // Only a response that carries a level shows the upgrade dialog,
                            // filled with that level, the total experience and the response's qurl
                            // as its further action.
                            if (rewardBean?.level != null) {
                                val upgradeDialog =
                                    XXUpgradeSuccessDialog(activity)
                                        .setLevelNumber(rewardBean.level)
                                        .setLevelText("恭喜你升级到Lv.${rewardBean.level}")
                                        .setExperienceText("你的经验值已达${rewardBean.totalExperience}")
                                        .setMoreAction(rewardBean.qurl)
                                upgradeDialog.show()
                            }
                        }
                    }
                )
                // Queues the claim; the listener above handles the response when it arrives.
                ReaderTaskHandler.getInstance().addTask(requestData)
            }
        }
        // Reached for every status except the early return above.
        EventTrackAgent.onClick(it)
    }

    /**
     * Reads another item's field from inside the anonymous listeners; every call site passes this
     * item.
     */
    private fun getTask1Adapter(item: NewUserLoginViewItem): NewUserExclusiveTask1Adapter? {
        return item.task1Adapter
    }

    private fun getTask1Status(item: NewUserLoginViewItem): TextView? {
        return item.task1Status
    }

    /**
     * Same layout as slot 1 with the extra {"type":2}. Its adapter also receives the day count,
     * and no scroll adjustment is made.
     */
    private fun bindTask2(activity: FragmentActivity, task: NewUserExclusiveTask) {
        // 绑定文案与样式（背景与按钮样式沿用 task 状态）
        task2Title?.text = task.txt1
        task2Desc?.text = task.txt2
        task2Progress?.text = task.txt3
        updateButtonState(activity, task2Status, task.status)
        when (task.status) {
            0 -> {
                StatisticsBinder.bindStatistical(
                    task2Status,
                    AppStaticButtonStat("doing_renwu", buildTypeJson(2))
                )
            }
            1 -> {
                StatisticsBinder.bindStatistical(
                    task2Status,
                    AppStaticButtonStat("reward_renwu", buildTypeJson(2))
                )
            }
        }
        task2Status?.setOnClickListener {
            onTask2Click(task, this, activity, it)
        }
        // 绑定数据
        task2Adapter?.setStageData(task.achieve, task.list, task.day)
    }

    private fun getTask2Status(item: NewUserLoginViewItem): TextView? {
        return item.task2Status
    }

    private fun getTask3Status(item: NewUserLoginViewItem): TextView? {
        return item.task3Status
    }

    /**
     * Lets the anonymous listeners reach updateButtonState on the given item.
     */
    private fun applyButtonState(
        item: NewUserLoginViewItem,
        activity: FragmentActivity,
        view: TextView?,
        status: Int?
    ) {
        item.updateButtonState(activity, view, status)
    }

    /**
     * Lets the anonymous listeners reach parseExperience on the given item.
     */
    private fun parseExperienceFor(item: NewUserLoginViewItem, data: String): XXNewUserExperienceBean? {
        return item.parseExperience(data)
    }

    /**
     * Slot 2's claim flow matches slot 1's. Only status 0 differs: it signals the page through the
     * view model instead of opening a URL.
     */
    private fun onTask2Click(
        task: NewUserExclusiveTask,
        item: NewUserLoginViewItem,
        activity: FragmentActivity,
        it: View
    ) {
        when (task.status) {
            0 -> {
                // postValue may be called from any thread; observers of pageLiveData receive
                // Int.MAX_VALUE on the main thread.
                item.viewModel.pageLiveData.postValue(Int.MAX_VALUE)
            }

            1 -> {
                if (null == task.list || task.list!!.isEmpty()) {
                    EventTrackAgent.onClick(it)
                    return
                }
                val types = ArrayList<Int>()
                for (stage in task.list!!) {
                    if (stage.status != 1) {
                        continue
                    }
                    stage.type?.let {
                        types.add(it.toInt())
                    }
                }
                val requestData = NewUserBatchObtainTask(
                    types,
                    object : ReaderJSONNetTaskListener {
                        override fun onConnectionError(
                            protocolTask: ReaderProtocolTask?,
                            e: Exception?
                        ) {

                        }

                        override fun onConnectionRecieveData(
                            protocolTask: ReaderProtocolTask?,
                            data: String,
                            time: Long
                        ) {
                            val rewardBean = parseExperienceFor(item, data) ?: return
                            val content = "恭喜获得 ${rewardBean?.score}积分+${rewardBean?.experience}经验值"
                            activity.runOnUiThread {
                                showReward(activity, content, task, item, rewardBean)
                            }
                        }

                        private fun showReward(
                            activity: FragmentActivity,
                            content: String,
                            task: NewUserExclusiveTask,
                            item: NewUserLoginViewItem,
                            rewardBean: XXNewUserExperienceBean?
                        ) {
                            ReaderToast.makeTextWithMessage(activity, content, Toast.LENGTH_SHORT)
                                .show()
                            // Uses day, which must be non-null here: day 2 gives 4 (come back
                            // tomorrow), while day 3 or more gives 2 (claimed).
                            task.status =
                                if (task.day!! < 3) 4 else 2
                            applyButtonState(item, activity, getTask2Status(item), task.status)
                            for (stage in task.list!!) {
                                if (stage.status != 1) {
                                    continue
                                }
                                stage.status = 2
                            }
                            // The claimed stages were marked 2 just above, so the stage list is
                            // redrawn.
                            getTask2Adapter(item)?.notifyDataSetChanged()
                            if (rewardBean?.level != null) {
                                val upgradeDialog =
                                    XXUpgradeSuccessDialog(activity)
                                        .setLevelNumber(rewardBean.level)
                                        .setLevelText("恭喜你升级到Lv.${rewardBean.level}")
                                        .setExperienceText("你的经验值已达${rewardBean.totalExperience}")
                                        .setMoreAction(rewardBean.qurl)
                                upgradeDialog.show()
                            }
                        }
                    }
                )
                ReaderTaskHandler.getInstance().addTask(requestData)
            }
        }
        EventTrackAgent.onClick(it)
    }

    private fun getTask2Adapter(item: NewUserLoginViewItem): NewUserExclusiveTask2Adapter? {
        return item.task2Adapter
    }

    /**
     * Slot 3 has no stage list; it binds only texts, the button, statistics with {"type":3} and a
     * click handler.
     */
    private fun bindTask3(activity: FragmentActivity, task: NewUserExclusiveTask) {
        task3Title?.text = task.txt1
        task3Desc?.text = task.txt2
        task3Progress?.text = task.txt3
        updateButtonState(activity, task3Status, task.status)
        when (task.status) {
            0 -> {
                StatisticsBinder.bindStatistical(
                    task3Status,
                    AppStaticButtonStat("doing_renwu", buildTypeJson(3))
                )
            }
            1 -> {
                StatisticsBinder.bindStatistical(
                    task3Status,
                    AppStaticButtonStat("reward_renwu", buildTypeJson(3))
                )
            }
        }
        task3Status?.setOnClickListener {
            onTask3Click(task, activity, this, it)
        }
    }

    private fun onTask3Click(
        task: NewUserExclusiveTask,
        activity: FragmentActivity,
        item: NewUserLoginViewItem,
        it: View
    ) {
        when (task.status) {
            0 -> {
                URLCenter.excuteURL(activity, task.qurl)
            }

            1 -> {
                // Slot 3 claims a single reward by its fixed type 3101 instead of collecting stage
                // types.
                val widgetRequestTask = NewUserSingleObtainTask(
                    3101,
                    object : ReaderJSONNetTaskListener {
                        override fun onConnectionError(
                            protocolTask: ReaderProtocolTask?,
                            e: Exception?
                        ) {

                        }

                        override fun onConnectionRecieveData(
                            protocolTask: ReaderProtocolTask?,
                            data: String,
                            time: Long
                        ) {
                            val rewardBean = parseExperienceFor(item, data) ?: return
                            // The toast shows the reward text from the response rather than score
                            // and experience.
                            val content = "恭喜获得 ${rewardBean?.txt}"
                            activity.runOnUiThread {
                                showReward(activity, content, task, item, rewardBean)
                            }
                        }

                        private fun showReward(
                            activity: FragmentActivity,
                            content: String,
                            task: NewUserExclusiveTask,
                            item: NewUserLoginViewItem,
                            rewardBean: XXNewUserExperienceBean?
                        ) {
                            ReaderToast.makeTextWithMessage(activity, content, Toast.LENGTH_SHORT)
                                .show()
                            // achieve must be non-null here: below 6 the button becomes 4 (come
                            // back tomorrow), and from 6 on it becomes 2. No stage list is updated
                            // for this slot.
                            task.status =
                                if (task.achieve!! < 6) 4 else 2
                            applyButtonState(item, activity, getTask3Status(item), task.status)
                            if (rewardBean?.level != null) {
                                val upgradeDialog =
                                    XXUpgradeSuccessDialog(activity)
                                        .setLevelNumber(rewardBean.level)
                                        .setLevelText("恭喜你升级到Lv.${rewardBean.level}")
                                        .setExperienceText("你的经验值已达${rewardBean.totalExperience}")
                                        .setMoreAction(rewardBean.qurl)
                                upgradeDialog.show()
                            }
                        }
                    }
                )
                ReaderTaskHandler.getInstance().addTask(widgetRequestTask)
            }
        }
        EventTrackAgent.onClick(it)
    }

    /**
     * Expects a JSON wrapper holding code and data; malformed JSON throws JSONException to the
     * calling listener. optInt returns 0 when code is absent, so such a response counts as
     * success.
     */
    private fun parseExperience(data: String): XXNewUserExperienceBean? {
        val wrapper = JSONObject(data)
        val code = wrapper.optInt("code")
        val payload = wrapper.optString("data")
        if (code == 0) {
            // The data member is parsed again by a new Gson instance into the experience bean that
            // the reward display reads.
            return Gson().fromJson(payload, XXNewUserExperienceBean::class.java)
        }
        return null
    }

}
