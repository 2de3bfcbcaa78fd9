/*
 * A self-inflating list-row view: every constructor loads the same layout into this view and
 * caches four child views, after which bind sets the title and tip text and toggles a red dot and
 * a divider.
 */
package com.xx.reader.main.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R

class XXUserCenterFunctionNormalItemView : HookRelativeLayout {

    private var titleView: TextView? = null
    private var tipView: TextView? = null
    private var redTipView: ImageView? = null
    private var dividerView: View? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        initViews()
    }

    constructor(context: Context, set: AttributeSet?, defStyleAtr: Int) : super(
        context,
        set,
        defStyleAtr
    ) {
        initViews()
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this view, so the
     * id lookups that follow find them; any id missing from the layout leaves its field null.
     */
    private fun initViews() {
        LayoutInflater.from(getContext())
            .inflate(R.layout.xx_host_user_center_function_normal_item, this)
        this.titleView = findViewById(R.id.item_text)
        this.tipView = findViewById(R.id.item_tip_text)
        this.redTipView = findViewById(R.id.item_red_tip)
        this.dividerView = findViewById(R.id.divider)
    }

    /**
     * Each call overwrites all four views, so omitted arguments reset them: the tip clears to
     * empty and the dot and divider become GONE. Null fields are skipped.
     */
    fun bind(title: String, tip: String="", showDivider: Boolean = false, showRedTip: Boolean = false) {
        titleView?.text = title
        tipView?.text = tip
        redTipView?.visibility = if (showRedTip) View.VISIBLE else View.GONE
        dividerView?.visibility = if (showDivider) View.VISIBLE else View.GONE
    }
}
