/*
 * Binds the book-detail header item from one XXBookDetailResponseBean: title, author, word count,
 * cover, intro, promotion line, category, serial status, honors, fans entry, alias label,
 * reward-news flipper and banner. bindItem writes the directly held fields at once, then registers
 * an Observer on the activity-scoped XXBookDetailViewModel whose bookInfo updates drive
 * bindStatistics and bindTags. State kept on the item survives rebinding: the intro expand flag,
 * the last registered observer (removed before a new one is added), and the hint container and
 * bubble used by the fans hint. setHonor must run before the posted showUgcHint so that hintGroup
 * is assigned when the bubble is attached.
 */
package com.xx.reader.bookdetail.viewbinditems

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.login.ILoginNextTask
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.stat.StatisticsUtils
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.CollapseExpandTextView
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.bookdetail.BookTag
import com.xx.reader.bookdetail.HonorInfo
import com.xx.reader.bookdetail.RankTag
import com.xx.reader.bookdetail.XXBookDetailResponseBean
import com.xx.reader.bookdetail.XXBookDetailViewModel
import com.xx.reader.bookdetail.adapter.XXTagListAdapter
import com.xx.reader.bookdetail.adapter.XXTagSpaceItemDecoration
import com.xx.reader.common.ui.widget.BubbleFrameLayout
import com.xx.reader.ugc.UgcLocalConfig
import com.xx.reader.worldnews.CommonCallback
import com.xx.reader.worldnews.WorldNewsCloudEntity
import com.xx.reader.worldnews.WorldNewsManager
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * One header item per detail page; alias is passed straight to setAlias, and bean (from the base
 * class) is read by every bind helper.
 */
class XXBookInfoBindItem(data: XXBookDetailResponseBean, private val originBid: String, private val alias: String?) : BaseCommonViewBindItem<XXBookDetailResponseBean>(data) {

    /**
     * Intro expand state lives on the item rather than the view, so a rebind of the same item
     * restores whichever state the user last toggled.
     */
    private var expanded = false
    private val logTag = "XXBookInfoBindItem"
    private var bubbleLayout: BubbleFrameLayout? = null
    private var hintGroup: FrameLayout? = null
    /**
     * Remembers the observer added in the last bindItem so the next bind can detach it; without
     * this each rebind would add one more observer and bindStatistics and bindTags would run once
     * per accumulated observer on every update.
     */
    private var bookInfoObserver: Observer<XXBookDetailResponseBean?>? = null

