/*
 * Builds one book-detail card from the BookDetailData passed in: a flipping honor strip,
 * vote-ticket and popularity counters, rank and topic tags, a collapsible intro and a role
 * entrance. bindItem looks up every child view by id into nullable fields and stores the activity.
 * bindDetails then fills the card in a fixed order: honors, counters, tags, intro, roles. The
 * private setup methods read those fields, so they only do anything after bindItem has run, and a
 * missing view is skipped through safe calls. An exception thrown anywhere in that chain is caught
 * in bindItem and shown as a toast instead of propagating.
 */
package com.xx.reader.bookstore.detail.items

import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.ugc.role.widget.RoleEntranceView
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class HonorAndBriefInfoViewItem(private val bookDetailData: BookDetailData) : BaseCommonViewBindItem<BookDetailData>(bookDetailData) {

    /**
     * Each view field is reassigned on every bindItem call and stays null until the first one.
     */
    private var flipperHonorInfo: ViewFlipper? = null

    private var awardNumberText: TextView? = null

    private var fansNumberText: TextView? = null

    private var awardInfoView: View? = null

    private var fansInfoView: View? = null

    private var tagGroup: LinearLayout? = null

    private var tagsScrollView: View? = null

    private var briefIntroView: CollapseExpandTextView? = null

    private var roleEntranceView: RoleEntranceView? = null

    /**
     * Used for resource lookups, URL launches and as the context of the tag TextViews created in
     * setupTags.
     */
    private var activity: FragmentActivity? = null

    /**
     * Flipped by each tap on the intro text. It is not reset in bindItem, so rebinding the same
     * item instance keeps the last expanded state.
     */
    private var introExpanded = false
    override fun getLayoutId(): Int {
        return R.layout.book_detail_honor_info_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        // The casts are to nullable types, so a view id the holder cannot find leaves the field
        // null rather than throwing here.
        flipperHonorInfo = holder.getView(R.id.book_detail_book_honor_info) as ViewFlipper?
        awardNumberText = holder.getView(R.id.book_detail_book_award_number) as TextView?
        fansNumberText = holder.getView(R.id.book_detail_book_fans_number) as TextView?
        awardInfoView = holder.getView(R.id.book_detail_book_award_info)
        fansInfoView = holder.getView(R.id.book_detail_book_fans_info)
        tagGroup = holder.getView(R.id.book_detail_tag_group) as LinearLayout?
        briefIntroView = holder.getView(R.id.book_detail_brief_intro_text) as CollapseExpandTextView?
        roleEntranceView = holder.getView(R.id.book_detail_role_entrance) as RoleEntranceView?
        tagsScrollView = holder.getView(R.id.book_detail_tags_scrollview)
        // The background is applied before the content binding, so the rounded card shape is set
        // even if binding fails.
        holder.itemView.setBackgroundResource(R.drawable.shape_round_solid_r16_neutral_surface)
        // An exception stops the remaining steps at the point it is thrown. For example, a failure
        // in setupTags leaves the intro and the role entrance unbound.
        try {
            bindDetails()
        } catch (e: Exception) {
            e.printStackTrace()
            ReaderToast.makeTextWithMessage(activity, " exception = " + e.message, 0).show()
        }
        // Returns true in every case, including when binding threw.
        return true
    }

    /**
     * 更新角色入口
     */
    private fun updateRoleEntrance() {
        val roleList = bookDetailData.roleList
        // A null or empty role list hides the entrance and skips building the model.
        if (roleList == null || roleList.isEmpty()) {
            roleEntranceView?.visibility = View.GONE
            return
        }
        val act = activity
        val view = roleEntranceView
        // The entrance is filled only when both the activity and the view are present; otherwise
        // it is hidden.
        if (act != null && view != null) {
            // Roles are copied field by field, in list order, into the widget's own Role type. A
            // null roleCount is passed as 0.
            val model = RoleEntranceView.RoleEntranceModel(
                roles = roleList.map { role ->
                    RoleEntranceView.Role(
                        role.crid,
                        role.cbid,
                        role.nickName,
                        role.roleType,
                        role.portrait,
                        role.popularityValue,
                        role.qurl
                    )
                },
                count = bookDetailData.roleCount ?: 0,
                url = bookDetailData.roleListUrl
            )
            view.setData(act, model)
        } else {
            roleEntranceView?.visibility = View.GONE
        }
    }

    /**
     * 设置简介内容：
     * 1. 设置文本
     * 2. 设置更多按钮样式
     * 3. 设置点击事件、行为上报
     */
    private fun setupBriefIntro() {
        // A null intro is treated as empty. Runs of half-width spaces and runs of full-width
        // spaces each become one half-width space, so "a   b" becomes "a b". Because the helper's
        // result is nullable, a final newline collapse turns any run of newlines into one.
        val formattedIntro = YWStringUtils.collapseBlankLines(
            (bookDetailData.intro ?: "")
                .replace(Regex(" +"), " ") // 2个半角及其以上空格换成一个半角空格
                .replace(Regex("　+"), " ") // 2个全角及其以上空格换成一个半角空格
        )
            ?.replace(Regex("\n+"), "\n") // 2个及其以上换行则换成一个换行

        val contentTextColor = YWResUtil.getColor(activity, R.color.neutral_content)
        briefIntroView?.setContentTextColor(contentTextColor)

        val expandDrawable = YWResUtil.getDrawable2(activity, R.drawable.ic_book_detail_intro_expand)
        val collapseDrawable = YWResUtil.getDrawable2(activity, R.drawable.ic_book_detail_intro_collapse)
        briefIntroView?.setExpandDrawable(expandDrawable)
        briefIntroView?.setCollapseDrawable(collapseDrawable)
        briefIntroView?.setSwitchStyle(0)

        // If the helper returned null, the view gets empty text.
        briefIntroView?.setContentText(formattedIntro.orEmpty())
        // The local flag, not the view, decides the next state: the first tap expands the text and
        // the second collapses it.
        briefIntroView?.setOnContentTextClickListener {
            introExpanded = !introExpanded
            briefIntroView?.setIsExpand(introExpanded)
            EventTrackAgent.onClick(it)
        }

        // The intro is bound to the "more_introduction" button statistic, with the book id carried
        // as "bid".
        val eventObject = JsonObject()
        eventObject.addProperty("bid", bookDetailData.cbid)
        StatisticsBinder.bindStatistical(briefIntroView, AppStaticButtonStat("more_introduction", eventObject.toString()))
    }

    private fun setupTags() {
        val tagList = bookDetailData.tags
        val rankTagList = bookDetailData.rankTags

        // The row is hidden only when both lists are null or empty; one non-empty list is enough
        // to show it.
        if (tagList.isNullOrEmpty() && rankTagList.isNullOrEmpty()) {
            tagsScrollView?.visibility = View.GONE
            return
        }

        tagsScrollView?.visibility = View.VISIBLE

        // Old tags are cleared first so that rebinding does not append duplicates.
        tagGroup?.removeAllViews()

        // Despite its name, this holds the pixel size of 4dp. Horizontal padding uses twice this
        // value and vertical padding uses it once.
        val paddingHorDp = YWResUtil.getDimension2(activity, R.dimen.common_dp_4).toInt()

        val tagHeightPx = YWResUtil.getDimension2(activity, R.dimen.common_dp_28).toInt()

        // Rank tags are added before plain tags, each group in list order, all in the same
        // horizontal group.
        rankTagList?.forEach { rankTag ->
            val rankTagItem = HookTextView(activity)
            // The text is built from the rank position and the title. For example, top 3 with
            // title "Fantasy" gives "No.3 Fantasy".
            rankTagItem.text = "No." + rankTag.top + " " + rankTag.tagTitle

            val attentionTextColor = YWResUtil.getColor(activity, R.color.attention_content)
            rankTagItem.setTextColor(attentionTextColor)
            rankTagItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            rankTagItem.gravity = Gravity.CENTER
            rankTagItem.setPadding(paddingHorDp * 2, paddingHorDp, paddingHorDp * 2, paddingHorDp)

            val bgColor = YWResUtil.getColor(activity, R.color.attention_background)
            val cornerRadius = YWResUtil.getDimension2(activity, R.dimen.common_dp_6).toInt()
            rankTagItem.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setSolidColor(bgColor)
                    .setCornerRadius(cornerRadius)
                    .build()
            val arrowDrawable = YWResUtil.getDrawable2(activity, R.drawable.ic_entrance_arrow_12dp)
            // The trailing arrow takes the same attention color as the text.
            arrowDrawable.setTint(attentionTextColor)
            rankTagItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)

            // If the font fails to load, the error is printed and the tag keeps the default
            // typeface.
            try {
                rankTagItem.typeface = ResourcesCompat.getFont(rankTagItem.context, R.font.ixlefen_font_regular)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            rankTagItem.setOnClickListener {
                URLCenter.excuteURL(activity, rankTag.url)
                EventTrackAgent.onClick(it)
            }

            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                tagHeightPx
            )
            layoutParams.marginEnd = YWResUtil.getDimension2(activity, R.dimen.common_dp_8).toInt()
            tagGroup?.addView(rankTagItem, layoutParams)
            // The payload is built once per tag and captured by the collector below. "rankId"
            // holds the position (top), while "ranklist_id" holds the list's rankId.
            val statSameParams = JSONObject()
            statSameParams.put("bid", getData().cbid)
            statSameParams.put("rankId", rankTag.top)
            statSameParams.put("ranklist_id", rankTag.rankId)
            StatisticsBinder.bindStatistical(rankTagItem, object : IStatistical {
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("dt", "list_id")
                    dataSet?.put("x2", "3")
                    dataSet?.put("x5", statSameParams.toString())
                    dataSet?.put("did", "ranklist_lable")
                }

            })
        }

        // Plain tags use neutral colors and have no arrow, but otherwise share the rank tags'
        // size, padding, height and 8dp end margin.
        tagList?.forEach { tag ->
            val tagItem = HookTextView(activity)
            tagItem.text = tag.tagName

            tagItem.setTextColor(YWResUtil.getColor(activity, R.color.neutral_content_medium_p48))
            tagItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            tagItem.gravity = Gravity.CENTER
            tagItem.setPadding(paddingHorDp * 2, paddingHorDp, paddingHorDp * 2, paddingHorDp)

            val bgColor = YWResUtil.getColor(activity, R.color.neutral_surface_medium)
            val cornerRadius = YWResUtil.getDimension2(activity, R.dimen.common_dp_6).toInt()
            tagItem.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(bgColor)
                .setCornerRadius(cornerRadius)
                .build()

            tagItem.setOnClickListener {
                // The tag name is URI-encoded, with null sent as empty, and the tag id is followed
                // by a fixed suffix. For example, name "a b" with id 12 gives
                // key=a%20b&actionTag=12,-1,-1,-1,-1,6.
                val url = "unitexxreader://nativepage/tag?key=${Uri.encode(tag.tagName.orEmpty())}&actionTag=${tag.tagId},-1,-1,-1,-1,6"
                URLCenter.excuteURL(activity, url)
                EventTrackAgent.onClick(it)
            }
            // Reported under "label_id" with the book id and tag id, matching the rank-tag shape
            // but with its own did value.
            val statParams = JSONObject()
            statParams.put("bid",getData().cbid)
            statParams.put("lable_id",tag.tagId)
            StatisticsBinder.bindStatistical(tagItem, object :IStatistical{
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("dt", "label_id")
                    dataSet?.put("x2", "3")
                    dataSet?.put("x5", statParams.toString())
                    dataSet?.put("did","lable")
                }
            })
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                tagHeightPx
            )
            layoutParams.marginEnd = YWResUtil.getDimension2(activity, R.dimen.common_dp_8).toInt()
            tagGroup?.addView(tagItem, layoutParams)
        }
    }

    private fun bindDetails() {
        setupHonors()

        val yWNumberFormatterInstance = YWNumberFormatter

        // Both counts are widened to Long before formatting.
        val awardNumber = yWNumberFormatterInstance.formatCount(bookDetailData.ticket.toLong())
        val fansNumber = yWNumberFormatterInstance.formatCount(bookDetailData.fansNum.toLong())

        // The unit "张" is appended. When the formatted count ends in a 万 or 亿 unit, the span start
        // moves back one character so that unit shrinks with the suffix. For example, "1.2万"
        // (length 4) gives index 3 and the span covers "万张", while "856" gives index 3 and covers
        // only "张".
        val awardNumSpannable = SpannableStringBuilder(awardNumber + "张")
        val index : Int? = if (awardNumber?.contains("万") == true || awardNumber?.contains("亿") == true) {
            awardNumber?.length?.minus(1)
        } else {
            awardNumber?.length
        }
        // The suffix part is drawn at 0.6 of the base size and in bold. A null index falls back to
        // 0, so the whole text is styled.
        awardNumSpannable.setSpan(RelativeSizeSpan(0.6f), index ?:0, awardNumSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        awardNumSpannable.setSpan(StyleSpan(Typeface.BOLD), index ?:0, awardNumSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        awardNumberText?.text = awardNumSpannable

        // The same rule applies to the two-character suffix "人气". For example, "3.5亿" gives index
        // 3 and the span covers "亿人气".
        val fansNumSpanable = SpannableStringBuilder(fansNumber + "人气")
        val index2 : Int? = if (fansNumber?.contains("万") == true || fansNumber?.contains("亿") == true) {
            fansNumber?.length?.minus(1)
        } else {
            fansNumber?.length
        }
        fansNumSpanable.setSpan(RelativeSizeSpan(0.6f), index2 ?:0, fansNumSpanable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        fansNumSpanable.setSpan(StyleSpan(Typeface.BOLD), index2 ?:0, fansNumSpanable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        fansNumberText?.text = fansNumSpanable

        // The target URLs are read from getData() when the click happens, not at bind time.
        awardInfoView?.setOnClickListener {
            URLCenter.excuteURL(activity, getData().ticketQurl)
            EventTrackAgent.onClick(it)
        }

        fansInfoView?.setOnClickListener {
            URLCenter.excuteURL(activity, getData().bookFansRankUrl)
            EventTrackAgent.onClick(it)
        }

        // One JSON object with the book id feeds both counter statistics, under the names "vote"
        // and "fans".
        val eventObject = JSONObject()
        eventObject.put("bid", getData().cbid)
        StatisticsBinder.bindStatistical(awardInfoView, AppStaticButtonStat("vote", eventObject.toString()))
        StatisticsBinder.bindStatistical(fansInfoView, AppStaticButtonStat("fans", eventObject.toString()))
        // These run only after the counters are bound, so a failure above skips tags, intro and
        // roles.
        setupTags()
        setupBriefIntro()
        updateRoleEntrance()
    }

    private fun setupHonors() {
        // Without a flipper view, honors are skipped entirely.
        val vf = flipperHonorInfo ?: return

        // Old pages are cleared so that rebinding rebuilds the list from scratch.
        vf.removeAllViews()

        // Each honor entry becomes one flipper page. A null honors object or list leaves the
        // flipper empty.
        val infoList = bookDetailData.honors?.infoList
        infoList?.forEach {
            val viewRoot = LayoutInflater.from(vf.context).inflate(R.layout.xx_book_detail_binditem_honor_img_item,vf,false)
            vf.addView(viewRoot)
            val mImageView = viewRoot.findViewById<ImageView>(R.id.iv_honor_left_icon)
            val tv_honor_title = viewRoot.findViewById<TextView>(R.id.tv_honor_title)
            val honor_num_text = viewRoot.findViewById<TextView>(R.id.honor_num_text)
            // Every page repeats the overall total, so a total of 5 shows "5 荣誉" on each page.
            honor_num_text.text = "${bookDetailData.honors?.total} 荣誉"
            tv_honor_title.text = it.name
            YWImageLoader.displayImageSized(mImageView,it.icon)
            // All pages open the same honors URL, whichever honor is showing.
            viewRoot.setOnClickListener { view ->
                URLCenter.excuteURL(activity, bookDetailData.honors?.qurl)
                EventTrackAgent.onClick(view)
            }
            val eventObject = JsonObject()
            eventObject.addProperty("bid",bookDetailData.cbid)
            StatisticsBinder.bindStatistical(viewRoot,AppStaticButtonStat("honor",eventObject.toString()))
        }
        // 仅当荣誉数量超过1个时，才开启循环翻转
        if (vf.childCount> 1) {
            // The isFlipping check avoids restarting a flipper that is already running. Pages
            // advance every 3000 ms.
            if (vf.isFlipping.not()) {
                vf.flipInterval =  3000
                vf.startFlipping()
            }
        }
    }
}
