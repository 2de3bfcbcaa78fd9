/*
 * Fills a horizontal row with check boxes built from a comma-separated string and wires each box
 * to write its label into a given EditText. setOptions splits the string and passes the parts to
 * addCheckBoxes. That method clears the row and adds a box only while fitsInRow says one more
 * capsule fits the screen width. A checked box's label is appended to the text, the cursor moves
 * to the end, and the caller's callback runs when the label reached the text.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.ext.getTrimmedText
import kotlin.jvm.JvmOverloads

/**
 * 选项卡以及选项字符串内容相关接口
 */
class ReferenceOptionContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HookLinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }


    companion object {
        private const val OPTION_CAPSULE_WIDTH = 32
        private const val OPTION_CAPSULE_MARGIN = 4

        /**
         * A non-empty field gets a full-width comma before the label, so "a" followed by checking
         * "b" gives "a，b". isCheck is not read, so unchecking runs the same steps. If a length
         * limit cut the append short, the trimmed text lacks the label and a warning is logged
         * instead of the callback.
         */
        private fun onOptionChecked(
            etContent: EditText,
            buttonClickInvoke: (String) -> Unit,
            button: CompoundButton,
            isCheck: Boolean
        ) {
            val trimLength: Int = etContent.text.length
            val string: CharSequence = button.text
            if (trimLength != 0) {
                etContent.append("，")
            }
            etContent.append(string)
            etContent.text.length.let {
                //光标定位
                etContent.setSelection(it)
                if (etContent.getTrimmedText().contains(string)) {
                    buttonClickInvoke.invoke(string.toString())
                } else {
                    Logger.w("ReferenceOptionContentView", "${etContent.getTrimmedText()} had exceed maxLength, ignore checked $string")
                }
            }
            EventTrackAgent.onClick(button)
        }
    }


    /**
     * Counts the box about to be added on top of childCount. It checks that every capsule width
     * plus margin still leaves room after the fixed 76 and 46 allowances. On a 360-unit screen at
     * one pixel per unit, 238 remains: six boxes need 216 and fit, while seven need 252 and do
     * not.
     */
    private fun fitsInRow(childViewCount: Int, optionCapsuleWidth: Int, optionCapsuleMargin: Int): Boolean {
        //屏幕宽度 - 76 - 46 - 已有选项及新选项的宽度 > 0
        val sum = childViewCount + 1//加上将要添加的这一个
        return YWDeviceUtil.getScreenWidth() - 76.toDimensionInt() - 46.toDimensionInt() - sum * (optionCapsuleWidth + optionCapsuleMargin) > 0
    }

    /**
     * 往一行内添加复选框，如果放不下就不添加了
     */
    private fun addCheckBoxes(optStringContent: List<String>, etContent: EditText, buttonClickInvoke: (String) -> Unit) {
        this.removeAllViews()
        // Once a label fails to fit, childCount stops growing, so every later label is skipped
        // too. A layout that does not inflate to a CheckBox adds nothing.
        optStringContent.forEach {
            if (fitsInRow(this.childCount, OPTION_CAPSULE_WIDTH.toDimensionInt(), OPTION_CAPSULE_MARGIN.toDimensionInt())) {
                val view = LayoutInflater.from(context).inflate(R.layout.vc_option_check_box, null)
                if (view is CheckBox) {
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.setMargins(OPTION_CAPSULE_MARGIN.toDimensionInt(), 0, 0, 0)
                    this.addView(view, layoutParams)
                    view.text = it
                    view.setOnCheckedChangeListener { button, isCheck ->
                        onOptionChecked(etContent, buttonClickInvoke, button, isCheck)
                    }
                    StatisticsBinder.bindStatistical(view, AppStaticButtonStat("identity_label"))
                }
            }
        }
    }

    fun setOptions(
        optionString: String?,
        etContent: EditText,
        buttonClickInvoke: (String) -> Unit,
    ) {
        // A null string returns before addCheckBoxes, so boxes from an earlier call stay. Parts
        // are not trimmed, so "a, b" gives the label " b", and an empty string yields one box with
        // an empty label.
        if (optionString == null) return
        val split = optionString.split(",")
        addCheckBoxes(split, etContent, buttonClickInvoke)
    }

}
