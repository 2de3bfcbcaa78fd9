/*
 * Binds the reply page's views onto the common page frame and updates the agree button.
 * createViewParams names the layout and the ids of the list, empty, refresh and error views.
 * initRootView fills the lateinit view fields and sets up the reply input, so the update methods
 * must only run after it.
 */
package com.xx.reader.paracomment.reply

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.Init
import com.qq.reader.common.emotion.ReplyViewWrapper
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate
import com.xx.reader.R
import com.ixlefen.baseutil.ext.findActivity


class XXParaCommentReplyViewDelegate(context: Context) :
    CommonPageFrameViewDelegate(context) {

    /**
     * All lateinit fields are assigned in initRootView, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rvReply:ReplyViewWrapper
    lateinit var ivAgree:ImageView
    lateinit var tvAgreeCount:TextView
    lateinit var llAgree:View
    lateinit var ivTitleRight:ImageView
    lateinit var ivBack:ImageView
    lateinit var tvDeletedState:View

    override fun createViewParams(): PageFrameViewParams = PageFrameViewParams.Builder(
        R.layout.xx_layout_para_comment_reply,
        R.id.list_layout
    )
        .setEmptyViewId(R.id.loading_failed_layout)
        .setSwipeRefreshId(R.id.pull_down_list)
        .setErrorViewId(R.id.loading_layout)
        .setLoadMoreView(CommonLoadMoreView())
        .build()

    override fun initRootView(contentView: View) {
        super.initRootView(contentView)

        rvReply = contentView.findViewById<ReplyViewWrapper>(R.id.rvReply)
        ivAgree = contentView.findViewById<ImageView>(R.id.iv_agree_icon)
        tvAgreeCount = contentView.findViewById<TextView>(R.id.tv_agree_count)
        llAgree = contentView.findViewById<View>(R.id.ll_agree)
        ivTitleRight = contentView.findViewById<ImageView>(R.id.profile_header_right_image).apply {
            setImageResource(R.drawable.titlebar_icon_more_detail)
        }

        // The reply input gets the hosting Activity, found from context, along with a hint and a
        // business title.
        rvReply.setAct(findActivity(context))
        rvReply.setHint("就等你的神回复了")
        rvReply.setBizTitle("段评")

        // The back button id comes from another module's R class, com.qq.reader.ad.R.
        ivBack = contentView.findViewById<ImageView>(com.qq.reader.ad.R.id.profile_header_left_back)

        tvDeletedState = contentView.findViewById<View>(R.id.tv_deleted_state)
    }

    /**
     * A null, zero or negative count shows the 点赞 label; for example, 0 shows 点赞 and 12 shows
     * "12".
     */
    fun updateAgreeCount(agreeCount: Int?) {
        if (agreeCount == null || agreeCount <= 0){
            tvAgreeCount.text = "点赞"
        }else{
            tvAgreeCount.text =  agreeCount.toString()
        }
    }

    /**
     * Only true counts as agreed, so false and null both show the gray-tinted off icon with the
     * count unselected.
     */
    fun updateAgreeState(hasAgree: Boolean?) {
        if (hasAgree == true) {
            ivAgree.setImageResource(R.drawable.praise_on_icon)
            tvAgreeCount.isSelected = true
        } else {
            // tintDrawables returns an array and the tinted drawable is element 0. Colors come
            // from the app-wide Init.app resources, not the view's context.
            val drawable = ColorDrawableUtils.tintDrawables(
                Init.app.resources.getColor(R.color.common_color_gray900),
                Init.app.resources.getDrawable(R.drawable.praise_off_icon)
            )[0]
            ivAgree.setImageDrawable(drawable)
            tvAgreeCount.isSelected = false
        }
    }

}
