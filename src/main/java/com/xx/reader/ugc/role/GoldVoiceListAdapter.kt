/*
 * Binds a RecyclerView list of role audio entries, each row showing an avatar, a text clipped to
 * fit beside an indented first line, reply and like counts, a GoldVoiceView and action buttons
 * whose visibility follows the entry's unlock status. The init block measures the available text
 * widths once from the screen width, and every bind compares the measured text against those
 * shared thresholds. Taps are forwarded to the optional clickAction and reported through
 * EventTrackAgent, while StatisticsBinder attaches the data sets that describe each tapped view.
 * Liking flips the bean's own selfLike and likeCount before onLiked runs, and logged-out users are
 * sent to login instead.
 */
package com.xx.reader.ugc.role

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.ugc.role.widget.GoldVoiceView
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class GoldVoiceListAdapter(
    var dataList: List<RoleDocumentBean.RoleAudio.Audio>,
    private val context: Context?,
    val roleId: String?
) : RecyclerView.Adapter<GoldVoiceListAdapter.VH>() {

    companion object {
        const val TAG = "XXRightTopCategoryAdapt"
        const val SPEECH_COMPLETE_TEXT_MAX_LENGTH = 20

        /**
         * Each collector writes the same dt, pdid and x2 values and differs only in did, so the
         * five tracked buttons are told apart solely by that key; x5 carries the role and audio
         * ids.
         */
        private fun collectSentenceStats(x5String: String, set: DataSet?) {
            set?.put("dt", "button")
            set?.put("pdid", "role_page")
            set?.put("did", "sentence")
            set?.put("x2", "3")
            set?.put("x5", x5String)
        }

        private fun collectShareStats(x5String: String, set: DataSet?) {
            set?.put("dt", "button")
            set?.put("pdid", "role_page")
            set?.put("did", "sentence_audio_share")
            set?.put("x2", "3")
            set?.put("x5", x5String)
        }

        private fun collectLikeStats(x5String: String, set: DataSet?) {
            set?.put("dt", "button")
            set?.put("pdid", "role_page")
            set?.put("did", "sentence_audio_like")
            set?.put("x2", "3")
            set?.put("x5", x5String)
        }

        private fun collectCommentStats(x5String: String, set: DataSet?) {
            set?.put("dt", "button")
            set?.put("pdid", "role_page")
            set?.put("did", "sentence_audio_comment")
            set?.put("x2", "3")
            set?.put("x5", x5String)
        }

        /**
         * Bound to needMorePowerView, the hint shown for status 3 entries, even though its did
         * names a give-heart action.
         */
        private fun collectGiveHeartStats(x5String: String, set: DataSet?) {
            set?.put("dt", "button")
            set?.put("pdid", "role_page")
            set?.put("did", "sentence_audio_give_heart")
            set?.put("x2", "3")
            set?.put("x5", x5String)
        }
    }

    /**
     * 语音列表点击某一项时回调
     */
    interface IClickAction {

        /**
         * 点击整个条目回调
         */
        fun onItemClick(audio: RoleDocumentBean.RoleAudio.Audio, position: Int, view: GoldVoiceView)

        /**
         * 点击体力不足提示回调
         */
        fun onNeedMorePowerClick(audio: RoleDocumentBean.RoleAudio.Audio, position: Int)

        fun onContentTap(audio: RoleDocumentBean.RoleAudio.Audio)
        fun onShareTap(audio: RoleDocumentBean.RoleAudio.Audio, position: Int)
        fun onReplyLayoutClick(audio: RoleDocumentBean.RoleAudio.Audio, position: Int, view: GoldVoiceView)
        fun onLiked(audio: RoleDocumentBean.RoleAudio.Audio, position: Int)
    }

    /**
     * 点击事件回调接口
     */
    var clickAction: IClickAction? = null

    /**
     * Only consulted for the last row; every other row always shows its divider.
     */
    var showBottomLine = false

    /**
     * Used only for measuring, never for drawing; its text size is set in init and every width
     * threshold below depends on it.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 首行缩进宽度
     */
    private val indentWidth = 48.toDimensionInt()

    /**
     * 省略号宽度，初始化时重新测量
     */
    private var ellipsisWidth = 48

    private val emptyChar = " "

    /**
     * 屏幕宽度减去头像和边距后的文本布局宽度
     */
    private var contentWidth = 0

    /**
     * 两行的宽度，需要减去首行缩进 indentWidth
     */
    private var twoLineWidth = 0
    /**
     * Width left on the indented first line, contentWidth minus indentWidth.
     */
    private var oneLineWidth = 0
    private var emptyCharWidth = 0

    /**
     * 两行宽度减去省略号宽度，超过后需要截断
     */
    private var twoLineWidthMinusEllipsis = 0

    /**
     * 头像加载中或加载失败时使用默认头像
     */
    private var requestConfig: RequestOptionsConfig.RequestConfig =
        RequestOptionsConfig.getRequestConfig().copy(
            circle = true,
            placeholderResId = R.drawable.role_man,
            errorResId = R.drawable.role_man,
            scaleType = RequestOptionsConfig.RequestConfig.ScaleType.CENTER_CROP
        )

    /**
     * Runs once per adapter, so every width threshold reflects the screen width at construction
     * time. Example with contentWidth 300 and indentWidth 48: oneLineWidth is 252, twoLineWidth is
     * 552, and with a 12-wide ellipsis the cut threshold is 540.
     */
    init {
        textPaint.textSize = 14.toDimensionInt().toFloat()

        // The 88 covers the avatar and horizontal margins around the text column.
        contentWidth = YWDeviceUtil.getScreenWidth() - 88.toDimensionInt()
        oneLineWidth = contentWidth - indentWidth
        twoLineWidth = contentWidth * 2 - indentWidth
        ellipsisWidth = textPaint.measureText("...").toInt()
        emptyCharWidth = textPaint.measureText(emptyChar).toInt()
        twoLineWidthMinusEllipsis = twoLineWidth - ellipsisWidth
        Logger.i(
            TAG,
            "tvVoiceContentWidth = $contentWidth ,oneLineWidth = $oneLineWidth , twoLineWidth = $twoLineWidth " +
                "\uff0ctwoLineWidthSubtractWidthOfEllipsis = $twoLineWidthMinusEllipsis emptyCharWidth = $emptyCharWidth"
        )
    }

    /**
     * Looks up each row view once at creation so that binds reuse the cached references.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: UserCircleImageView = itemView.findViewById(R.id.uciv_speech_voice_avatar)
        val contentText: TextView = itemView.findViewById(R.id.tv_voice_content)
        val bottomLine: View = itemView.findViewById(R.id.view_gold_voice_list_bottom_line)

        /**
         * 文本内容 Layout
         */
        val textContentLayout: ConstraintLayout = itemView.findViewById(R.id.cl_text_content)

        /**
         * 后缀
         */
        private val contentSuffix: TextView = itemView.findViewById(R.id.tv_voice_content_suffix)

        /**
         * 分享
         */
        val shareLayout: LinearLayout = itemView.findViewById(R.id.ll_voice_share)

        private val shareIcon: ImageView = itemView.findViewById(R.id.iv_voice_share)

        /**
         * 评论
         */
        val replyLayout: LinearLayout = itemView.findViewById(R.id.ll_voice_reply)

        val replyCountView: TextView = itemView.findViewById(R.id.tv_voice_reply_count)
        private val replyIcon: ImageView = itemView.findViewById(R.id.iv_voice_reply)

        /**
         * 点赞 like 包括 点赞和取消点赞操作
         */
        val likeLayout: LinearLayout = itemView.findViewById(R.id.ll_comment_like)

        /**
         * gold_voice_view
         */
        val goldVoiceView: GoldVoiceView = itemView.findViewById(R.id.gold_voice_view)

        /**
         * 点赞数
         */
        val likeCountView: TextView = itemView.findViewById(R.id.tv_like_count)
        val likeIcon: ImageView = itemView.findViewById(R.id.iv_like)

        /**
         * 距离后续上线的时长，形如 8小时 25分后上线 或 2天 6小时 2分后上线
         */
        val countDownView: TextView = itemView.findViewById(R.id.tv_count_down)

        /**
         * 金句体力不足时展示的提示
         */
        val needMorePowerView: TextView = itemView.findViewById(R.id.tv_need_more_power)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val s = LayoutInflater.from(parent.context).inflate(
            R.layout.item_gold_voice,
            parent,
            false
        )
        return VH(s)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Every listener and every visibility is set again on each bind, because recycled holders
     * still carry the previous entry's state and click closures.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = dataList[position]

        //1. 设置头像
        YWImageLoader.loadImage(
            view = holder.avatarView,
            model = data.iconUrl.orEmpty(),
            config = requestConfig
        )

        //2. 设置内容，内容需要处理换行和省略号
        val text = data.text.orEmpty()
        // Measures the whole text as a single unwrapped run, which the branches below compare with
        // the precomputed budgets.
        val width = textPaint.measureText(text)

        // With the 300/252/552 widths, a 200-wide text stays as is, a 270-wide text gets a
        // trailing newline, a 500-wide text wraps naturally, and a 600-wide text is cut by
        // ellipsizeText.
        if (width <= oneLineWidth) {
            // 缩进后的首行能放下
            holder.contentText.text = text
        } else if (width <= contentWidth) {
            // 首行缩进后放不下，但不足一整行，强制换行
            holder.contentText.text = appendNewline(text)
        } else if (width <= twoLineWidth) {
            // Wider than a full line but within two lines minus the indent, so normal wrapping
            // fits it.
            holder.contentText.text = text
        } else {
            // 超出两行，需要截断
            holder.contentText.text = ellipsizeText(text)
        }

        //3. 点击事件
        holder.textContentLayout.setOnClickListener {
            clickAction?.onContentTap(data)
            EventTrackAgent.onClick(it)
        }

        //4. 评论、点赞 文案
        // 这边 comment 的作用是 回复
        if (data.replyCount <= 0) {
            // A count of zero or below shows the action label instead of a number; likes follow
            // the same rule.
            holder.replyCountView.text = "回复"
        } else {
            holder.replyCountView.text = data.replyCount.toString()
        }

        if (data.likeCount <= 0) {
            holder.likeCountView.text = "点赞"
        } else {
            holder.likeCountView.text = data.likeCount.toString()
        }

        if (data.selfLike) {
            holder.likeIcon.setImageResource(R.drawable.ic_like_gold_voice_liked)
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_role_gold_voice_like_normal)
        }

        //5. 条目点击
        holder.itemView.setOnClickListener {
            // The click closure captures position and data at bind time.
            clickAction?.onItemClick(data, position, holder.goldVoiceView)
            EventTrackAgent.onClick(it)
        }

        // Because this child has its own click listener, taps on the GoldVoiceView are handled
        // here and do not reach the itemView listener, so they are tracked without onItemClick.
        holder.goldVoiceView.setOnClickListener {
            onCommentTrack(it)
        }

        //5.1 分享
        holder.shareLayout.setOnClickListener {
            clickAction?.onShareTap(data, position)
            EventTrackAgent.onClick(it)
        }

        //5.2 评论 & 回复
        holder.replyLayout.setOnClickListener {
            clickAction?.onReplyLayoutClick(data, position, holder.goldVoiceView)
            EventTrackAgent.onClick(it)
        }

        //5.3 点赞，未登录时先去登录
        holder.likeLayout.setOnClickListener {

            // A logged-out tap neither toggles the like nor calls onLiked; it only starts login
            // with a follow-up task.
            if (!LoginManager.isLogin()) {
                val componentActivity = ReaderApplication.getInstance().getTopAct()
                if (componentActivity is ReaderBaseActivity) {
                    // onLoginResult reports a successful login on the LiveDataBus; the tapped like
                    // itself is not applied afterwards.
                    componentActivity.setLoginNextTask { i: Int -> onLoginResult(i) }
                    componentActivity.startLogin()
                }
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // Checked before the toggle, so the popup appears only when going from not liked to
            // liked, and only when the adapter was given an Activity.
            if (context is Activity && !data.selfLike) {
                AgreePopupWindow.show(context, holder.likeLayout, holder.likeLayout, true)
            }
            // 切换点赞状态并更新点赞数和图标
            data.selfLike = !data.selfLike
            // The bean is mutated directly, so later rebinds show the new state. Example:
            // likeCount 5 and not liked becomes liked with 6; tapping again returns to 5.
            if (data.selfLike) {
                data.likeCount += 1
                holder.likeIcon.setImageResource(R.drawable.ic_like_gold_voice_liked)
            } else {
                data.likeCount -= 1
                holder.likeIcon.setImageResource(R.drawable.ic_role_gold_voice_like_normal)
            }
            if (data.likeCount <= 0) {
                holder.likeCountView.text = "点赞"
            } else {
                holder.likeCountView.text = data.likeCount.toString()
            }
            // Called after the local update, so the callback receives the already toggled selfLike
            // and likeCount.
            clickAction?.onLiked(data, position)
            EventTrackAgent.onClick(it)

        }

        //5.4 体力不足提示
        holder.needMorePowerView.setOnClickListener(object : INoDoubleOnClickListener() {
            // Unlike the other buttons this listener makes no EventTrackAgent call; only the
            // statistical binding below describes it.
            override fun onNoDoubleClick(view: View?) {
                clickAction?.onNeedMorePowerClick(data, position)
            }
        })

        //6. 未解锁 时的内容隐藏和展示
        // 1：已解锁，2：定时上线，3：体力不足未解锁
        if (data.unlockStatus == 1) {
            resetItemVisibility(holder)
        } else if (data.unlockStatus == 2) {
            // A scheduled entry with no remaining time is treated as unlocked.
            if (data.unlockTime <= 0) {
                resetItemVisibility(holder)
            } else {
                // 金句 未上线 做各种状态更新
                bindLockedState(holder, data)
            }
        } else if (data.unlockStatus == 3) {
            // 金句 未解锁 做各种状态更新
            bindLockedState(holder, data)
        }

        //7. 设置业务来源：角色页
        holder.goldVoiceView.from = 1

        //8. 绑定数据
        holder.goldVoiceView.bindVoiceData(data)


        // 列表底部最后一项按需隐藏 分割线
        if (position >= this.itemCount - 1) {
            if (showBottomLine) {
                holder.bottomLine.visibility = View.VISIBLE
            } else {
                holder.bottomLine.visibility = View.GONE
            }
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }

        // 语音播放埋点，x5 中带上播放状态
        val id = data.id.toString()
        // collect reads data.playStatus when the event fires, not at bind time, so the state
        // reflects playback at the moment of the tap. Not started and buffering both report play;
        // any other status adds no state key.
        StatisticsBinder.bindStatistical(holder.goldVoiceView, object : IStatistical {
            override fun collect(set: DataSet?) {
                set?.put("dt", "button")
                set?.put("pdid", "role_page")
                set?.put("did", "sentence_audio")
                set?.put("x2", "3")
                //角色页面听audio的事件.
                val x5Json = JSONObject()
                x5Json.put("role_id", roleId)
                x5Json.put("audio_id", id)
                when (data.playStatus) {
                    RoleDocumentBean.RoleAudio.Audio.statusNotStart, RoleDocumentBean.RoleAudio.Audio.statusBuffering ->
                        x5Json.put("state", "play")

                    RoleDocumentBean.RoleAudio.Audio.statusPlaying -> x5Json.put("state", "continue_play")

                    RoleDocumentBean.RoleAudio.Audio.statusPaused -> x5Json.put("state", "pause")
                }
                set?.put("x5", x5Json.toString())
            }
        })
        // 句子 埋点
        // x5 参数：{"role_id","audio_id"}
        val x5String = buildAudioJson(data.id)
        // 文本区域 点击事件埋点
        StatisticsBinder.bindStatistical(holder.textContentLayout) { set ->
            collectSentenceStats(x5String, set)
        }
        // 分享 点击事件埋点
        // 参数 同上
        StatisticsBinder.bindStatistical(holder.shareLayout) { set ->
            collectShareStats(x5String, set)
        }
        // 评论 点击事件埋点
        // 参数 同上
        StatisticsBinder.bindStatistical(holder.replyLayout) { set ->
            collectCommentStats(x5String, set)
        }
        // 点赞 点击事件埋点
        // 参数 同上
        StatisticsBinder.bindStatistical(holder.likeLayout) { set ->
            collectLikeStats(x5String, set)
        }
        // 赠送心意 点击事件埋点
        // 参数 同上
        StatisticsBinder.bindStatistical(holder.needMorePowerView) { set ->
            collectGiveHeartStats(x5String, set)
        }
    }

    /**
     * Restores the unlocked layout, which is needed because a recycled holder may still show a
     * previous locked entry's countdown or hint.
     */
    private fun resetItemVisibility(vh: VH) {
        vh.countDownView.text = ""
        vh.needMorePowerView.text = ""
        vh.countDownView.visibility = View.GONE
        vh.needMorePowerView.visibility = View.GONE
        vh.likeLayout.visibility = View.VISIBLE
        vh.shareLayout.visibility = View.VISIBLE
        vh.replyLayout.visibility = View.VISIBLE
    }

    /**
     * Status 2 shows only the countdown and hides all three actions. For status 3 a logged-in user
     * sees unAudioMsg with the actions hidden, while a logged-out user sees no hint and keeps
     * share, reply and like visible.
     */
    private fun bindLockedState(vh: VH, audio: RoleDocumentBean.RoleAudio.Audio) {
        when (audio.unlockStatus) {
            2 -> {
                // 定时上线，展示倒计时
                vh.countDownView.text = formatUnlockCountdown(audio.unlockTime)

                vh.countDownView.visibility = View.VISIBLE
                vh.needMorePowerView.text = ""
                vh.needMorePowerView.visibility = View.GONE
                vh.shareLayout.visibility = View.GONE
                vh.replyLayout.visibility = View.GONE
                vh.likeLayout.visibility = View.GONE

            }
            3 -> {
                if (LoginManager.isLogin()) {
                    vh.needMorePowerView.text = audio.unAudioMsg
                    vh.needMorePowerView.visibility = View.VISIBLE

                } else {
                    vh.needMorePowerView.text = ""
                    vh.needMorePowerView.visibility = View.GONE
                }

                vh.countDownView.text = ""
                vh.countDownView.visibility = View.GONE
                if (LoginManager.isLogin()) {
                    // 已登录
                    vh.shareLayout.visibility = View.GONE
                    vh.replyLayout.visibility = View.GONE
                    vh.likeLayout.visibility = View.GONE
                } else {
                    // 未登录
                    vh.shareLayout.visibility = View.VISIBLE
                    vh.replyLayout.visibility = View.VISIBLE
                    vh.likeLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 超出两行时截断文本并追加省略号
     */
    private fun ellipsizeText(text: String?): String {
        if (text.isNullOrEmpty()) {
            return ""
        }
        var moreText = ""
        val textLength = text.length
        val start = System.currentTimeMillis()

        // The scan starts at SPEECH_COMPLETE_TEXT_MAX_LENGTH characters, so shorter prefixes are
        // never measured.
        if (textLength > 20) {
            Logger.i(TAG, "需要截断金句语音 textLength > 20 start at start")
            // 从第 20 个字符开始，找出宽度达到截断宽度的位置
            var lastCharIndex = -1
            // Each step measures the prefix from index 0 again, so the cost grows with the text
            // length; the elapsed time is logged below.
            for (index in SPEECH_COMPLETE_TEXT_MAX_LENGTH..textLength) {
                val width = textPaint.measureText(text, 0, index)
                if (width >= twoLineWidthMinusEllipsis) {
                    Logger.i(TAG, "lastCharIndex = $index")
                    // Stops at the first prefix whose width reaches the two-line budget minus the
                    // ellipsis width.
                    lastCharIndex = index
                    break
                }
            }
            // If no prefix reached the budget, lastCharIndex stays at -1 and moreText stays empty.
            if (lastCharIndex >= SPEECH_COMPLETE_TEXT_MAX_LENGTH) {
                val end = System.currentTimeMillis()
                Logger.i(TAG, "需要截断金句语音 lastCharIndex > 20 end 耗时 ${end - start} ms")
                // Drops two more characters than the prefix that reached the budget. Example:
                // lastCharIndex 37 keeps characters 0 to 34 and then appends "...".
                moreText = "${
                    text.subSequence(
                        0,
                        lastCharIndex - 2
                    ).toString()
                }..."
            } else {
                val end = System.currentTimeMillis()
                Logger.i(TAG, "需要截断金句语音 end 耗时 ${end - start} ms")
            }
        }
        return moreText
    }

    /**
     * 首行缩进后放不下但不足一整行时，强制换行
     */
    private fun appendNewline(text: String): String {
        return "$text\n"
    }

    /**
     * Treats unlockTime as seconds and builds day, hour and minute parts, leaving out zero days
     * and hours. Example: 90061 gives 1 day, a remainder of 3661, so 1 hour and 1 minute,
     * producing "1天 1小时 1分后上线"; 3600 gives "1小时 0分后上线".
     */
    private fun formatUnlockCountdown(unlockTime: Long): String {
        if (unlockTime <= 0) {
            return "0分 后上线"
        }
        val content = StringBuilder()
        val day = unlockTime / (24 * 60 * 60)
        if (day > 0) {
            content.append("$day" + "天 ")
        }
        val hour = unlockTime % (24 * 60 * 60) / (60 * 60)
        if (hour > 0) {
            content.append("$hour" + "小时 ")
        }
        val minute = unlockTime % (24 * 60 * 60) % (60 * 60) / 60
        content.append(
            if (day <= 0 && hour <= 0 && minute <= 0) {
                "1分后上线"
            } else {
                "$minute" + "分后上线"
            }
        )
        return content.toString()
    }

    /**
     * Produces the x5 payload used by the five button trackers.
     */
    private fun buildAudioJson(audioId: Long): String {
        val json = JSONObject()
        json.put("role_id", roleId ?: "")
        json.put("audio_id", audioId.toString())
        return json.toString()
    }

    private fun onCommentTrack(view: View) {
        EventTrackAgent.onClick(view)
    }

    /**
     * Only status 1 posts true on the bus key; any other result posts nothing.
     */
    private fun onLoginResult(status: Int) {
        if (status == 1) {
            LiveDataBus.getInstance().with("xx_gold_voice_adapter_login_event").postValue(true)
        }
    }
}
