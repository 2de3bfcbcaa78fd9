/*
 * Base for tab fragments in a reward-gift dialog. Tabs of one activity share a
 * RewardVoteViewModel. Once the view exists the fragment requests bottom panel info, and a
 * successful response with code "0" builds the container through subclass hooks and wires gift
 * clicks. Selecting a gift with btype 1 checks login and balance to decide whether the action
 * button sends the gift directly or recharges first; other btypes go to selectOtherGift. Sending
 * goes through doRewardGift, which blocks repeat sends with isRewarding, takes one result from the
 * ViewModel, hands a RewardFinishParam to the runtime bridge and broadcasts a bottom refresh.
 */
package com.qq.reader.rewardvote.tab

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.RVLogger
import com.qq.reader.rewardvote.RVUtil
import com.qq.reader.rewardvote.bean.bottom.BottomInfoResponse
import com.qq.reader.rewardvote.bean.bottom.RewardDialogInfo
import com.qq.reader.rewardvote.bean.vote.RewardGiftResponse
import com.qq.reader.rewardvote.inject.DialogDismissParam
import com.qq.reader.rewardvote.inject.IRVPayCallBack
import com.qq.reader.rewardvote.inject.RewardFinishParam
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.qq.reader.rewardvote.model.BottomActionModel
import com.qq.reader.rewardvote.model.DescriptionPwModel
import com.qq.reader.rewardvote.model.DialogContainerModel
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.qq.reader.rewardvote.model.WorldBarrageModel
import com.qq.reader.rewardvote.view.RewardVoteDialogViewDelegate
import com.qq.reader.rewardvote.viewmodel.RewardVoteViewModel
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import org.json.JSONException
import org.json.JSONObject

/**
 * 所有 Tab 的 DialogFragment 公共基类。
 *
 * 提供以下通用能力（供子类复用，不可直接实例化）：
 * - ViewModel 初始化
 * - 底部弹层信息请求 & 展示（Toast / 登录入口）
 * - 送礼：普通礼物 / 其它礼物，含支付逻辑
 */
abstract class BaseRewardVoteDialogFragment : BaseFragment() {

    /**
     * Only the Logger call inside the login callback uses this tag; the RVLogger calls pass their
     * own literal tags.
     */
    private val TAG = "BaseRewardVoteDialogFra"

    /**
     * viewModel is set in onCreate and viewDelegate in onViewCreated, so anything touching
     * viewDelegate or the action button must run after onViewCreated.
     */
    protected lateinit var viewModel: RewardVoteViewModel
    protected lateinit var viewDelegate: RewardVoteDialogViewDelegate

    // 记录上一个选中的礼物下标，避免重选
    protected var selectedRewardIndex: Int? = null

    // 打赏中标志，防止重复点击
    private var isRewarding = false

    /**
     * The BaseFragment loading hooks are left empty because data arrives through requestBottomInfo
     * and its observer.
     */
    override fun onPreLoad() {}
    override fun onLoading() {}
    override fun onLoadFinished() {}

    /**
     * The returned list is indexed by the same index the gift click listener reports; null entries
     * are skipped by every caller here.
     */
    abstract fun getReward(response: BottomInfoResponse): List<RewardDialogInfo?>?
    abstract fun generateDialogContainerModel(response: BottomInfoResponse): DialogContainerModel
    abstract fun getCurIndex(): Int

    /**
     * 获取当前 fragment 所属的打赏区域码，打赏时传给后台。
     * 子类可覆写，默认返回 0。
     */
    open fun getCurFragmentArea(): Int = 0

    /**
     * The ViewModel is scoped to the activity, so every tab fragment in the same activity reads
     * the same jumpParam, bottomInfoLiveData and barrage callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //维护一个和Activity同生命周期的ViewModel
        viewModel = ViewModelProvider(requireActivity()).get(RewardVoteViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing null as the parent inflates without attaching and without resolving the root's
        // layout_* attributes against a container.
        return inflater.inflate(R.layout.fragment_reward_vote_root, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate must exist before requestBottomInfo, because the response observer binds
        // into it.
        viewDelegate = RewardVoteDialogViewDelegate(requireContext(), view)
        viewDelegate.onCreate(this)
        //请求底部弹层信息
        requestBottomInfo()
    }

    /**
     * Logs each emitted response and forwards it to the overridable onGetBottomDialogInfo.
     */
    private val bottomDialogInfoObserver = Observer<BottomInfoResponse> { response ->
        RVLogger.logInfo("BaseRVDialogFragment", "bottomDialogInfoObserver: isSuccess: ${response.isSuccess} errorMsg: ${response.errorMsg}")
        onGetBottomDialogInfo(response)

    }

