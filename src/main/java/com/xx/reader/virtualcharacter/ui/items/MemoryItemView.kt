/*
 * Fills one chat-memory card with its title, message count, creation time, owner details for other
 * users' memories, a like button, message previews and participant avatars. bindItem stores the
 * holder's views in fields and then calls bindMemoryData to fill them from the Memory. Tapping the
 * card opens the memory's qurl, and the load button asks EnterVirtualChatRoomUtil to load the
 * memory. Likes are written straight into the Memory object before the server answers. likeMemory
 * sends the request through ReaderTaskHandler and posts the parsed NetResult to a LiveData, which
 * toggleLike observes and uses to confirm or roll back the change.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.LikeAnimationView
import com.xx.reader.virtualcharacter.EnterVirtualChatRoomUtil
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.api.ICommonCallback
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.Memory
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import org.json.JSONObject

/**
 * isOwnMemory decides whether the load button or the title arrow is shown, and whether owner
 * details appear. roleId is passed to loadMemory, and a null statKey becomes an empty stat key.
 */
class MemoryItemView(
    private val memory: Memory?,
    private val isOwnMemory: Boolean,
    private val roleId: String?,
    private val statKey: String?
) :
    BaseCommonViewBindItem<Any?>() {

    private val logTag = "MemoryItemView"

    /**
     * These view fields stay null until bindItem runs, and every use is null-safe, so methods
     * called earlier leave the views untouched.
     */
    private var messageListLayout: LinearLayout? = null
    private var title: TextView? = null
    private var messageCount: TextView? = null
    private var ownerAvatar: ImageView? = null
    private var ownerName: TextView? = null
    private var createTime: TextView? = null
    private var like: TextView? = null
    private var load: TextView? = null
    private var titleArrow: View? = null
    private var maskView: View? = null
    private var groupView: View? = null
    private var participantsLayout: LinearLayout? = null

    /**
     * Set in bindItem. It owns the lifecycle the like observers are tied to and is the thread
     * target for the load callbacks.
     */
    private var activity: FragmentActivity? = null
    private var likeAnimationView: LikeAnimationView? = null
    private var rootView: ViewGroup? = null
    /**
     * pendingLikeRequests counts like requests that have been sent but not answered. The confirmed
     * fields are only refreshed from the Memory when it is zero, so a run of quick taps rolls back
     * to the state from before the first tap.
     */
    private var pendingLikeRequests = 0
    private var confirmedLikeCount = 0
    private var confirmedSelfLike = false
    override fun getLayoutId(): Int {
        return R.layout.vc_view_holder_chat_memory
    }

    /**
     * Views must be looked up before bindMemoryData runs, because it writes into them. The method
     * always returns true.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        // Root of the item, where the like animation is shown. It is null when itemView is not a
        // ViewGroup.
        rootView = holder.itemView as? ViewGroup
        messageListLayout = holder.getView(R.id.chat_memory_message_list) as LinearLayout?
        groupView = holder.getView(R.id.chat_memory_viewgroup)
        title = holder.getView(R.id.chat_memory_title) as TextView?
        messageCount = holder.getView(R.id.chat_memory_message_count) as TextView?
        ownerAvatar = holder.getView(R.id.chat_memory_owner_avatar) as ImageView?
        ownerName = holder.getView(R.id.chat_memory_owner_name) as TextView?
        createTime = holder.getView(R.id.chat_memory_message_time) as TextView?
        like = holder.getView(R.id.chat_memory_message_like) as TextView?
        load = holder.getView(R.id.chat_memory_message_load) as TextView?
        titleArrow = holder.getView(R.id.chat_memory_message_title_arrow)
        maskView = holder.getView(R.id.chat_memory_message_mask)
        participantsLayout = holder.getView(R.id.chat_memory_message_participants) as LinearLayout?

        // 自己的记忆不显示加载
        if (isOwnMemory) {
            load?.visibility = View.GONE
            titleArrow?.visibility = View.VISIBLE
        } else {
            load?.visibility = View.VISIBLE
            titleArrow?.visibility = View.GONE
        }

        // 蒙层
        val gradientDrawable = GradientDrawable()
        // The mask fades from color 0, which is fully transparent, to neutral_surface from top to
        // bottom. That matches the card background set below, so the content under the mask blends
        // into the card.
        gradientDrawable.setColors(intArrayOf(0, YWResUtil.getColor(activity, R.color.neutral_surface)))
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM

        maskView?.setBackground(gradientDrawable)

        // 绑定数据
        bindMemoryData()

        // 点击绑定
        holder.itemView.setOnClickListener {
            Logger.i(logTag, "[bindView] click qurl = ${memory?.qurl}", true)
            URLCenter.excuteURL(activity, memory?.qurl)
            EventTrackAgent.onClick(it)
        }

        // 加载，进入虚拟人
        load?.setOnClickListener {
            // The callbacks switch to the UI thread through the field activity. If that field is
            // null, no toast is shown.
            EnterVirtualChatRoomUtil.loadMemory(roleId, memory?.memoryBookId, object : ICommonCallback {
                override fun onError(errorCode: Int, desc: String?) {
                    this@MemoryItemView.activity?.runOnUiThread {
                        ReaderToast.makeTextWithMessage(load?.getContext(), desc, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onSuccess() {
                    this@MemoryItemView.activity?.runOnUiThread {
                        ReaderToast.makeTextWithMessage(load?.getContext(), "记忆加载成功", Toast.LENGTH_SHORT).show()
                        if (load?.getContext() is Activity) {
                            // Here activity is the bindItem parameter. It is finished after a
                            // successful load, but only when the load button's context is an
                            // Activity.
                            activity.finish()
                        }
                    }
                }

            })
            EventTrackAgent.onClick(it)
        }

        // A new animation view is created on every bind and is shown over rootView when a like is
        // added.
        likeAnimationView = LikeAnimationView(activity);

        val json = JSONObject()
        json.put("character_id", memory?.characterId)
        json.put("memory_id", memory?.memoryBookId)
        //点击打点
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(statKey ?: "", memory?.getX5String())
        )
        //加载气泡点击打点
        StatisticsBinder.bindStatistical(
            load,
            AppStaticButtonStat("load_memory", memory?.getX5String())
        )
        // Rounded card background with 16dp corners, in the same color the mask fades into.
        groupView?.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(16f))
                .setSolidColor(YWResUtil.getColor(activity, R.color.neutral_surface))
                .build()
        return true
    }

    private fun bindMemoryData() {

        title?.setText(memory?.tittle)
        messageCount?.setText("共" + memory?.msgCount + "条")
        // A missing or non-numeric createTime falls back to 0L before formatting.
        val longOrNull: Long = memory?.createTime?.toLongOrNull() ?: 0L
        val fmtTime: String = YWTimeUtil.formatDate(longOrNull, "MM-dd HH:mm")

        // 自己的记忆不显示用户身份信息
        if (isOwnMemory) {
            ownerAvatar?.visibility = View.GONE
            ownerName?.visibility = View.GONE
            // Own memories add a "created at" prefix to the time, while other users' memories show
            // only the time next to the owner.
            createTime?.text = "创建于 $fmtTime"
        } else {
            ownerAvatar?.visibility = View.VISIBLE
            ownerName?.visibility = View.VISIBLE
            YWImageLoader.displayImageSized(ownerAvatar, memory?.owner?.userAvatar)
            ownerName?.setText(memory?.owner?.userName)
            createTime?.text = fmtTime
        }

        // The like label is drawn from the current Memory before the click listener is attached.
        refreshLikeView()
        like?.setOnClickListener {
            toggleLike()
            EventTrackAgent.onClick(it)
        }

        // Both child lists are rebuilt from scratch on every bind.
        bindMessagePreviews()
        bindParticipants()
    }

    private fun toggleLike() {
        // FragmentActivity is always a LifecycleOwner, so this returns only when activity is still
        // null, that is, before bindItem.
        if (activity !is LifecycleOwner) {
            return;
        }

        // isLike is the state the tap asks for. It is true when the memory is not currently liked,
        // and also when memory is null.
        val isLike: Boolean = !(memory != null && memory.selfLike == 1)
        // The rollback target is taken only when no request is in flight. Example: count 5, not
        // liked. The first tap stores 5/false and shows 6/liked. A second tap before any reply
        // keeps 5/false and shows 5/not liked.
        if (pendingLikeRequests == 0) {
            confirmedLikeCount = memory?.likeCount ?: 0
            confirmedSelfLike = !isLike
        }
        if (isLike) {
            likeAnimationView?.showIn(rootView);
            // This is an optimistic update: the count and flag change before the server replies.
            memory?.likeCount = (memory?.likeCount ?: 0) + 1;
            memory?.selfLike = 1;
        } else {
            memory?.likeCount = (memory?.likeCount ?: 0) - 1
            memory?.selfLike = 0;
        }

        refreshLikeView();
        // Stored so that a successful reply can record this count as confirmed.
        val targetLikeCount = memory?.likeCount ?: 0
        pendingLikeRequests++
        val memoryId = memory?.memoryBookId
        // The request type comes from the flag after the toggle, so it matches isLike.
        val liveDataResultCheckForLikeOptimistic = likeMemory(
            memoryId,
            (memory != null && memory.selfLike == 1)
        );
        // The activity!! cannot throw here, because the earlier `is LifecycleOwner` check returns
        // on null. The observer is tied to that activity's lifecycle. A null result or any
        // non-zero code counts as failure, and the last confirmed state is then restored.
        liveDataResultCheckForLikeOptimistic.observe(activity!!) { netResult ->
            pendingLikeRequests--
            if (netResult == null || netResult.code != 0) {
                // The toast shows the server message, or null when there was no result.
                ReaderToast.makeTextWithMessage(activity, netResult?.msg, Toast.LENGTH_SHORT).show();
                memory?.likeCount = confirmedLikeCount;
                memory?.selfLike = if (confirmedSelfLike) 1 else 0;
                refreshLikeView()
            } else {
                confirmedLikeCount = targetLikeCount
                confirmedSelfLike = isLike
            }
        }
    }

    /**
     * Returns at once with an empty LiveData. Its single value arrives later through postValue,
     * which may be called from the network task's thread.
     */
    private fun likeMemory(memoryId: String?, like: Boolean): LiveData<NetResult<Any>> {
        Logger.i(logTag, "[likeMemory] invoked. memoryId=$memoryId isLike = $like", true)
        val liveData = MutableLiveData<NetResult<Any>>()

        // In the query string, type 1 means like and 2 means unlike.
        var type = 1
        if (!like) {
            type = 2
        }

        val url =
            VCServerUrl.Discovery.discoveryMemoryLikeUrl + "?memoryId=" + memoryId + "&type=" + type

        val readerNetTask: ReaderNetTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, str: String?, length: Long) {
                Logger.i(logTag, "[likeMemory] result str = $str.", true)
                // An empty or null body is reported as error code -1, the same as a connection
                // error, so the observer treats it as a failure.
                if (TextUtils.isEmpty(str)) {
                    liveData.postValue(NetResult.error<Any>(-1, "网络异常，请稍后再试"))
                } else {
                    val resultType = object : TypeToken<NetResult<Any>>() {
                    }.type
                    // The body is parsed with Gson into NetResult<Any>. toggleLike checks only
                    // code and msg.
                    val netResult = Gson().fromJson<NetResult<Any>>(str, resultType)
                    liveData.postValue(netResult)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                liveData.postValue(NetResult.error<Any>(-1, "网络异常，请稍后再试"))
            }

        })

        readerNetTask.setUrl(url)
        ReaderTaskHandler.getInstance().addTask(readerNetTask)
        return liveData
    }

    /**
     * The label and end-side icon reflect memory.likeCount and memory.selfLike. It is called on
     * bind, after a tap and after a rollback.
     */
    private fun refreshLikeView() {
        like?.let {
            val formatCount = YWNumberFormatter.formatCount(memory?.likeCount?.toLong() ?: 0)
            // A count of zero or less shows the "点赞" label instead of a number. For example, 0
            // gives the label, and 1200 gives whatever YWNumberFormatter.formatCount returns for
            // 1200.
            val likeText = if ((memory?.likeCount ?: 0) <= 0) "点赞" else formatCount
            it.setText(likeText)
            // Liked state: filled thumb icon, with the text and icon tinted negative_content.
            // Otherwise an outline icon is tinted neutral_content_medium_p48.
            if (memory != null && memory.selfLike == 1) {
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    it,
                    0,
                    0,
                    R.drawable.ic_common_thumbs_up_fill_16dp,
                    0
                )
                val color = YWResUtil.getColor(it.context, R.color.negative_content)
                it.setTextColor(color)
                TextViewCompat.setCompoundDrawableTintList(
                    it,
                    ColorStateList.valueOf(color)
                )
            } else {
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    it,
                    0,
                    0,
                    R.drawable.ic_common_thumbs_up_16dp,
                    0
                )
                val color = YWResUtil.getColor(it.context, R.color.neutral_content_medium_p48)
                it.setTextColor(color)
                TextViewCompat.setCompoundDrawableTintList(
                    it,
                    ColorStateList.valueOf(color)
                )
            }
        }
    }

    private fun bindMessagePreviews() {
        // Old rows are cleared first, because the same layout may be bound again.
        messageListLayout?.removeAllViews()

        memory?.msgList?.forEachIndexed { index, chatMessage ->

            val itemView =
                View.inflate(messageListLayout?.context, R.layout.vc_item_role_chat_memory_preview, null)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The first row has no top margin, and each later row gets 8dp of space above it.
            layoutParams.setMargins(0, if (index == 0) 0 else YWCommonUtil.dpToPx(8f), 0, 0)
            val chatName: TextView = itemView.findViewById(R.id.tv_memory_preview_role_nickname)
            val chatContent: TextView = itemView.findViewById(R.id.tv_memory_preview_chat_content)
            chatName.setText(chatMessage.senderUserName + ":")
            chatContent.setText(chatMessage.text)
            // Messages with senderType 1 get the primary-surface rounded background, and all
            // others get the neutral one.
            itemView.setBackgroundResource(
                if (chatMessage.senderType == 1) R.drawable.shape_round_solid_r8_primary_surface
                else R.drawable.shape_round_solid_r8_neutral_surface
            )
            messageListLayout?.addView(itemView, layoutParams)
        }
    }

    private fun bindParticipants() {
        // Rebuilt on each bind, with one inflated item per character in characterList.
        participantsLayout?.removeAllViews()
        memory?.characterList?.forEach { character ->
            val itemView: View =
                LayoutInflater.from(participantsLayout?.getContext()).inflate(R.layout.vc_chat_memory_participant_item, participantsLayout, false)
            val avatar = itemView.findViewById<ImageView>(R.id.chat_memory_participant_avatar)
            val name = itemView.findViewById<TextView>(R.id.chat_memory_participant_name)
            YWImageLoader.displayImageSized(avatar, character.avatar)
            // A null name becomes empty. Names of four characters or fewer are shown as they are.
            val roleName = character.name ?: ""
            if (roleName.length <= 4) {
                name.setText(roleName)
            } else {
                try {
                    // Longer names keep their first four characters plus "...". For example, a
                    // six-character name shows four characters and "...". If substring throws, the
                    // full name is used.
                    val subStr = roleName.substring(0, 0 + 4)
                    name.setText(subStr + "...")
                } catch (e: Exception) {
                    name.setText(roleName)
                }
            }

            participantsLayout?.addView(itemView)
        }
    }
}
