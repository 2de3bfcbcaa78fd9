package com.xx.reader.read.ui.menu

import android.view.View
import android.view.ViewGroup

/**
 * A menu entry that builds its own view and shows selection.
 */
interface IMenuViewFace {

    fun getType():Int

    fun createView(root:ViewGroup) :View

    fun setSelected(isSelect:Boolean)

    /** Shows the panel again after it was hidden (SubmenuSettingView slides it in when [animate]). */
    fun show(animate: Boolean)

}
