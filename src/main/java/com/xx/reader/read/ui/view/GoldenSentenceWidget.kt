/*
 * Shows one role's audio clip beside a highlighted sentence: an avatar, a nickname and a duration
 * bubble with a play icon. The constructor inflates the layout into the widget, looks up the child
 * views, then applies theme-dependent styling through initView, which onThemeChanged repeats when
 * the reader theme changes. updateData fills the views from a RoleAudioBean, installs debounced
 * click handlers that open the role's home page or the golden-sentence dialog, and binds click
 * statistics carrying the book and role ids.
 */
package com.xx.reader.read.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.QRImageView
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.role.RoleAudioBean
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.cache.TypefaceCache
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme
import org.json.JSONObject

/**
 * 金句，黄金一句话控件
 */
@SuppressLint("ViewConstructor")
internal class GoldenSentenceWidget(context: Context) : HookConstraintLayout(context),
    ILineLayerFactory.IOnThemeChangeListener {

    private lateinit var rootLayout: ConstraintLayout

    private lateinit var roleClickArea: TextView
    private lateinit var avatarView: QRImageView
    private lateinit var nameView: TextView
    private lateinit var timeView: TextView
    private lateinit var playIcon: ImageView

    //基础控件
    init {
        LayoutInflater.from(context).inflate(
            R.layout.xx_layout_golden_sentence_widget,
            this, true
        ).also {
            // With attachToRoot set, inflate returns the root that was passed in, so rootLayout
            // refers to this widget and the lookups below search the freshly inflated children.
            rootLayout = it as ConstraintLayout
        }
        StatisticsBinder.bindPageStatistical(rootLayout, AppStaticPageStat("new_read_page"))

        roleClickArea = rootLayout.findViewById(R.id.role_click_area)
        avatarView = rootLayout.findViewById(R.id.avatar)
        nameView = rootLayout.findViewById(R.id.name)
        timeView = rootLayout.findViewById(R.id.time)
        playIcon = rootLayout.findViewById(R.id.iv_play)

        // Must run after the lookups above, since initView touches timeView and playIcon and a
        // lateinit field throws if read before it is assigned.
        initView()
    }

    /**
     * Colors are read from resources on every call, so running it again after a theme change picks
     * up the new theme's values; the typeface path is the font service name followed by 100.ttf.
     */
    private fun initView() {
        //设置字体
        timeView.typeface = TypefaceCache.loadFontFromPath(
            "${ReaderModule.fontService?.getName()}100.ttf"
        )
        //设置背景色
        val backgroundColor = YWResUtil.getColor(context, R.color.neutral_content_medium).adjustColorAlpha(0.04f)
        timeView.background = BubbleDrawable(
            backgroundColor,
            8.toDimensionInt(),
            0,
            1,
            0,
            12.toDimensionInt(),
            6.toDimensionInt()
        )
        playIcon.backgroundTintList = ColorStateList.valueOf(
            YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
        )
    }

    override fun onThemeChanged(yWReaderTheme: YWReaderTheme?) {
        initView()
    }

    /**
     * Each call replaces both click listeners and rebinds statistics, so the handlers act on the
     * arguments of the latest call. With a null roleAudio the name becomes empty and the time
     * reads 0s.
     */
    fun updateData(bookInfo: BookInfo?, sentenceId: Long, roleAudio: RoleAudioBean?) {
        YWImageLoader.displayImageSized(avatarView, roleAudio?.iconUrl)
        nameView.text = roleAudio?.nickname ?: ""
        val timeText = "${roleAudio?.duration ?: 0}s".let {
            SpannableString(it).apply {
                // Only the last character, the s unit, is bold: for a duration of 15 the text is
                // 15s and the span covers index 2 to 3.
                setSpan(StyleSpan(Typeface.BOLD), length - 1, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        timeView.text = timeText

        roleClickArea.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                // Clicks do nothing unless the widget was created with a FragmentActivity context.
                val activity = (context as? FragmentActivity) ?: return
                URLCenter.excuteURL(activity, roleAudio?.roleHomeQurl)
            }
        })
        timeView.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                val activity = (context as? FragmentActivity) ?: return
                // The dialog opens only when roleAudio and its paraIndex are present and the ugc
                // service is available.
                roleAudio?.paraIndex ?: return
                val ugcService = ReaderModule.ugcService ?: return
                ugcService.showGoldenSentenceDialog(
                    activity,
                    roleAudio?.ugcId,
                    roleAudio?.roleId,
                    bookInfo?.id?.toString(),
                    sentenceId.toString(),
                    roleAudio?.id,
                    roleAudio?.paraIndex ?: -1,
                    1
                )
            }
        })

        //统计
        val json = JSONObject().apply {
            // org.json drops a key whose value is null, so a missing book or role id is left out
            // of the payload rather than written as null.
            put("bid", bookInfo?.id?.toString())
            put("role_id", roleAudio?.roleId)
        }.toString()

        // Both buttons share one payload and differ only in their event name.
        StatisticsBinder.bindStatistical(roleClickArea, AppStaticButtonStat("role_audio_head", json))
        StatisticsBinder.bindStatistical(timeView, AppStaticButtonStat("role_audio", json))
    }
}