    /**
     * Any response that is not successful or whose code is not exactly "0" is dropped after
     * logging, leaving the panel unbound.
     */
    open fun onGetBottomDialogInfo(response: BottomInfoResponse) {
        if (response.isSuccess) {
            if (response.code == "0") {
                handleSuccessDialogInfo(response)
            }
        }
    }


    open fun handleSuccessDialogInfo(response: BottomInfoResponse) {

        val dialogContainerModel = generateDialogContainerModel(response)
        //处理 正常打赏弹窗 逻辑
        viewDelegate.bindContainer(dialogContainerModel)
        // The description popup check runs on every tap, but selectGift runs only when the tapped
        // index differs from the last selected one, so re-tapping the same gift keeps the current
        // bottom action.
        viewDelegate.setGiftClickListener { view, index ->
            // 需要时弹出描述词弹窗
            checkShowDescriptionPw(response, index)
            if (selectedRewardIndex == null || selectedRewardIndex != index) {
                // 选中了新的礼物
                RVLogger.logInfo("BaseRVDialogFragment", "setGiftButtonClickListener click: $index")
                selectGift(response, index)
            }

        }
        // Binds the "give" statistics to the action button before any gift is selected.
        statGift(response)
    }

    /**
     * Shows the popup only for a non-null gift with bigMoney == 1 and non-null worldMsgInfo. The
     * cover uses the jump bid, or 0 when there is none.
     */
    private fun checkShowDescriptionPw(response: BottomInfoResponse, index: Int) {
        val reward = getReward(response) ?: return
        val rewardInfo = reward[index] ?: return
        // 仅 bigMoney=1 才需要弹描述词
        if (rewardInfo.bigMoney != 1) return
        val worldMsgInfo = rewardInfo.worldMsgInfo ?: return
        val bid = viewModel.jumpParam?.bid ?: 0L
        val coverUrl = UniteCover.getCoverUrl(bid)
        // A non-null fontColor must be a string that Color.parseColor accepts, because that call
        // throws IllegalArgumentException for anything it cannot parse.
        val fontColor = worldMsgInfo.fontColor?.let {
            Color.parseColor(it)
        }
        val model = DescriptionPwModel(
            worldMsgInfo.title,
            coverUrl,
            worldMsgInfo.userName,
            worldMsgInfo.amountLevelPic,
            worldMsgInfo.userHeadUrl,
            rewardInfo.imgurl,
            RVUtil.pickWorldMsgText(worldMsgInfo),
            worldMsgInfo.btype,
            worldMsgInfo.topTxt2,
            fontColor,
        )
        viewDelegate.showDescriptionPopup(model, index)
    }

