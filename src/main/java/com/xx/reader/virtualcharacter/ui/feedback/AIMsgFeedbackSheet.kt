/*
 * Shows a bottom sheet where the user rates one chat message as liked or disliked, picks reasons
 * when it is disliked, and submits the rating. onViewCreated reads the arguments that newInstance
 * packed. loadData then fetches the dislike reasons through FeedbackViewModel, and the preset
 * rating is applied only after that fetch succeeds. selectLikeOrNot sets the like and dislike
 * visuals and the scroll height. updateConfirmStatus marks the confirm view once the choice is
 * complete, and it also runs from the adapter observer. confirmClick checks the choice and
 * postFeedback sends it, closing the sheet on a zero code.
 */
package com.xx.reader.virtualcharacter.ui.feedback

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.databinding.VcDialogAiMsgFeedbackBinding
import com.xx.reader.virtualcharacter.ui.data.FeedbackType
import com.xx.reader.virtualcharacter.ui.data.MsgFeedbackReq
import com.xx.reader.virtualcharacter.ui.data.MsgFeedbackResult
import com.xx.reader.virtualcharacter.ui.data.OptionBean
import com.ixlefen.baseutil.YWDeviceUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own View.OnClickListener, so one onClick serves the like, dislike and confirm views
 * wired in onViewCreated.
 */
class AIMsgFeedbackSheet : AbstractBottomSheet(), View.OnClickListener {

    companion object {
        private const val BUNDLE_ROOM_ID = "bundle_room_id"
        private const val BUNDLE_MSG_ID = "bundle_msg_id"
        private const val BUNDLE_IS_LIKE = "bundle_is_like"
        private const val BUNDLE_CHAT_X5 = "bundle_chat_x5"

        const val TAG = "AIMsgFeedbackSheet"

        /**
         * Packs the four values into the fragment arguments so they survive fragment recreation.
         * onViewCreated is the only place that reads them back.
         */
        @JvmStatic
        fun newInstance(
            roomId: String?,
            msgId: String?,
            isLike: Int,
            chatX5: String?
        ): AIMsgFeedbackSheet {
            val sheet = AIMsgFeedbackSheet()
            val bundle = Bundle()
            bundle.putString(BUNDLE_ROOM_ID, roomId)
            bundle.putString(BUNDLE_MSG_ID, msgId)
            bundle.putInt(BUNDLE_IS_LIKE, isLike)
            bundle.putString(BUNDLE_CHAT_X5, chatX5)
            sheet.arguments = bundle
            return sheet
        }
    }

    /**
     * Set in createView and never cleared here, so every access goes through safe calls.
     */
    private var binding: VcDialogAiMsgFeedbackBinding? = null
    @get:JvmName("feedbackOptionAdapterLazy")
    private val feedbackOptionAdapter: FeedbackOptionAdapter by lazy { FeedbackOptionAdapter() }
    @get:JvmName("viewModelLazy")
    private val viewModel by lazy { ViewModelProvider(this).get(FeedbackViewModel::class.java) }

    private var roomId: String? = null
    private var msgId: String? = null
    /**
     * Holds the current rating. It starts as NONE, is overwritten from the arguments, then changes
     * on like and dislike clicks. confirmClick, updateConfirmStatus and the submit statistic all
     * read it.
     */
    private var likeOrNot: Int? = FeedbackType.NONE.value
    private var chatX5: String? = null