    /**
     * Binds the fields held directly on bean first, then hooks the view model for statistics and
     * tags, and finally the async or conditional sections; always returns true.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {

        // Scoped to the activity, so this is the same view model instance the page and
        // startLoginWithTask use.
        val xxBookDetailViewModel = ViewModelProvider(activity).get(XXBookDetailViewModel::class.java)

        holder.getView<TextView>(R.id.title_tv).apply {
            text = bean.data?.title
        }

        holder.getView<TextView>(R.id.author_tv).apply {
            // The author becomes clickable only when a target URL exists; when the URL is empty no
            // listener is set in this call.
            if (!TextUtils.isEmpty(bean.data?.authorQurl)) {
                setOnClickListener {
                    URLCenter.excuteURL(activity, bean.data?.authorQurl)
                    EventTrackAgent.onClick(it)
                }
            }
            text = bean.data?.author

            // A missing cbid falls back to 0, so the statistics payload is still built, with "0"
            // as the id.
            val cbid = bean.data?.cbid ?: 0L
            StatisticsBinder.bind(this, AppStaticButtonStat("author_name", AppStaticUtils.buildBidJson(cbid.toString())))
        }


        holder.getView<TextView>(R.id.word_tv).apply {
            val wordCount = bean.data?.totalWords ?: 0L
            // The formatted count is followed by a fixed unit character.
            text = "${StringFormatUtil.formatNumber(wordCount)}字"
        }

        holder.getView<ImageView>(R.id.iv_book_cover).run {
            val cbid = bean.data?.cbid ?: 0L
            // The cover URL is derived from cbid alone plus a size argument; with a missing cbid
            // the 0 fallback is used.
            YWImageLoader.loadImage(this, UniteCover.buildCoverUrl(cbid, "300"))
            setOnClickListener {
                // Whether the book already has a local shelf tag decides which position arguments
                // openReader receives: -1/-1L when a tag exists, 1/1L otherwise.
                val currentBook = OnlineTagHandle.getInstance().getTag(cbid.toString())
                if (currentBook != null) {
                    JumpActivityUtil.openReader(activity, cbid.toString(), -1, -1L, null)
                } else {
                    JumpActivityUtil.openReader(activity, cbid.toString(), 1, 1L, null)
                }
                EventTrackAgent.onClick(it)
            }

            StatisticsBinder.bind(this, AppStaticButtonStat("book_cover", AppStaticUtils.buildBidJson(cbid.toString())))
        }

        bindIntro(holder)

        // The label a lets return@a leave the whole detailmsg block, so an empty txt1 or txt2
        // skips only the promotion line and not the corner-mark step above it.
        bean.data?.detailmsg?.apply a@{
            this@a.cornerMark?.let {
                // cornerMark is already non-null inside let; this check also drops the empty
                // string so no empty badge is shown.
                if (it.isNullOrEmpty()) {
                    return@let
                }
                holder.getView<TextView>(R.id.bookshelf_book_status_tip).also { tv ->
                    tv.text = it
                    tv.isVisible = true
                    val cornerRadius = YWCommonUtil.dpToPx(4f)
                    // Badge background: rounded via the builder's four radii arguments using the
                    // 4dp value, filled with secondary0, with grey99 text.
                    val bg = ColorDrawableUtils.ShapeDrawableBuilder()
                        .setCornerRadii(cornerRadius.toFloat(), 0f, cornerRadius.toFloat(), 0f)
                        .setSolidColor(YWResUtil.getColor(activity, R.color.secondary0)).build()
                    tv.background = bg
                    tv.setTextColor(YWResUtil.getColor(activity, R.color.grey99))
                }
            }

            // limit_time_tv is shown only when both txt1 and txt2 are non-empty; they are joined
            // with a full-width comma.
            this@a.txt1?.let { txt1 ->
                if (txt1.isNullOrEmpty()) {
                    return@a
                }
                this@a.txt2?.let { txt2 ->
                    if (txt2.isNullOrEmpty()) {
                        return@a
                    }
                    holder.getView<TextView>(R.id.limit_time_tv)?.apply {
                        text = "${this@a.txt1}，${this@a.txt2}"
                        isVisible = true
                        // Clears any gift icon left on this shared TextView, because the
                        // newUserText branch below puts a drawable on the same view.
                        setCompoundDrawables(null, null, null, null)
                        compoundDrawablePadding = YWCommonUtil.dpToPx(4f)
                    }
                }
            }
        }

        // Runs after detailmsg, so for a logged-out user with non-empty newUserText this text and
        // icon replace the promotion line on the same view.
        bean.data?.newUserText?.let { newHandGiftText ->
            if (newHandGiftText.isNotEmpty() && !LoginManager.isLoggedIn()) {
                holder.getView<TextView>(R.id.limit_time_tv)?.apply {
                    text = newHandGiftText
                    isVisible = true
                    setOnClickListener {
                        // Login is started only when the host is a ReaderBaseActivity, because
                        // only that type exposes startLogin and mLoginNextTask.
                        if (activity is ReaderBaseActivity) {
                            startLoginWithTask(activity)
                        }
                        EventTrackAgent.onClick(it)
                    }

                    val drawable = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_new_user_gift,
                        null
                    )
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size here; left unset, the icon would have empty bounds.
                    drawable?.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    setCompoundDrawables(drawable, null, null, null)
                    compoundDrawablePadding = YWCommonUtil.dpToPx(4f)
                }
            }
        }

        holder.getView<TextView>(R.id.category_tv).apply {
            text = bean.data?.categoryShortName
        }

        // Detaches the observer from the previous bind before registering the new one, which
        // captures the current holder.
        bookInfoObserver?.let { xxBookDetailViewModel.notifyItem?.bookInfo?.removeObserver(it) }
        val observer = Observer<XXBookDetailResponseBean?> { data ->
            data?.apply {
                bindStatistics(holder, data)
                bindTags(holder, data, activity)
            }
        }
        bookInfoObserver = observer
        // Observed against the activity lifecycle; when bookInfo already holds a value and the
        // activity is started, the observer receives it immediately, so statistics and tags can
        // bind in this same pass.
        xxBookDetailViewModel.notifyItem?.bookInfo?.observe(activity, observer)
        // The frame gradient is rebuilt on every bind and picks its two colors by the current
        // night-mode flag.
        holder.getView<ImageView>(R.id.out_frame).setImageDrawable(
            GradientDrawable().apply {
                    if (NightModeUtil.isNightMode()) {
                        colors = intArrayOf(
                            Color.parseColor("#4D504D6E"),
                            Color.parseColor("#00574BC9")
                        )
                } else {
                        colors = intArrayOf(
                            Color.parseColor("#F2E7FD"),
                            Color.parseColor("#00FAF5FF")
                        )
                    }
                }
            )
        // When data or cbid is null this yields the string "null", which is what the news loader
        // then receives.
        val bookId = bean.data?.cbid.toString()
        setupWorldnewsView(activity, holder, bookId)
        // The 0L fallback keeps the call non-null; setHonor itself returns early when data is
        // null.
        setHonor(activity, holder, bean.data?.cbid ?: 0L)
        setAlias(holder, alias)
        setBanner(activity, holder)
        return true
    }

    override fun getLayoutId(): Int = R.layout.xx_book_detail_binditem_book_info_style

    /**
     * Both thresholds must be met: for example readNum 5000 with favorNum 50 returns here, and
     * statistics_cl keeps whatever visibility the layout or an earlier bind gave it.
     */
    private fun bindStatistics(holder: CommonViewHolder, bean: XXBookDetailResponseBean) {
        val readNum = bean.data?.readNum ?: 0L
        val favorNum = bean.data?.favorNum ?: 0L
        if (readNum < 1000 || favorNum < 100) {
            return
        }
        holder.getView<ViewGroup>(R.id.statistics_cl).isVisible = true
        // Both statistic cells reuse one layout, so the number view is found inside each cell's
        // container rather than by a holder-wide id lookup.
        val readCountView = holder.getView<ViewGroup>(R.id.detail_statistics_info_item1)
            .findViewById<TextView>(R.id.detail_statistics_info_item_number)
        readCountView.apply {
            setReadCountText(readNum, this, "读过")
        }
        val favorCountView = holder.getView<ViewGroup>(R.id.detail_statistics_info_item2)
            .findViewById<TextView>(R.id.detail_statistics_info_item_number)
        favorCountView.apply {
            setReadCountText(favorNum, this, "收藏")
        }
    }

