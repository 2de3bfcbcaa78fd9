/*
 * A switch whose standard click and checked-change listeners are ignored; each touch release is
 * reported only through specialClickListener instead.
 */
package com.xx.reader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.qq.reader.statistics.hook.view.HookSwitchCompat

class ClickSwitchCompat : HookSwitchCompat {
    var specialClickListener: OnClickListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    // 屏蔽默认点击回调，点击只通过 specialClickListener 分发
    override fun setOnClickListener(l: OnClickListener?) {
    }

    // 屏蔽选中状态回调
    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP) {
            specialClickListener?.onClick(this)
        }
        // Returns true without calling super, so the switch keeps the whole gesture and its own
        // touch handling never runs.
        return true
    }
}