    /**
     * Adds two fixed page fields to the sheet's statistics data. Nothing is added when the data
     * set passed in is null.
     */
    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "ai_chat_page")
        dataSet?.put("x2", "0")
    }

    override fun createView(parentView: FrameLayout): View? {
        binding = VcDialogAiMsgFeedbackBinding.inflate(LayoutInflater.from(parentView.context))
        return binding?.root
    }

    /**
     * Matches the clicked view against the binding's views. Any other view, or null, only reaches
     * the click tracking, which runs after every branch.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding?.likeLayout -> {
                likeOrNot = FeedbackType.LIKE.value
                selectLikeOrNot(likeOrNot)
            }
            binding?.dislikeLayout -> {
                likeOrNot = FeedbackType.DISLIKE.value
                selectLikeOrNot(likeOrNot)
            }
            binding?.confirmTv -> {
                confirmClick()
            }
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * LIKE posts with an empty reason list. DISLIKE posts only when at least one reason is
     * selected, and otherwise toasts a request to pick a reason. Any other value toasts a request
     * to give a rating.
     */
    private fun confirmClick() {
        if (likeOrNot == FeedbackType.LIKE.value) {
            // 点赞
            postFeedback(FeedbackType.LIKE.value, emptyList())
        } else if (likeOrNot == FeedbackType.DISLIKE.value) {
            // 反馈
            val selectedTexts = getFeedbackOptionAdapter().getSelectedTexts()
            if (selectedTexts.isEmpty()) {
                ReaderToast.makeText(getActivity(), "请选择不满意的原因", Toast.LENGTH_SHORT).show();
            } else {
                postFeedback(FeedbackType.DISLIKE.value, selectedTexts)
            }
        } else {
            ReaderToast.makeText(getActivity(), "请选择您的评价", Toast.LENGTH_SHORT).show();
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headIconClickDismiss()
        headBodyVisible(false)
        headGravity(Gravity.CENTER)
        headTitle?.text = "请给出对此条消息的反馈"
        arguments?.let {
            roomId = it.getString(BUNDLE_ROOM_ID)
            chatX5 = it.getString(BUNDLE_CHAT_X5)
            msgId = it.getString(BUNDLE_MSG_ID)
            // A missing key falls back to NONE, the same as the field's initial value.
            likeOrNot = it.getInt(BUNDLE_IS_LIKE, FeedbackType.NONE.value)
        }
        binding?.dislikeOptionRv?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = getFeedbackOptionAdapter()
        }
        // Registered before loadData, so when the adapter reports selection changes through
        // onChanged or onItemRangeChanged, the confirm view's state is refreshed.
        getFeedbackOptionAdapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateConfirmStatus()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                updateConfirmStatus()
            }
        })
        binding?.likeLayout?.setOnClickListener(this)
        binding?.dislikeLayout?.setOnClickListener(this)
        binding?.confirmTv?.setOnClickListener(this)
        // loadData resets the view to NONE first. The rating taken from the arguments is shown
        // only once the reason list arrives.
        loadData()

        // The x5 value is built when the statistic is collected, so it reflects the rating and
        // selected reasons at that moment rather than at setup.
        StatisticsBinder.bindStatistical(binding?.confirmTv, object :
            AppStaticButtonStat("submit") {
            override fun collect(ds: DataSet?) {
                super.collect(ds)
                ds?.put("x5", buildX5Json(likeOrNot, getFeedbackOptionAdapter().getSelectedTexts()))
            }
        })
    }

    /**
     * Starts from chatX5 parsed as JSON, or from an empty object when chatX5 is null or not valid
     * JSON. It then writes the message id, the rating and the reasons joined by "/", replacing any
     * same-named keys. For example, reasons ["a","b"] give feeddetail "a/b", and an empty list
     * gives "".
     */
    private fun buildX5Json(isLike: Int?, feedDetail: List<String>): String {
        val jsonObject = chatX5?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        } ?: JSONObject()
        try {
            jsonObject.put("msg_seq", msgId)
            jsonObject.put("feedback_type", isLike)
            jsonObject.put("feeddetail", feedDetail.joinToString("/"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Returns the confirm view's height plus its top and bottom margins. The result is 0 when
     * there is no binding, and margins count as 0 when the layout params carry none.
     */
    private fun getConfirmButtonHeight(): Int {
        val confirmText = binding?.confirmTv ?: return 0
        val textHeight = confirmText.height
        val topMargin = (confirmText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val bottomMargin =
            (confirmText.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        return textHeight + topMargin + bottomMargin
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        showLoading()
        selectLikeOrNot(FeedbackType.NONE.value)
        // Observed with the fragment as lifecycle owner. Success needs a non-null result, a code
        // of 0 (a null code counts as -1) and a non-empty reason list. Anything else shows the
        // fail view and toasts the returned message, which may be null.
        getViewModel().queryDislikeReasonList().observe(this) {
            val disLikeReasonList =
                (it?.data as? MsgFeedbackResult?)?.disLikeReasonList
            if (it != null && (it.code ?: -1) == 0 && disLikeReasonList.isNullOrEmpty().not()) {
                val options = mutableListOf<OptionBean>()
                disLikeReasonList?.forEach { option ->
                    options.add(OptionBean(option))
                }
                showContent()
                getFeedbackOptionAdapter().setOptions(options)
                // Reapplies the current rating after the options are set. For DISLIKE this also
                // clears any selection in the adapter.
                selectLikeOrNot(likeOrNot)
            } else {
                showFailView()
                ReaderToast.makeText(getActivity(), it?.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 点赞/点踩选择
     */
    private fun selectLikeOrNot(likeOrNot: Int?) {
        // Entering DISLIKE shows the reasons and clears the adapter's selection, so switching away
        // and back always starts with no reason chosen.
        if (likeOrNot == FeedbackType.DISLIKE.value) {
            binding?.likeLayout?.isSelected = false
            binding?.dislikeLayout?.isSelected = true
            binding?.dislikeDescTv?.visibility = View.VISIBLE
            binding?.dislikeOptionRv?.visibility = View.VISIBLE
            feedbackOptionAdapter.clearSelection()
            // Posted so it runs after layout, when the scroll view has a measured height. For
            // example, with screen 2000, padding 100, head 150 and button 120, the cap is 1630. A
            // scroll view 1800 high is set to 1630, while one 900 high stays at 900.
            binding?.root?.post {
                val layoutParams = binding?.scrollView?.layoutParams
                binding?.scrollView?.let {
                    val scrollViewHeight = it.height
                    // 限制高度不超出屏幕可用区域
                    val maxHeight = Math.min(
                        scrollViewHeight,
                        YWDeviceUtil.getScreenHeight() - bottomSheetPaddingTop -
                                getHeadGroupHeight() - getConfirmButtonHeight()
                    )
                    Logger.i(TAG, "dislike scrollViewHeight = $scrollViewHeight, maxHeight = $maxHeight")
                    layoutParams?.height = maxHeight
                    binding?.scrollView?.layoutParams = layoutParams
                }
            }
        } else if (likeOrNot == FeedbackType.LIKE.value) {
            binding?.likeLayout?.isSelected = true
            binding?.dislikeLayout?.isSelected = false
            binding?.dislikeDescTv?.visibility = View.GONE
            binding?.dislikeOptionRv?.visibility = View.GONE
            // LIKE and NONE both reset the scroll view to full width and wrap-content height,
            // which undoes the cap set for DISLIKE.
            binding?.root?.post {
                binding?.scrollView?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            binding?.likeLayout?.isSelected = false
            binding?.dislikeLayout?.isSelected = false
            binding?.dislikeDescTv?.visibility = View.GONE
            binding?.dislikeOptionRv?.visibility = View.GONE
            binding?.root?.post {
                binding?.scrollView?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        // Runs after every branch, so the confirm view's state always follows the new rating.
        updateConfirmStatus()
    }

    /**
     * Uses isSelected rather than enabled, so the confirm view stays clickable and confirmClick
     * can still show its hint toasts. The state is on only for LIKE, or for DISLIKE with at least
     * one reason selected.
     */
    private fun updateConfirmStatus() {
        val confirmText = binding?.confirmTv ?: return
        val enable = likeOrNot == FeedbackType.LIKE.value ||
                (likeOrNot == FeedbackType.DISLIKE.value
                        && getFeedbackOptionAdapter().getSelectedTexts().isNullOrEmpty().not())
        confirmText.isSelected = enable
    }

    /**
     * 反馈提交
     */
    private fun postFeedback(isLike: Int, options: List<String>) {
        getViewModel().postFeedback(
            MsgFeedbackReq(
                roomId,
                msgId,
                isLike,
                options
            )
        ).observe(this) {
            // A non-null result with code 0 thanks the user and dismisses with state loss allowed.
            // Any other result toasts the returned message and leaves the sheet open, so the user
            // can submit again.
            if (it != null && (it.code ?: -1) == 0) {
                ReaderToast.makeText(getActivity(), "感谢您的反馈", Toast.LENGTH_SHORT).show()
                dismissAllowingStateLoss()
            } else {
                ReaderToast.makeText(getActivity(), it?.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns the lazily created adapter. The first call creates it, and every later call returns
     * the same instance.
     */
    private fun getFeedbackOptionAdapter(): FeedbackOptionAdapter {
        return feedbackOptionAdapter
    }

    private fun getViewModel(): FeedbackViewModel {
        return viewModel
    }

    private fun showContent() {
        binding?.loadingView?.visibility = View.GONE
        binding?.emptyView?.visibility = View.GONE
        binding?.groupView?.visibility = View.VISIBLE
    }

    /**
     * Shows the empty view with its title and a retry button. The retry button calls loadData
     * again, which starts over from the loading state.
     */
    private fun showFailView() {
        binding?.loadingView?.visibility = View.GONE
        binding?.emptyView?.let {
            it.visibility = View.VISIBLE
            it.setTitleVisible(true)
            it.setButtonVisible(true)
            it.setButton {
                loadData()
            }
        }
        binding?.groupView?.visibility = View.GONE
    }

    /**
     * Applies the loading animation to the loading view before playing it, on every call including
     * retries.
     */
    private fun showLoading() {
        binding?.loadingView?.visibility = View.VISIBLE
        binding?.emptyView?.visibility = View.GONE
        binding?.groupView?.visibility = View.GONE
        LottieUtil.applyLoadingAnimation(context, binding?.loadingView)
        binding?.loadingView?.playAnimation()
    }
}