    /**
     * 打赏礼物
     */
    internal fun doRewardGift(rewardInfo: RewardDialogInfo) {

        // Checks run in this order: an in-flight send, then the network, then a null money.
        // isRewarding is set only after all three pass.
        if (isRewarding) {
            RVLogger.logError("doRewardGift", "isRewarding!")
            return
        }
        if (!NetWorkUtil.isNetworkConnected(Init.applicationContext)) {
            ReaderToast.makeText(Init.applicationContext, R.string.net_error_toast, Toast.LENGTH_SHORT).show()
            return
        }
        if (rewardInfo.money == null) return
        isRewarding = true
        RVLogger.logInfo("doRewardGift", "start")
        // The action button label switches to the rewarding text while the request is pending.
        view!!.findViewById<TextView>(R.id.actionButton).setText(R.string.reward_vote_rewarding)
        rewardInfo.money?.let {
            // The area code comes from the subclass override of getCurFragmentArea, which is 0 by
            // default.
            val resultLiveData =
                viewModel.sendRewardGift(this@BaseRewardVoteDialogFragment.getCurFragmentArea(), it)
            resultLiveData.observe(
                viewLifecycleOwner,
                object : Observer<RewardGiftResponse> {
                    override fun onChanged(t: RewardGiftResponse) {
                        // The observer removes itself on the first value, so each send handles
                        // exactly one result, and every call registers a fresh observer on its own
                        // LiveData.
                        resultLiveData.removeObserver(this)
                        // The finish flow needs the hosting baseActivity; without it nothing below
                        // runs.
                        val activity = this@BaseRewardVoteDialogFragment.baseActivity ?: return
                        // 收到请求结果
                        RVLogger.logInfo(
                            "doRewardGift",
                            "finish isSuccess: ${t.isSuccess} code: ${t.code}"
                        )
                        if (t.isSuccess) {
                            val data = t.data
                            // animationUrl falls back to imgurl when dynamicUrl is null or blank.
                            // For example, dynamicUrl "" with imgurl "a.png" gives "a.png".
                            val rewardFinishParam = RewardFinishParam(
                                dialog = activity,
                                rewardCode = t.code,
                                drawable = viewModel.drawable,

                                resMsg1 = data?.resMsg1,
                                resMsg2 = data?.resMsg2,
                                authorName = data?.author,
                                nickHeadUrl = rewardInfo.worldMsgInfo?.userHeadUrl,
                                animationUrl = rewardInfo.dynamicUrl?.takeIf { it.isNotBlank() }
                                    ?: rewardInfo.imgurl,
                                imageUrl = rewardInfo.imgurl,
                                rewardInfoBtnTxt = rewardInfo.buttonTxt,
                                bigMoney = rewardInfo.bigMoney,
                                worldMsgType = rewardInfo.worldMsgInfo?.worldMsgType,
                                bid = viewModel.jumpParam?.bid?.toString(),
                                bookName = rewardInfo.worldMsgInfo?.bookName,

                                uuid = data?.uuid,
                                firstRewardRole = data?.firstRewardRole,
                                giftRoleID = rewardInfo.roleId,
                            )
                            // The second argument is true unless jumpParam exists and
                            // needShowDialog is explicitly false, so a missing jumpParam counts as
                            // true.
                            RewardVoteRuntime.bridge.finishReward(
                                rewardFinishParam,
                                viewModel.jumpParam?.needShowDialog != false,
                            )
                            // The listener is attached to the same param object after it is passed
                            // to finishReward. On dismiss it echoes the gift locally through
                            // sendFakeRewardBarrage.
                            rewardFinishParam.dismissListener = { dismissParam ->
                                sendFakeRewardBarrage(rewardInfo, dismissParam)
                            }
                        } else {
                            ReaderToast.makeTextWithMessage(
                                Init.applicationContext,
                                this@BaseRewardVoteDialogFragment.getString(R.string.reward_vote_internet_error_text),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // The refresh broadcast and the flag reset run after both success and
                        // failure, so the next gift can be sent.
                        viewModel.sendBottomRefreshBroadcast()
                        isRewarding = false
                    }

                })
        }

    }

    /**
     * Builds a local barrage from the user cached in bottomInfoLiveData. bigMoney == 1 produces a
     * world barrage, and any other value produces an owner bubble. If either callback is null the
     * model is built but not delivered. If the cached user is null, only an error is logged.
     */
    open fun sendFakeRewardBarrage(rewardInfo: RewardDialogInfo, dismissParam: DialogDismissParam?) {
        RVLogger.logInfo("BaseRVDialogFragment", "sendFakeRewardBarrage | ${rewardInfo.bigMoney}")
        viewModel.bottomInfoLiveData?.value?.data?.user?.let { user ->
            if (rewardInfo.bigMoney == 1) {
                //展示大彩蛋
                val model = WorldBarrageModel(
                    type = getWorldBarrageModelType(rewardInfo),
                    userName = user.icon ?: "",
                    content = RVUtil.buildUserNameSpan(
                        user.nickName ?: "",
                        "赠送 ${rewardInfo.buttonTxt}",
                        rewardInfo.worldMsgInfo?.fontColor  // 服务端返回的颜色
                    ),
                    giftUrl = rewardInfo.imgurl,
                    icon = rewardInfo.worldMsgInfo?.rewardLeftColorValue,
                    nickName = rewardInfo.worldMsgInfo?.rewardRightColorValue,
                )
                viewModel.worldBarrageCallback?.invoke(0, model)
            } else {
                //展示普通送礼弹幕
                viewModel.bubbleBarrageCallback?.invoke(
                    0,
                    RVBubbleBarrageItemModel(
                        user.icon ?: "",
                        user.nickName ?: "",
                        "赠送 ${rewardInfo.buttonTxt}",
                        rewardInfo.imgurl,
                        isOwner = true,
                    )
                )

            }


            RVLogger.logInfo("BaseRVDialogFragment", "success")

        } ?: let { RVLogger.logError("BaseRVDialogFragment", "sendFakeRewardBarrage failure | viewModel.barrageLiveData?.value?.user null") }
    }

    /**
     * btype 2 maps to 3 regardless of worldMsgType. Otherwise worldMsgType 1 maps to 1, and
     * everything else maps to 2. For example, btype 1 with worldMsgType 1 gives 1, and btype 1
     * with a null worldMsgInfo gives 2.
     */
    private fun getWorldBarrageModelType(rewardInfo: RewardDialogInfo): Int {
        return when {
            rewardInfo.btype == 2 -> 3
            rewardInfo.worldMsgInfo?.worldMsgType == 1 -> 1
            else -> 2
        }
    }

    /**
     * 选中礼物后预加载 pag 动画
     */
    private fun preLoadPagAnim(rewardInfo: RewardDialogInfo) {
        // Only a non-null dynamicUrl that ends with "pag" is handed to the bridge's showMessage;
        // any other URL is ignored.
        rewardInfo.dynamicUrl?.let {
            if (!it.endsWith("pag")) {
                return
            }
            RVLogger.logInfo("preLoadPagAnim", "start")

            RewardVoteRuntime.bridge.showMessage(it)
        }
    }


    private fun requestBottomInfo() {
        RVLogger.logInfo("BaseRVDialogFragment", "requestBottomInfo start ...")
        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed.
        viewModel.getBottomInfo().observe(viewLifecycleOwner, bottomDialogInfoObserver)
    }



    // ==================== 送礼相关 ====================


    // ---- 普通礼物（支持登录、打赏） ----

    /**
     * 选中礼物：预加载动画、检查登录态。
     * 登录通过后的余额分支见 [selectRewardGift]。
     */
    protected fun selectGift(response: BottomInfoResponse, index: Int) {
        // Writes the jump roleId into the shared reward item, so it travels into RewardFinishParam
        // as giftRoleID when that gift is sent.
        val reward = getReward(response) ?: return
        val rewardInfo = reward[index] ?: return
        rewardInfo.roleId = viewModel.jumpParam?.roleId
        viewDelegate.selectGiftByIndex(index)

        // Only btype 1 goes through the built-in login and balance flow; every other type is left
        // to the subclass.
        if (rewardInfo.btype == 1) {
            selectRewardGift(response, rewardInfo)
        } else {
            selectOtherGift(response, index)
        }
        // The index is recorded even when selectRewardGift stopped at the login prompt, so tapping
        // that same gift again does not repeat the selection.
        selectedRewardIndex = index
        //预加载pag
        preLoadPagAnim(rewardInfo)
    }

    /**
     * 普通打赏流程
     */
    private fun selectRewardGift(response: BottomInfoResponse, rewardInfo: RewardDialogInfo) {
        //需要检查登录态,检查余额
        if (response.data?.status?.reward ?: false) {
            //判断是否登录
            if (!checkBottomLogin(response)) {
                // checkBottomLogin has already bound the login prompt and its click handler, so
                // nothing more is bound here.
                return
            }


            // A missing balance or money counts as 0, so a gift with no money always passes. For
            // example, balance 100 and money 50 takes the send branch, while balance 30 and money
            // 50 takes the recharge branch. The label above mentions popularity only when
            // popularityValue is non-zero and giveToRole is true.
            if ((response.data?.balance ?: 0L) >= (rewardInfo.money ?: 0L)) {
                //余额足够: 显示支持按钮
                val giftRoleText =
                    if (rewardInfo.popularityValue == 0) {
                        "立即赠送"
                    } else if (viewModel.jumpParam?.giveToRole == true) {
                        "赠送${rewardInfo.popularityValue}人气值"
                    } else {
                        "立即赠送"
                    }
                // The pay line shows the gift's money between the pay and coin strings.
                val giftText = RVUtil.buildHighlightedText(
                    getString(R.string.reward_vote_pay),
                    rewardInfo.money.toString(),
                    getString(R.string.reward_vote_coin)
                )
                val balanceText = RVUtil.buildColoredText(
                    getString(R.string.reward_vote_balance),
                    (response.data?.balance).toString(),
                    getString(R.string.reward_vote_coin)
                )
                // The final true flag is passed in both balance branches.
                viewDelegate.bindBottomAction(
                    BottomActionModel(
                        giftText,
                        balanceText,
                        giftRoleText,
                        true,
                    )
                )
                // The click goes through the bridge's requestLogin, and doRewardGift runs in its
                // callback, so the send waits for the login gate.
                view!!.findViewById<TextView>(R.id.actionButton).setOnClickListener {
                    val currentActivity = this.activity ?: return@setOnClickListener
                    RewardVoteRuntime.bridge.requestLogin(currentActivity) {
                        doRewardGift(rewardInfo)
                    }
                }
                // Rebinds the give statistics now that the button acts as a send button.
                statGift(response)
            } else {
                //余额不足：显示充值按钮
                val needPay = (rewardInfo.money ?: 0L) - (response.data?.balance ?: 0L)
                // needPay above is the shortfall. For example, money 50 and balance 30 give 20,
                // and that amount is passed to the pay flow.
                val giftText = RVUtil.buildHighlightedText(
                    getString(R.string.reward_vote_pay),
                    rewardInfo.money.toString(),
                    getString(R.string.reward_vote_coin)
                )
                val balanceText = RVUtil.buildColoredText(
                    getString(R.string.reward_vote_balance),
                    (response.data?.balance).toString(),
                    getString(R.string.reward_vote_coin)
                )
                // The recharge label replaces the send label, while the pay and balance lines stay
                // the same as in the sufficient branch.
                val buttonText = getString(R.string.reward_vote_recharge_present)
                viewDelegate.bindBottomAction(
                    BottomActionModel(
                        giftText,
                        balanceText,
                        buttonText,
                        true,
                    )
                )
                view!!.findViewById<TextView>(R.id.actionButton).setOnClickListener {
                    // The code is checked again at click time. Only a value that converts to 0
                    // starts payment; a null code goes to the toast.
                    if (response.code?.toInt() == 0) {
                        val currentActivity = this.activity ?: return@setOnClickListener
                        //根据需要 的打赏数额拉起支付
                        RewardVoteRuntime.bridge.requestLogin(currentActivity) {
                            // The response captured at selection time is passed along, so
                            // doPayAndReward checks the balanceCode from that snapshot.
                            doPayAndReward(needPay, rewardInfo, response)
                        }
                    } else {
                        val codetoast = "网络不稳定，请稍后充值"
                        ReaderToast.makeTextWithMessage(context, codetoast, 300).show()
                    }
                }
                // Marks the button as a recharge entry in statistics.
                statRecharge()
            }
        } else {
            //不支持，显示不满足条件按钮
            viewDelegate.bindBottomAction(BottomActionModel(getString(R.string.reward_vote_not_support_bixin)))
        }
    }

    /** 其它礼物选中后的回调，默认空 */
    open fun selectOtherGift(response: BottomInfoResponse, index: Int) {}

    /**
     * "支付并打赏"，
     */
    internal fun doPayAndReward(needPay: Long, rewardInfo: RewardDialogInfo, response: BottomInfoResponse) {

        // RVLogger is aliased to a local only for the log calls below.
        val logError = RVLogger;
        logError.logInfo("doPayAndReward", "start")

        if (!NetWorkUtil.isNetworkConnected(Init.applicationContext)) {
            ReaderToast.makeText(Init.applicationContext, R.string.net_error_toast, Toast.LENGTH_SHORT).show()
            return
        }

        logError.logInfo("doPayAndReward", "response.data?.balanceCode = ${response.data?.balanceCode}");
        // A balanceCode equal to BottomInfoResponse.balanceFailed stops the flow and shows the
        // server's balanceMsg instead of paying.
        if (response.data?.balanceCode == BottomInfoResponse.balanceFailed) {
            //打赏信息获取失败 不可进行打赏操作
            ReaderToast.makeTextWithMessage(context, response.data?.balanceMsg, Toast.LENGTH_SHORT).show()
            return
        }
        //支付并打赏操作
        val currentActivity = this.baseActivity ?: return
        // Only onPaySuccess continues into doRewardGift, which repeats its own guards. Failure and
        // cancel are only logged, leaving the recharge button in place.
        RewardVoteRuntime.bridge.startPay(
            currentActivity,
            needPay,
            object : IRVPayCallBack {
                override fun onPaySuccess() {
                    //充值成功
                    RVLogger.logInfo("doPayAndReward", "doOnChargeSuccess")
                    this@BaseRewardVoteDialogFragment.doRewardGift(rewardInfo)
                }

                override fun onPayFailed() {
                    RVLogger.logError("doPayAndReward", "doOnChargeFailed")
                }

                override fun onPayCancelled() {
                    RVLogger.logError("doPayAndReward", "doOnChargeCancel")
                }
            }
        )

    }



    // ==================== 埋点 ====================

    private fun statGift(response: BottomInfoResponse) {
        // With giveToRole, the button carries role-specific fields built from the jump bid and
        // role id; otherwise it gets a plain "give" stat with the serialized jump params.
        if (viewModel.jumpParam?.giveToRole == true) {
            StatisticsBinder.bindStatistical(
                view!!.findViewById<TextView>(R.id.actionButton)
            ) { dataSet ->
                dataSet.setData("x5", getX5Role(viewModel.jumpParam?.bid.toString(), viewModel.jumpParam?.roleId))
                // These keys are fixed values for the role gift window.
                dataSet.setData("x2", "3")
                dataSet.setData("pdid", "give_gift_window")
                dataSet.setData("did", "give_role")
                dataSet.setData("dt", "button")
            }
        } else {
            StatisticsBinder.bindStatistical(
                view!!.findViewById<TextView>(R.id.actionButton),
                AppStaticButtonStat("give", RVUtil.buildJumpParamJson(viewModel.jumpParam))
            )
        }
    }

    /**
     * Binds the "login" statistics to the same action button that checkBottomLogin has just
     * rewired.
     */
    private fun statLogin() {
        StatisticsBinder.bindStatistical(
            view!!.findViewById<TextView>(R.id.actionButton),
            AppStaticButtonStat("login", RVUtil.buildJumpParamJson(viewModel.jumpParam))
        )
    }

    private fun statRecharge() {
        StatisticsBinder.bindStatistical(
            view!!.findViewById<TextView>(R.id.actionButton),
            AppStaticButtonStat("recharge", RVUtil.buildJumpParamJson(viewModel.jumpParam))
        )
    }

    /**
     * Returns true only when the server response and the bridge both report a logged-in user.
     * Otherwise it rebinds the action button as a login entry and returns false, so callers must
     * stop their own binding.
     */
    protected fun checkBottomLogin(
        response: BottomInfoResponse,
        actionButtonText: String? = null
    ): Boolean {
        // A missing bridge is treated as logged out.
        val checkBottomLogin = RewardVoteRuntime.bridge?.isLoggedIn() ?: false

        RVLogger.logInfo(
            "BiXinTabFragment",
            "checkBottomLogin | start: " +
        "checkBottomLogin: $checkBottomLogin " +
        " response.isLogin(): ${response.isLogin()}"
        )

        if (response.isLogin() && checkBottomLogin) {
            //是否登陆
            return true
        } else {
            //弹窗未登陆的样式
            val loginText = getString(R.string.reward_vote_bixin_login_text)
            // Callers can replace the button label; the default is the generic login string.
            val buttonText = actionButtonText ?: getString(R.string.reward_vote_login)
            viewDelegate.bindBottomAction(
                BottomActionModel(
                    loginText,
                    buttonText,
                )
            )

            // The click checks the network first and starts login only when the host is a
            // ReaderBaseActivity; for any other host the click does nothing.
            view!!.findViewById<TextView>(R.id.actionButton).setOnClickListener {
                if (!NetWorkUtil.isNetworkConnected(Init.applicationContext)) {
                    ReaderToast.makeText(Init.applicationContext, R.string.net_error_toast, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val baseActivity = activity
                if (baseActivity is ReaderBaseActivity) {
                    // The login result code is ignored, and true is posted on
                    // "xx_gift_reward_login_event" whenever this next task runs.
                    baseActivity.setLoginNextTask { loginResultCode ->
                        Logger.i(
                            TAG,
                            "打赏弹层，登录成功，发送事件 XX_GIFT_REWARD_LOGIN_EVENT"
                        )
                        LiveDataBus.getInstance().with("xx_gift_reward_login_event")
                            .postValue(true)
                    }
                    baseActivity.startLogin()

                }

            }
            // Rebinds the statistics to "login" to match the new button role.
            statLogin()

        }
        return false
    }

    /**
     * Builds a JSON string with "bid" and "role_id". Because org.json drops a key when it is put
     * with a null value, a null roleId yields only the bid key. statGift converts the bid with
     * toString, so a missing bid arrives as the text "null".
     */
    fun getX5Role(bid: String?, roleId: String?): String? {
        var result: JSONObject = JSONObject()
        try {
            result.put("bid", bid)
            result.put("role_id", roleId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result.toString()
    }

}
