/*
 * Constraint-layout row that inflates the privilege item layout into itself on creation, then
 * fills its icon, title and description from a PrivilegeItem.
 */
package com.qq.reader.module.vip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R

class VipPrivilegeItemView : HookConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var viewCache = mutableMapOf<Int, View>()

    /**
     * Runs in each of the three constructors after the superclass call, so the child views exist
     * before setItem looks them up by id.
     */
    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_privilege_hor_2_item, this)

    }

    /** Shows the privilege: its icon, title and description. */
    fun setItem(item: PrivilegeItem) {
        // The views are looked up again by id on every call.
        findViewById<ImageView>(R.id.vip_privilege_icon).setImageResource(item.iconRes)
        findViewById<TextView>(R.id.vip_privilege_title).text = item.title
        findViewById<TextView>(R.id.vip_privilege_des).text = item.des
    }

}
