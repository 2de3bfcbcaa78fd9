/*
 * Shows a bottom-sheet dialog where the user picks tags for a character from two preset groups
 * loaded from the server, plus free-typed tags, up to a limit. Once the view exists, initView
 * reads the arguments, binds the views and calls setChipGroup. That fetches the tag groups, builds
 * one chip per tag, and then matchFirstTagList marks the tags chosen earlier. selectList holds
 * every chosen tag, while arbitraryList holds only typed ones, which arrive through onDataPass
 * from CreateArbitraryTagDialogFragment. The title shows selectList's size against tagMaxLimit,
 * and confirming hands selectList to the registered listener.
 */
package com.xx.reader.virtualcharacter.ui.items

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
import com.qq.reader.statistics.EventTrackAgent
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
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.Serializable
import java.lang.reflect.Type

class CreateCharacterTagDialogFragment: BaseUbtDialogFragment(), CreateArbitraryTagDialogFragment.DataPassListener {

    companion object {
        private const val TAG = "CreateCharacterTagDialog"
        val BUNDLE_KEY_CHARACTER = "BUNDLE_KEY_CHARACTER"
        val BUNDLE_KEY_CHARACTER_TAG_LIST = "BUNDLE_KEY_CHARACTER_TAG_LIST"

        /**
         * The listener is stored only on this instance, not in the arguments. The tag list goes in
         * as a Serializable; a list whose runtime class is not Serializable is stored as null.
         */
        fun newInstance(callBackTagListListener: CallBackTagListListener?, characterId: String?, tagInfoList: MutableList<TagInfo>?): CreateCharacterTagDialogFragment {
            val bundle = Bundle()
            bundle.putString(BUNDLE_KEY_CHARACTER, characterId)
            bundle.putSerializable(BUNDLE_KEY_CHARACTER_TAG_LIST,  tagInfoList as? Serializable)
            val fragment = CreateCharacterTagDialogFragment()
            fragment.mCallBackTagListListener = callBackTagListListener
            fragment.arguments = bundle
            return fragment
        }
    }

    interface CallBackTagListListener {
        fun onTagsSelected(list: MutableList<TagInfo>)
    }

    private var dismiss: ImageView? = null
    private var okBtn: TextView? = null
    private var scrollView: NestedScrollView? = null
    internal var title: TextView? = null
    internal var firstTitle: TextView? = null
    internal var secondTitle: TextView? = null
    private var arbitraryButton: TextView? = null
    private var arbitraryLeft: TextView? = null
    private var arbitraryRight: TextView? = null
    /**
     * Count shown in the title; updated from selectList after a preset chip is toggled.
     */
    private var selectTag: Int? = 0
    /**
     * The tags passed in, read back from the arguments in initView; matchFirstTagList uses them to
     * preselect chips.
     */
    private var mSelectList: MutableList<TagInfo>? = mutableListOf<TagInfo>()
    /**
     * Every tag currently chosen, both preset and typed; this list is what the confirm button
     * delivers.
     */
    internal var selectList: MutableList<TagInfo>? = mutableListOf<TagInfo>()
    /**
     * Typed tags only; whether it is empty decides if the typed-tag group or the plain add button
     * is shown.
     */
    internal var arbitraryList: MutableList<TagInfo>? = mutableListOf<TagInfo>()
    internal var tagViewArbitraryFlexLayout: FlexboxLayout? = null
    internal var tagViewFlexLayout: FlexboxLayout? = null
    internal var tagViewFlexLayoutTwo: FlexboxLayout? = null
    private var mCharacterId: String? = null
    /**
     * Passed to the typing dialog; replaced by the server's tagWordCountLimit once tags load.
     */
    private var arbitraryTagCount: Int? = 5
    private var mCallBackTagListListener: CallBackTagListListener? = null

    init {
        // Places the dialog window at the bottom with a menu slide animation.
        setGravity(Gravity.BOTTOM)
        setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }

    /**
     * Starts at 5 and is replaced by the server value; every limit check and title string reads
     * it.
     */
    internal var tagMaxLimit: Int? = 5 // 最大可添加的标签数量

