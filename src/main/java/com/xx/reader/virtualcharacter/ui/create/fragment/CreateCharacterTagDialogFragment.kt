/*
 * Runs a bottom-sheet dialog where the user picks tags for a character, up to a limit sent by the
 * server. initView reads the character id and any earlier tags from the arguments and copies them
 * into selectList, the working selection. setChipGroup then fetches tag groups, fills two Flexbox
 * rows with chips that toggle on tap, and calls matchFirstTagList. That call selects the chips
 * whose text matches an earlier tag and shows the other earlier tags as removable custom chips.
 * New custom tags come back from CreateArbitraryTagDialogFragment through onDataPass, and the
 * confirm button hands selectList to the CallBackTagListListener.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.tencent.imsdk.base.ThreadUtils
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.bean.Createtag
import com.xx.reader.virtualcharacter.ui.create.model.bean.TagInfo
import com.xx.reader.virtualcharacter.ui.create.model.bean.TagType
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.Serializable

/**
 * Implements DataPassListener so that the custom-tag dialog it opens, which receives this
 * fragment, can return each entered tag through onDataPass.
 */
class CreateCharacterTagDialogFragment : BaseUbtDialogFragment(), CreateArbitraryTagDialogFragment.DataPassListener {

    companion object {
        private const val TAG : String = "CreateCharacterTagDialog"

        private const val BUNDLE_KEY_CHARACTER = "BUNDLE_KEY_CHARACTER"
        private const val BUNDLE_KEY_CHARACTER_TAG_LIST = "BUNDLE_KEY_CHARACTER_TAG_LIST"

        /**
         * The listener is stored on a field of the new instance, while the id and the tag list go
         * into the arguments that initView reads back later.
         */
        fun newInstance(
            mCallBackTagListListener: CallBackTagListListener?,
            characterId: String?,
            tagList: List<TagInfo>?
        ): CreateCharacterTagDialogFragment {

            val args = Bundle()
            args.putString(getBundleKeyCharacter(), characterId)
            // The safe cast stores null when the list's runtime class is not Serializable, and the
            // dialog then opens with no earlier selection.
            args.putSerializable(getBundleKeyCharacterTagList(), tagList as? Serializable)

            val fragment = CreateCharacterTagDialogFragment()

            fragment.mCallBackTagListListener = mCallBackTagListListener
            fragment.arguments = args
            return fragment
        }

        fun getBundleKeyCharacter() = BUNDLE_KEY_CHARACTER
        fun getBundleKeyCharacterTagList() = BUNDLE_KEY_CHARACTER_TAG_LIST
    }

    /**
     * Gravity and window animation are set at construction, so they are in place before the dialog
     * window is created.
     */
    init {
        setGravity(Gravity.BOTTOM)
        setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }

    private var mCallBackTagListListener: CallBackTagListListener? = null

    private var mCharacterId :String? = null
    /**
     * Holds the incoming list exactly as read from the arguments; matchFirstTagList makes its own
     * copy of it, so this list is never changed.
     */
    private var mSelectList : List<TagInfo>? = mutableListOf()

    private var okBtn : TextView? = null
    private var dismiss : ImageView? = null
    private var arbitraryButton : TextView? = null
    private var arbitraryLeft : TextView? = null
    private var arbitraryRight : TextView? = null
    private var scrollView : NestedScrollView? = null

    /**
     * Only chip taps write this counter; every other path builds the title straight from
     * selectList.size.
     */
    private var selectTag: Int? = 0
    // 页面原始选中标签数据
    private var selectList: MutableList<TagInfo>? = mutableListOf()

    public var title : TextView? = null
    public var firstTitle : TextView? = null
    public var secondTitle : TextView? = null

    public var tagViewFlexLayout : FlexboxLayout? = null
    public var tagViewFlexLayoutTwo : FlexboxLayout? = null
    public var tagViewArbitraryFlexLayout : FlexboxLayout? = null

    // 任意标签列表
    private var arbitraryList: MutableList<TagInfo>? = mutableListOf()

    // 任意标签填写的字数
    private var arbitraryTagCount : Int ?= 5

    // 标签最大数量，默认5个
    private var tagMaxLimit : Int? = 5

    public interface CallBackTagListListener {
        public fun onTagsSelected(tags: List<TagInfo>)
    }