    /**
     * Styles the numeric prefix of the formatted count: numEnd ends as the index of the last
     * digit. For "3000+" followed by the unit, numEnd is 3, so size, bold, typeface and color
     * cover "3000" while "+" and the unit stay plain.
     */
    private fun setReadCountText(readNum: Long, tv: TextView, unit: String) {
        val countText = formatCount(readNum, unit)
        var numEnd = -1

        countText.toCharArray().forEachIndexed { index, char ->

            if (Character.isDigit(char)) {

                numEnd = index
            }
        }

        val spannableString = SpannableString(countText)

        // 数字部分（到最后一个数字为止）放大、加粗、换字体并着色
        val wordLenght = numEnd + 1
        val resize =
            ReaderApplication.getInstance().resources.getDimension(R.dimen.text_size_class_5)
                .toInt()

        val ass = AbsoluteSizeSpan(resize)
        spannableString.setSpan(ass, 0, wordLenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        var styleSpan = StyleSpan(Typeface.BOLD)
        spannableString.setSpan(styleSpan, 0, wordLenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val typeFace = Utility.getTypeface("100", true)
        val typeFaceSpan = CustomTypefaceSpan(typeFace)
        spannableString.setSpan(typeFaceSpan, 0, wordLenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val textColor = ReaderApplication.getInstance().resources.getColor(R.color.common_color_red600)

        val foregroundColorSpan = ForegroundColorSpan(textColor)
        // Only this span is inclusive at both ends; since the text is set once and not edited, the
        // flag changes nothing visible here.
        spannableString.setSpan(
            foregroundColorSpan,
            0,
            wordLenght,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        tv.text = spannableString
    }

    /**
     * Buckets the count: 0 or below → "0"; 57 → "57"; 250 → "100+"; 750 → "500+"; 3456 → 3456 /
     * 1000 * 1000 = 3000 → "3000+"; 10000 and up → StringFormatUtil.formatNumber. The unit is
     * appended in every case.
     */
    private fun formatCount(readNum: Long, unit: String): String {
        val sb = StringBuilder()
        if (readNum <= 0) {
            sb.append(0)
        } else if (readNum < 100) {
            sb.append(readNum)
        } else if (readNum < 500) {
            sb.append("100+")
        } else if (readNum < 1000) {
            sb.append("500+")
        } else if (readNum < 10000) {
            // Integer division truncates to whole thousands before multiplying back, so 9999 gives
            // 9000.
            sb.append(readNum / 1000 * 1000)
            sb.append("+")
        } else {
            sb.append(StringFormatUtil.formatNumber(readNum))
        }
        sb.append(unit)
        return sb.toString()
    }

    /**
     * Both formatted versions of the intro are prepared up front, and the click handler swaps
     * between them and flips the shared expanded flag; a null intro is bound as an empty string.
     */
    private fun bindIntro(holder: CommonViewHolder) {
        val text = bean.data?.intro ?: ""
        val styleBook = YWStringUtils.formatText(text, true)
        val normalBook = YWStringUtils.formatText(text, false)

        holder.getView<View>(R.id.book_intro_rl).isVisible = true
        val ctv = holder.getView<CollapseExpandTextView>(R.id.book_info_intro_tv)
        ctv.apply {
            // The state is restored before the text is set, so the control lays out the text in
            // the matching collapsed or expanded mode.
            setIsExpand(expanded)
            setContentText(if (expanded) styleBook else normalBook)
            setOnContentTextClickListener {
                expanded = !expanded
                ctv.setIsExpand(expanded)
                if (expanded) {
                    ctv.setContentText(styleBook)
                } else {
                    ctv.setContentText(normalBook)
                }
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * Runs from the bookInfo observer with the latest bean; when tags is null the whole tag
     * section is left untouched.
     */
    private fun bindTags(holder: CommonViewHolder, bean: XXBookDetailResponseBean, activity: FragmentActivity) {


        bean.data?.apply {
            tags?.let { tagList ->
                holder.getView<RecyclerView>(R.id.rv_tag_list).also rv@{ rv ->
                    rv.layoutManager = rv.layoutManager
                    // The row is hidden only when there are no plain tags, no rank tags and the
                    // book is not boutique; any one of them keeps it visible.
                    if (tagList.isEmpty() && (rankTags == null || rankTags!!.isEmpty()) && isBoutique != true) {
                        holder.getView<RelativeLayout>(R.id.book_info_tag_rl).visibility =
                            View.GONE
                        return@rv
                    }

                    holder.getView<RelativeLayout>(R.id.book_info_tag_rl).visibility =
                        View.VISIBLE

                    // A new horizontal LinearLayoutManager replaces the previous one on every
                    // update.
                    val linearLayoutManager = LinearLayoutManager(activity)
                    linearLayoutManager.orientation = RecyclerView.HORIZONTAL
                    rv.layoutManager = linearLayoutManager

                    // The holder's RecyclerView survives rebinds, so the spacing decoration is
                    // added only once; adding it again would stack its offsets.
                    if (rv.itemDecorationCount == 0) {
                        rv.addItemDecoration(
                            XXTagSpaceItemDecoration(
                                YWCommonUtil.dpToPx(8f),
                                YWCommonUtil.dpToPx(16f),
                                YWCommonUtil.dpToPx(36f),
                                linearLayoutManager.orientation
                            )
                        )
                    }

                    // Final order: the synthetic boutique tag, then the first rank tag, then at
                    // most 10 plain tags. Example: boutique, rankTags [A, B] and 12 tags give [精品,
                    // A, t0..t9], 12 entries; startIndex ends at 2.
                    val list = ArrayList<BookTag>()

                    val winningTag = if (isBoutique == true) {
                        RankTag().apply {
                            tagName = "精品"
                        }
                    } else {
                        null
                    }

                    val pickedTag = if (rankTags == null || rankTags!!.isEmpty()) {
                        null
                    } else {
                        rankTags!!.get(0)
                    }
                    var startIndex = 0

                    winningTag?.let {
                        list.add(0, it)
                        startIndex += 1
                    }

                    pickedTag?.let {
                        if (winningTag != null) {
                            list.add(1, it)
                            startIndex += 1
                        } else {
                            list.add(0, it)
                            startIndex += 1
                        }
                    }

                    // subList(0, 10) keeps only the first ten plain tags.
                    if (tagList.size > 10) {
                        list.addAll(startIndex, tagList.subList(0, 10))
                    } else {
                        list.addAll(startIndex, tagList)
                    }


                    val bid = bean.data?.cbid

                    // The adapter is created once; later updates push the new list into it and
                    // refresh, and the cast assumes the adapter set here is XXTagListAdapter.
                    if (rv.adapter == null) {
                        rv.adapter = XXTagListAdapter(activity, list)
                    } else {
                        val adapter = rv.adapter as XXTagListAdapter
                        adapter.setTags(list)
                        adapter.notifyDataSetChanged()
                    }

                    (rv.adapter as XXTagListAdapter).apply {
                        setBookId(bid.toString())
                        // The click callback is replaced on every update, so it always sees the
                        // bean and activity of the latest bind.
                        setClickCallBack(object : XXTagListAdapter.IClickCallBack {
                            override fun onTagClick(
                                tag: BookTag?,
                                position: Int) {
                                try {
                                    if (tag is RankTag) {
                                        // The boutique tag is built locally with no rankId, so a
                                        // click on it does nothing.
                                        if ("精品" == tag.tagName)
                                            return
                                        bean.data?.cbid?.let { cbid ->
                                            JumpActivityUtil.openRankList(
                                                activity,
                                                "2",
                                                tag.rankId.toString(),
                                                cbid.toString(),
                                                200,
                                                null
                                            )
                                        }
                                    } else {
                                        // Plain tags open a native tag page; the name is
                                        // URL-encoded, and a null tag contributes an empty key and
                                        // id.
                                        val tagStr =
                                            "unitexxreader://nativepage/tag?key=${Uri.encode(tag?.tagName ?: "")}&actionTag=${
                                                tag?.tagId ?: ""
                                            },-1,-1,-1,-1,6"
                                        URLCenter.excuteURL(activity, tagStr, null)
                                    }
                                } catch (e: java.lang.Exception) {
                                    Logger.e("Error", e.message)
                                }
                            }
                        })
                    }
                }
            }
        }
    }


    /**
     *  本书的打赏动态轮播
     */
    private fun setupWorldnewsView(activity: FragmentActivity, holder: CommonViewHolder, cbid: String) {
        // The flipper is found through itemView and captured by the async callback below, which
        // fills whatever view this is when the result arrives.
        val wnBgView = holder.itemView.findViewById<ViewFlipper>(R.id.xx_bookdetail_wn_flipper)
        // In younger mode the flipper is hidden and no news is requested.
        if (YoungerModeUtil.isYoungerModeOn()) {
            Logger.w(logTag, "setupWorldnewsView is younger mode.")
            wnBgView.visibility = View.GONE
            return
        }
        // Results arrive through a callback; a null or empty list hides the flipper.
        WorldNewsManager.loadWorldNews(cbid, object : CommonCallback<List<WorldNewsCloudEntity>> {
            override fun onResult(wwListEntity: List<WorldNewsCloudEntity>?) {
                if (wwListEntity != null && wwListEntity.size > 0) {
                    wnBgView.visibility = View.VISIBLE
                    wnBgView.setInAnimation(wnBgView.context, R.anim.xx_worldnews_flipper_animation_in)
                    wnBgView.setOutAnimation(wnBgView.context, R.anim.xx_worldnews_flipper_animation_out)
                    // Clears earlier pages so a reload replaces the entries rather than appending
                    // duplicates.
                    wnBgView.removeAllViews()
                    for (wwEntity in wwListEntity) {
                        val inflater = LayoutInflater.from(wnBgView.context)
                        // Inflated with no parent, so the layout root's own layout params are
                        // dropped and the flipper supplies its defaults on addView.
                        val wnView = inflater.inflate(R.layout.xx_worldnews_view_in_detail, null, false)
                        StatisticsBinder.bind(wnView, AppStaticButtonStat("globalmsg", StatisticsUtils.buildBidJson(wwEntity.book?.cbid)))
                        val userAvatarView = wnView.findViewById<ImageView>(R.id.xx_worldnews_reward_user_avatar)
                        val userGiftIconView = wnView.findViewById<ImageView>(R.id.xx_worldnews_reward_gift_icon)
                        val userNameTv = wnView.findViewById<TextView>(R.id.xx_worldnews_reward_username)
                        val desTv = wnView.findViewById<TextView>(R.id.xx_worldnews_reward_des)
                        userNameTv.text = wwEntity.user.name
                        desTv.text = "赠送${wwEntity.gift.name}"
                        if (!TextUtils.isEmpty(wwEntity.user.img)) {
                            YWImageLoader.loadImage(userAvatarView, wwEntity.user.img)
                        }

                        StatisticsBinder.bind(userGiftIconView, AppStaticButtonStat("globalmsg_gift", StatisticsUtils.buildBidJson(wwEntity.book?.cbid)))

                        // The gift icon opens the reward page for the book referenced by that news
                        // entry.
                        userGiftIconView.setOnClickListener {
                            JumpActivityUtil.openRewardPage(
                                activity,
                                wwEntity.book.cbid.toLong(),
                                -1,
                                -1,
                                -1L,
                                null
                            )
                            EventTrackAgent.onClick(it)
                        }
                        wnBgView.addView(wnView)
                    }
                    // Flipping starts only with two or more pages; a single page stays static.
                    if (wwListEntity.size > 1) {
                        wnBgView.startFlipping()
                    }
                } else {
                    wnBgView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Opens login and registers a follow-up task that posts a message pair to the shared view
     * model once the login flow calls onNextStep.
     */
    private fun startLoginWithTask(activity: ReaderBaseActivity) {
        val viewModel = ViewModelProvider(activity).get(XXBookDetailViewModel::class.java)
        activity.startLogin()
        activity.mLoginNextTask = object : ILoginNextTask {
            override fun onNextStep(type: Int) {
                viewModel.postMessage(Pair<Int, Any>(65538, 1))
            }
        }
    }

    /**
     * 连载状态、点评票、荣誉与粉丝入口，荣誉在flip中展示
     */
    private fun setHonor(activity: FragmentActivity, holder: CommonViewHolder, bookId: Long) {
        // Returns when data is missing; the finished flag alone decides the status label (1 gives
        // one label, any other value the other).
        val data = bean.data ?: return
        val bookTagTv = holder.getView<TextView>(R.id.book_finished)
        bookTagTv.text = if (data.finished == 1) "完结" else "连载"

        // With honors null the ticket, honor and fans sections below are not touched at all.
        val honors = data.honors ?: return
        //6. 荣誉
        honors.let {
            //6.1 点评票

            holder.getView<View>(R.id.cl_xx_ticket).apply {
                val ticketNum = honors.ticket
                // The ticket entry shows only for a count above 0; a null count hides it as well.
                if (ticketNum != null) {
                    visibility = if (ticketNum > 0) View.VISIBLE else View.GONE
                    holder.getView<TextView>(R.id.xx_ticket_num).text =
                        StringFormatUtil.formatNumber(ticketNum.toLong())
                } else {
                    visibility = View.GONE
                }
                setOnClickListener {
                    //用户在点击“投点评票”的时候需要通过 cbid确定到底是点击给哪本书投票，它只会给当前页面的这本书投票
                    JumpActivityUtil.openRewardPage(activity, bookId, 2, -1, -1L, null)
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bind(this, AppStaticButtonStat("vote", AppStaticUtils.buildBidJson(data.cbid.toString())))
            }

            //6.2 荣誉
            honors.info?.let { honorInfo ->
                val flipperLeft =
                    holder.getView<ViewFlipper>(R.id.vf_honor_left)
                if (honorInfo.isNotEmpty()) {
                    bindHonorList(activity, flipperLeft, honorInfo, honors.total ?: 0)
                } else {
                    addHonorItem(activity, flipperLeft)
                }
            }

            //6.3 粉丝
            val entrance = holder.getView<View>(R.id.book_detail_book_fans_rank_entrance)
            val getFansNum = holder.getView<TextView>(R.id.book_detail_book_fans_count)
            // Assigned before the hint is posted, because showUgcHint and clearHintViews both work
            // on this container.
            hintGroup = holder.getView(R.id.hint_group)
            // A null or zero fan count hides the entry, and no hint is scheduled.
            if (data.fansNum == null || data.fansNum == 0) {
                entrance.visibility = View.GONE
            } else {
                entrance.visibility = View.VISIBLE
                getFansNum.text = YWNumberFormatter.formatCount(data.fansNum?.toLong())
                // Clicking the entry marks the hint as seen, removes it and opens the fans rank
                // page.
                entrance.setOnClickListener {
                    clearHintViews()
                    UgcLocalConfig.setFansHintClicked(true)
                    //排行页面
                    URLCenter.excuteURL(activity, data.bookFansRankUrl)
                    EventTrackAgent.onClick(it)
                }
                // Posted so the count view has been laid out before its on-screen rectangle is
                // read for placing the bubble.
                getFansNum.post {
                    showUgcHint(activity, getFansNum)
                }

            }
            StatisticsBinder.bind(entrance, AppStaticButtonStat("fans"))
            // On every resume the hint is removed if it was marked as clicked in the meantime.
            activity.lifecycle.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        if (UgcLocalConfig.isFansHintClicked()) {
                            clearHintViews()
                        }
                    }
                }
            )
        }
    }

    /**
     * Builds and places the fans hint only while it has not been marked clicked: a rounded label
     * at the bottom of a frame with a small icon at its top-start, wrapped in a bubble whose
     * pointer sits at the bottom.
     */
    private fun showUgcHint(context: Context, anchor: View) {
        if (UgcLocalConfig.isFansHintClicked()) {
            return
        }

        val backgroundColor = YWResUtil.getColor(context, R.color.upsell_surface)

        val hintBg = HookFrameLayout(context)
        val radius4 = YWResUtil.getDimension2(context, R.dimen.common_dp_8).toInt()

        val hintTv = HookTextView(context)
        hintTv.text = "   书友称号全新升级～ "
        hintTv.background =
            ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(radius4).setSolidColor(backgroundColor)
                .build()
        val base2Px = YWResUtil.getDimension2(context, R.dimen.common_dp_2).toInt()
        // Padding is start 2×, top and bottom ½×, end 1× the 2dp dimension; if that resolves to
        // 6px the padding is 12, 3, 6, 3.
        hintTv.setPadding(base2Px * 2, base2Px / 2, base2Px, base2Px / 2)
        hintTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        hintTv.setTextColor(YWResUtil.getColor(context, R.color.upsell_content))
        val hintTvLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        hintTvLp.gravity = Gravity.BOTTOM
        // The label is shifted by the corner radius so the icon at the frame's start overlaps only
        // its corner.
        hintTvLp.marginStart = radius4
        hintBg.addView(hintTv, hintTvLp)

        val imageView = HookImageView(context)
        imageView.background = YWResUtil.getDrawable2(context, R.drawable.ic_award_ugc_new_tag_hint)
        val ivSizePx = YWResUtil.getDimension2(context, R.dimen.common_dp_18).toInt()
        val ivLp = FrameLayout.LayoutParams(ivSizePx, ivSizePx)
        hintBg.addView(imageView, ivLp)


        val bubble = BubbleFrameLayout(context)
        bubbleLayout = bubble
        bubble.setBgColor(Color.TRANSPARENT)
        bubble.setAnchorPos(BubbleFrameLayout.AnchorPos.BOTTOM)
        bubble.setAnchorColor(backgroundColor)
        val bubbleLp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bubbleLp.gravity = Gravity.BOTTOM
        bubble.addView(hintBg, bubbleLp)

        val anchorViewPos = Rect()
        anchor.getGlobalVisibleRect(anchorViewPos)
        // Measuring with 0, 0 (unspecified in both directions) gives the bubble's wrap-content
        // size before it is attached.
        bubble.measure(0, 0)
        // Centers the bubble on the anchor: with the anchor centered at x = 540 and a bubble 200
        // wide, the start margin is 440, applied inside hintGroup.
        val bubbleLeft = anchorViewPos.centerX() - bubble.measuredWidth / 2
        val bubbleLp2 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bubbleLp2.marginStart = bubbleLeft
        // Emptied first so there is never more than one bubble in the container.
        hintGroup?.removeAllViews()
        hintGroup?.addView(bubble, bubbleLp2)
    }

    /**
     * Removes the hint after 100 ms; hintGroup is read again inside the runnable, so the container
     * assigned by the latest bind is the one cleared.
     */
    private fun clearHintViews() {
        hintGroup?.run {
            postDelayed({
                hintGroup?.removeAllViews()
            }, 100)
        }
    }

    /**
     * Adds the default honor page only to an empty flipper, so once any page exists later binds
     * leave it in place.
     */
    private fun addHonorItem(activity: FragmentActivity, flipperLeft: ViewFlipper) {
        if (flipperLeft.childCount > 0) {
            return
        }
        val imgView: View = LayoutInflater.from(flipperLeft.context).inflate(
            R.layout.xx_book_detail_binditem_honor_img_item,
            flipperLeft,
            false
        )
        flipperLeft.addView(imgView)

        imgView.setOnClickListener {
            //荣誉列表
            openHonor(activity)
            EventTrackAgent.onClick(it)
        }

        val data = bean.data
        StatisticsBinder.bind(imgView, AppStaticButtonStat("honor", AppStaticUtils.buildBidJson(data?.cbid.toString())))
    }

    /**
     *  List<HonorInfo> 荣誉信息
     */
    private fun bindHonorList(activity : FragmentActivity, flipperLeft: ViewFlipper, honorInfo: List<HonorInfo>, total: Int) {
        // Returns when the flipper already has pages, so the honor pages are built once per view
        // and keep the values from that first bind.
        if (flipperLeft.childCount > 0) {
            return
        }
        honorInfo.forEachIndexed { index, data ->
            val imgView: View
            if (flipperLeft.getChildAt(index) == null) {
                imgView = LayoutInflater.from(flipperLeft.context).inflate(
                    R.layout.xx_book_detail_binditem_honor_img_item,
                    flipperLeft,
                    false
                )
                flipperLeft.addView(imgView)
            } else {
                imgView = flipperLeft.getChildAt(index)
            }
            val ivHonorLeftIcon =
                imgView.findViewById<ImageView>(R.id.iv_honor_left_icon)
            val ivTitle = imgView.findViewById<TextView>(R.id.tv_honor_title)
            val honorNumText = imgView.findViewById<TextView>(R.id.honor_num_text)
            // Every page shows the same overall total next to the label, not a count per honor.
            honorNumText.text = "$total 荣誉"
            val title = data.name
            ivTitle.text = title
            YWImageLoader.loadImage(ivHonorLeftIcon, data.icon)
            imgView.setOnClickListener {
                //荣誉列表
                openHonor(activity)
                EventTrackAgent.onClick(it)
            }
            val data = bean.data
            StatisticsBinder.bind(imgView, AppStaticButtonStat("honor", AppStaticUtils.buildBidJson(data?.cbid.toString())))
        }
        // Flipping starts only with two or more pages.
        if (flipperLeft.childCount > 1) {
            startHonorFlip(flipperLeft)
        }
    }

    /**
     * Prefers the URL carried by honors; only when qurl is null does it jump through MainBridge
     * with cbid (0 if missing). With honors null nothing happens.
     */
    private fun openHonor(activity: FragmentActivity) {
        val honor = bean.data ?: return
        honor.honors?.let {
            it.qurl?.also { qdUrl ->
                try {
                    // A failure in the URL jump is printed and swallowed, so the click does not
                    // crash.
                    URLCenter.excuteURL(activity, qdUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
                ?: MainBridge.jumpToBookHonor(activity, bean.data?.cbid ?: 0L)
        }
    }

    /**
     * The guard avoids restarting a flipper that is already running; pages change every 3000 ms.
     */
    private fun startHonorFlip(flipperLeft: ViewFlipper) {
        if (!flipperLeft.isFlipping) {
            flipperLeft.flipInterval = 3000
            flipperLeft.startFlipping()
        }
    }


    /**
     * @desc 别名版本处理 兼容带有`又名`和不带有`又名`的数据
     */
    private fun setAlias(holder: CommonViewHolder, text: String?) {
        val alias = holder.getView<TextView>(R.id.alias_tv)
        if (TextUtils.isEmpty(text)) {
            alias.isGone = true
            return
        }

        val bg = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(6f))
            .setSolidColor(YWResUtil.getColor(alias.context, R.color.surface10))
            .build()
        alias.background = bg
        alias.isVisible = true
        if (text?.contains("又名") == false) {
            alias.text = "又名 $text"
        } else {
            alias.text = text
        }
    }

    /**
     *  设置banner
     */
    private fun setBanner(activity: FragmentActivity, holder: CommonViewHolder) {
        // The banner shows only when adverInfo exists and has a non-empty title; otherwise it is
        // hidden, so a recycled view does not keep an earlier banner.
        val data = bean.data?.adverInfo
        if (data != null && !TextUtils.isEmpty(data.title)) {
            val adPositionImg = holder.getView<ImageView>(R.id.adPositionImg)
            YWImageLoader.loadImage(adPositionImg, data.adverImageUrl)
            val adPositionTv = holder.getView<TextView>(R.id.adPositionTv)
            adPositionTv.text = data.title
            val adPositionColor = YWResUtil.getColor(activity, R.color.grey100)
            val adPositionRight =
                holder.getView<ImageView>(R.id.adPositionRight)
            val adPositionRightDrawable = adPositionRight.drawable
            // The arrow drawable is tinted with grey100 and put back on the ImageView.
            ColorDrawableUtils.tintDrawables(adPositionColor, adPositionRightDrawable)
            adPositionRight.setImageDrawable(adPositionRightDrawable)

            val bannerView = holder.getView<View>(R.id.adPositionView)
            bannerView.setOnClickListener {
                try {
                    URLCenter.excuteURL(activity, data.activityUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                EventTrackAgent.onClick(it)
            }
            // Exposure and click statistics for the banner report a fixed type, position and the
            // ad id as the bid payload.
            StatisticsBinder.bind(bannerView, object : IStatistical {
                override fun collect(dataSet: DataSet) {
                    dataSet.put("dt", "aid")
                    dataSet.put("did", "banner")
                    dataSet.put("x2", "1")
                    dataSet.put("x5", AppStaticUtils.buildBidJson(data.id))
                }
            })

            bannerView.isVisible = true
        } else {
            val bannerView = holder.getView<View>(R.id.adPositionView)
            bannerView.isVisible = false
        }
    }
}