    /**
     * Builds an unselected preset chip whose click toggles it in and out of selectList. Selecting
     * is refused at the limit, but deselecting always works. With the limit at 5 and 5 chosen,
     * tapping an unselected chip only shows the toast, while tapping a selected one drops the
     * count to 4.
     */
    internal fun generateFlexLayoutTextView(tagInfo: TagInfo): TextView {
        val tagView = HookTextView(context).apply {
            text = tagInfo.tagName

            setTextColor(YWResUtil.b(context,R.color.palette_neutral_5_p48))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setPadding(YWCommonUtil.a(12f), YWCommonUtil.a(6f), YWCommonUtil.a(12f), YWCommonUtil.a(6f))
            setBackgroundResource(R.drawable.bg_neutral_surfacemedium_button_dp16_light)
        }
        tagView.setOnClickListener { v ->
            if (!v.isSelected) {
                if ((selectList?.size ?: 0) >= tagMaxLimit!!) {
                    ReaderToast.i(
                        context,
                        "最多添加" + tagMaxLimit + "个标签哦",
                        Toast.LENGTH_SHORT
                    ).o()
                    EventTrackAgent.onClick(v)
                    return@setOnClickListener
                }
                // Styling reads the old isSelected value, so this branch colours a chip that is
                // about to become selected.
                tagView.setTextColor(YWResUtil.b(context,R.color.palette_blue_50))
                tagView.setBackgroundResource(R.drawable.vc_bg_primary_surface_dp16_light)
            } else {
                tagView.setTextColor(YWResUtil.b(context,R.color.palette_neutral_5_p48))
                tagView.setBackgroundResource(R.drawable.bg_neutral_surfacemedium_button_dp16_light)
            }
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                selectList?.add(tagInfo)
            } else {
                // Removes the first element equal to this TagInfo object.
                selectList?.remove(tagInfo)
            }
            selectTag = selectList?.size
            title?.text = "添加标签 （ " + selectTag + " / " + tagMaxLimit + " ）"

            EventTrackAgent.onClick(v)
        }
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, YWCommonUtil.a(28f))
        lp.setMargins(0, 0, YWCommonUtil.a(8f), YWCommonUtil.a(8f))
        tagView.layoutParams = lp
        // Binds the chip to the "choose_tag" click statistic.
        StatisticsBinder.b(tagView, AppStaticButtonStat("choose_tag"))
        return tagView
    }

    /**
     * Builds a typed-tag chip, always styled as selected, with the cancel icon drawn after the
     * text; tapping the icon deletes the tag.
     */
    private fun generateArbitraryTag(cancelIcon: Drawable?, tag: TagInfo?): TextView {
        val tagTextView = HookTextView(context).apply {
            text = tag?.tagName
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setPadding(YWCommonUtil.a(12f), YWCommonUtil.a(6f), YWCommonUtil.a(12f), YWCommonUtil.a(6f))
            setBackgroundResource(R.drawable.vc_bg_primary_surface_dp16_light)
            setTextColor(YWResUtil.b(context,R.color.palette_blue_50))
        }

        // setCompoundDrawables uses the bounds already set on the drawable, so the intrinsic size
        // is set first.
        cancelIcon?.setBounds(0, 0, cancelIcon.intrinsicWidth, cancelIcon.intrinsicHeight)
        tagTextView.setCompoundDrawables(null, null, cancelIcon, null)
        tagTextView.compoundDrawablePadding = YWCommonUtil.a(2f)
        tagTextView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) return false
                when (event.action) {
                    // Consuming the press is what makes the matching ACTION_UP reach this
                    // listener.
                    MotionEvent.ACTION_DOWN -> {
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // A release on the trailing cancel icon removes the tag
                        val drawableEnd = tagTextView.compoundDrawables[2]
                        // Only releases within the icon's width plus the end padding, measured
                        // from the chip's right edge, count as a tap on the icon. For a 200px chip
                        // with a 24px icon and 36px end padding, that means x >= 140. A release
                        // anywhere else on the chip is consumed and does nothing.
                        if (drawableEnd != null && event.x >= (tagTextView.width - drawableEnd.bounds.width() - tagTextView.paddingEnd)) {
                            tagViewArbitraryFlexLayout?.removeView(tagTextView)
                            // Removal matches the whole name, so only entries named exactly as the
                            // chip text go. Entries with a null name never match.
                            selectList?.iterator()?.apply {
                                while (hasNext()) {
                                    if (next().tagName == tagTextView.text.toString()) remove()
                                }
                            }
                            arbitraryList?.iterator()?.apply {
                                while (hasNext()) {
                                    if (next().tagName == tagTextView.text.toString()) remove()
                                }
                            }

                            title?.text = "添加标签 （ " + selectList?.size + " / " + tagMaxLimit + " ）"
                            // Once the last typed tag is gone, this call hides the typed group and
                            // shows the add button again.
                            if (arbitraryList?.isEmpty() == true) updateArbitraryView(arbitraryList)
                        }
                        return true
                    }
                    else -> return false
                }

            }

        })


        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, YWCommonUtil.a(28f))
        lp.setMargins(0, 0, YWCommonUtil.a(8f), YWCommonUtil.a(8f))
        tagTextView.layoutParams = lp
        return tagTextView
    }

    /**
     * Returns true whenever the chip's text equals the tag name, whether or not anything changed.
     * A chip that is already selected only gets the toast; an unselected one is selected and added
     * to selectList here, and this method does no limit check itself.
     */
    private fun judgeTagIsContained(tagTextView: TextView, tagInfo: TagInfo): Boolean {
        if (tagTextView.text.equals(tagInfo.tagName)) {
            if (tagTextView.isSelected) {
                ReaderToast.i(context, "这个标签已经添加过啦", Toast.LENGTH_SHORT).o()
            } else {
                tagTextView.isSelected = !tagTextView.isSelected
                tagTextView.setTextColor(YWResUtil.b(context,R.color.palette_blue_50))
                tagTextView.setBackgroundResource(R.drawable.vc_bg_primary_surface_dp16_light)
                selectList?.add(tagInfo)
                title?.text = "添加标签 （ " + selectList?.size + " / " + tagMaxLimit + " ）"
            }
            return true
        }
        return false
    }

    /**
     * Checks a typed tag against the first preset group, then the second, then the typed chips. It
     * returns true if any of them has the same name, and in that case the caller adds nothing.
     * Every child of the three layouts is cast to TextView.
     */
    fun matchArbitraryTag(tagInfo: TagInfo): Boolean {
        for (i in 0 until (tagViewFlexLayout?.childCount ?: 0)) {
            val tagTextView = tagViewFlexLayout?.getChildAt(i) as TextView
            if (judgeTagIsContained(tagTextView, tagInfo)) return true
            // 不符合条件，进行下一轮查找
        }

        for (i in 0 until (tagViewFlexLayoutTwo?.childCount ?: 0)) {
            val tagTextView = tagViewFlexLayoutTwo?.getChildAt(i) as TextView
            if (judgeTagIsContained(tagTextView, tagInfo)) return true

        }

        // 下面匹配已经添加过的任意标签符合条件，直接返回
        for (i in 0 until (tagViewArbitraryFlexLayout?.childCount ?: 0)) {
            val tagTextView = tagViewArbitraryFlexLayout?.getChildAt(i) as TextView
            if (tagTextView.text.equals(tagInfo.tagName)) {
                ReaderToast.i(context, "这个标签已经添加过啦", Toast.LENGTH_SHORT).o()
                return true
            }
        }

        return false
    }

    @SuppressLint("ResourceAsColor")
    private fun initView() {
        mCharacterId = arguments?.getString(BUNDLE_KEY_CHARACTER)
        // The cast to MutableList<TagInfo> is unchecked; anything else stored under this key gives
        // null and an empty selection.
        mSelectList = arguments?.getSerializable(BUNDLE_KEY_CHARACTER_TAG_LIST) as? MutableList<TagInfo>

        if (mSelectList != null && mSelectList!!.isNotEmpty()) {
            // selectList is a copy, so toggling chips leaves the caller's list untouched; results
            // reach the caller only through onTagsSelected.
            selectList = mSelectList!!.toMutableList()
        } else {
            selectList = mutableListOf()
        }
        dismiss = view?.findViewById(R.id.vc_dialog_character_tag_close)
        dismiss?.setOnClickListener { v ->
            dismiss()
            EventTrackAgent.onClick(v)
        }

        title = view?.findViewById<TextView>(R.id.vc_dialog_character_tag_title)
        title?.text = "添加标签 （ " + selectTag + " / " + tagMaxLimit + " ）"

        firstTitle = view?.findViewById<TextView>(R.id.vc_dialog_character_tag_title_background)
        tagViewFlexLayout = view?.findViewById<FlexboxLayout>(R.id.vc_dialog_character_tag_chip_group)


        secondTitle = view?.findViewById<TextView>(R.id.vc_dialog_character_tag_title_characteristic)
        tagViewFlexLayoutTwo = view?.findViewById<FlexboxLayout>(R.id.vc_dialog_character_tag_chip_group_characteristic)

        tagViewArbitraryFlexLayout = view?.findViewById<FlexboxLayout>(R.id.vc_dialog_character_tag_arbitrary_chip_group_characteristic)
        arbitraryButton = view?.findViewById<TextView>(R.id.vc_dialog_character_tag_title_custom_tag)
        arbitraryLeft = view?.findViewById<TextView>(R.id.vc_dialog_character_tag_title_arbitrary_tag_left)
        arbitraryRight = view?.findViewById<TextView>(R.id.vc_dialog_character_tag_title_add_arbitrary_tag_right)
        arbitraryButton?.setOnClickListener { v ->
            if ((selectList?.size ?: 0) >= tagMaxLimit!!) {
                ReaderToast.i(
                    context,
                    "最多添加" + tagMaxLimit + "个标签哦",
                    Toast.LENGTH_SHORT
                ).o()
                EventTrackAgent.onClick(v)
                return@setOnClickListener
            }
            // Passing this as the listener is how the typed tag returns to onDataPass.
            val fragment = CreateArbitraryTagDialogFragment.newInstance(arbitraryTagCount, this)
            fragment.show(parentFragmentManager)
            EventTrackAgent.onClick(v)
        }

        okBtn = view?.findViewById(R.id.vc_dialog_character_tag_title_custom)
        StatisticsBinder.b(okBtn, AppStaticButtonStat("confirm_tag"))
        okBtn?.setOnClickListener { v ->
            selectList?.let {
                mCallBackTagListListener?.onTagsSelected(it)
            }
            dismiss()
            EventTrackAgent.onClick(v)
        }

        scrollView = view?.findViewById(R.id.vc_dialog_character_tag_scrollview)
        scrollView?.isEnabled = true

        // Loads tags asynchronously, so the preset groups are still empty when the next line runs.
        setChipGroup()
        // arbitraryList is still empty here, so this shows the add button and hides the typed
        // group.
        updateArbitraryView(arbitraryList)
    }



    /**
     * Runs only after both preset groups are filled. It selects chips whose names match the tags
     * passed in and sends the unmatched tags to the typed group. With tags [A, X] passed in and A
     * among the presets, A's chip turns selected and X becomes a typed chip. selectList already
     * holds both, so the title reads 2.
     */
    internal fun matchFirstTagList() {
        title?.text = "添加标签 （ " + selectList?.size + " / " + tagMaxLimit + " ）"

        val selectedList: MutableList<TagInfo> = if (mSelectList != null && mSelectList!!.isNotEmpty()) {
            mSelectList!!.toMutableList()
        } else {
            ArrayList<TagInfo>()
        }

        // Tags found among the preset chips are selected there; the rest become arbitrary tags
        val selectedIterator = selectedList.iterator()
        while (selectedIterator.hasNext()) {
            val tagInfo = selectedIterator.next()
            var matched = false
            // A tag is checked against both groups and is marked wherever its name appears.
            if (tagViewFlexLayout?.childCount != null) {
                val childCount = tagViewFlexLayout?.childCount!!
                for (i in 0 until childCount) {
                    val tagTextView = tagViewFlexLayout?.getChildAt(i) as TextView
                    if (tagTextView.text.equals(tagInfo.tagName)) {
                        tagTextView.isSelected = true
                        tagTextView.setTextColor(YWResUtil.b(context,R.color.palette_blue_50))
                        tagTextView.setBackgroundResource(R.drawable.vc_bg_primary_surface_dp16_light)
                        matched = true
                    }
                }
            }

            if (tagViewFlexLayoutTwo?.childCount != null) {
                val childCount = tagViewFlexLayoutTwo?.childCount!!
                for (i in 0 until childCount) {
                    val tagTextView = tagViewFlexLayoutTwo?.getChildAt(i) as TextView
                    if (tagTextView.text.equals(tagInfo.tagName)) {
                        tagTextView.isSelected = true
                        tagTextView.setTextColor(YWResUtil.b(context,R.color.palette_blue_50))
                        tagTextView.setBackgroundResource(R.drawable.vc_bg_primary_surface_dp16_light)
                        matched = true
                    }
                }
            }
            // Removing through the iterator lets the list shrink while it is being walked.
            if (matched) selectedIterator.remove()

        }

        if (selectedList.isNotEmpty()) {
            val remainingIterator = selectedList.iterator()
            while (remainingIterator.hasNext()) {
                arbitraryList?.add(remainingIterator.next())
            }
            // Only the leftover tags are passed, so only their chips are added; arbitraryList
            // already holds them and decides visibility.
            updateArbitraryView(selectedList)
        }



    }

    /**
     * Shows a loading dialog and requests the tag groups for mCharacterId. Results are posted to
     * the UI thread before any view is touched. A network error or a failed parse dismisses this
     * dialog with a toast.
     */
    private fun setChipGroup() {
        var loadingDialog: LoadingDialog? = context?.let { LoadingDialog(it) }
        loadingDialog?.show()
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, e: Exception?) {
                ThreadUtils.runOnUiThread(Runnable {
                    loadingDialog?.dismiss()
                    ReaderToast.i(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).o()
                    dismiss()
                })
                e?.printStackTrace()
                Logger.e(TAG, "NetResult<ChatListResponse> from json failed. ${e?.message}", true)
            }
            @SuppressLint("ResourceType")
            override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, responsStr: String?, recvLen: Long) {
                ThreadUtils.runOnUiThread(Runnable {
                    loadingDialog?.dismiss()
                    // The TypeToken keeps the generic type NetResult<Createtag?> for Gson at
                    // runtime.
                    val type: Type = object : TypeToken<NetResult<Createtag?>?>() {}.type
                    var result: NetResult<Createtag?>? = null
                    try {
                        val gson = Gson()
                        result = gson.fromJson<NetResult<Createtag?>?>(responsStr, type)
                        if (result?.data != null) {
                            val tagTypeList = result.data?.tagTypeList
                            // Takes the server value as given, null included, while a missing
                            // tagMaxLimit falls back to 5.
                            arbitraryTagCount = result.data?.tagWordCountLimit
                            tagMaxLimit = result.data?.tagMaxLimit ?: 5
                            // The first tag type fills the first group and the last fills the
                            // second; with one type, both groups show the same tags. An empty type
                            // list makes first() throw, which the catch below turns into the
                            // failure toast.
                            val tagTypeOne = tagTypeList?.first()
                            val tagTypeTwo = tagTypeList?.last()
                            firstTitle?.text = tagTypeOne?.tagTypeName
                            secondTitle?.text = tagTypeTwo?.tagTypeName
                            val tagOneSize = tagTypeOne?.tagList?.size ?: 0
                            val tagTwoSize = tagTypeTwo?.tagList?.size ?: 0


                            for (i in 0 until tagOneSize) {
                                // A null entry in the tag list passes null to addView.
                                tagViewFlexLayout?.addView(tagTypeOne?.tagList?.get(i)?.let {
                                    generateFlexLayoutTextView(
                                        it
                                    )
                                })
                            }


                            for (i in 0 until tagTwoSize) {
                                tagViewFlexLayoutTwo?.addView( tagTypeTwo?.tagList?.get(i)?.let {
                                    generateFlexLayoutTextView(it)
                                })
                            }
                            // Called only after both groups are filled, so matching can find the
                            // chips.
                            matchFirstTagList()
                        }
                    } catch (e: Exception) {
                        loadingDialog?.dismiss()
                        ReaderToast.i(context, "获取标签失败，请稍后重试", Toast.LENGTH_SHORT).o()
                        dismiss()
                        e.printStackTrace()
                        Logger.e(TAG, "NetResult<ChatListResponse> from json failed. ${e.message}", true)
                    }
                })

            }


        })
        // The character id is appended to the query string as it is.
        task.url = VCServerUrl.CharacterHome.tagUrl + "?characterId=" + mCharacterId
        ReaderTaskHandler.getInstance().addTask(task)
    }
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    internal fun updateArbitraryView(input:MutableList<TagInfo>?) {
        if ((selectList?.size ?: 0) > tagMaxLimit!!) {
            ReaderToast.i(
                context,
                "最多添加" + tagMaxLimit + "个标签哦",
                Toast.LENGTH_SHORT
            ).o()
            return
        }
        if (!arbitraryList.isNullOrEmpty()) {
            arbitraryButton?.visibility = View.GONE
            arbitraryLeft?.visibility = View.VISIBLE
            arbitraryRight?.visibility = View.VISIBLE
            // Each call sets a new listener, replacing the earlier one.
            arbitraryRight?.setOnClickListener { v ->
                if ((selectList?.size ?: 0) >= tagMaxLimit!!) {
                ReaderToast.i(
                    context,
                    "最多添加" + tagMaxLimit + "个标签哦",
                    Toast.LENGTH_SHORT
                ).o()
                EventTrackAgent.onClick(v)
                return@setOnClickListener
            }
                val fragment = CreateArbitraryTagDialogFragment.newInstance(arbitraryTagCount, this)
                fragment.show(parentFragmentManager)
                EventTrackAgent.onClick(v)
            }
            tagViewArbitraryFlexLayout?.visibility = View.VISIBLE
            // One icon instance is used for every chip added in this call.
            val cancelIcon = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_create_arbitrary_tag_cancel) }
           var i = 0
            if (input != null) {
                while (i < input.size) {
                    tagViewArbitraryFlexLayout?.addView(if (cancelIcon == null) null else generateArbitraryTag(cancelIcon, input[i]))
                    i++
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
     * Uses a Material bottom sheet with a transparent style in place of the default dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.VC_bottom_sheet_dialog_style_transparent)
    }
    /**
     * Tags every statistics event from this dialog with the creation page id.
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.put("pdid", "ai_character_create_page")
    }
    /**
     * If inflation fails, null is returned, so the fragment has no view and onViewCreated is not
     * called.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view: View?
        try {
            view = inflater.inflate(R.layout.vc_dialog_create_character_tag, container, false)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
        return view
    }

    /**
     * Receives a typed tag from CreateArbitraryTagDialogFragment. A name that matches a preset or
     * typed chip is handled by matchArbitraryTag and goes no further. Otherwise the tag is added
     * under the limit and a chip is appended for it.
     */
    override fun onDataPass(data: TagInfo) {
        if (matchArbitraryTag(data)) {
            return
        }

        if ((selectList?.size ?: 0) >= tagMaxLimit!!) {
            ReaderToast.i(
                context,
                "最多添加" + tagMaxLimit + "个标签哦",
                Toast.LENGTH_SHORT
            ).o()
            return
        }

        selectList?.add(data)
        arbitraryList?.add(data)
        // Reverses the whole list after the new tag is appended at its end.
        arbitraryList?.reverse()
        val arrayList = ArrayList<TagInfo>().apply {
            add(data)
        }
        title?.text = "添加标签 （ " + selectList?.size + " / " + tagMaxLimit + " ）"
        updateArbitraryView(arrayList)

    }

    /**
     * initView looks everything up through the fragment's view, so it must run after the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }




}
