/*
 * Shows a dialog of toggleable tag chips, lets the user pick up to maxSelectCount of them, and
 * reports the final selection to a receiver when the dialog closes. The constructor inflates the
 * layout, records each tag's selected flag by id, then builds one HookCheckBox per TagItem inside
 * the FlowLayout. Each toggle writes straight into its TagItem and reruns updateSelectState. The
 * save button sets confirmed before dismissing. Unless confirmed is set, onDismiss restores the
 * recorded flags, and in every case it sends the selected items under EventType.TAG_SELECTED.
 */
package com.qq.reader.module.booksquare.topic.commit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.os.Parcelable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.logE
import com.qq.reader.common.utils.logI
import com.qq.reader.common.utils.showToast
import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookCheckBox
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.FlowLayout
import com.xx.reader.R
import com.ixlefen.baseutil.adjustColorAlpha as colorWithAlpha
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColorCompat
import com.ixlefen.baseutil.YWResUtil
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.android.parcel.Parcelize
import org.json.JSONException
import org.json.JSONObject

class BookSquareTagSelectorDialog(
    activity: Activity,
    tagItemList: List<TagItem>,
    private val maxSelectCount: Int,
    eventReceiver: EventReceiver<List<TagItem>>
) : BaseDialog() {
    companion object {
        private const val TAG = "BookSquareTSDialog"
    }

    /**
     * This is a shallow copy: the list is new but holds the caller's TagItem objects, so toggling
     * a chip changes them directly, which is why a cancelled dialog must roll selected back.
     */
    private val tagItems = tagItemList.toMutableList()
    /**
     * Holds the selection state at construction, keyed by tag id; items sharing an id keep the
     * last value.
     */
    private val tagSelectStateMap = mutableMapOf<String, Boolean>()

    private val selectReceiver = EventReceiver.ReceiverHelper<List<TagItem>>().apply {
        addReceiver(eventReceiver)
    }

    private val tagContainer: FlowLayout
    private val closeButton: ImageView
    private val saveButton: TextView
    private var confirmed = false

    init {
        initDialog(activity, null, R.layout.dialog_book_square_tag_selector, 1, true)
        setEnableNightMask(false)
        // These lookups read from dialog, so they must run after initDialog.
        tagContainer = dialog.findViewById(R.id.fl_tag_container)
        closeButton = dialog.findViewById(R.id.iv_close_btn)
        saveButton = dialog.findViewById(R.id.tv_save_btn)

        for (tagItem in tagItemList) {
            tagSelectStateMap[tagItem.id] = tagItem.selected
        }

        initUI(activity)
        setStatistical(AppStaticDialogStat("topic_publisher_page_label_window"))
    }

    override fun show() {
        // Each showing counts as a cancel until the save button says otherwise.
        confirmed = false
        super.show()
    }

    override fun onDismiss() {
        if (!confirmed) {
            // 取消操作需要对选中状态进行恢复
            for (item in tagItems) {
                // Cancelling writes the recorded state back into every item; an id missing from
                // the map falls back to unselected.
                item.selected = tagSelectStateMap[item.id] ?: false
            }
        }
        super.onDismiss()
        val selectTagList = tagItems.filter { it.selected }
        logI("onDismiss | selectTagList = $selectTagList", TAG)
        // The receiver is notified on every dismissal, with either the confirmed picks or the
        // restored original selection.
        selectReceiver.sendEvent(EventType.TAG_SELECTED, selectTagList)
    }

    /**
     * 更新选择状态（按钮可用性与文案）
     */
    private fun updateSelectState() {
        // Child i of tagContainer is taken to be the chip for tagItems[i], which holds because
        // initUI adds one chip per item in list order. For example, with maxSelectCount 3, the
        // third selection disables every unselected chip, while selected chips stay enabled so
        // they can be unchecked; unchecking one brings the count to 2 and re-enables all.
        val selectCount = tagItems.count { it.selected }

        logI("checkAllItem | selectCount = $selectCount", TAG)
        // 检查各标签可用状态
        if (selectCount >= maxSelectCount) {
            for (i in tagItems.indices) {
                val tagItem = tagItems[i]
                if (!tagItem.selected) {
                    tagContainer.getChildAt(i).isEnabled = false
                }
            }
        } else {
            for (i in tagItems.indices) {
                tagContainer.getChildAt(i).isEnabled = true
            }
        }
        if (selectCount <= 0) {
            saveButton.text = "请先选择标签"
            saveButton.isEnabled = false
        } else {
            saveButton.text = "确认添加"
            saveButton.isEnabled = true
        }
    }

    @SuppressLint("AppCompatCustomView")
    private fun initUI(c: Activity) {
        logI("initUI | tagCount = ${tagItems.size}, maxSelectCount = $maxSelectCount", TAG)
        // Clearing first keeps child indexes aligned with tagItems, which updateSelectState relies
        // on.
        tagContainer.removeAllViews()

        tagItems.forEachIndexed { _, t ->
            val checkBox =
                object :
                    HookCheckBox(ContextThemeWrapper(c, com.xx.pay.R.style.common_textview_single_line)) {
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouchEvent(event: MotionEvent): Boolean {
                        // A chip is disabled only once the limit is reached, so touching one shows
                        // the limit; the event still goes to super, and a disabled checkbox does
                        // not toggle.
                        if (event.action == MotionEvent.ACTION_DOWN && !this.isEnabled) {
                            "最多可添加${maxSelectCount}个标签".showToast(c, 0)
                        }
                        return super.onTouchEvent(event)
                    }
                }
            checkBox.setButtonDrawable(null)
            checkBox.minHeight = 0
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, YWResUtil.getDimension2(c, com.xx.pay.R.dimen.text_size_class_3))
            checkBox.setPadding(dp2px(10), dp2px(9), dp2px(10), dp2px(9))
            // The first matching state wins: a checked chip is blue500, an enabled unchecked chip
            // gray700, and a disabled unchecked chip, as made at the limit, gray400.
            val textColor = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf()
                ), intArrayOf(
                    getColorCompat(com.xx.pay.R.color.common_color_blue500, c),
                    getColorCompat(com.xx.pay.R.color.common_color_gray700, c),
                    getColorCompat(com.xx.pay.R.color.common_color_gray400, c)
                )
            )
            checkBox.setTextColor(textColor)
            // Checked chips get a blue500 bubble at alpha 0.08, and all others a gray100 bubble,
            // both with radius 8.
            val drawable = StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_checked),
                    BubbleDrawable(colorWithAlpha(getColorCompat(com.xx.pay.R.color.common_color_blue500, c), 0.08f), dp2px(8))
                )
                addState(
                    intArrayOf(),
                    BubbleDrawable(getColorCompat(com.xx.pay.R.color.common_color_gray100, c), dp2px(8))
                )
            }
            checkBox.background = drawable
            checkBox.text = t.name
            checkBox.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // This is set before the listener is attached, so the initial state neither rewrites
            // the item nor fires click tracking.
            checkBox.isChecked = t.selected
            // The item rides on the view tag so the listener can find it from the view alone.
            checkBox.setTag(com.xx.pay.R.string.obj_tag, t)
            checkBox.setOnCheckedChangeListener { checkSelf, isChecked ->
                val tagInfo = checkSelf.getTag(com.xx.pay.R.string.obj_tag)
                if (tagInfo is TagItem) {
                    tagInfo.selected = isChecked
                }
                updateSelectState()
                EventTrackAgent.onClick(checkSelf)
            }
            tagContainer.addView(checkBox)
        }
        // Runs once after all chips exist, to set the initial enabled states and button text.
        updateSelectState()

        closeButton.setOnClickListener {
            // Dismissing without setting confirmed makes onDismiss roll the selections back.
            safeDismiss()
            EventTrackAgent.onClick(it)
        }

        saveButton.setOnClickListener {
            // Must be set before safeDismiss so that onDismiss keeps the user's picks.
            confirmed = true
            safeDismiss()
            EventTrackAgent.onClick(it)
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class EventType {
        companion object {
            const val TAG_SELECTED = 1000
        }
    }

    /**
     * Identity is the id only, because equals and hashCode are overridden; the generated copy with
     * named fields still exists beside the in-place copy(data) below.
     */
    @Parcelize
    data class TagItem @JvmOverloads constructor(
        var id: String = "",
        var name: String = "",
        var selected: Boolean = false,
    ) :
        BaseBean(), Parcelable {
        companion object {
            private const val TAG = "TagItem"

            @JvmStatic
            fun createFromJson(json: JSONObject?): TagItem? {
                return parseJson(json)
            }

            @JvmStatic
            fun createFromJsonStr(jsonStr: String?): TagItem? {
                return parseJsonString(jsonStr)
            }

            @JvmStatic
            fun parseJson(json: JSONObject?): TagItem? {
                // Returns an item only when both tagId and name are non-empty, and selected
                // defaults to false. For example, {"tagId":"7","name":"x"} yields an unselected
                // item, while a missing name throws inside the try, is logged and gives null.
                try {
                    if (json == null) {
                        return null
                    }

                    val tagId = json.optString("tagId", "")
                    val name = json.optString("name", "")
                    if (tagId.isNotEmpty() && name.isNotEmpty()) {
                        val selected = json.optBoolean("selected", false)
                        return TagItem(tagId, name, selected)
                    } else {
                        throw Exception("tag json not null but id or name is null or empty")
                    }
                } catch (e: Exception) {
                    e.message?.let { it.logE(TAG) }
                    return null
                }
            }

            @JvmStatic
            fun parseJsonString(json: String?): TagItem? {
                // Null or empty text returns null without logging; malformed JSON makes the
                // JSONObject constructor throw, which is logged and turned into null.
                if (json.isNullOrEmpty()) {
                    return null
                }
                try {
                    return parseJson(JSONObject(json))
                } catch (e: Exception) {
                    e.message?.let { it.logE(TAG) }
                    return null
                }
            }
        }

        /**
         * Overwrites this item's fields in place rather than creating a new item, and returns
         * this.
         */
        fun copy(data: TagItem): TagItem {
            this.id = data.id
            this.name = data.name
            this.selected = data.selected
            return this
        }

        override fun equals(other: Any?): Boolean {
            return other is TagItem && this.id == other.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }

        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            // Uses the same keys parseJson reads, so the output parses back to an equal item.
            val json = JSONObject()
            json.put("tagId", this.id)
            json.put("name", this.name)
            json.put("selected", this.selected)
            return json
        }

        /**
         * @return 返回一个字符串，该字符串包含了对象的唯一标识信息，包括：
         *   - 唯一标识符（id）
         *   - 名称（name）
         *   - 已选中状态（selected）
         */
        override fun toString(): String {
            return "TagItem(id=$id, name=$name, selected=$selected)"
        }
    }
}
