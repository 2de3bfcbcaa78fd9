/*
 * A single tab cell. Each of the three constructors inflates the same layout as this view's own
 * children and caches its title TextView, so setData and setIsSelected behave the same however the
 * view was created. setIsSelected switches the text colour and the rounded background between an
 * emphasis pair and a neutral pair.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil

class XXCommonTabSingleView : HookConstraintLayout {

    /**
     * Nullable because findViewById can return null; every use below goes through a safe call, so
     * a layout without this id makes the setters do nothing.
     */
    private var titleView: TextView? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.xx_common_tab_single_view, this, true)
        titleView = findViewById(R.id.xx_common_tab_single_view_title)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.xx_common_tab_single_view, this, true)
        titleView = findViewById(R.id.xx_common_tab_single_view_title)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.xx_common_tab_single_view, this, true)
        titleView = findViewById(R.id.xx_common_tab_single_view_title)
    }

    fun setData(data: String?) {
        titleView?.text = data

    }

    fun setIsSelected(isSelected: Boolean?){
        // Only true picks the emphasis style; both false and null fall through to the neutral
        // style.
        if(isSelected == true){
            titleView?.setTextColor(YWResUtil.getColor(context,R.color.primary_content_on_emphasis))
            titleView?.setBackgroundResource(R.drawable.shape_round_solid_r12_primary_surface_emphasis)
        }else{
            titleView?.setTextColor(YWResUtil.getColor(context,R.color.neutral_content_medium_p48))
            titleView?.setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface_medium)
        }

    }
}
