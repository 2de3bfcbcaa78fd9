/*
 * Shows a paragraph comment left by a reader: the commenter's avatar and name, and the comment
 * text in a bubble. The constructor inflates the layout, finds the child views and styles the
 * bubble through initView, which runs again on each theme change. updateData fills the views from
 * an InteractiveCommentBean, wires debounced clicks that open the commenter's page or the
 * paragraph's comment list, and binds click statistics describing the book and whether the
 * commenter is an author or a role.
 */
package com.xx.reader.read.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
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
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme
import org.json.JSONObject

@SuppressLint("ViewConstructor")
internal class InteractiveCommentWidget(context: Context) : HookConstraintLayout(context),
    ILineLayerFactory.IOnThemeChangeListener {

    private lateinit var rootLayout: ConstraintLayout

    private lateinit var authorClickArea: TextView
    private lateinit var avatarView: QRImageView
    private lateinit var nameView: TextView
    private lateinit var commentView: TextView

    //基础控件
    init {
        LayoutInflater.from(context).inflate(
            R.layout.xx_layout_interactive_comment_widget,
            this, true
        ).also {
            // With attachToRoot set, inflate returns the root that was passed in, so rootLayout is
            // this widget and the lookups below search its inflated children.
            rootLayout = it as ConstraintLayout
        }
        StatisticsBinder.bindPageStatistical(rootLayout, AppStaticPageStat("new_read_page"))

        authorClickArea = rootLayout.findViewById(R.id.author_click_area)
        avatarView = rootLayout.findViewById(R.id.avatar)
        nameView = rootLayout.findViewById(R.id.name)
        commentView = rootLayout.findViewById(R.id.interactive_comment)

        initView()
    }

    /**
     * Only the bubble background depends on the theme here; its color is read from resources again
     * on each call.
     */
    private fun initView() {
        //设置背景色
        val backgroundColor = YWResUtil.getColor(context, R.color.neutral_content_medium).adjustColorAlpha(0.04f)
        commentView.background = BubbleDrawable(
            backgroundColor,
            8.toDimensionInt(),
            0,
            1,
            0,
            12.toDimensionInt(),
            6.toDimensionInt()
        )
    }

    override fun onThemeChanged(theme: YWReaderTheme?) {
        initView()
    }

    /**
     * When the bean or its paraShow is null, the views and listeners keep whatever an earlier call
     * set; only the statistics are rebound, with no ids in the payload.
     */
    fun updateData(bean: InteractiveCommentBean?) {
        val paraShow = bean?.paraShow
        if (bean != null && paraShow != null) {
            YWImageLoader.displayImageSized(avatarView, paraShow.user?.avatar)
            nameView.text = paraShow.user?.name ?: ""
            commentView.text = paraShow.postContent
            authorClickArea.setOnClickListener(object : INoDoubleOnClickListener() {
                override fun onDebouncedClick(v: View?) {
                    val activity = (context as? FragmentActivity) ?: return
                    URLCenter.excuteURL(activity, paraShow.user?.userQurl)
                }
            })
            commentView.setOnClickListener(object : INoDoubleOnClickListener() {
                override fun onDebouncedClick(v: View?) {
                    val activity = (context as? FragmentActivity) ?: return
                    // These fields are read from the bean at click time. The list opens only when
                    // cbid, ccid and paraId are all present, the context is a FragmentActivity and
                    // the ugc service exists.
                    val cbid = bean.paraShow?.cbid?.toString() ?: return
                    val ccid = bean.paraShow?.ccid ?: return
                    val paraIndex = bean.paraShow?.paraId?.toInt() ?: return
                    val ugcPraiseService = ReaderModule.ugcService ?: return
                    ugcPraiseService.openParagraphCommentList(
                        activity.supportFragmentManager,
                        cbid, ccid, paraIndex, null, 5
                    )
                }
            })
        }

        //统计
        val userType = if (bean?.paraShow?.user?.authorFlag == true) "author" else {
            // authorFlag wins over roleFlag, so a user with both flags is reported as author; with
            // neither, type is null and put leaves it out of the JSON.
            if (bean?.paraShow?.user?.roleFlag == true) "role" else null
        }
        val json = JSONObject().apply {
            put("bid", bean?.paraShow?.cbid?.toString())
            put("type", userType)
            put("role_id", bean?.paraShow?.user?.crid)
        }.toString()

        // Head and comment clicks share the same payload under different event names.
        StatisticsBinder.bindStatistical(authorClickArea, AppStaticButtonStat("good_comment_head", json))
        StatisticsBinder.bindStatistical(commentView, AppStaticButtonStat("good_comment", json))
    }
}
