/*
 * Shared base for the character create and edit screens. It inflates one binding in onCreate, then
 * calls the overridable hooks initData, initObserver, initListeners and initView in that order
 * before preparing VCCreateManager. It handles alpha fades for field titles, the toolbar line and
 * the title, swaps between the form and a Lottie loading view, and sizes the three visibility
 * radio buttons to the screen. Subclasses extend the hooks and onSpecChanged.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.databinding.VcActivityCharacterCreateOrEditBinding
import com.xx.reader.virtualcharacter.ui.create.VCCreateManager
import com.xx.reader.virtualcharacter.ui.create.model.bean.TextType
import com.xx.reader.virtualcharacter.ui.create.viewmodel.CharacterCreateEditViewModel
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWSoftInputUtils
import com.ixlefen.baseutil.toDimensionInt
import kotlin.math.abs

abstract class BaseCharacterCreateActivity : ReaderBaseActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before any hook runs, so the hooks and helpers must not be called
     * earlier.
     */
    protected lateinit var binding: VcActivityCharacterCreateOrEditBinding

    protected var referenceCelebrity: String? = null
    protected var identity: String? = null
    protected var otherSetting: String? = null

    protected val TAG: String = BaseCharacterCreateActivity::class.java.simpleName
    /**
     * Lazily resolved from this activity's ViewModelProvider on first access, so it is shared by
     * all hooks and the click handler.
     */
    protected val mViewModel by lazy {
        ViewModelProvider(this).get(CharacterCreateEditViewModel::class.java)
    }


    companion object {
        const val REQUEST_CODE_SET_IMAGE = 10001
    }

    /**
     * Splits the screen width into three equal columns after two outer margins and two gaps. For a
     * 1080-pixel width where 16 converts to 48 and 8 to 24: (1080 - 96 - 48) / 3 = 312.
     */
    private val itemWidth: Int = (YWDeviceUtil.getScreenWidth() - 16.toDimensionInt() * 2 - 8.toDimensionInt() * 2) / 3

    protected fun alphaAnimation(view: View, alpha: Float, duration: Long = 300) {
        val currentAlpha = view.alpha
        // Skips targets within 0.01 of the current alpha, so repeated calls from text watchers and
        // scroll events do not restart the animation.
        if (abs(currentAlpha - alpha) <= 0.01f) return
        view.animate()
            .alpha(alpha)
            .setDuration(duration)
            .start()
    }

    protected fun showForm() {
        binding.rlRootView.visibility = View.VISIBLE
        binding.lottieLoadingView.visibility = View.GONE
    }

    protected fun showLottieLoading() {
        binding.rlRootView.visibility = View.GONE
        binding.lottieLoadingView.visibility = View.VISIBLE
        LottieUtil.applyLoadingAnimation(this, binding.lottieLoadingView)
    }

    protected fun textChangedListener(
        titleView: TextView, editText: EditText, lineCenter: Boolean = false
    ) {
        fun updateTextAlpha(text: Editable?) {
            if (text?.trim().isNullOrEmpty()) {
                alphaAnimation(titleView, 0.5f)
            } else {
                alphaAnimation(titleView, 0.7f)
            }
        }
        // Applies the alpha once for text already in the field, because the watcher only fires on
        // later edits.
        updateTextAlpha(editText.text)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateTextAlpha(s)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    protected open fun initListeners() {
        binding.ivClose.setOnClickListener(this)
        binding.ivRefreshReferenceOption.setOnClickListener(this)
        binding.tvRandomGeneration.setOnClickListener(this)
        binding.tvCreateConfirm.setOnClickListener(this)
        // Any check change raises the visibility label to 0.7 and calls the onSpecChanged hook
        // before tracking the click.
        binding.rgVisible.setOnCheckedChangeListener { group, checkedId ->
            val textView = binding.tvVisible
            alphaAnimation(textView, 0.7f)
            onSpecChanged()
            EventTrackAgent.trackRadioGroupCheck(group, checkedId)
        }

        // 点击空白处收起软键盘
        binding.scrollviewContent.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    YWSoftInputUtils.hideSoftInput(this, v, 0)
                }
            }
            // Returning false lets the scroll view still handle the touch, so hiding the keyboard
            // does not block scrolling.
            false
        }

        // 监听 ScrollView 的滚动事件,显示隐藏标题头底部线
        binding.scrollviewContent.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

            fun handleScrollDown() {
                // 向下滑动
                if (scrollY in 20.toDimensionInt()..56.toDimensionInt()) {
                    // The ranges are inclusive, so at exactly 56 the first branch wins. For
                    // example, scrolling down to 30 fades the line to 0.2, and scrolling down to
                    // 80 shows the title.
                    alphaAnimation(binding.toolbarLine, 0.2f, 500)
                } else if (scrollY in 56.toDimensionInt()..Int.MAX_VALUE) {
                    alphaAnimation(binding.tvTitle, 1.0f, 500)
                }
            }

            // Non-increasing scrollY, including an equal value, is treated as scrolling up: going
            // up to 10 hides the line, and going up to 40 hides the title.
            fun handleScrollUp() {
                // 向上滑动
                if (scrollY in 0..20.toDimensionInt()) {
                    alphaAnimation(binding.toolbarLine, 0.0f, 500)
                } else if (scrollY in 20.toDimensionInt()..56.toDimensionInt()) {
                    alphaAnimation(binding.tvTitle, 0.0f, 500)
                }
            }

//            检测方向
            if (scrollY > oldScrollY) {
                handleScrollDown()
            } else {
                handleScrollUp()
            }
        })
    }

    protected open fun initData() {

    }

    /** Subscribes to the view model's results; runs after initData. */
    protected open fun initObserver() {
    }

    protected open fun initView() {
        textChangedListener(binding.tvIdentity, binding.etIdentity, true)
        textChangedListener(binding.tvOtherSetting, binding.etOtherSetting, true)
        textChangedListener(binding.tvReferenceCelebrity, binding.etReferenceCelebrity)
        binding.flLoading.setProgressBarTintColor(YWResUtil.getColor(this, R.color.black))


//        根据屏幕宽度，动态设置公开 私密 不可编辑的宽度
        binding.rbPublic.layoutParams?.width = itemWidth
        binding.rbPrivate.layoutParams?.width = itemWidth
        binding.rbPublicNotEditable.layoutParams?.width = itemWidth

    }

    protected open fun onSpecChanged() {

    }


    /**
     * Every view registered in initListeners arrives here. Only the refresh icon triggers work in
     * this method (regenerating identity text), and every click is passed to EventTrackAgent.
     */
    override fun onClick(v: View?) {
        if (v == binding.ivRefreshReferenceOption) {
            mViewModel.generateText(TextType.IDENTITY)
        }
        EventTrackAgent.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflation must come before setContentView and the hooks, since they all read binding.
        binding = VcActivityCharacterCreateOrEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()
        initObserver()
        initListeners()
        initView()
        // Runs after all hooks, once listeners and views are set up.
        VCCreateManager.prepare()

    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }
}
