package com.qq.reader.module.bookstore.qnative.card.bookview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R

class ReadEndPageSingleBookItemView @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyleAttr:Int=0):HookRelativeLayout(context,attrs,defStyleAttr){

    init {
        // attachToRoot is true, so the inflated layout is added as a child of this view.
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_view_end_page, this, true)
    }
}
