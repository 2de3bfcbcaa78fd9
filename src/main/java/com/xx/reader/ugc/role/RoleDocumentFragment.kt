/*
 * Shows one role's profile page, with a file section, a gold voice audio section and a role image,
 * filled from a RolePageVM that is scoped to the activity. onCreateView reads the role id, finds
 * the views and binds statistics to them. onViewCreated then observes the fetched document and
 * passes each non-null bean to the three setup methods. The gold voice unlockStatus picks a
 * display mode and may build a RecyclerView adapter, whose click callbacks lead to login, the
 * reply dialog or panel, sharing, voting or liking. Each time scrolling settles, the code checks
 * tracked views and list item children and reports exposure once per visibility stretch, using a
 * view tag as the flag.
 */
package com.xx.reader.ugc.role

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.R
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.listener.GoldenSentenceCommentPublishListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.read.ReaderModule
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.role.bean.RolePageVM
import com.xx.reader.ugc.role.share.RoleShareVoiceDialog
import com.xx.reader.ugc.role.widget.GoldVoiceView
import com.xx.reader.ugc.role.widget.NewNestedScrollView
import com.xx.reader.ugc.role.widget.RoleFileInfoView
import com.xx.reader.ugc.role.widget.RoleImageView
import com.xx.reader.ugc.role.widget.UnPlayableGoldVoiceView
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.toDimensionInt
import org.json.JSONException
import org.json.JSONObject

/**
 * The role id comes only from arguments, so instances should come from newInstance. Views are
 * cached in nullable fields set once in findViews and stay null when the layout lacks them, which
 * is why every access uses ?. calls.
 */
class RoleDocumentFragment : ReaderBaseFragment() {

    private var mRoleId = ""
    private var roleDocumentRootView: NewNestedScrollView? = null
    private var mRoleDocumentBean: RoleDocumentBean? = null
    /**
     * Holds the item whose reply dialog or panel was opened from a click. It is set only for a
     * logged-in user and cleared when the reply dialog is dismissed, so the play event observer
     * refreshes at most this one item.
     */
    private var mReplyGoldVoiceView: GoldVoiceView? = null
    private var voiceAdapter: GoldVoiceListAdapter? = null
    private var tvGoldVoice: TextView? = null
    private var unPlayableGoldVoiceView: UnPlayableGoldVoiceView? = null
    private var tvVoiceStatus: TextView? = null
    private var clRoleFile: RoleFileInfoView? = null
    private var clGoldVoice: ConstraintLayout? = null
    private var clRoleImage: RoleImageView? = null
    private var rlNormalVoiceLayout: RelativeLayout? = null
    private var llExpandAllVoice: LinearLayout? = null
    private var tvExpandAllVoice: TextView? = null
    private var rvGoldVoiceList: RecyclerView? = null

    private var viewModel: RolePageVM? = null

    //需要手动曝光的view集合
    private val needManuallyExposureViewList: MutableList<View?> = ArrayList()

    //默认自动滚动的距离， -1表示没有设置
    private var defaultScrollDistance: Int = -1