    /**
     * Adds the page id to each statistics data set gathered for this dialog.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "ai_character_create_page")
    }

    /**
     * Returns a BottomSheetDialog with a transparent style in place of the default dialog that the
     * base class would build.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 应用自定义样式
        return BottomSheetDialog(requireContext(), R.style.VC_bottom_sheet_dialog_style_transparent)
    }

    /**
     * If inflation throws, null is returned, the fragment has no view, and onViewCreated with
     * initView does not run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView : View? = null
        try {
            rootView = inflater.inflate(R.layout.vc_dialog_create_character_tag, container,false)
        }catch (e:Exception){
            e.printStackTrace()
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @SuppressLint("ResourceAsColor")
    private fun initView() {
        val args = arguments
        mCharacterId = args?.getString(BUNDLE_KEY_CHARACTER)
        // The unchecked cast gives null when the key is absent, so every later use treats
        // mSelectList as nullable.
        mSelectList = arguments?.getSerializable(getBundleKeyCharacterTagList()) as? MutableList<TagInfo>
        // Works on a copy, so tapping chips changes selectList while mSelectList keeps the
        // incoming tags for matchFirstTagList.
        selectList = if (mSelectList.isNullOrEmpty()) {
            mutableListOf()
        } else {
            mSelectList!!.toMutableList()
        }
        dismiss = view?.findViewById(R.id.vc_dialog_character_tag_close)
        dismiss?.setOnClickListener{
            dismiss()
        }
        title = view?.findViewById(R.id.vc_dialog_character_tag_title)
        // selectTag is still 0 here, so the title reads 0 of the default 5 until the network
        // response arrives and matchFirstTagList writes the real count.
        title?.text = "添加标签 （ $selectTag / $tagMaxLimit ）"
        firstTitle = view?.findViewById(R.id.vc_dialog_character_tag_title_background)
        tagViewFlexLayout = view?.findViewById(R.id.vc_dialog_character_tag_chip_group)
        secondTitle = view?.findViewById(R.id.vc_dialog_character_tag_title_characteristic)
        tagViewFlexLayoutTwo = view?.findViewById(R.id.vc_dialog_character_tag_chip_group_characteristic)
        tagViewArbitraryFlexLayout = view?.findViewById(R.id.vc_dialog_character_tag_arbitrary_chip_group_characteristic)
        arbitraryButton = view?.findViewById(R.id.vc_dialog_character_tag_title_custom_tag)
        arbitraryLeft = view?.findViewById(R.id.vc_dialog_character_tag_title_arbitrary_tag_left)
        arbitraryRight = view?.findViewById(R.id.vc_dialog_character_tag_title_add_arbitrary_tag_right)
        arbitraryButton?.setOnClickListener{
            // Checks the limit before opening the input dialog; for example, with limit 5 and 5
            // tags already chosen, only the toast appears.
            if ((selectList?.size ?: 0) >= tagMaxLimit!!) {
                // 展示Toast提示
                ReaderToast.makeTextWithMessage(context, "最多添加${tagMaxLimit}个标签哦", Toast.LENGTH_SHORT).show()
            } else {
                val arbitraryFragment = CreateArbitraryTagDialogFragment.newInstance(
                    arbitraryTagCount,
                    this)
                arbitraryFragment.show(parentFragmentManager, "CreateArbitraryTagDialogFragment")
            }
        }
        okBtn = view?.findViewById(R.id.vc_dialog_character_tag_title_custom)
        StatisticsBinder.bindStatistical(okBtn, AppStaticButtonStat("confirm_tag"))
        // Passes the live selectList itself to the listener, then closes the dialog.
        okBtn?.setOnClickListener{
            if (selectList != null){
                selectList?.let { mCallBackTagListListener?.onTagsSelected(it) }
            }
            dismiss()
        }
        scrollView = view?.findViewById(R.id.vc_dialog_character_tag_scrollview)
        scrollView?.isEnabled = true
        // The fetch is asynchronous, so the next call runs while arbitraryList is still empty and
        // takes its else branch, showing the add button and hiding the custom chip area.
        setChipGroup()
        // 设置任意标签内容
        updateArbitraryView(arbitraryList)
    }

    /**
     * Builds one preset chip for a tag. Its click handler flips the selected state and keeps
     * selectList and the title in step with it.
     */
    private fun generateFlexLayoutTextView(textView: TagInfo): TextView {
        val tv = HookTextView(context).apply {
            text = textView.tagName
            setTextColor(YWResUtil.getColor(this@CreateCharacterTagDialogFragment.context,R.color.neutral_content_medium_p48))
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
            setPadding(
                YWCommonUtil.dpToPx(12f), // 左边距
                YWCommonUtil.dpToPx(6f),  // 上边距
                YWCommonUtil.dpToPx(12f), // 右边距
                YWCommonUtil.dpToPx(6f)   // 下边距
            )
            setBackgroundResource(R.drawable.shape_round_solid_r16_neutral_surface_medium)
            setOnClickListener {
                // Only selecting is limited by tagMaxLimit; deselecting is always allowed. With
                // limit 5 and 5 selected, tapping an unselected chip shows a toast and changes
                // nothing, while tapping a selected chip brings the count to 4.
                if(!it.isSelected){
                    // 检查标签数量，如果已经达到上限，就不执行后续操作
                    if (selectList?.size ?: 0 >= tagMaxLimit!!) {
                        // 展示Toast提示
                        ReaderToast.makeTextWithMessage(this@CreateCharacterTagDialogFragment.context, "最多添加${tagMaxLimit}个标签哦", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    setTextColor(YWResUtil.getColor(this@CreateCharacterTagDialogFragment.context,R.color.primary_content))
                    setBackgroundResource(R.drawable.shape_round_solid_r16_primary_surface)
                }else{
                    setTextColor(YWResUtil.getColor(this@CreateCharacterTagDialogFragment.context,R.color.neutral_content_medium_p48))
                    setBackgroundResource(R.drawable.shape_round_solid_r16_neutral_surface_medium)
                }
                // The style is picked from the old state and is then flipped, so the add or remove
                // below follows the new state.
                it.isSelected = !it.isSelected
                if(it.isSelected){
                    selectList?.add(textView)
                }else{
                    // Removes the first element equal to this chip's TagInfo, as TagInfo's equals
                    // decides.
                    selectList?.remove(textView)
                }
                selectTag = selectList?.size
                title?.text = "添加标签 （ $selectTag / $tagMaxLimit ）"
            }
        }
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, // 宽度
            YWCommonUtil.dpToPx(28f), // 高度
        ).apply {
            setMargins(0, 0, YWCommonUtil.dpToPx(8f), YWCommonUtil.dpToPx(8f)) // 设置右下边距
        }
        tv.layoutParams = layoutParams
        StatisticsBinder.bindStatistical(tv, AppStaticButtonStat("choose_tag"))

        return tv
    }

    /**
     * Shows a loading dialog, requests the tag groups for mCharacterId and builds the chip rows
     * from the reply. Both callbacks close the loading dialog on the UI thread.
     */
    private fun setChipGroup() {
        val dialog = context?.let { LoadingDialog(it) }
        dialog?.show()
        // 创建网络请求任务
        val netTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            // A connection error shows a toast and closes the whole tag dialog, not just the
            // loading dialog.
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                ThreadUtils.runOnUiThread {
                    dialog?.dismiss()
                    ReaderToast.makeTextWithMessage(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
                        .show()
                    dismiss()
                }
                e?.printStackTrace()
                Logger.e(
                    TAG,
                    "NetResult<ChatListResponse> from json failed. ${e?.message}",
                    true
                )
            }

            @SuppressLint("ResourceType")
            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                json: String?,
                flag: Long
            ) {
                // Chips and views are only touched inside runOnUiThread, because this callback is
                // run by the task handler's thread.
                ThreadUtils.runOnUiThread {
                    dialog?.dismiss()
                    val typeFromJson =
                        object : TypeToken<NetResult<Createtag>>() {}.type
                    try {
                        val result = Gson().fromJson<NetResult<Createtag>>(
                            json,
                            typeFromJson
                        )
                        // When data is null nothing more happens: the loading dialog is closed,
                        // but the rows stay empty and no toast is shown.
                        if (result?.data != null) {
                            val data = result?.data
                            val tagList = data?.tagTypeList
                            // Takes the word limit straight from the reply, so it can become null;
                            // it is then handed to the input dialog as is.
                            arbitraryTagCount = data?.tagWordCountLimit
                            // Keeps 5 as the limit when the reply gives none.
                            tagMaxLimit = data?.tagMaxLimit ?: 5
                            val tagListSize : Int
                            val secondTagListSize : Int
                            // Row one shows the first type and row two the last. With one type
                            // both rows show the same tags; with three types the middle one is not
                            // shown.
                            val firstTypeList : TagType? = tagList?.let { it.firstOrNull() }
                            val secondTypeList : TagType? = tagList?.let { it.lastOrNull() }

                            firstTitle?.text = firstTypeList?.tagTypeName
                            secondTitle?.text = secondTypeList?.tagTypeName

                            tagListSize = firstTypeList?.tagList?.size ?: 0
                            secondTagListSize = secondTypeList?.tagList?.size ?: 0

                            for (i in 0 until tagListSize) {
                                tagViewFlexLayout?.addView(
                                    firstTypeList?.tagList?.get(i)?.let { it -> generateFlexLayoutTextView(it) }
                                )
                            }

                            for (i in 0 until secondTagListSize) {
                                tagViewFlexLayoutTwo?.addView(
                                    secondTypeList?.tagList?.get(i)?.let { it -> generateFlexLayoutTextView(it) }
                                )
                            }
                            // 匹配数据中进入弹窗的数据
                            matchFirstTagList()
                        }
                    } catch (e: Exception) {
                        dialog?.dismiss()
                        ReaderToast.makeTextWithMessage(context, "获取标签失败，请稍后重试", Toast.LENGTH_SHORT)
                            .show()
                        dismiss()
                        e.printStackTrace()
                        Logger.e(
                            TAG,
                            "NetResult<Createtag> from json failed. ${e.message}",
                            true
                        )
                    }
                }
            }
        })
        // 设置请求URL
        netTask.url = VCServerUrl.CharacterHome.tagUrl+"?characterId="+mCharacterId
        // 执行任务
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    /**
     * Builds a custom chip, always in the selected style, with a cancel icon at its right edge. A
     * tap on the icon removes the chip and its tag.
     */
    private fun generateArbitraryTag(check : Drawable,textView: TagInfo): TextView {
        return HookTextView(context).apply {
            text = textView.tagName
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
            setPadding(
                YWCommonUtil.dpToPx(12f), // 左边距
                YWCommonUtil.dpToPx(6f),  // 上边距
                YWCommonUtil.dpToPx(12f), // 右边距
                YWCommonUtil.dpToPx(6f)   // 下边距
            )
            setBackgroundResource(R.drawable.shape_round_solid_r16_primary_surface)
            setTextColor(YWResUtil.getColor(this@CreateCharacterTagDialogFragment.context,R.color.primary_content))
            // 设置 bounds，使 Drawable 显示为其固有尺寸
            check.setBounds(0, 0, check.intrinsicWidth, check.intrinsicHeight)
            setCompoundDrawables(null, null,check,null)
            compoundDrawablePadding = YWCommonUtil.dpToPx(2f)
            // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP, where
            // the hit test runs.
            setOnTouchListener { v, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> true
                    MotionEvent.ACTION_UP -> {
                        // 获取按钮的Right Drawable
                        val drawableRight = this.compoundDrawables[2]
                        // 检查点击是否发生在Drawable区域
                        if (drawableRight != null) {
                            // The icon area starts at width minus icon width minus paddingEnd; for
                            // example, with width 100px, icon 24px and paddingEnd 18px, an UP at x
                            // 58 or more removes the chip.
                            if (event.x >= (this.width - drawableRight.bounds.width() - this.paddingEnd)) {
                                // 执行操作
                                tagViewArbitraryFlexLayout?.removeView(this)
                                // 移除对应的标签
                                val iterator = selectList?.iterator()
                                iterator?.let {
                                    while (iterator.hasNext()) {
                                        if (iterator.next().tagName.equals(text.toString())) {
                                            iterator.remove()
                                        }
                                    }
                                }
                                val arbitraryIterator = arbitraryList?.iterator()
                                arbitraryIterator?.let {
                                    while (arbitraryIterator.hasNext()) {
                                        if (arbitraryIterator.next().tagName.equals(text.toString())) {
                                            arbitraryIterator.remove()
                                        }
                                    }
                                }
                                title?.text = "添加标签 （ ${selectList?.size} / ${tagMaxLimit} ）"
                                // 重置任意自定义样式
                                if (arbitraryList?.isEmpty() == true) {
                                    updateArbitraryView(arbitraryList)
                                }
                            }
                        }
                        // ACTION_UP is consumed even when the tap misses the icon, so taps on the
                        // text do nothing.
                        true
                    }

                     else -> false
                }
            }
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, // 宽度
                YWCommonUtil.dpToPx(28f), // 高度
            ).apply {
                setMargins(0, 0, YWCommonUtil.dpToPx(8f), YWCommonUtil.dpToPx(8f)) // 设置右下边距
            }
            this.layoutParams = layoutParams
        }
    }

    /**
     * Returns true when the entered tag needs no new chip: it either matches a preset chip, which
     * judgeTagIsContained selects if needed, or it matches the text of an existing custom chip.
     * Each child is cast to TextView.
     */
    public fun matchArbitraryTag(tagInfo: TagInfo): Boolean {
        // 检查已经点击的标签
        for (j in 0 until (tagViewFlexLayout?.childCount ?: 0)) {
            // Returns at the first matching chip, so the second row is only searched when the
            // first has no match.
            if (judgeTagIsContained(tagViewFlexLayout?.getChildAt(j) as TextView,tagInfo)) {
                return true
            }
        }
        for (k in 0 until (tagViewFlexLayoutTwo?.childCount ?: 0)) {
            if (judgeTagIsContained(tagViewFlexLayoutTwo?.getChildAt(k) as TextView,tagInfo)) {
                return true
            }
        }
        // 检查自定义标签中是否有相同标签
        for (j in 0 until (tagViewArbitraryFlexLayout?.childCount ?: 0)) {
            // A custom chip with the same text only shows a toast; nothing is added to any list.
            if ((tagViewArbitraryFlexLayout?.getChildAt(j) as TextView).text == tagInfo.tagName) {
                // 展示Toast提示
                ReaderToast.makeTextWithMessage(context, "这个标签已经添加过啦", Toast.LENGTH_SHORT).show()
                return true
            }
        }
        return false
    }

    /**
     * Returns true whenever the chip text equals the tag name. An already selected chip only shows
     * a toast; an unselected one is styled as selected, its tag is appended to selectList and the
     * title count is updated.
     */
    private fun judgeTagIsContained(view: TextView,tagInfo: TagInfo):Boolean{
        return if(view.text == tagInfo.tagName){
            if(view.isSelected){
                ReaderToast.makeTextWithMessage(context, "这个标签已经添加过啦", Toast.LENGTH_SHORT).show()
            }else {
                // onDataPass checks the tag limit only after matchArbitraryTag returns false, so a
                // match found here selects the chip without comparing against tagMaxLimit.
                view.isSelected = !view.isSelected
                view.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
                view.setBackgroundResource(R.drawable.shape_round_solid_r16_primary_surface)
                selectList?.add(tagInfo)
                // 标签计数
                title?.text = "添加标签 （ ${selectList?.size} / ${tagMaxLimit} ）"
            }
            true
        }else{
            false
        }
    }

    /**
     * Matches the incoming tags against the chips built by setChipGroup. Each match selects the
     * chip, and the unmatched rest becomes custom chips. selectList already holds every incoming
     * tag from initView, so nothing is added to it here.
     */
    public fun matchFirstTagList(){
        title?.text = "添加标签 （ ${selectList?.size} / ${tagMaxLimit} ）"
        // Copies mSelectList again, so entries can be removed from the copy while mSelectList
        // itself stays unchanged.
        val list = if (mSelectList.isNullOrEmpty()) {
            mutableListOf()
        } else {
            mSelectList!!.toMutableList()
        }
        val iterator = list.iterator()
        while (iterator.hasNext()){
            val tagInfo = iterator.next()
            var removeFlag = false
            // 检查已经点击的标签
            for (j in 0 until (tagViewFlexLayout?.childCount ?: 0)) {
                val view = tagViewFlexLayout?.getChildAt(j) as TextView
                if(view.text == tagInfo.tagName){
                    view.isSelected = true
                    view.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
                    view.setBackgroundResource(R.drawable.shape_round_solid_r16_primary_surface)
                    removeFlag = true
                }
            }
            for (k in 0 until (tagViewFlexLayoutTwo?.childCount ?: 0)) {
                val secondView = tagViewFlexLayoutTwo?.getChildAt(k) as TextView
                if(secondView.text == tagInfo.tagName){
                    secondView.isSelected = true
                    secondView.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
                    secondView.setBackgroundResource(R.drawable.shape_round_solid_r16_primary_surface)
                    removeFlag = true
                }
            }
            // 已在固定标签中选中的移出列表，剩余的作为任意标签显示
            if (removeFlag) {
                iterator.remove()
            }
        }

        // 若当前列表存在任意标签，更新任意标签布局
        if (list.isNotEmpty()) {
            val iterator = list.iterator()
            while (iterator.hasNext()){
                arbitraryList?.add(iterator.next())
            }
            updateArbitraryView(list)
        }
    }

     /**
      * Toggles the custom area by whether arbitraryList is empty, and appends chips only for
      * newData, never redrawing the earlier ones. Callers therefore pass just the new tags: a
      * one-item list from onDataPass, the unmatched rest from matchFirstTagList, or an empty list.
      */
     @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
     fun updateArbitraryView(newData: List<TagInfo>?) {
        // Returns before any visibility change or chip creation when selectList holds more tags
        // than the limit.
        if ((selectList?.size ?: 0) > tagMaxLimit!!) {
            // 展示Toast提示
            ReaderToast.makeTextWithMessage(context, "最多添加${tagMaxLimit}个标签哦", Toast.LENGTH_SHORT).show()
            return
        }

        if (!arbitraryList.isNullOrEmpty()) {
            arbitraryButton?.visibility = View.GONE
            arbitraryLeft?.visibility = View.VISIBLE
            arbitraryRight?.visibility = View.VISIBLE
            // The add button's listener is set again on every call; each time it applies the same
            // limit check as the first add button.
            arbitraryRight?.setOnClickListener{
                if (selectList?.size ?: 0 >= tagMaxLimit!!) {
                    // 展示Toast提示
                    ReaderToast.makeTextWithMessage(context, "最多添加${tagMaxLimit}个标签哦", Toast.LENGTH_SHORT).show()
                } else {
                    val arbitraryFragment = CreateArbitraryTagDialogFragment.newInstance(
                        arbitraryTagCount,this)
                    arbitraryFragment.show(parentFragmentManager, "CreateArbitraryTagDialogFragment")
                }
            }
            tagViewArbitraryFlexLayout?.visibility = View.VISIBLE

            // A single drawable is loaded and passed to every chip created in this call.
            val check = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_create_arbitrary_tag_cancel) }
            if (newData != null) {
                for (i in newData.indices) {
                    tagViewArbitraryFlexLayout?.addView(
                        check?.let { generateArbitraryTag(it,newData[i]) }
                    )
                }
            }

        } else {
            arbitraryButton?.visibility = View.VISIBLE
            arbitraryLeft?.visibility = View.GONE
            arbitraryRight?.visibility = View.GONE
            tagViewArbitraryFlexLayout?.visibility = View.GONE
        }
    }

    /**
     * Order matters: the tag is first matched against existing chips, then checked against the
     * limit, and only then added as a new custom tag.
     */
    override fun onDataPass(inputText: TagInfo) {
        val flag = matchArbitraryTag(inputText)
        if (flag) {
            return
        }

        // 检查标签数量，如果已经达到上限，就不执行后续操作
        if (selectList?.size ?: 0 >= tagMaxLimit!!) {
            // 展示Toast提示
            ReaderToast.makeTextWithMessage(context, "最多添加${tagMaxLimit}个标签哦", Toast.LENGTH_SHORT).show()
            return
        }
        // 否则添加，并添加到arbitraryList的顶部
        selectList?.add(inputText)
        arbitraryList?.add(inputText)
        // The whole arbitraryList is reversed after each append; the order of chips on screen
        // comes from the addView calls in updateArbitraryView, not from this list.
        arbitraryList?.reverse()
        // 给这里再生成一个临时的列表
        val dataList = mutableListOf<TagInfo>()
        dataList.add(inputText)
        // 标签计数
        title?.text = "添加标签 （ ${selectList?.size} / ${tagMaxLimit} ）"
        updateArbitraryView(dataList)
    }

}
