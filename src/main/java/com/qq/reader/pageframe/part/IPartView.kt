package com.qq.reader.pageframe.part

import android.view.View

/**
 * A reusable piece of a list row: its view, and how it shows its model.
 */
interface IPartView<T : IPartViewModel> {
    val containerView: View

    fun setPartViewModel(model: T)
}
