/*
 * Renders one sign-in card in three modes: a logged-in sign-in status with today's read time, a
 * logged-out login prompt, and a strip of up to three book covers with the first book's title and
 * intro. Each constructor inflates the same layout into this view and caches its child views in
 * nullable fields, which every setter reaches through safe calls. setSignInData and setLoginData
 * toggle the same title, read-time and tip views in opposite directions, so whichever ran last
 * decides what shows. Click listeners are only ever added or replaced, never cleared, so a
 * listener from an earlier call can outlive a mode change.
 */
package com.xx.reader.signin.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.QRImageView
import com.xx.reader.R
import com.xx.reader.appconfig.XXAllFreeConfig
import com.xx.reader.signin.bean.XXBesterListData
import com.xx.reader.signin.bean.XXSignInInfo
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * A constraint-layout card whose children come from xx_sign_in_item_layout; callers pick a mode by
 * calling one of the setters after construction.
 */
class XXSignInItemView : HookConstraintLayout {

    companion object

    /**
     * Cached child views; each stays null if the inflated layout has no view with the matching id,
     * and the setters then skip it without error.
     */
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    private var todayReadView: TextView? = null
    private var todayReadTimeView: TextView? = null
    private var todayReadMinuteView: TextView? = null
    private var signInRightView: TextView? = null
    private var tipView: TextView? = null
    private var tipBottomView: ImageView? = null

    private var bookCover0: QRImageView? = null
    private var bookCover1: QRImageView? = null
    private var bookCover2: QRImageView? = null

    private var bookNameView: TextView? = null
    private var bookDesView: TextView? = null
    private var bookTipView: TextView? = null

    private var bookLeftLayout: ConstraintLayout? = null

    private var rightLayout: ConstraintLayout? = null

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflates with attachToRoot true, so the layout's views are children of this view before
        // the lookups below run; a lookup done before inflating would return null.
        LayoutInflater.from(getContext()).inflate(R.layout.xx_sign_in_item_layout, this, true)
        titleView = findViewById(R.id.sign_in_item_login_title)
        subTitleView = findViewById(R.id.sign_in_item_login_sub_title)
        todayReadView = findViewById(R.id.sign_in_item_today_read)
        todayReadTimeView = findViewById(R.id.sign_in_item_today_read_time)
        // Only the read-time number gets this typeface; the minute label next to it keeps the
        // layout's font.
        todayReadTimeView?.let {
            it.typeface = Utility.getTypeface("100",true)
        }
        todayReadMinuteView = findViewById(R.id.sign_in_item_today_read_minute)
        signInRightView = findViewById(R.id.sign_in_item_right)
        tipView = findViewById(R.id.sign_in_item_tip)
        tipBottomView = findViewById(R.id.sign_in_item_tip_bottom)

        bookCover0 = findViewById(R.id.sign_in_new_user_book_cover0)
        bookCover1 = findViewById(R.id.sign_in_new_user_book_cover1)
        bookCover2 = findViewById(R.id.sign_in_new_user_book_cover2)

        bookNameView = findViewById(R.id.sign_in_item_book_name)
        bookDesView = findViewById(R.id.sign_in_item_book_des)
        bookTipView = findViewById(R.id.sign_in_book_tip)

