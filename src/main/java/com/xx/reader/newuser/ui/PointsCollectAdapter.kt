/*
 * Shows a row of reward tasks, sized four and a half items per screen width, each with points,
 * experience, a claim label and a progress-bar segment, and claims a task's reward over the
 * network when it is tapped. loadTaskList stores the tasks and calls buildPositionMap, which gives
 * each task type a segment state based on where the first uncompleted task sits. onBindViewHolder
 * reads that state through updateCircleDrawables and picks the label from the task's status.
 * Tapping a claimable item calls clickCallBack.onCloseClick and sends a request for that one type.
 * On the UI thread, success then shows a toast, an optional level-up dialog and onConfirmClick,
 * and failure shows a toast and onCancelClick.
 */
package com.xx.reader.newuser.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.RootBean
import com.xx.reader.api.bean.TaskBean
import com.xx.reader.bookshelf.ui.XXUpgradeSuccessDialog
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExperienceBean
import com.xx.reader.ugc.task.NewUserBatchObtainTask
import com.ixlefen.baseutil.YWColorUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

/**
 * Binds TaskBean items to ViewHolder rows. context is used for inflation and colours, and it is
 * cast to ReaderBaseActivity for the UI-thread hop, the toasts and the upgrade dialog.
 */
class PointsCollectAdapter(private var context: Context) :
    RecyclerView.Adapter<ViewHolder>() {

    companion object

    /**
     * Tasks in display order, indexed by adapter position in onBindViewHolder. loadTaskList
     * replaces the whole list.
     */
    private var taskList = ArrayList<TaskBean>()
    /**
     * Maps task type to a segment state from 0 to 6 for updateCircleDrawables. buildPositionMap
     * fills it and nothing clears it, so a type seen again is overwritten and types from earlier
     * loads remain.
     */
    private var cpCollectsionMap = HashMap<Int, Int>()
    /**
     * Called around a claim: onCloseClick on the tap, then onConfirmClick on success or
     * onCancelClick on any failure, with the last two run on the UI thread.
     */
    var clickCallBack: ClickCallBack? = null

    /**
     * Read only to build the x5 tracking field of the claim button.
     */
    var aid = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.xx_points_collection_item, parent, false))
    }

    override fun getItemCount(): Int = taskList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // 4.5 items per screen width, minus the 17dp margins on each side
        val unionLayoutParams = holder.itemView.layoutParams
        val width = (YWDeviceUtil.getScreenWidth() - (17.toDimensionInt() + 17.toDimensionInt())) / 4.5
        // The quotient is truncated. If 17.toDimensionInt() returns 51, a 1080-pixel screen gives
        // (1080 − 102) / 4.5 = 217.33, so each item is 217 px wide.
        unionLayoutParams.width = width.toInt()
        holder.itemView.layoutParams = unionLayoutParams

        holder.pointValueTv?.text = taskList[position].score.toString()
        holder.experienceTv?.text = "${taskList[position].experience}经验值"

        // Looked up by type, not by position. A type missing from the map yields null, which is
        // passed on as -1; updateCircleDrawables ignores it, so a recycled view keeps its previous
        // segment flags.
        val state = cpCollectsionMap[taskList[position].type]

        updateCircleDrawables(holder, state ?: -1)

        // Status 0 shows the time limit as dimmed text, 1 shows an active claim button and 2 shows
        // the claimed label. Any other status changes neither label, so a recycled view keeps its
        // earlier one.
        when (taskList[position].status) {
            0 -> {
                holder.receivedTv?.visibility = View.GONE
                holder.receivingTv?.visibility = View.VISIBLE
                // limit is shown in minutes, e.g. 30 gives "30分钟".
                holder.receivingTv?.text = "${taskList[position].limit}分钟"
                holder.receivingTv?.setTextColor(
                    YWColorUtil.getAlphaColor(
                        YWResUtil.getColor(
                            context, R.color.neutral_content_medium
                        ), 0.48f
                    )
                )
                holder.receivingTv?.setBackgroundResource(R.drawable.translucent)
                // Clears any claim listener that a recycled holder got from an earlier status-1
                // bind, so the dimmed label cannot start a claim.
                holder.receivingTv?.setOnClickListener(null)

            }

            1 -> {
                holder.receivedTv?.visibility = View.GONE
                holder.receivingTv?.visibility = View.VISIBLE
                holder.receivingTv?.text = "点击领取"
                holder.receivingTv?.setTextColor(
                    YWResUtil.getColor(
                        context, R.color.upsell_content
                    )
                )
                holder.receivingTv?.setBackgroundResource(R.drawable.bg_upsell_surface_4dp)

                // The listener captures position at bind time and claims the type of the task
                // found there. onCloseClick fires before the request is even queued.
                holder.receivingTv?.setOnClickListener { view ->
                    this.clickCallBack?.onCloseClick()
                    requestBatchObtain(taskList[position].type)
                    EventTrackAgent.onClick(view)
                }
                // Attaches the tracking fields that EventTrackAgent.onClick reports when the
                // button is tapped.
                StatisticsBinder.bind(holder.receivingTv) { dataSet ->
                    dataSet?.setData("dt", "aid")
                    dataSet?.setData("pdid", "readtime_guanggao")
                    dataSet?.setData("x2", "4")
                    dataSet?.setData("did", "get_now")
                    // aid is wrapped as a JSON object string, e.g. aid "42" gives {"aid":"42"}.
                    dataSet?.setData("x5", JSONObject().apply { put("aid", aid) }.toString())
                }
            }

            2 -> {
                holder.receivedTv?.visibility = View.VISIBLE
                holder.receivingTv?.visibility = View.GONE
                holder.receivedTv?.text = "已领"
                holder.receivedTv?.setTextColor(
                    YWColorUtil.getAlphaColor(
                        YWResUtil.getColor(
                            context, R.color.neutral_content_medium
                        ), 0.48f
                    )
                )
            }

            else -> {

            }
        }
    }

    /**
     * Queues a claim for one task type and routes the outcome to toasts, the upgrade dialog and
     * clickCallBack.
     */
    private fun requestBatchObtain(type: Int) {
        val ids = arrayListOf<Int>()
        // The request takes a list of types, but here it only ever holds the tapped one, e.g. [3]
        // for type 3.
        ids.add(0, type)

        Logger.i("PointsCollectAdapter", "getShowData onConnectionRecieveData = $type")

        // Both callbacks post their UI work with runOnUiThread. context must be a
        // ReaderBaseActivity, or the casts throw ClassCastException.
        val task = NewUserBatchObtainTask(ids, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(t: ReaderProtocolTask, e: Exception) {
                Logger.i("PointsCollectAdapter", "getShowData onConnectionError = ${e.message}")

                (context as ReaderBaseActivity).runOnUiThread {
                    ReaderToast.makeTextWithMessage(
                        context as ReaderBaseActivity,
                        "领取异常，请稍后重试",
                        0
                    )
                        .show()
                    clickCallBack?.onCancelClick()
                }
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask,
                str: String,
                receiveLength: Long
            ) {
                Logger.i("PointsCollectAdapter", "getShowData onConnectionRecieveData = $str")
                // Parsed before the hop to the UI thread. A body that is not a JSON object makes
                // the JSONObject constructor throw here, and no toast or callback follows.
                val bean = parseResponse(str)
                (context as ReaderBaseActivity).runOnUiThread {
                    // A null bean means the response code was not 0, and it takes the same toast
                    // and onCancelClick path as a connection error.
                    if (bean != null) {
                        val text = "恭喜获得 ${bean.score}积分+${bean.experience}经验值"
                        ReaderToast.makeTextWithMessage(
                            context as ReaderBaseActivity,
                            text,
                            0
                        ).show()
                        // The dialog appears only when the response carries a level. The success
                        // toast is shown either way.
                        if (bean.level != null) {
                            val dialog =
                                XXUpgradeSuccessDialog(context as ReaderBaseActivity)
                            dialog.setLevelNumber(bean.level)
                                .setLevelText("恭喜你升级到Lv.${bean.level}")
                                .setExperienceText("你的经验值已达${bean.totalExperience}")
                                .setMoreAction(bean.qurl)
                            dialog.show()
                        }

                        clickCallBack?.onConfirmClick()
                    } else {
                        ReaderToast.makeTextWithMessage(
                            context as ReaderBaseActivity,
                            "领取异常，请稍后重试",
                            0
                        ).show()
                        clickCallBack?.onCancelClick()
                    }
                }

            }

        })
        // Nothing is sent until the task is handed to the shared ReaderTaskHandler.
        ReaderTaskHandler.getInstance().addTask(task)
    }

    private fun parseResponse(response: String): XXNewUserExperienceBean? {
        val json = JSONObject(response)
        val resultData = json.optString("data")
        // optInt returns 0 when code is absent or not a number, so such a response counts as
        // success.
        val resultCode = json.optInt("code")

        if (resultCode == 0) {
            // The data field is read back as text and deserialised by Gson. Its score, experience,
            // level, totalExperience and qurl are what the success path reads.
            return Gson().fromJson(resultData, XXNewUserExperienceBean::class.java)
        }

        return null
    }

    /**
     * Sets four flags on progressView according to the state. 0: left circle. 1: none. 2: right
     * circle. 3: left circle plus second. 4: second only. 5: right circle plus second. 6:
     * left-right circle. Other values, including -1, change nothing.
     */
    private fun updateCircleDrawables(holder: ViewHolder, state: Int) {
        when (state) {
            0 -> {
                holder.progressView?.setDrawableLeftCircle(true)
                holder.progressView?.setDrawableRightCircle(false)
                holder.progressView?.setDrawableLeftRightCircle(false)
                holder.progressView?.setDrawableSecond(false)
            }
            1 -> {
                holder.progressView?.setDrawableLeftCircle(false)
                holder.progressView?.setDrawableRightCircle(false)
                holder.progressView?.setDrawableLeftRightCircle(false)
                holder.progressView?.setDrawableSecond(false)
            }
            2 -> {
                holder.progressView?.setDrawableLeftCircle(false)
                holder.progressView?.setDrawableRightCircle(true)
                holder.progressView?.setDrawableLeftRightCircle(false)
                holder.progressView?.setDrawableSecond(false)
            }

            3 -> {
                holder.progressView?.setDrawableLeftCircle(true)
                holder.progressView?.setDrawableRightCircle(false)
                holder.progressView?.setDrawableLeftRightCircle(false)
                holder.progressView?.setDrawableSecond(true)
            }
            4 -> {
                holder.progressView?.setDrawableLeftCircle(false)
                holder.progressView?.setDrawableRightCircle(false)
                holder.progressView?.setDrawableLeftRightCircle(false)
                holder.progressView?.setDrawableSecond(false)
                holder.progressView?.setDrawableSecond(true)
            }
            5 -> {
                holder.progressView?.setDrawableLeftCircle(false)
                holder.progressView?.setDrawableRightCircle(true)
                holder.progressView?.setDrawableLeftRightCircle(false)
                holder.progressView?.setDrawableSecond(true)
            }

            6 -> {
                holder.progressView?.setDrawableLeftCircle(false)
                holder.progressView?.setDrawableRightCircle(false)
                holder.progressView?.setDrawableLeftRightCircle(true)
                holder.progressView?.setDrawableSecond(false)
            }
            else -> {}
        }
    }

    /**
     * A null argument leaves both the list and the map untouched. A null task or list installs an
     * empty list, and the cast needs the runtime list to be an ArrayList.
     */
    fun loadTaskList(data: RootBean?) {
        if (data != null) {
            val dailyList = data.task?.list
            taskList = (dailyList ?: ArrayList()) as ArrayList<TaskBean>
            Logger.d("PointsCollectAdapter", "processList list ${taskList.size}")
            // Rebuilds segment states for the new list. Entries for types no longer listed stay in
            // the map.
            buildPositionMap(taskList)
        }
    }

    // Maps each task type to the progress-bar drawable state, based on the first uncompleted task.
    fun buildPositionMap(resultList: ArrayList<TaskBean>) {
        // An empty list adds nothing to the map.
        if (resultList.isEmpty()) {
            return
        }

        // Index of the first task with status 0, or -1 if no task has status 0. This value alone
        // decides which branch sets each index.
        val uncompletedIndex = resultList.indexOfFirst { it.status == 0 }
        Logger.d("PointsCollectAdapter", "processList 未完成的index $uncompletedIndex")
        resultList.forEachIndexed { index, _ ->
            if (uncompletedIndex != -1) {
                when (uncompletedIndex) {
                    // When the first task is uncompleted, it gets 3, middle tasks get 4 and the
                    // last gets 5, so every segment carries the second flag. A one-item list gets
                    // only 3.
                    0 -> {
                        when (index) {
                            0 -> {
                                cpCollectsionMap.put(resultList[index].type, 3)
                            }

                            in 1 until resultList.size - 1 -> {
                                cpCollectsionMap.put(resultList[index].type, 4)
                            }

                            resultList.size - 1 -> {
                                cpCollectsionMap.put(resultList[index].type, 5)
                            }

                            else -> {}
                        }
                    }

                    // When index 1 is the first uncompleted task, index 0 gets 6, the rest get 4
                    // and the last gets 5. With two tasks this gives 6 then 5.
                    1 -> {
                        when (index) {
                            0 -> {
                                cpCollectsionMap.put(resultList[index].type, 6)
                            }

                            in 1 until resultList.size - 1 -> {
                                cpCollectsionMap.put(resultList[index].type, 4)
                            }

                            resultList.size - 1 -> {
                                cpCollectsionMap.put(resultList[index].type, 5)
                            }

                            else -> {}
                        }
                    }

                    else -> {
                        // Five tasks with the first uncompleted at index 3 give 0, 1, 2, 4, 5;
                        // with it at index 2 they give 0, 2, 4, 4, 5. Indices before the
                        // uncompleted task lack the second flag, and those from it onward carry
                        // it.
                        when (index) {
                            in 0 until uncompletedIndex - 1 -> {
                                if (index == 0) {
                                    cpCollectsionMap.put(resultList[index].type, 0)
                                } else {
                                    cpCollectsionMap.put(resultList[index].type, 1)
                                }

                            }

                            uncompletedIndex - 1 -> {
                                cpCollectsionMap.put(resultList[index].type, 2)
                            }

                            // When the uncompleted task is also the last one, this branch is
                            // checked first and gives it 4, not 5.
                            uncompletedIndex -> {
                                cpCollectsionMap.put(resultList[index].type, 4)
                            }

                            in uncompletedIndex + 1 until resultList.size -> {
                                if (index == resultList.size - 1) {
                                    cpCollectsionMap.put(resultList[index].type, 5)
                                } else {
                                    cpCollectsionMap.put(resultList[index].type, 4)
                                }
                            }


                            else -> {

                            }
                        }
                    }
                }
            } else {
                // With no uncompleted task, the list runs 0, then 1 for middle tasks, then 2 for
                // the last, none with the second flag. A single task gets 0 because the index-0
                // branch is checked first.
                when (index) {
                    0 -> {
                        cpCollectsionMap.put(resultList[index].type, 0)
                    }

                    in 1 until resultList.size - 1 -> {
                        cpCollectsionMap.put(resultList[index].type, 1)
                    }

                    resultList.size - 1 -> {
                        cpCollectsionMap.put(resultList[index].type, 2)
                    }

                }
            }
        }

        Logger.d("PointsCollectAdapter", "map $cpCollectsionMap")
    }


}
