/*
 * Binds one notification message into a list row and handles taps on it. bindItem fills the icon,
 * title and time, then shows either the content text or a "view all N" merge label. A row tap
 * follows the first path that applies: aggregated messages open a second page backed by
 * XXMsgSecondViewModel, a message with a qurl is routed through URLCenter, and types 407, 4 and 5
 * open SecondNoticeActivity. The more button opens a bottom dialog whose delete action goes
 * through the activity-scoped XXMyMsgNotificationViewModel. On success it reports the row position
 * and the deleted item to the view models.
 */
package com.xx.reader.main.usercenter.mymsg.item

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.main.usercenter.mymsg.MsgOperationBottomDialog
import com.xx.reader.main.usercenter.mymsg.SecondNoticeActivity
import com.xx.reader.main.usercenter.mymsg.entity.NotificationMsg
import com.xx.reader.main.usercenter.mymsg.logger.MyMsgLogger
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMsgSecondViewModel
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgNotificationViewModel
import com.xx.reader.utils.XXResponseBody
import com.ixlefen.component.imageloader.YWImageLoader

class XXMyMsgNotificationViewItem(data: NotificationMsg) :
    BaseCommonViewBindItem<NotificationMsg>(data) {

    companion object {
        private const val TAG = "XXMyMsgNotificationViewItem"
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Without data nothing is bound and false is returned.
        if (data == null) {
            MyMsgLogger.w(TAG, "bindView itemData.data is null")
            return false
        }
        val messageType = data.type
        // Views are cast as nullable, so a layout that lacks one of these ids just skips that
        // part.
        val iconImageView = holder.getView(R.id.notification_icon) as ImageView?
        iconImageView?.let { iv ->
            YWImageLoader.loadImage(
                iv,
                data.iconUrl ?: "",
                YWImageOptionUtil.getInstance().plainDefaultConfigAutoDiskCache()
            )
        }

        // title
        (holder.getView(R.id.notification_title) as TextView?)?.let { tv ->
            if (!data.title.isNullOrEmpty()) {
                tv.text = data.title
            } else {
                // With an empty title, only types 107 and 122 get a fixed fallback title.
                if (messageType == 107 || messageType == 122) {
                    tv.text = "青岚票到期提醒"
                } else {
                    // Other types get an empty title explicitly, so a reused row never keeps the
                    // previous item's title.
                    tv.text = ""
                }
            }
        }

        // time
        (holder.getView(R.id.notification_time) as TextView?)?.let {
            // A null createTime is formatted as 0. The text is replaced only when the formatted
            // string is non-empty.
            val timeStr: String = Utility.getTimeStr2(
                (data.createTime) ?: 0
            )
            if (timeStr.isNotEmpty()) {
                it.text = timeStr
            }
        }

        // content
        (holder.getView(R.id.notification_content) as TextView?)?.let {
            // This block and the merge block below both change the visibility of content and
            // merge. The merge block runs last, so its result wins.
            if (!data.content.isNullOrEmpty()) {
                it.text = data.content
                it.visibility = View.VISIBLE
                (holder.getView(R.id.notification_merge) as TextView?)?.let { tvMerge ->
                    tvMerge.visibility = View.GONE
                }
            } else {
                it.text = ""
            }
        }

        // merge
        (holder.getView(R.id.notification_merge) as TextView?)?.let { tvMerge ->
            if (!(data.aggregativeList.isNullOrEmpty())) {
                // For example, an aggregativeList of 3 items shows "查看全部 3 条通知" and hides the
                // content text, even when content is set.
                tvMerge.text = "查看全部 ${data.aggregativeList?.size} 条通知"
                tvMerge.visibility = View.VISIBLE
                (holder.getView(R.id.notification_content) as TextView?)?.let {
                    it.visibility = View.GONE
                }
            } else {
                tvMerge.visibility = View.GONE
            }
        }

        // more click
        val moreButton = holder.getView(R.id.notification_more) as ImageView?
        moreButton?.let {
            it.setOnClickListener { view ->
                showOperationDialog(activity)
                // The click is recorded after the dialog has been opened.
                EventTrackAgent.onClick(view)
            }

            StatisticsBinder.bindStatistical(moreButton, AppStaticButtonStat("more"))
        }
        holder.itemView.setOnClickListener {
            // Aggregation is checked first, so an aggregated message opens the group page even
            // when it also has a qurl.
            if (!(data.aggregativeList.isNullOrEmpty())) {
                // The message is stored on XXMsgSecondViewModel before the page frame is opened
                // with that same view model class.
                XXMsgSecondViewModel.updateNotificationMsg(data)
                val titleStr = "${data.title}通知"
                val bundle = Bundle().apply {
                    putString("custom_second_page_pdid", "message_gather")
                    // The X5 stat value is a key-value JSON whose "type" comes from mapTypeToCode.
                    putString(
                        "custom_second_page_X5",
                        AppStaticUtils.buildKeyValueJson(
                            "type",
                            mapTypeToCode(data.type)
                        )
                    )
                }
                MainBridge.jumpToPageFrame(
                    activity,
                    titleStr,
                    false,
                    false,
                    XXMsgSecondViewModel::class.java,
                    bundle = bundle
                )
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // qurl first
            if (!data.qurl.isNullOrEmpty()) {
                // A non-empty qurl takes precedence over the type-based detail page.
                URLCenter.excuteURL(activity, data.qurl)
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }

            // without a qurl, these types open the notice detail page
            when (messageType) {
                // Without a qurl, only these three types open the notice detail page. Every other
                // type does nothing on tap, though the click is still recorded below.
                407, 4, 5 -> {
                    val intent = Intent(activity.baseContext, SecondNoticeActivity::class.java)
                    intent.putExtra("bundle", Bundle().apply {
                        putString("title", data.title)
                        putString("content", data.content)
                        // The detail page gets its time formatted the same way as the row's own
                        // time label.
                        putString("time", Utility.getTimeStr2(data.createTime ?: 0))
                    })
                    activity.startActivity(intent)
                }
                else -> {

                }
            }
            EventTrackAgent.onClick(it)
        }

        StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat("notice"))

        return true
    }

    private fun showOperationDialog(activity: FragmentActivity) {
        val dialog = MsgOperationBottomDialog(activity, "")
        dialog.show()
        // The delete listener is attached after the dialog is shown.
        dialog.setOnDeleteClickListener {
            doDelete(activity)
            EventTrackAgent.onClick(it)
        }
    }

    private fun doDelete(activity: FragmentActivity) {
        // ViewModelProvider(activity) returns activity-scoped instances, so every row in the same
        // activity shares these view models.
        val viewModel =
            ViewModelProvider(activity).get(XXMyMsgNotificationViewModel::class.java)
        val secondViewModel = ViewModelProvider(activity).get(XXMsgSecondViewModel::class.java)
        // An aggregated message deletes all its child ids in one request. Otherwise only its own
        // messageId is posted.
        val resultLiveData: LiveData<XXResponseBody<Any>>? = if (!(data.aggregativeList.isNullOrEmpty())) {
            val deleteList = ArrayList<String>()
            data.aggregativeList!!.let {
                for (msg in it) {
                    // Children whose messageId is null are left out of the request.
                    msg.messageId?.let { id ->
                        deleteList.add(id)
                    }
                }
                // When no child has an id, no request is made and resultLiveData stays null, so
                // nothing is observed.
                if (deleteList.isEmpty()) {
                    MyMsgLogger.w(TAG, "doDelTask deleteList is empty!")
                    null
                } else {
                    viewModel.submitMessageIds(deleteList)
                }
            }
        } else {
            viewModel.postMessageAction(data.messageId)
        }
        // The observer is bound to the activity's lifecycle and reacts to the request's result.
        resultLiveData?.observe(activity) {
            if (it.code == 0) {
                ReaderToast.makeTextWithMessage(activity, "删除成功", Toast.LENGTH_LONG).show()
                // The deleted row's current adapter position is posted to the count LiveData, but
                // only while viewHolderRef still yields a holder.
                viewHolderRef.get()?.let { h -> viewModel.getCountLiveData().postValue(h.bindingAdapterPosition) }
                secondViewModel.onItemDeleted(itemData)
            } else {
                // On failure, the server's msg is shown and no view model is notified.
                ReaderToast.makeTextWithMessage(activity, it.msg, Toast.LENGTH_LONG).show()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_my_msg_notification_viewitem
    }

    /**
     * Maps a message type to the stat code: 0→"1", 1→"2", 3→"3". Any other type, including 2 or
     * null, becomes "0".
     */
    private fun mapTypeToCode(type: Int?): String {
        return when (type) {
            0 -> "1"
            1 -> "2"
            3 -> "3"
            else -> "0"
        }
    }
}
