/*
 * Gives a HookConstraintLayout subclass a background that follows its drawable state; each
 * constructor builds and installs one StateListDrawable holding three two-colour
 * GradientButtonDrawable entries.
 */
package com.qq.reader.common.widget.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import com.qq.reader.common.utils.DrawableStateIds
import com.qq.reader.statistics.hook.view.HookConstraintLayout

class XXButtonContainer : HookConstraintLayout {

    constructor(context: Context) : super(context) {
        applyStateBackground(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyStateBackground(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStateBackground(attrs)
    }

    /**
     * The three entries share the second colour and differ only in the first one.
     */
    private fun applyStateBackground(@Suppress("UNUSED_PARAMETER") attrs: AttributeSet?) {
        val normal = GradientButtonDrawable(Color.parseColor("#F7B1B0"), Color.parseColor("#F5DEA9"))
        val pressed = GradientButtonDrawable(Color.parseColor("#D64340"), Color.parseColor("#F5DEA9"))
        val disabled = GradientButtonDrawable(Color.parseColor("#F05654"), Color.parseColor("#F5DEA9"))
        val bg = StateListDrawable()
        // StateListDrawable draws the first added entry whose state set matches the view's state,
        // so the order of these calls decides which entry wins when several match.
        bg.addState(DrawableStateIds.normalState, normal)
        bg.addState(DrawableStateIds.pressedState, pressed)
        bg.addState(DrawableStateIds.disabledState, disabled)
        // This runs after the super constructor, so it replaces any background set through XML
        // attributes.
        background = bg
    }
}
