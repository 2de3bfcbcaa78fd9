/*
 * Shows one story entry in a list: the author's avatar and name, the creation time, the body text
 * and a title that can carry an "under review" badge. The init block inflates the layout, and each
 * child view is looked up lazily on first access, after that inflation. Each setter fills its own
 * view, so callers can set the fields in any order.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.common.ui.widget.RoundBackgroundSpan
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StoryContentItemView @JvmOverloads constructor(
    context : Context, set : AttributeSet? = null, defStyleAttr : Int = 0) :
    HookLinearLayout(context, set, defStyleAttr) {

    val avatarView : RoundImageView by lazy {
        findViewById(R.id.vc_story_avatar)
    }

    val authorView : TextView by lazy {
        findViewById(R.id.vc_story_author_name)
    }

    val timeInfoView : TextView by lazy {
        findViewById(R.id.vc_story_time_info)
    }

    val contentView : TextView by lazy {
        findViewById(R.id.vc_story_content)
    }

    val titleView : TextView by lazy {
        findViewById(R.id.vc_story_title)
    }

    init {
        inflate(context, R.layout.vc_view_holder_story_content, this)
    }

    fun setAuthor(name: String, url: String) {
        authorView.text = name
        YWImageLoader.loadImage(avatarView, url)
    }

    fun setContent(content: String) {
        contentView.text = content
    }

    /**
     * Expects epoch milliseconds as a decimal string, and toLong throws NumberFormatException for
     * anything else. When the creation year equals the current year, the year is left out of the
     * shown text.
     */
    fun setCreateTime(time: String) {
        val createTime = time.toLong()
        val date = Date(createTime)
        val curTime = System.currentTimeMillis()
        // Both formatters use the same pattern and the default time zone, so this is a plain
        // comparison of year strings.
        val curTimeStr = SimpleDateFormat("yyyy", Locale.getDefault())
        val createTimeStr = SimpleDateFormat("yyyy", Locale.getDefault())

        val timeStr = if (curTimeStr.format(curTime) == createTimeStr.format(createTime)) {
            val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            dateFormat.format(date)
        } else {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            dateFormat.format(date)
        }
        timeInfoView.text = timeStr
    }

    /**
     * Appends the fixed review label after the title and styles only that appended range. The
     * label gets a rounded background and is drawn at 0.6 of the title size, while the title text
     * itself keeps its normal style.
     */
    fun setTitle(title: String, isReviewing : Boolean) {
        val spannableBuilder = SpannableStringBuilder(title)
        if (isReviewing) {
            spannableBuilder.append("审核中")
            val textColor = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
            val backgroundColor = YWResUtil.getColor(context, R.color.neutral_surface_medium)
            val radiusDp = YWCommonUtil.dpToPx(4f)
            val roundBackgroundSpan = RoundBackgroundSpan(backgroundColor, radiusDp)
            roundBackgroundSpan.setTextColor(textColor)
            roundBackgroundSpan.setInnerMargin(YWCommonUtil.dpToPx(2f))
            roundBackgroundSpan.setVerticalPadding(YWCommonUtil.dpToPx(2f))
            roundBackgroundSpan.setHorizontalPadding(YWCommonUtil.dpToPx(4f))
            // The range starts at title.length, so the span covers exactly the appended label.
            // Being exclusive at both ends, it will not extend over text inserted later at either
            // boundary.
            spannableBuilder.setSpan(roundBackgroundSpan, title.length, spannableBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableBuilder.setSpan(RelativeSizeSpan(0.6f), title.length, spannableBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        titleView.text = spannableBuilder
    }
}
