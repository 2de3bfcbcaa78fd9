/*
 * Shows up to four user badges (author, comment officer, book fans, VIP) inflated from a fixed
 * layout into this view. Every badge starts hidden and each setter reveals one, and in dark mode
 * all four are drawn at 0.9 alpha.
 */
package com.xx.reader.ugc

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil

class UgcTagViewGroup @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookLinearLayout(context, attrs, defStyleAttr) {
    /**
     * Badges are looked up lazily; init inflates the layout before touching any of them, so the
     * lookups find the inflated children.
     */
    private val ugcAuthorTag: TextView by lazy {
        findViewById(R.id.ugc_tag_author)
    }
    val ugcCommentOfficerTag: TextView by lazy {
        findViewById(R.id.ugc_tag_comment_officer)
    }
    private val ugcBookFansTag: TextView by lazy {
        findViewById(R.id.ugc_tag_book_fans)
    }
    private val ugcVipTag: TextView by lazy {
        findViewById(R.id.ugc_tag_vip)
    }


    init {
        LayoutInflater.from(context)?.inflate(R.layout.xx_ugc_tag_list_layout, this, true)
        ugcAuthorTag.visibility = View.GONE
        ugcCommentOfficerTag.visibility = View.GONE
        ugcBookFansTag.visibility = View.GONE
        ugcVipTag.visibility = View.GONE
        if (NightModeUtil.isDarkMode()) {
            ugcAuthorTag.alpha = 0.9f
            ugcCommentOfficerTag.alpha = 0.9f
            ugcBookFansTag.alpha = 0.9f
            ugcVipTag.alpha = 0.9f
        }
    }

    fun setAuthor(isShow: Boolean) {
        ugcAuthorTag.isVisible = isShow
    }

    fun setBookFans(bookFansStr: String?, fansLevel: Int?) {
        // Visibility depends only on whether the string is empty, and no text is set here. Level 3
        // picks LEVEL3's drawable, while a null or unknown level passes drawable id 0.
        ugcBookFansTag.isVisible = !TextUtils.isEmpty(bookFansStr)
        ugcBookFansTag.background = YWResUtil.getDrawable2(context, UserFansTag.fromLevel(fansLevel)?.drawableId?:0)
    }

    fun setCommentOfficer(isShow: Boolean) {
        ugcCommentOfficerTag.isVisible = isShow
        // The listener is attached only when shown and stays after a later hide. It casts the
        // context to Activity, so this view must live in an Activity.
        if (isShow ) {
            ugcCommentOfficerTag.setOnClickListener {
                JumpActivityUtil.openWebPage(context as Activity,"https://activity.example/noah/202210092",null)
                EventTrackAgent.onClick(it)
            }
        }
    }

    fun setVip(isShow: Boolean) {
        ugcVipTag.isVisible = isShow
    }

}
