/*
 * Shows the detail screen for one dream (memory) and the actions a user can take on it. start
 * passes a memory id and a room id in the intent. onCreate reads them, sets up listeners and the
 * single detail observer, then asks DreamDetailViewModel to load the detail. That observer sends
 * each result to bindDetail or showError. bindDetail fills the header, praise, share and
 * chat-transcript views and wires the clicks to the DreamDetail it received, which like toggles
 * later change in place. Actions from the more sheet call the view model, write change records
 * through saveKeyValue, and usually reload through the same observer.
 */
package com.xx.reader.virtualcharacter.ui.dream

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.RoundImageView
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.common.AlertDialog
import com.xx.reader.virtualcharacter.ui.common.DetailOperationSheet
import com.xx.reader.virtualcharacter.ui.common.DetailOperationSheet.OperationItem
import com.xx.reader.virtualcharacter.ui.data.CharacterModel
import com.xx.reader.virtualcharacter.ui.data.ChatModel
import com.xx.reader.virtualcharacter.ui.data.DreamDetail
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on setContentView in onCreate running before any lazy view property below is first read,
 * because each one resolves its view with findViewById on first access.
 */
class DreamDetailActivity : ReaderBaseActivity() {

    /**
     * The view model comes from ViewModelProvider scoped to this activity, so every observer and
     * action here shares one instance, and it outlives configuration changes.
     */
    private val dreamDetailViewModel: DreamDetailViewModel by lazy {
        ViewModelProvider(this)[DreamDetailViewModel::class.java]
    }

    /**
     * Each lazy view is looked up once and cached; reading one before setContentView would give no
     * view and fail on the non-null property.
     */
    private val backView: View by lazy { findViewById(R.id.vc_dream_detail_back) }

    private val moreView: View by lazy { findViewById(R.id.vc_dream_detail_more) }

    private val shareView: View by lazy { findViewById(R.id.vc_dream_detail_share) }

    private val bottomLayout: LinearLayout by lazy { findViewById(R.id.vc_dream_detail_bottom) }

    private val titleView: TextView by lazy { findViewById(R.id.vc_dream_detail_title) }

    private val visibleView: TextView by lazy { findViewById(R.id.vc_dream_detail_visible) }

    private val coverView: RoundImageView by lazy { findViewById(R.id.vc_dream_detail_cover) }

    private val userNameView: TextView by lazy { findViewById(R.id.vc_dream_detail_user_name) }

    private val createTimeView: TextView by lazy { findViewById(R.id.vc_dream_detail_create_time) }

    private val praiseView: ImageView by lazy { findViewById(R.id.vc_dream_detail_praise) }

    private val praiseCountView: TextView by lazy { findViewById(R.id.vc_dream_detail_praise_count) }

    private val praiseContainer: RelativeLayout by lazy { findViewById(R.id.vc_dream_detail_praise_container) }

    private val reproduceContainer: RelativeLayout by lazy { findViewById(R.id.vc_dream_detail_reproduce_container) }

    private val contentContainer: LinearLayout by lazy { findViewById(R.id.vc_dream_detail_content_container) }

    private val emptyView: EmptyView by lazy { findViewById(R.id.vc_dream_detail_empty) }

    private val scrollView: ScrollView by lazy { findViewById(R.id.vc_dream_detail_scroll_view) }

    private val shareMoreLayout: LinearLayout by lazy { findViewById(R.id.vc_dream_detail_share_more) }

    private val titleTextView: TextView by lazy { findViewById(R.id.vc_dream_detail_title_text) }

    /**
     * Read from the intent in onCreate and may be null, since start accepts null ids; memoryId is
     * sent with every view model call and stat JSON below.
     */
    private var memoryId: String? = null

    /**
     * Only used to load or reload the detail.
     */
    private var roomId: String? = null