        bookLeftLayout = findViewById(R.id.xx_sign_in_book_left)
        rightLayout = findViewById(R.id.xx_sign_in_right)
    }

    /**
     * Same inflation and lookups as the three-argument constructor, used when the view is built in
     * code.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.xx_sign_in_item_layout, this, true)
        titleView = findViewById(R.id.sign_in_item_login_title)
        subTitleView = findViewById(R.id.sign_in_item_login_sub_title)
        todayReadView = findViewById(R.id.sign_in_item_today_read)
        todayReadTimeView = findViewById(R.id.sign_in_item_today_read_time)
        todayReadTimeView?.let {
            it.typeface = Utility.getTypeface("100", true)
        }
        todayReadMinuteView = findViewById(R.id.sign_in_item_today_read_minute)
        signInRightView = findViewById(R.id.sign_in_item_right)
        tipView = findViewById(R.id.sign_in_item_tip)
        tipBottomView = findViewById(R.id.sign_in_item_tip_bottom)

        bookCover0 = findViewById(R.id.sign_in_new_user_book_cover0)
        bookCover1 = findViewById(R.id.sign_in_new_user_book_cover1)
        bookCover2 = findViewById(R.id.sign_in_new_user_book_cover2)

        bookNameView = findViewById(R.id.sign_in_item_book_name)
        bookDesView = findViewById(R.id.sign_in_item_book_des)
        bookTipView = findViewById(R.id.sign_in_book_tip)

        bookLeftLayout = findViewById(R.id.xx_sign_in_book_left)
        rightLayout = findViewById(R.id.xx_sign_in_right)
    }

    /**
     * Same inflation and lookups, used when the view comes from XML without a style attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.xx_sign_in_item_layout, this, true)
        titleView = findViewById(R.id.sign_in_item_login_title)
        subTitleView = findViewById(R.id.sign_in_item_login_sub_title)
        todayReadView = findViewById(R.id.sign_in_item_today_read)
        todayReadTimeView = findViewById(R.id.sign_in_item_today_read_time)
        todayReadTimeView?.let {
            it.typeface = Utility.getTypeface("100", true)
        }
        todayReadMinuteView = findViewById(R.id.sign_in_item_today_read_minute)
        signInRightView = findViewById(R.id.sign_in_item_right)
        tipView = findViewById(R.id.sign_in_item_tip)
        tipBottomView = findViewById(R.id.sign_in_item_tip_bottom)

        bookCover0 = findViewById(R.id.sign_in_new_user_book_cover0)
        bookCover1 = findViewById(R.id.sign_in_new_user_book_cover1)
        bookCover2 = findViewById(R.id.sign_in_new_user_book_cover2)

        bookNameView = findViewById(R.id.sign_in_item_book_name)
        bookDesView = findViewById(R.id.sign_in_item_book_des)
        bookTipView = findViewById(R.id.sign_in_book_tip)

        bookLeftLayout = findViewById(R.id.xx_sign_in_book_left)
        rightLayout = findViewById(R.id.xx_sign_in_right)

    }


    /**
     * Exposes the action button so callers can style it or attach listeners outside the setters
     * below.
     */
    fun getSignInRightView(): TextView? = signInRightView

    /**
     * Returns the right-hand container, which is the target of the second listener passed to
     * setSignInData.
     */
    fun getRightContent(): View? = rightLayout

    @SuppressLint("SetTextI18n")
    fun setSignInData(
        data: XXSignInInfo?, onClickListener: View.OnClickListener?,
        listener: View.OnClickListener?
    ) {
        // Logged-in mode hides the login title lines and shows the read-time group, undoing what
        // setLoginData shows.
        titleView?.visibility = View.GONE
        subTitleView?.visibility = View.GONE
        todayReadView?.visibility = View.VISIBLE

        // A null data or null readTime shows "0"; a readTime of 25 shows "25", with the minute
        // label beside it.
        todayReadTimeView?.text = "${data?.readTime ?: 0}"
        todayReadTimeView?.visibility = View.VISIBLE
        todayReadMinuteView?.visibility = View.VISIBLE

        // A null data also falls into the else branch, so it renders as the plain sign-in button
        // with the tip hidden.
        when (data?.status) {
            1 -> {
                // Status 1 uses the lighter primary2 background with primary0 text and hides the
                // tip, unlike the other two branches.
                signInRightView?.setBackgroundResource(R.drawable.shape_round_solid_r6_primary2)
                signInRightView?.let { view ->
                    view.text = YWResUtil.getString2(view.context, R.string.sign_in_everyday_reward)
                    view.setTextColor(YWResUtil.getColor(view.context, R.color.primary0))
                }
                setTipVisibility(View.GONE)
            }
            2 -> {
                signInRightView?.setBackgroundResource(R.drawable.shape_round_solid_r6_primary0)
                signInRightView?.let { view ->
                    view.text = YWResUtil.getString2(view.context, R.string.sign_in_get_reward)
                    view.setTextColor(YWResUtil.getColor(view.context, R.color.on_primary0))
                }
                // Only status 2 shows the tip and its pointer, filled with earnPoints; a null
                // earnPoints leaves the tip visible but empty.
                tipView?.text = data?.earnPoints
                setTipVisibility(View.VISIBLE)
            }
            else -> {
                signInRightView?.setBackgroundResource(R.drawable.shape_round_solid_r6_primary0)
                signInRightView?.let { view ->
                    view.text = YWResUtil.getString2(view.context, R.string.sign_in)
                    view.setTextColor(YWResUtil.getColor(view.context, R.color.on_primary0))
                }
                setTipVisibility(View.GONE)
            }
        }
        // A null listener leaves whatever listener the button already had, including the login
        // handler installed by setLoginData.
        onClickListener?.let { click ->
            signInRightView?.setOnClickListener(click)
        }
        listener?.let {
            rightLayout?.setOnClickListener(it)
        }
    }

    /**
     * Keeps the tip text and its bottom pointer image in step, so both always share one
     * visibility.
     */
    fun setTipVisibility(visibility: Int) {
        tipView?.visibility = visibility
        tipBottomView?.visibility = visibility
    }

    /**
     * Logged-out mode hides the read-time group and tip, shows the login title lines, and turns
     * both the button and the whole card into login triggers.
     */
    fun setLoginData(
        activity: ReaderBaseActivity,
        runnable: Runnable
    ) {
        todayReadView?.visibility = View.GONE
        todayReadTimeView?.visibility = View.GONE
        todayReadMinuteView?.visibility = View.GONE
        setTipVisibility(View.GONE)

        // isOldDevice picks one of two string sets, and the title, subtitle and button all come
        // from the same set.
        if (!XXAllFreeConfig.isOldDevice()) {
            titleView?.text = YWResUtil.getString2(context, R.string.sign_in_login_title_new_device)
            subTitleView?.text = YWResUtil.getString2(context, R.string.sign_in_login_sub_title_new_device)
            signInRightView?.text = YWResUtil.getString2(context, R.string.sign_in_login_btn_new_device)
        } else {
            titleView?.text = YWResUtil.getString2(context, R.string.sign_in_login_title_old_device)
            subTitleView?.text = YWResUtil.getString2(context, R.string.sign_in_login_sub_title_old_device)
            signInRightView?.text = YWResUtil.getString2(context, R.string.sign_in_login_btn_old_device)
        }
        titleView?.visibility = View.VISIBLE
        subTitleView?.visibility = View.VISIBLE
        signInRightView?.setBackgroundResource(R.drawable.shape_round_solid_r6_primary0)
        signInRightView?.let { it.setTextColor(YWResUtil.getColor(it.context, R.color.surface12)) }

        // The follow-up task is registered before login starts; runnable runs only when the
        // callback receives 1, so any other result leaves the card unchanged. Inside the task, it
        // is the login result, while in the EventTrackAgent call it is the clicked view.
        signInRightView?.setOnClickListener {
            activity.setLoginNextTask {
                if (it == 1) {
                    runnable.run()
                }
            }
            activity.startLogin()
            EventTrackAgent.onClick(it)
        }
        // Repeats the login flow on the card itself, so a tap anywhere on it starts login;
        // setSignInData never removes this root listener.
        setOnClickListener {
            activity.setLoginNextTask {
                if (it == 1) {
                    runnable.run()
                }
            }
            activity.startLogin()
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * A null owner returns at once, leaving the covers and texts as they were.
     */
    fun setBookList(activity: ReaderBaseActivity, owner: XXBesterListData?) {
        if (owner == null) return
        val url = owner.url
        val cbidList = owner.cbidList
        val bookList = owner.bookList

        // Each of the three covers is filled only if the list has that index and its id is
        // non-null; otherwise that cover keeps its earlier image. Ids go through toLong, so a
        // non-numeric id throws NumberFormatException.
        if (cbidList != null) {
            if (cbidList.size > 0) {
                val bid = cbidList[0]
                bid?.let {
                    YWImageLoader.displayImageSized(
                        bookCover0,
                        UniteCover.getCoverUrl(it.toLong())
                    )
                    // Only the first book id is bound to the left block's statistics, with pdid
                    // "bookshelf" and did "booklist_banner".
                    bookLeftLayout?.let { layout ->
                        bindBookStatistic(
                            layout,
                            "bookshelf",
                            "booklist_banner",
                            it
                        )
                    }
                }
            }

            if (cbidList.size > 1) {
                val bid = cbidList[1]
                bid?.let {
                    YWImageLoader.displayImageSized(
                        bookCover1,
                        UniteCover.getCoverUrl(it.toLong())
                    )
                }
            }
            if (cbidList.size > 2) {
                val bid = cbidList[2]
                bid?.let {
                    YWImageLoader.displayImageSized(
                        bookCover2,
                        UniteCover.getCoverUrl(it.toLong())
                    )
                }
            }
        }
        // The left block becomes clickable only when url is non-empty; with an empty or null url,
        // any earlier listener on it stays.
        if (!TextUtils.isEmpty(url)) {
            bookLeftLayout?.setOnClickListener {
                // trackClick is called on the same view that bindBookStatistic bound data to,
                // before the url is opened.
                StatisticsBinder.trackClick(bookLeftLayout)
                URLCenter.excuteURL(activity, url)
                EventTrackAgent.onClick(it)
            }
        }
        if (owner.bookList != null) {
            // Only the first book's title and intro are shown; a null first entry sets both texts
            // to null, which clears them.
            if (bookList != null && bookList.size > 0) {
                bookNameView?.text = bookList[0]?.title
                // filterNot drops every whitespace character, newlines included, so the intro
                // shows as one unbroken run: "A b\nc" becomes "Abc".
                bookDesView?.text = bookList[0]?.intro?.replace("(\\n[\\s\\r]*)+", "\n")
                    ?.filterNot { it.isWhitespace() }
            }
        }
        // This fixed label is set on every non-null owner, even when cbidList and bookList are
        // both null.
        bookTipView?.text = "畅销爆款"
    }

    /**
     * 绑定统计数据
     */
    fun bindBookStatistic(view: View, pdid: String, did: String, bid: String) {
        // Attaches key-value data to the view: dt is always "button", x2 is always "4", and bid is
        // wrapped by buildBidJson before going into x5.
        StatisticsBinder.bindStatistical(view) {
            it.setData("pdid", pdid)
            it.setData("dt", "button")
            it.setData("did", did)
            it.setData("x2", "4")
            it.setData("x5", StatisticsUtils.buildBidJson(bid))
        }
    }
}