    /**
     * Together with bottomEdge, marks a vertical screen band in pixels, set in onCreateView.
     * tvGoldVoice and list item children must lie fully inside it to count as exposed.
     */
    private var topEdge = 0
    private var bottomEdge = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.i(TAG, "onViewCreated invoked. $this", true)
        // The view model is scoped to the host activity, so the same RolePageVM instance is shared
        // with the activity and with any other fragment that asks through it. With no activity it
        // stays null, and loadRoleData then observes nothing.
        viewModel = activity?.let {
            ViewModelProvider(it).get(RolePageVM::class.java)
        }
        // onCreateView has already set mRoleId, so the fetch uses the id from the arguments.
        loadRoleData()
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed. The Int
        // payload is ignored and only the arrival of the event matters.
        LiveDataBus.getInstance().with("xx_gold_voice_dialog_start_play_event", Int::class.java)
            .observe(viewLifecycleOwner) {
                mReplyGoldVoiceView?.let { itemView ->
                    Logger.i(TAG, "更新金句语音列表的item")
                    // The remembered item may have been detached after scrolling, and listeners
                    // are rebound only while it is still attached.
                    if (itemView.isAttachedToWindow) {
                        itemView.setPlayerListeners()
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read first because the page stat and bindUbt below both embed this id. A missing or null
        // argument becomes the empty string.
        mRoleId = arguments?.getString(PARAM_ROLE_ID) ?: ""
        val rootView = inflater.inflate(R.layout.fragment_role_document, container, false)
        // findViews must run before bindUbt, which attaches statistics to the views it finds.
        findViews(rootView)
        StatisticsBinder.bindPageStatistical(
            rootView,
            AppStaticPageStat("role_page", buildX5JsonForRole(mRoleId))
        )
        bindUbt()
        // Worked example: a 24 px status bar plus 96 converted to 288 px gives a topEdge of 312.
        // bottomEdge is the screen height minus the converted 80.
        topEdge = YWDeviceUtil.getStatusBarHeight() + 96.toDimensionInt()
        bottomEdge = YWDeviceUtil.getScreenHeight(context) - 80.toDimensionInt()

        Logger.i(TAG, "topEdge = $topEdge bottomEdge = $bottomEdge")
        return rootView
    }

    /**
     * Binds click and exposure data to the four entry views, all sharing one x5 JSON with the role
     * id. Each lambda sets the same keys and differs only in did. clRoleFile gets an
     * AppStaticButtonStat binding as well as a lambda binding.
     */
    private fun bindUbt() {
        val x5Json = buildX5JsonForRole(mRoleId)
        StatisticsBinder.bindStatistical(
            clRoleFile,
            AppStaticButtonStat("role_file", x5Json)
        )
        StatisticsBinder.bindStatistical(clRoleFile) {
            it?.setData("dt", "button")
            it?.setData("pdid", "role_page")
            it?.setData("did", "role_file")
            it?.setData("x2", "3")
            it?.setData("x5", x5Json)
        }
        StatisticsBinder.bindStatistical(tvGoldVoice) {
            it?.setData("dt", "button")
            it?.setData("pdid", "role_page")
            it?.setData("did", "audio")
            it?.setData("x2", "3")
            it?.setData("x5", x5Json)
        }
        StatisticsBinder.bindStatistical(clRoleImage) {
            it?.setData("dt", "button")
            it?.setData("pdid", "role_page")
            it?.setData("did", "role_picture")
            it?.setData("x2", "3")
            it?.setData("x5", x5Json)
        }
        StatisticsBinder.bindStatistical(llExpandAllVoice) {
            it?.setData("dt", "button")
            it?.setData("pdid", "role_page")
            it?.setData("did", "sentence_audio_more")
            it?.setData("x2", "3")
            it?.setData("x5", x5Json)
        }
    }

    /**
     * Returns a one-key JSON string, for example {"role_id":"123"} for id "123". If put throws,
     * the object stays empty and "{}" is returned instead of failing.
     */
    private fun buildX5JsonForRole(roleId: String): String {

        val jsonObject = JSONObject()
        try {
            jsonObject.put("role_id", roleId)
        } catch (e: JSONException) {
            //保持静默
        }
        return jsonObject.toString()
    }

    //检查所有的需要手动曝光的view
    private fun checkAndManuallyBindUbt() {
        for (view in needManuallyExposureViewList) {
            if (view == null) continue
            val displayRect = Rect()
            // Returns false when no part of the view is on screen; otherwise it fills displayRect
            // with the clipped on-screen area.
            val isVisible = view.getGlobalVisibleRect(displayRect)
            val visibleLastTime = (view.getTag(R.string.xx_view_last_get_global_visible_rect) as? Boolean)
            if (!isVisible) {
                view.setTag(R.string.xx_view_last_get_global_visible_rect, false)
                continue
            }
            val height = view.height
            // A view that is not laid out or is GONE has zero height. It is skipped without
            // touching its tag, so it can still be reported later.
            if (height <= 0) {//防止除数为0
                continue
            }
            Logger.i(TAG, "it displayRect = ${displayRect}")
            // Worked example: a 200 px tall view with 160 px visible gives 0.8, which meets the
            // 0.75 threshold. With 140 px visible the ratio is 0.7, and the view waits for a later
            // pass.
            val ratio = (1.0F * displayRect.height() / height)
            if (visibleLastTime == true) {
                Logger.i(TAG, "上次可见，不需要手动曝光$view")
                //已经上报过了
                continue
            } else if (ratio >= 0.75) {
                //tvGoldVoice 这个特殊处理下
                if (view != tvGoldVoice) {
                    Logger.i(TAG, "上次不可见，需要重复手动曝光 $view")
                    //上次不可见，并且可见时大于75%，我们认为需要重复手动曝光
                    StatisticsBinder.collectEventTarget(view)
                    view.setTag(R.string.xx_view_last_get_global_visible_rect, true)
                } else {
                    // tvGoldVoice must also fit fully inside the topEdge to bottomEdge band. For
                    // example, a top of 300 against a topEdge of 312 is skipped untagged, so a
                    // later idle pass can still report it.
                    if (displayRect.bottom > bottomEdge || displayRect.top < topEdge) {
                        //出屏了
                        continue
                    }
                    Logger.i(TAG, "上次不可见，需要重复手动曝光 $view")
                    //上次不可见，并且可见时大于75%，我们认为需要重复手动曝光
                    StatisticsBinder.collectEventTarget(view)
                    view.setTag(R.string.xx_view_last_get_global_visible_rect, true)
                }
            } else {
                Logger.i(TAG, "上次不可见，但是可见度没有超过75%，不需要手动曝光 $view")
            }
        }
        //检查金句语音列表中可见item的子控件
        val layoutManager = rvGoldVoiceList?.layoutManager
        // Also covers a missing RecyclerView, because the `is` check fails on null.
        if (layoutManager !is LinearLayoutManager) {
            return
        }
        var firstPos = -1
        // Any exception from the lookup leaves firstPos at -1, which is handled the same as an
        // empty list.
        try {
            firstPos = layoutManager.findFirstVisibleItemPosition()
        } catch (e: Exception) {
            //not care
        }
        if (firstPos == -1) {//没有item，直接返回
            return
        }
        var lastPos = layoutManager.findLastVisibleItemPosition()
        //拿到当前的item view个数
        val getChildCount = layoutManager.childCount
        Logger.i(TAG, "onScrollState: firstPos = $firstPos lastPos = $lastPos childCount = $getChildCount")

        val innerChildView = mutableListOf<View?>()
        // The loop runs only when both visible positions fall inside the current child count and
        // are in order. Otherwise no list children are checked on this pass.
        if (getChildCount > 0 && firstPos >= 0 && firstPos < getChildCount && firstPos <= lastPos && lastPos < getChildCount) {
            for (childIndex in firstPos..lastPos) {
                val child = layoutManager.getChildAt(childIndex)
                if (child == null || child.isAttachedToWindow == false) continue

                // The list is reused for each item and cleared first. findViewById returns null
                // for ids an item layout lacks, and those entries are skipped below.
                innerChildView.clear()
                innerChildView.add(child.findViewById(R.id.gold_voice_view))
                innerChildView.add(child.findViewById(R.id.tv_need_more_power))
                innerChildView.add(child.findViewById(R.id.cl_text_content))
                innerChildView.add(child.findViewById(R.id.ll_voice_share))
                innerChildView.add(child.findViewById(R.id.ll_voice_reply))
                innerChildView.add(child.findViewById(R.id.ll_comment_like))

                for (it in innerChildView) {
                    if (it == null) continue
                    val displayRect = Rect()
                    val isVisible = it.getGlobalVisibleRect(displayRect)
                    val visibleLastTime =
                        (it.getTag(R.string.xx_view_last_get_global_visible_rect) as? Boolean)
                    if (!isVisible) {
                        it.setTag(R.string.xx_view_last_get_global_visible_rect, false)
                        continue
                    }
                    val height = it.height
                    if (height <= 0) {//防止除数为0
                        continue
                    }
                    Logger.i(TAG, "innerChildView displayRect = ${displayRect}")
                    val ratio = (1.0F * displayRect.height() / height)
                    if (visibleLastTime == true) {
                        Logger.i(TAG, "上次可见，不需要手动曝光${it.hashCode()}")
                        //已经上报过了
                        continue
                    } else if (ratio >= 0.75 && displayRect.bottom <= bottomEdge && displayRect.top >= topEdge) {
                        Logger.i(TAG, "上次不可见，需要手动曝光 ${it.hashCode()}")
                        //上次不可见，并且可见时大于75%，我们认为需要重复手动曝光
                        it.setTag(R.string.xx_view_last_get_global_visible_rect, true)
                        StatisticsBinder.collectEventTarget(it)
                    } else {
                        Logger.i(TAG, "上次不可见，但是可见度没有超过75%，或者不在可见范围之内，不需要手动曝光 ${it.hashCode()}")
                    }
                }
            }
        }
    }

    private fun findViews(rootView: View) {
        roleDocumentRootView = rootView.findViewById(R.id.role_document_root_view)
        tvGoldVoice = rootView.findViewById(R.id.tv_gold_voice)
        tvVoiceStatus = rootView.findViewById(R.id.tv_voice_status)
        unPlayableGoldVoiceView = rootView.findViewById(R.id.un_playable_gold_voice_view)
        clRoleFile = rootView.findViewById(R.id.cl_role_document)
        clGoldVoice = rootView.findViewById(R.id.cl_gold_voice)
        clRoleImage = rootView.findViewById(R.id.cl_role_image)
        rlNormalVoiceLayout = rootView.findViewById(R.id.rl_normal_voice_layout)
        llExpandAllVoice = rootView.findViewById(R.id.ll_expand_all_voice)
        tvExpandAllVoice = rootView.findViewById(R.id.tv_expand_all_voice)
        rvGoldVoiceList = rootView.findViewById(R.id.rv_gold_voice_list)
        //放入需要手动曝光的view集合
        needManuallyExposureViewList.clear()
        needManuallyExposureViewList.add(clRoleFile)
        needManuallyExposureViewList.add(tvGoldVoice)
        needManuallyExposureViewList.add(clRoleImage)

        // Exposure is rechecked only when scrolling settles to IDLE. Other states and per-pixel
        // scroll changes are ignored.
        roleDocumentRootView?.addScrollChangeListener(object : NewNestedScrollView.AddScrollChangeListener {
            override fun onScrollStateChanged(scrollState: NewNestedScrollView.ScrollState) {
                when (scrollState) {
                    NewNestedScrollView.ScrollState.IDLE -> {
                        Logger.i(TAG, "onScrollState IDLE")
                        //检查下是否可见并是否需要重置标记为false
                        checkAndManuallyBindUbt()
                    }

                    else -> {}
                }
            }

            override fun onScrollChanged(scrollY: Int, oldScrollY: Int, scrollX: Int, oldScrollX: Int) {}
        })
    }

    private fun loginAndReloadData() {
        // Without a base activity, nothing happens and no login is shown.
        val loginNextTask = getBaseActivity()
        if (loginNextTask != null) {
            // The callback is registered before startLogin so it is in place when login returns.
            // Only result code 1 posts true on the adapter login event; other codes do nothing.
            loginNextTask.setLoginNextTask { loginResult ->
                if (loginResult == 1) {
                    LiveDataBus.getInstance().with("xx_gold_voice_adapter_login_event").postValue(true)
                }
            }
            loginNextTask.startLogin()
        }
    }

    private fun setupRoleImage(data: RoleDocumentBean) {
        val roleImage = data.roleImg
        if (roleImage == null) {
            clRoleImage?.visibility = View.GONE
        } else {
            clRoleImage?.setData(roleImage, mRoleId)
            clRoleImage?.visibility = View.VISIBLE
        }
    }

    /**
     * Picks one display mode from roleAudio.unlockStatus: 1 is locked, 3, 5 or 7 is filling, 4 is
     * official unlock, and 6 or 8 is unlocked. Any other value, including 2, hides the whole
     * section, just as a missing roleAudio does.
     */
    private fun setupGoldVoice(data: RoleDocumentBean) {
        val goldVoice = data.roleAudio
        if (goldVoice == null) {
            clGoldVoice?.visibility = View.GONE
        } else {
            clGoldVoice?.visibility = View.VISIBLE
            if (goldVoice.unlockStatus == 1) {//金句未解锁 - 需要人气值
                showGoldVoiceLockStatus(goldVoice)
            } else if (goldVoice.unlockStatus == 3 || goldVoice.unlockStatus == 5 || goldVoice.unlockStatus == 7) {
                showGoldVoiceUnlockFillingStatus(goldVoice)
            } else if (goldVoice.unlockStatus == 4) {
                showGoldVoiceOfficialUnlockStatus(goldVoice)
            } else if (goldVoice.unlockStatus == 6 || goldVoice.unlockStatus == 8) {
                showGoldVoiceUnlockStatus(goldVoice)
            } else {
                clGoldVoice?.visibility = View.GONE
            }
        }
    }

    //官方已解锁
    private fun showGoldVoiceOfficialUnlockStatus(goldVoice: RoleDocumentBean.RoleAudio) {
        unPlayableGoldVoiceView?.visibility = View.GONE
        tvVoiceStatus?.visibility = View.VISIBLE
        tvGoldVoice?.alpha = 1.0f
        // The icon gets explicit bounds because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws nothing for a drawable whose bounds are empty.
        var drawable =
            YWResUtil.getDrawable2(getBaseActivity(), R.drawable.ic_voice_status_unlock_by_official)
        Logger.i(TAG, "width = ${drawable.intrinsicWidth}")
        drawable.apply {
            setBounds(0, 0, 12.toDimensionInt(), 16.toDimensionInt())
        }
        tvVoiceStatus?.setCompoundDrawables(null, null, drawable, null)
        tvVoiceStatus?.text = getString(R.string.xx_role_unlock_by_official)
        tvVoiceStatus?.background = YWResUtil.getDrawable2(
            getBaseActivity(),
            R.drawable.bg_round_rect_gradient_while_0p_to_10p
        )
        val audioList = goldVoice.audioList
        if (audioList.isNullOrEmpty()) {
            rlNormalVoiceLayout?.visibility = View.GONE
        } else {
            rlNormalVoiceLayout?.visibility = View.VISIBLE
            val audioCount = audioList.size
            // Worked example with VOICE_EXPAND_COUNT of 7 and 10 audios: the adapter first gets
            // audios 0 to 6 with showBottomLine set to true, and the expand row is shown. Tapping
            // the row swaps in all 10 with showBottomLine set to false and hides the row. Lists of
            // 7 or fewer go in whole.
            if (audioCount > VOICE_EXPAND_COUNT) {
                val expandList = ArrayList<RoleDocumentBean.RoleAudio.Audio>()
                for (i in 0 until VOICE_EXPAND_COUNT) {
                    if (i < audioCount) {
                        expandList.add(audioList[i])
                    }
                }
                setupVoiceAdapter(expandList, true)
                llExpandAllVoice?.visibility = View.VISIBLE
                llExpandAllVoice?.setOnClickListener {
                    setupVoiceAdapter(audioList, false)
                    llExpandAllVoice?.visibility = View.GONE
                    EventTrackAgent.onClick(it)
                }
            } else {
                llExpandAllVoice?.visibility = View.GONE
                setupVoiceAdapter(audioList, false)
            }
        }
    }

    //金句解锁补充中
    private fun showGoldVoiceUnlockFillingStatus(goldVoice: RoleDocumentBean.RoleAudio) {
        // All three filling statuses (3, 5 and 7) show the unplayable view in lock status 3 and
        // hide the playable list.
        unPlayableGoldVoiceView?.visibility = View.VISIBLE
        rlNormalVoiceLayout?.visibility = View.GONE
        tvVoiceStatus?.visibility = View.VISIBLE
        tvGoldVoice?.alpha = 1.0f
        unPlayableGoldVoiceView?.setLockStatus(3)
        var drawable =
            YWResUtil.getDrawable2(getBaseActivity(), R.drawable.ic_voice_status_unlock_filling)
        drawable.apply {
            setBounds(0, 0, 16.toDimensionInt(), 16.toDimensionInt())
        }
        tvVoiceStatus?.setCompoundDrawables(null, null, drawable, null)
        tvVoiceStatus?.text = getString(R.string.xx_role_unlock_filling)
        tvVoiceStatus?.background = null
    }

    /**
     * Unlocked mode shows no status label and builds the list the same way as official-unlock
     * mode, including the truncate-then-expand step.
     */
    private fun showGoldVoiceUnlockStatus(goldVoice: RoleDocumentBean.RoleAudio) {
        unPlayableGoldVoiceView?.visibility = View.GONE
        tvVoiceStatus?.visibility = View.GONE
        tvGoldVoice?.alpha = 1.0f
        tvVoiceStatus?.text = ""
        val audioList = goldVoice.audioList
        if (audioList.isNullOrEmpty()) {
            rlNormalVoiceLayout?.visibility = View.GONE
        } else {
            rlNormalVoiceLayout?.visibility = View.VISIBLE
            val audioCount = audioList.size
            if (audioCount > VOICE_EXPAND_COUNT) {
                val expandList = ArrayList<RoleDocumentBean.RoleAudio.Audio>()
                for (i in 0 until VOICE_EXPAND_COUNT) {
                    if (i < audioCount) {
                        expandList.add(audioList[i])
                    }
                }
                setupVoiceAdapter(expandList, true)
                llExpandAllVoice?.visibility = View.VISIBLE
                llExpandAllVoice?.setOnClickListener {
                    setupVoiceAdapter(audioList, false)
                    llExpandAllVoice?.visibility = View.GONE
                    EventTrackAgent.onClick(it)
                }
            } else {
                llExpandAllVoice?.visibility = View.GONE
                setupVoiceAdapter(audioList, false)
            }
        }

    }

    private fun setupVoiceAdapter(
        audioList: List<RoleDocumentBean.RoleAudio.Audio>?,
        isExpandAll: Boolean = false
    ) {
        // The adapter is built once per list view. Later calls only replace its data and
        // bottom-line flag, so the layout manager and click actions are set up on the first call alone.
        if (voiceAdapter == null || rvGoldVoiceList?.adapter == null) {
            val adapter = GoldVoiceListAdapter(audioList.orEmpty(), getBaseActivity(), mRoleId)
            voiceAdapter = adapter
            adapter.showBottomLine = isExpandAll
            rvGoldVoiceList?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rvGoldVoiceList?.adapter = voiceAdapter
            voiceAdapter?.clickAction = (object : GoldVoiceListAdapter.IClickAction {
                override fun onItemClick(
                    data: RoleDocumentBean.RoleAudio.Audio,
                    position: Int,
                    itemView: GoldVoiceView
                ) {
                    // A logged-out tap only starts login, and the tap itself is not replayed
                    // afterwards.
                    if (LoginManager.isLogin()) {
                        //已登录
                        mReplyGoldVoiceView = itemView
                        // Status 1 always opens the reply dialog, and status 2 opens it only when
                        // unlockTime is zero or less. Other statuses do nothing, though the item
                        // view is still remembered.
                        if (data.unlockStatus == 1) {
                            showReplyDialog(data, position)
                        } else if (data.unlockStatus == 2) {
                            if (data.unlockTime <= 0) {
                                //弹框
                                showReplyDialog(data, position)
                            }
                        }
                    } else {
                        //未登录，显示登录
                        loginAndReloadData()
                    }
                }

                override fun onReplyLayoutClick(
                    data: RoleDocumentBean.RoleAudio.Audio,
                    position: Int,
                    itemView: GoldVoiceView
                ) {
                    if (LoginManager.isLogin()) {
                        //已登录
                        mReplyGoldVoiceView = itemView
                        if (data.unlockStatus == 1) {
                            // With no replies yet, the panel for writing the first reply opens.
                            // Once replyCount is positive, the existing replies are shown in the
                            // dialog instead.
                            if (data.replyCount <= 0) {//没有回复就弹出评论框
                                showReplyPanel(data, position)
                            } else {//有回复就弹出回复列表
                                showReplyDialog(data, position)
                            }
                        } else if (data.unlockStatus == 2) {
                            if (data.unlockTime <= 0) {
                                if (data.replyCount <= 0) {//没有回复就弹出评论框
                                    showReplyPanel(data, position)
                                } else {//有回复就弹出回复列表
                                    showReplyDialog(data, position)
                                }
                            }
                        }
                    } else {
                        //未登录，显示登录
                        loginAndReloadData()
                    }
                }

                override fun onNeedMorePowerClick(
                    data: RoleDocumentBean.RoleAudio.Audio,
                    position: Int
                ) {
                    // A null or non-numeric cbid becomes -1 and the tap is ignored. The parsed
                    // value is only checked and never passed on: showRoleRewardVote gets 0, and
                    // only when the host is a RoleActivity.
                    val cbid = data.cbid?.let { it.toLongOrNull() } ?: -1L
                    if (cbid != -1L) {
                        val activity = getBaseActivity()
                        if (activity is RoleActivity) {
                            activity.showRoleRewardVote(0)
                        }
                    }
                }

                override fun onContentTap(data: RoleDocumentBean.RoleAudio.Audio) {
                    URLCenter.excuteURL(getBaseActivity(), data.qurl)
                }

                override fun onShareTap(
                    data: RoleDocumentBean.RoleAudio.Audio,
                    position: Int
                ) {
                    if (LoginManager.isLogin()) {
                        //已登录
                        fragmentManager?.let {
                            RoleShareVoiceDialog.newInstance(
                                data.goldShareUrl,
                                data.iconUrl,
                                data.cv,
                                data.nickname,
                                mRoleId,
                                data.id
                            )
                                .show(it, null)
                        }
                    } else {
                        //未登录，显示登录
                        loginAndReloadData()
                    }
                }

                override fun onLiked(data: RoleDocumentBean.RoleAudio.Audio, position: Int) {
                    val cbid = data.cbid ?: ""
                    val ugcId = data.ugcId ?: ""
                    // The item's current selfLike goes along with the ids, and null ids become
                    // empty strings. The listener only logs and changes no item state here.
                    viewModel?.doLike(cbid, ugcId, data.selfLike, object : PostPraiseListener {
                        override fun onSuccess() {
                            Logger.i(TAG, "点赞成功")
                        }

                        override fun onFailed(code: Int, message: String) {
                            Logger.i(TAG, "点赞失败，code = $code")
                        }
                    })
                }
            })
        } else {
            // On this reuse path the data is replaced and all rows redraw, while the existing
            // layout manager and clickAction stay in place.
            voiceAdapter?.dataList = audioList.orEmpty()
            voiceAdapter?.showBottomLine = isExpandAll
            voiceAdapter?.notifyDataSetChanged()
        }

    }


    /**
     * Locked mode shows the unplayable view and a label formatted with needPopularityValue, with a
     * 12 by 15 lock icon on its right.
     */
    private fun showGoldVoiceLockStatus(goldVoice: RoleDocumentBean.RoleAudio) {
        unPlayableGoldVoiceView?.visibility = View.VISIBLE
        rlNormalVoiceLayout?.visibility = View.GONE
        tvVoiceStatus?.visibility = View.VISIBLE
        val drawable = YWResUtil.getDrawable2(getBaseActivity(), R.drawable.ic_voice_status_lock)
        drawable.apply {
            setBounds(0, 0, 12.toDimensionInt(), 15.toDimensionInt())
        }
        tvVoiceStatus?.setCompoundDrawables(null, null, drawable, null)
        tvVoiceStatus?.text =
            getString(R.string.xx_role_unlock_need_power_format, goldVoice.needPopularityValue)
        tvVoiceStatus?.background = null
    }

    private fun setupDocument(roleDocument: RoleDocumentBean) {
        val roleFileInfo = roleDocument.fileInfo
        // Hides the section when fileInfo is null and also when its infoList is null or empty.
        // Reaching the else branch means fileInfo is non-null, which the !! relies on.
        if (roleFileInfo?.infoList.isNullOrEmpty()) {
            clRoleFile?.visibility = View.GONE
        } else {
            clRoleFile?.setData(mRoleId, roleFileInfo!!)
            clRoleFile?.visibility = View.VISIBLE
        }

    }

    /**
     * Returns the root scroll view's current vertical offset in pixels, or 0 before the views
     * exist.
     */
    fun getScrollDistance(): Int {
        return roleDocumentRootView?.scrollY ?: 0
    }

    /**
     * Each call registers a new observer, under viewLifecycleOwner, on whatever LiveData
     * fetchDocumentData returns. For that reason it can only be called while the fragment's view
     * exists.
     */
    fun loadRoleData() {
        Logger.i(TAG, "loadRoleData invoked...", true)
        val documentBeanLiveData = viewModel?.fetchDocumentData(mRoleId)
        documentBeanLiveData?.observe(viewLifecycleOwner) {
            // The bean is stored even when it is null, so refreshViewColor then does nothing.
            mRoleDocumentBean = it
            if (it == null) return@observe
            // A distance given to setScrollDistance is applied once, on the first non-null data.
            // It is copied to a local because the field is reset to -1 before the delayed runnable
            // runs. The post lets the setup calls below fill the sections before the scroll
            // happens.
            if (defaultScrollDistance != -1) {
                val scrollDistance = defaultScrollDistance
                roleDocumentRootView?.postDelayed({
                    roleDocumentRootView?.scrollBy(0, scrollDistance)
                }, 50)
                defaultScrollDistance = -1
            }
            Logger.i(TAG, "loadRoleData invoked.", true)
            setupDocument(it)
            setupGoldVoice(it)
            setupRoleImage(it)
        }
    }

    /**
     * Re-runs only the file and image setups on the cached bean and leaves the gold voice section
     * unchanged.
     */
    fun refreshViewColor() {
        val roleDocument = mRoleDocumentBean
        roleDocument?.let { bean ->
            setupDocument(bean)
            setupRoleImage(bean)
        }
    }

    /**
     * Opens the golden sentence dialog through ReaderModule.ugcService and does nothing when that
     * service is null. Dismissing the dialog clears mReplyGoldVoiceView, so play events stop
     * refreshing that item.
     */
    private fun showReplyDialog(data: RoleDocumentBean.RoleAudio.Audio, position: Int) {
        ReaderModule.ugcService?.showGoldenSentenceDialog(
            getBaseActivity(),
            data.ugcId,
            mRoleId,
            data.cbid,
            data.ccid,
            data.id,
            data.paraIndex,
            2,
            object : BaseDialogFragment.OnDismissListener {
                override fun onDismiss() {
                    Logger.i(TAG, "showBatDownloadDialog onDismiss...")
                    mReplyGoldVoiceView = null
                }
            }, data, position
        )
    }

    private fun showReplyPanel(data: RoleDocumentBean.RoleAudio.Audio, position: Int) {
        // A missing ugcId is sent as an empty string in both id slots, and a null cbid or ccid
        // becomes 0.
        val ugcId = data.ugcId ?: ""
        UgcService
            .showGoldenSentenceReplyPanel(
                getBaseActivity().supportFragmentManager,
                data.cbid?.toLong() ?: 0,
                data.ccid?.toLong() ?: 0,
                data.paraIndex.toLong(),
                ugcId,
                ugcId,
                object : GoldenSentenceCommentPublishListener {
                    override fun onSuccess() {
                        // Bumps the local count so the next reply-layout tap on this item opens
                        // the dialog instead of the panel, then shows the dialog right away.
                        data.replyCount += 1
                        showReplyDialog(data, position)
                    }

                    override fun onFailed(code: Int, message: String) {}
                })
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {

        private const val PARAM_ROLE_ID = "PARAM_ROLE_ID"

        private const val TAG = "RoleDocumentFragment"

        /**
         * Sets how many audios show before the expand row. Longer lists start out truncated to
         * this count.
         */
        const val VOICE_EXPAND_COUNT = 7//展开全部声音前显示的个数

        @JvmStatic
        fun newInstance(roleId: String?): RoleDocumentFragment {
            val args = Bundle()
            val fragment = RoleDocumentFragment()
            args.putString(PARAM_ROLE_ID, roleId)
            fragment.arguments = args
            return fragment
        }
    }

    //设置自动滚动距离
    fun setScrollDistance(scrollPx: Int) {
        Logger.i(TAG, "setScrollDistance $scrollPx", true)
        defaultScrollDistance = scrollPx
    }
}