    companion object {

        /**
         * The two keys tie start, which writes the extras, to onCreate, which reads them back.
         */
        private const val KEY_MEMORY_ID = "bundle_key_memory_id"

        private const val KEY_ROOM_ID = "bundle_key_room_id"

        val tag: String = "MemoryDetailActivity"

        /**
         * Entry point for opening the screen. A null context is logged and nothing starts; null
         * ids are still stored as extras and reach the view model unchanged.
         */
        fun start(context: Context?, memoryId: String?, roomId: String?) {
            if (context == null) {
                Logger.e(tag, "[start] failed, context is null.", true)
                return
            }

            val bundle = Bundle()
            bundle.putString(KEY_MEMORY_ID, memoryId)
            bundle.putString(KEY_ROOM_ID, roomId)
            val intent = Intent(context, DreamDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Order matters: the layout must exist before initListeners touches the lazy views, and the
     * detail observer is registered before the first load is requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vc_activity_dream_detail)

        memoryId = intent.getStringExtra(KEY_MEMORY_ID)
        roomId = intent.getStringExtra(KEY_ROOM_ID)

        initListeners()

        dreamDetailViewModel.loadDreamDetail(memoryId, roomId)
    }

    /**
     * Sets up the toolbar clicks, the bottom background and the one observer that handles every
     * load and reload result.
     */
    private fun initListeners() {
        backView.setOnClickListener {
            finish()

            EventTrackAgent.onClick(it)
        }

        moreView.setOnClickListener {
            showOperationDialog()

            EventTrackAgent.onClick(it)
        }

        // The dark-mode check runs once at creation, so the bottom gradient does not follow a mode
        // change while the screen is open.
        if (NightModeUtil.isDarkMode()) {
            bottomLayout.background =
                YWResUtil.getDrawable2(
                    context,
                    R.drawable.dream_detail_bottom_gradient_night_bg
                )
        } else {
            bottomLayout.background =
                YWResUtil.getDrawable2(context, R.drawable.dream_detail_bottom_gradient_bg)
        }

        // Routes results by code. Code 0 with data binds the detail. Code 0 with null data, or any
        // code other than 0 and 42052, shows the retryable network-error state. 42052 shows the
        // deleted-content state, whose button only closes the page.
        dreamDetailViewModel.getDetailLiveData().observe(this) { result ->
            if (result.code == 0) {
                val detail = result.data

                if (detail != null) {
                    bindDetail(detail)
                } else {
                    showError(false)
                }
            } else if (result.code == 42052) {
                showError(true)
            } else {
                showError(false)
            }
        }
    }

    /**
     * Switches the page to the empty view and hides the scroll content, bottom bar, share/more row
     * and title. When isDeleted is true the texts say the content is deleted and the button
     * finishes the activity; otherwise the texts ask the user to retry later and the button calls
     * reloadDetail.
     */
    private fun showError(isDeleted: Boolean) {
        emptyView.visibility = View.VISIBLE

        if (isDeleted) {
            emptyView.setContentTitle("内容已删除")
            emptyView.setContentText("相关内容无法查看")
            emptyView.setButtonText("返回")
            emptyView.setButtonClickListener { view ->
                finish()

                EventTrackAgent.onClick(view)
            }
        } else {
            emptyView.setContentTitle("网络加载异常")
            emptyView.setContentText("请稍后再试")
            emptyView.setButtonText("点击重试")
            emptyView.setButtonClickListener { view ->
                reloadDetail()

                EventTrackAgent.onClick(view)
            }
        }

        scrollView.visibility = View.GONE
        bottomLayout.visibility = View.GONE
        shareMoreLayout.visibility = View.GONE
        titleTextView.visibility = View.GONE
    }

    /**
     * Undoes showError's visibility changes and binds the detail. It runs on every successful
     * load, so each reload replaces the click listeners and stat bindings with ones that capture
     * the newest DreamDetail.
     */
    private fun bindDetail(detail: DreamDetail) {
        emptyView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE

        bottomLayout.visibility = View.VISIBLE
        shareMoreLayout.visibility = View.VISIBLE
        titleTextView.visibility = View.VISIBLE

        // Page and button stats share the JSON from buildCharacterJson, so they carry the same
        // memory id, chat type and character ids.
        StatisticsBinder.bindActivityPage(
            this,
            AppStaticPageStat(
                "ai_memory_detail_page",
                buildCharacterJson(detail.chatType, detail.characterList)
            )
        )

        StatisticsBinder.bindStatistical(reproduceContainer) { dataSet ->
            dataSet?.put("dt", "button")
            dataSet?.put("did", "load_memory")
            dataSet?.put("x2", "3")
            dataSet?.put(
                "x5",
                buildCharacterJson(detail.chatType, detail.characterList)
            )
        }

        // hideShare removes the share button entirely; when it is shown, onShareClick still checks
        // allowShare on each tap.
        if (detail.hideShare) {
            shareView.visibility = View.GONE
        } else {
            shareView.visibility = View.VISIBLE
            shareView.setOnClickListener { view ->
                onShareClick(detail, this, view)
            }

            StatisticsBinder.bindStatistical(shareView) { dataSet ->
                dataSet?.put("dt", "button")
                dataSet?.put("did", "share_memory")
                dataSet?.put("x2", "3")
                dataSet?.put(
                    "x5",
                    buildCharacterJson(detail.chatType, detail.characterList)
                )
            }
        }

        titleView.text = detail.title
        // The visibility label appears only for the creator: visibleType 1 shows the public label,
        // and any other value shows the private one.
        if (detail.createYourself) {
            visibleView.visibility = View.VISIBLE
            if (detail.visibleType == 1) {
                visibleView.text = "公开"
            } else {
                visibleView.text = "私密"
            }
        } else {
            visibleView.visibility = View.GONE
        }

        YWImageLoader.loadImage(coverView, detail.avatar)

        userNameView.text = "${detail.userName} 创建"

        // createTime holds epoch digits as a string and is converted to Long for formatting; a
        // null createTime leaves the text empty.
        createTimeView.text = detail.createTime?.let {
            DateTimeUtil.formatTime(it.toLong())
        }

        // Draws the initial praise state; later taps redraw it through toggleLike.
        updatePraiseView(detail)
        praiseContainer.setOnClickListener { view ->
            onPraiseClick(this, detail, view)
        }

        reproduceContainer.setOnClickListener { view ->
            onQurlClick(this, detail, view)
        }

        // The transcript is rebuilt only when the list has at least one message.
        if (!detail.chatList.isNullOrEmpty()) {
            renderChatList(detail.chatList!!)
        }
    }

    /**
     * Sharing needs allowShare == 1; any other value shows notAllowShareReason as a toast instead.
     * When chatType is 1, all character ids are joined with commas, for example ids a, b and c
     * give "a,b,c", and nothing is shared if the list is null or empty. Other chat types pass the
     * single detail.characterId. If businessApi() returns null, the safe call skips sharing
     * without notice. The click is tracked in every case.
     */
    private fun onShareClick(detail: DreamDetail, context: DreamDetailActivity, view: View) {
        if (detail.allowShare == 1) {
            if (detail.chatType == 1) {
                val characterList = detail.characterList
                val sb = StringBuilder()
                if (!characterList.isNullOrEmpty()) {
                    for (i in characterList.indices) {
                        if (i == characterList.size - 1) {
                            sb.append(characterList[i].characterId)
                        } else {
                            sb.append(characterList[i].characterId).append(",")
                        }
                    }
                    val businessApi = TUIChatService.getInstance().businessApi()
                    businessApi?.onDreamShare(
                        context,
                        memoryId,
                        detail.shareUrl,
                        sb.toString()
                    )
                }
            } else {
                val businessApi = TUIChatService.getInstance().businessApi()
                businessApi?.onDreamShare(
                    context,
                    memoryId,
                    detail.shareUrl,
                    detail.characterId
                )
            }
        } else {
            ReaderToast.makeTextWithMessage(context, detail.notAllowShareReason, 0).show()
        }

        EventTrackAgent.onClick(view)
    }

    /**
     * Builds the stat payload. memory_id and chat_type are always put; character_id is added only
     * for a non-empty list. Example: memoryId "m1", chatType 1 and characters a and b give
     * {"memory_id":"m1","chat_type":1,"character_id":["a","b"]}. With org.json, putting a null
     * value drops the key. A JSONException is logged, and whatever was built so far is returned.
     */
    private fun buildCharacterJson(chatType: Int?, characterList: List<CharacterModel>?): String {
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()

        try {
            jsonObject.put("memory_id", memoryId)
            jsonObject.put("chat_type", chatType)

            if (characterList.isNullOrEmpty()) {
                return jsonObject.toString()
            }

            for (character in characterList) {
                jsonArray.put(character.characterId)
            }

            jsonObject.put("character_id", jsonArray)

        } catch (e: JSONException) {
            Logger.w(tag, "buildX5Json failed.")
        }

        return jsonObject.toString()
    }

    /**
     * Opens the detail's qurl right away when logged in. Otherwise it starts login and registers a
     * next task that, only when the result is 1, opens the same qurl 50 ms later on the main
     * looper.
     */
    private fun onQurlClick(context: DreamDetailActivity, detail: DreamDetail, view: View) {
        if (LoginManager.isLogin()) {
            URLCenter.excuteURL(context, detail.qurl)
        } else {
            startLogin()
            setLoginNextTask { isLogin ->
                if (isLogin == 1) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        URLCenter.excuteURL(context, detail.qurl)
                    }, 50)
                }
            }
        }

        EventTrackAgent.onClick(view)
    }

    /**
     * The network check comes first: when offline it toasts, tracks the click and returns before
     * any login prompt. Liking then follows the same login-then-retry-after-50-ms pattern as
     * onQurlClick.
     */
    private fun onPraiseClick(context: DreamDetailActivity, detail: DreamDetail, view: View) {
        if (!NetWorkUtil.isNetworkAvailable(context.context)) {
            ReaderToast.makeTextWithMessage(context.context, "网络错误，请稍后重试", 0).show()
            EventTrackAgent.onClick(view)
            return
        }

        if (LoginManager.isLogin()) {
            toggleLike(detail)
        } else {
            startLogin()
            setLoginNextTask { isLogin ->
                if (isLogin == 1) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        toggleLike(detail)
                    }, 50)
                }
            }
        }

        EventTrackAgent.onClick(view)
    }

    /**
     * Sends 2 to remove a like when likeFlag is set, and 1 to add one otherwise. Only on code 0 is
     * the shared DreamDetail changed, the view redrawn and a memoryUpdate record saved. For
     * example, a liked detail with 5 likes becomes 4 with flag false, saved as
     * {"id":memoryId,"count":4,"flag":0}. A failure changes nothing. Each tap observes a new
     * LiveData returned by dreamPraise.
     */
    private fun toggleLike(detail: DreamDetail) {
        if (detail.likeFlag) {
            dreamDetailViewModel.dreamPraise(memoryId, 2).observe(this) { result ->
                if (result.code == 0) {
                    detail.likeCount = detail.likeCount.minus(1)
                    detail.likeFlag = false
                    updatePraiseView(detail)

                    val json = JSONObject()
                    json.put("id", memoryId)
                    json.put("count", detail.likeCount)
                    json.put("flag", 0)
                    dreamDetailViewModel.saveKeyValue("memoryUpdate", json.toString())
                }
            }
        } else {
            dreamDetailViewModel.dreamPraise(memoryId, 1).observe(this) { result ->
                if (result.code == 0) {
                    detail.likeCount = detail.likeCount.plus(1)
                    detail.likeFlag = true
                    updatePraiseView(detail)

                    val json = JSONObject()
                    json.put("id", memoryId)
                    json.put("count", detail.likeCount)
                    json.put("flag", 1)
                    dreamDetailViewModel.saveKeyValue("memoryUpdate", json.toString())
                }
            }
        }
    }

    /**
     * Reloads with the original ids; the result goes through the observer set up in initListeners,
     * not through a return value.
     */
    private fun reloadDetail() {
        dreamDetailViewModel.loadDreamDetail(memoryId, roomId)
    }

    /**
     * The icon follows likeFlag. A count of 0 shows the text label in the neutral color whatever
     * the flag. A nonzero count shows the number, in the negative_content color only when liked.
     */
    private fun updatePraiseView(detail: DreamDetail) {
        if (detail.likeFlag) {
            praiseView.background =
                YWResUtil.getDrawable2(context, R.drawable.vc_praised)
        } else {
            praiseView.background =
                YWResUtil.getDrawable2(context, R.drawable.vc_praise_not)
        }

        if (detail.likeCount == 0) {
            praiseCountView.text = "点赞"
            praiseCountView.setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.neutral_content
                )
            )
        } else {
            praiseCountView.text = detail.likeCount.toString()

            if (detail.likeFlag) {
                praiseCountView.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.negative_content
                    )
                )
            } else {
                praiseCountView.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_content
                    )
                )
            }
        }
    }

    /**
     * Confirming sends operation 3 for this memory. On success it reloads so the label and menu
     * reflect the new visibility, then toasts. On failure it toasts the server message.
     */
    private fun showSetPublicDialog() {
        val builder = CommonDialog.Builder(context)
        builder.setMainTitle("将此梦境设为公开？")
        builder.setContent("设为公开后，所以人都能在Ta的主页看到该梦境。梦境公开后不可撤销，请谨慎操作。")
        builder.setGravity(Gravity.BOTTOM)
        builder.setPositiveButton("设为公开") { view ->
            dreamDetailViewModel.operateMemory(memoryId, 3).observe(this) { result ->
                if (result.code == 0) {
                    reloadDetail()
                    ReaderToast.makeTextWithMessage(this, "已设为公开", 0).show()
                } else {
                    ReaderToast.makeTextWithMessage(this, result.msg, 0).show()
                }
            }

            EventTrackAgent.onClick(view)
        }
        builder.setNegativeButton("取消")
        builder.build().show()
    }

    /**
     * Confirming sends operation 1. On success it reloads, saves a dismissMemoryId record holding
     * the id, toasts and finishes the activity. On failure only the server message is shown.
     */
    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder()
        builder.title = "删除梦境"
        builder.body = "删除后此梦境不可恢复，请谨慎操作。"
        builder.setConfirmButton("删除") {
            dreamDetailViewModel.operateMemory(memoryId, 1).observe(this) { result ->
                if (result.code == 0) {
                    reloadDetail()

                    val json = JSONObject()
                    json.put("id", memoryId)
                    dreamDetailViewModel.saveKeyValue("dismissMemoryId", json.toString())
                    ReaderToast.makeTextWithMessage(context, "删除成功", 0).show()

                    finish()
                } else {
                    ReaderToast.makeTextWithMessage(context, result.msg, 0).show()
                }
            }

            true
        }
        builder.build().show(supportFragmentManager, "AlertDialog")
    }

    /**
     * Blocking saves the same dismissMemoryId record as deletion on success, but the page stays
     * open and is not reloaded.
     */
    private fun showBlockDialog() {
        val builder = AlertDialog.Builder()
        builder.title = "屏蔽梦境"
        builder.body = "屏蔽梦境后，人物主页不再显示该梦境。"
        builder.setConfirmButton("屏蔽") {
            dreamDetailViewModel.blockMemory(memoryId).observe(this) { result ->
                if (result.code == 0) {
                    val json = JSONObject()
                    json.put("id", memoryId)
                    dreamDetailViewModel.saveKeyValue("dismissMemoryId", json.toString())
                    ReaderToast.makeTextWithMessage(context, "屏蔽成功", 0).show()
                } else {
                    ReaderToast.makeTextWithMessage(context, result.msg, 0).show()
                }
            }

            true
        }
        builder.build().show(supportFragmentManager, "AlertDialog")
    }

    /**
     * Uses the latest loaded detail from the LiveData. Before any load, or after a failed one with
     * no data, there is nothing to act on, so it logs and returns.
     */
    private fun showOperationDialog() {
        val detail = dreamDetailViewModel.getDetailLiveData().value?.data
        if (detail == null) {
            Logger.e(tag, "[showOperationDialog] failed  detail is null.", true)
            return
        }

        val dialog = DetailOperationSheet.createInstance()
        // Items are added in a fixed order: make public, pin, block, delete, report. Make public
        // needs the user to be the creator, visibleType 0, characterVisibleType 1 and publicSwitch
        // set. Pin and block need hasSelfCreatedCharacter() and visibleType 1. Delete needs the
        // user to be the creator. Report needs a non-empty reportUrl, a viewer who is not the
        // creator, and hasSelfCreatedCharacter() false.
        val items = ArrayList<OperationItem>()
        // 页面pdid
        dialog.pdid = "ai_memory_detail_page_more_layer"
        // 自己创建的私密梦境，可设为公开
        if (detail.createYourself
            && detail.visibleType == 0
            && detail.characterVisibleType == 1
            && detail.publicSwitch
        ) {
            // 设为公开
            items.add(
                OperationItem(
                    R.drawable.ic_common_unlock_24dp,
                    "设为公开",
                    AppStaticButtonStat("unlock")
                ) { view ->
                    showSetPublicDialog()
                    // dismissAllowingStateLoss closes the sheet without throwing if the activity
                    // state was already saved; the confirmation dialog is shown independently of
                    // the sheet.
                    dialog.dismissAllowingStateLoss()

                    EventTrackAgent.onClick(view)
                }
            )
        }

        // 自己创建人设的已公开梦境：支持置顶/取消置顶、屏蔽
        if (detail.hasSelfCreatedCharacter() && detail.visibleType == 1) {
            // 是否置顶梦境
            // 1/0.置顶、取消置顶
            val isTop = detail.isTop == 1
            // The stat text records the current state: "1" when already pinned, "2" when not.
            val x5JsonObj = JSONObject()
            x5JsonObj.put("text", if (isTop) "1" else "2")
            // 群聊不支持置顶
            if (!detail.isGroupChat) {
                // Group chats get no pin item, but the block item below is still offered when its
                // own condition holds.
                items.add(
                    OperationItem(
                        R.drawable.ic_common_top_20dp,
                        if (isTop) "取消置顶" else "置顶",
                        AppStaticButtonStat("top", x5JsonObj.toString())
                    ) { view ->
                        val topNew = if (isTop) 0 else 1
                        // isTop is captured when the sheet is built, so topNew is its inverse:
                        // pinned (1) sends 0 and unpinned sends 1. On success a memoryToTop record
                        // {"id","isTop"} is saved before the reload.
                        dreamDetailViewModel.toggleMemoryTop(memoryId, topNew)
                            .observe(this) { result ->
                                if (result.code == 0) {
                                    val json = JSONObject()
                                    json.put("id", memoryId)
                                    json.put("isTop", topNew)
                                    dreamDetailViewModel.saveKeyValue(
                                        "memoryToTop",
                                        json.toString()
                                    )

                                    reloadDetail()

                                    ReaderToast.makeTextWithMessage(
                                        this,
                                        if (isTop) "取消置顶成功" else "置顶成功",
                                        0
                                    ).show()
                                } else {
                                    ReaderToast.makeTextWithMessage(this, result.msg, 0).show()
                                }
                            }

                        dialog.dismissAllowingStateLoss()

                        EventTrackAgent.onClick(view)
                    }
                )
            }

            // 非自己创建的梦境才允许屏蔽
            if (!detail.createYourself) {
                // 屏蔽
                items.add(
                    OperationItem(
                        R.drawable.ic_common_block_20dp,
                        "屏蔽",
                        AppStaticButtonStat("shield")
                    ) { view ->
                        showBlockDialog()
                        dialog.dismissAllowingStateLoss()

                        EventTrackAgent.onClick(view)
                    }
                )
            }
        }

        // Creators can always delete, whatever the visibility.
        if (detail.createYourself) {
            // 梦境创建者均允许删除梦境
            items.add(
                OperationItem(
                    R.drawable.ic_common_delete_20dp,
                    "删除",
                    AppStaticButtonStat("delete")
                ) { view ->
                    showDeleteDialog()
                    dialog.dismissAllowingStateLoss()

                    EventTrackAgent.onClick(view)
                }
            )
        }

        if (!TextUtils.isEmpty(detail.reportUrl)
            && !detail.createYourself
            && !detail.hasSelfCreatedCharacter()
        ) {
            // 举报（有举报链接时）
            items.add(
                OperationItem(
                    R.drawable.ic_common_report_20dp,
                    "举报",
                    AppStaticButtonStat("report")
                ) { view ->
                    URLCenter.excuteURL(this, detail.reportUrl)
                    dialog.dismissAllowingStateLoss()

                    EventTrackAgent.onClick(view)
                }
            )
        }

        // When no condition matched, no empty sheet is shown.
        if (items.isEmpty()) {
            Logger.e(tag, "no available operation item", true)
            return
        }

        dialog.setOperationList(items)
        dialog.show(supportFragmentManager, "StoryOperationSheet")
    }

    /**
     * Clears the container first so a reload does not duplicate messages. senderType 1 uses the
     * self layout with the primary bubble; any other value uses the left layout with the neutral
     * bubble. Name and text are set only when those views are found in the inflated layout.
     */
    private fun renderChatList(chatList: List<ChatModel>) {
        contentContainer.removeAllViews()

        for (chatModel in chatList) {
            val layoutId = if (chatModel.senderType == 1) {
                R.layout.role_chat_message_self_item_layout
            } else {
                R.layout.role_chat_message_left_item_layout
            }
            // Inflated with no parent and attached by addView at the end of each iteration.
            val view = FrameLayout.inflate(context, layoutId, null)

            val avatarView = view.findViewById<ImageView>(R.id.role_chat_item_avatar)
            val nameView = view.findViewById<TextView>(R.id.role_chat_item_name)
            val textView = view.findViewById<TextView>(R.id.role_chat_item_message_text)

            // Falls back to the default avatar drawable while the sender's avatar image is not
            // available.
            YWImageLoader.displayImageWithPlaceholder(avatarView, chatModel.avatar, R.drawable.core_default_avatar)

            if (nameView != null) {
                nameView.text = chatModel.senderUserName
            }

            if (textView != null) {
                textView.text = chatModel.text
            }

            if (chatModel.senderType == 1) {
                textView.background = YWResUtil.getDrawable2(
                    context,
                    R.drawable.shape_round_solid_r8_primary_surface
                )
            } else {
                textView.background = YWResUtil.getDrawable2(
                    context,
                    R.drawable.shape_round_solid_r8_neutral_surface
                )
            }

            textView.setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.neutral_content
                )
            )
            nameView.setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.neutral_content_medium_p48
                )
            )

            contentContainer.addView(view)
        }
    }

    /**
     * SilentCallMonitor is told about each interaction before the base class handles it.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Overrides the base progress display to show ProgressDialogHelper with the given string
     * resource.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }
}
