/*
 * Extension helpers for EditText, RecyclerView and RadioGroup. They read trimmed text, count
 * emojis through EmojiUtil, set text with the cursor at the end, remove every item decoration, and
 * read the checked RadioButton's tag as an Int.
 */
package com.ixlefen.baseutil.ext

import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixlefen.baseutil.EmojiUtil

/** Kotlin与View相关的扩展方法工具类*/

// ---------- EditText 相关扩展 ----------

/**
 * 为EditText输入框的值加上trim
 */
fun EditText.getTrimmedText(): String =
    this.text?.trim()?.toString() ?: ""

/**
 * EditText生成对应的Emoji表情
 *
 * @return                          返回具体的Emoji符号长度
 */
fun EditText.countEmoji(): Int {
        // Text is trimmed first, so leading and trailing whitespace never reaches the emoji count.
        val inputText = this.text?.toString()?.trim() ?: ""
        return EmojiUtil.countEmojis(inputText)
    }

/**
 * EditText的移动光标的操作
 */
fun EditText.setTextAndMoveCursor(textString: CharSequence?) {
    setText(textString)
    // Puts the cursor after the last character of the new text, or at 0 when the text is null.
    setSelection(text?.length ?: 0)
}

/**
 * 判断EditText输入的值是否为空或者null
 */
fun EditText.isTextEmpty(): Boolean =
    this.text?.trim()?.toString().isNullOrEmpty()
/**
 * 判断EditText输入的值是否不为空
 */
fun EditText.isTextNotEmpty(): Boolean = !this.isTextEmpty()

// ---------- 清除所有分割线 ----------
fun <T : RecyclerView> T.clearItemDecorations() {
    // Removes index 0 again and again until the count reaches 0, because the remaining decorations
    // shift down after each removal.
    while (this.itemDecorationCount > 0) {
        this.removeItemDecorationAt(0)
    }
}

// ---------- RadioGroup 相关扩展 ----------

/**
 * 方法描述：获取被选中的RadioButton的tag值
 *
 * @return          tag字符串转换成的Int值，未选中时返回null
 */
fun RadioGroup.getCheckedValue(): Int? {
        // An id of -1 means no button in the group is checked.
        return if (this.checkedRadioButtonId != -1) {
            // Requires the checked button's tag to be a String holding an integer, e.g. a tag of
            // "3" returns 3.
            val radioV = findViewById<RadioButton>(this.checkedRadioButtonId)!!
            (radioV.tag as String).toInt()
        } else null
    }

/**
 * 是否有RadioButton被选中
 *
 * @return          返回是否有选中
 */
fun RadioGroup.isAnyChecked(): Boolean {
        return this.checkedRadioButtonId != -1
    }
