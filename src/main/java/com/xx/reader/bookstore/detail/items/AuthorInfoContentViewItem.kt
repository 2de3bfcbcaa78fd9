/*
 * Binds the author block of a book detail page from one BookDetailData: a background image picked
 * by night mode, name, intro, book count, up to two recommended covers and a follow button. Taps
 * on the author area either run the author's jump URL or open the author-works page, depending on
 * whether that URL is empty. The follow button is kept in followStatus so the follow callbacks can
 * restyle it later, which means bindItem must run before followAuthor. Both follow callbacks move
 * to the UI thread before touching views or showing toasts.
 */
package com.xx.reader.bookstore.detail.items

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.RoundImageView
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.api.listener.AuthorFollowListener
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.xx.reader.ugc.UgcService
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

class AuthorInfoContentViewItem(
    private val detailData: BookDetailData
): BaseCommonViewBindItem<BookDetailData>(detailData){

    override fun getLayoutId(): Int = R.layout.book_detail_author_content_item

    /**
     * Set on every bindItem call and read by showFollowSuccess, so it always points at the view
     * from the most recent bind and is null before the first one.
     */
    private var followStatus: TextView? = null

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val authorName = detailData.authorInfo?.authorName
        val followed = detailData.authorInfo?.hasFollowed
        val authorIntro = detailData.authorInfo?.intro
        // A null authorRec or total is written by the string template as the text null, giving
        // null本.
        val userActiveDay = "${detailData.authorRec?.total}本"
        val backImages = detailData.authorInfo?.backImage
        val authorJumpUrl = detailData.authorInfo?.authorQurl
        val authorBg = holder.getView(R.id.book_detail_author_bg) as ImageView
        val authorContainer = holder.getView(R.id.author_container) as RelativeLayout
        val authorDescText = holder.getView(R.id.author_des) as TextView?
        backImages?.let {
            // The day or dark URL is chosen at bind time only, so a theme switch shows up only
            // after the item is bound again.
            if (NightModeConfig.isNightMode(activity)) {
                YWImageLoader.displayImage(authorBg, it.darkBackUrl)
            } else {
                YWImageLoader.displayImage(authorBg, it.dayBackUrl)
            }
        }

        val bookCover3 = holder.getView(R.id.book_cover_3) as RoundImageView
        val bookCoverContainer = holder.getView(R.id.book_cover_container) as ConstraintLayout
        // Names of 12 or more characters are cut to their first 11, so a 15-character name shows
        // 11. A null authorName leaves the name empty.
        if (authorName != null && authorName.length >= 12) {
            (holder.getView(R.id.author_name) as TextView).text = authorName.substring(0, 11)
        } else {
            (holder.getView(R.id.author_name) as TextView).text = authorName
        }

        followStatus = holder.getView(R.id.follow_status) as TextView?

        if (TextUtils.isEmpty(authorJumpUrl)) {
            followStatus?.visibility = View.GONE
            authorDescText?.visibility = View.GONE
            authorContainer.setOnClickListener {
                MainBridge.jumpToAuthorAllWorks(activity, detailData.authorInfo?.authorId?.toString() ?: "")
                EventTrackAgent.onClick(it)
            }
        } else {
            followStatus?.visibility = View.VISIBLE
            authorDescText?.visibility = View.VISIBLE
            authorContainer.setOnClickListener {
                URLCenter.excuteURL(activity, detailData.authorInfo?.authorQurl)
                EventTrackAgent.onClick(it)
            }
        }


        // Only an explicit true counts as followed; null and false both get the tappable 关注 style.
        if (followed == true) {
            followStatus?.text = "已关注"
            followStatus?.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.disable_content, null))
            followStatus?.background = AppCompatResources.getDrawable(activity, R.drawable.bg_book_detail_author_unfollowed)
            followStatus?.isClickable = false
            followStatus?.isEnabled = false
        } else {
            followStatus?.text = "关注"
            followStatus?.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.primary_content, null))
            followStatus?.background = AppCompatResources.getDrawable(activity, R.drawable.bg_book_detail_author_followed)
            followStatus?.isClickable = true
            followStatus?.isEnabled = true
        }
        followStatus?.let {
            // With a null uguid a tap only records the click. A logged-out user is sent to login,
            // and the follow runs only if the next-task result is 1; if the activity is not a
            // ReaderBaseActivity, nothing happens beyond the click record.
            it.setOnClickListener { view ->
                detailData.authorInfo?.uguid?.let {
                    if (!LoginManager.isLogin()) {
                        val readerBaseActivity = activity as? ReaderBaseActivity
                        readerBaseActivity?.startLogin()
                        readerBaseActivity?.setLoginNextTask { if (it == 1) followAuthor(activity) }
                    } else {
                        followAuthor(activity)
                    }
                }

                EventTrackAgent.onClick(view)
            }
        }

        // Author rank mapped to the label reported in statistics
        val level = when (detailData.authorInfo?.rank) {
            // Rank 4 reports 1, rank 5 reports 2, and any other or null rank reports 0.
            4 -> 1
            5 -> 2
            else -> 0
        }

        followStatus?.let {
            // A null cbid binds the stat with null params instead of a JSON string.
            StatisticsBinder.bindStatistical(it, AppStaticButtonStat("follow",detailData.cbid?.let { id -> buildStatParams(id, level) }))
        }

        authorDescText?.text = authorIntro
        authorDescText?.setTextColor(ResourcesCompat.getColor(activity.resources,R.color.neutral_content_medium,null).adjustColorAlpha(0.48F))

        (holder.getView(R.id.book_count) as TextView).text = userActiveDay

        detailData.authorRec?.bookList?.let {
            if (it.isNotEmpty()) {
                // Two or more books fill the paired covers from the first two entries and ignore
                // the rest; exactly one book uses the single cover. A null cbid loads a null URL,
                // and toLong throws on a cbid that is not numeric.
                if (it.size > 1) {
                    bookCoverContainer.visibility = View.VISIBLE
                    bookCover3.visibility = View.GONE

                    val bookCover1 = holder.getView(R.id.book_cover_1) as RoundImageView
                    val bookCover2 = holder.getView(R.id.book_cover_2) as RoundImageView
                    YWImageLoader.displayImage(bookCover1, it[0].cbid?.let {id -> UniteCover.getCoverUrl(id.toLong()) })
                    YWImageLoader.displayImage(bookCover2, it[1].cbid?.let { id -> UniteCover.getCoverUrl(id.toLong()) })

                } else {
                    bookCoverContainer.visibility = View.GONE
                    bookCover3.visibility = View.VISIBLE
                    YWImageLoader.displayImage(bookCover3, it[0].cbid?.let { id -> UniteCover.getCoverUrl(id.toLong()) })
                }
                // The all_work stat is bound only when the list has at least one book.
                authorContainer.let {container->
                    StatisticsBinder.bindStatistical(container, AppStaticButtonStat("all_work", detailData.cbid?.let { id -> buildStatParams(id, level) }))
                }

                return true
            }
        }
        // Reached when the book list is null or empty, which hides both cover layouts; both paths
        // return true.
        bookCoverContainer.visibility = View.GONE
        bookCover3.visibility = View.GONE
        return true
    }


    /**
     * For bookId "123" and level 2 this yields JSON such as {"bid":"123","author_lable":2}. A
     * JSONException is swallowed, and whatever keys were already added are returned.
     */
    private fun buildStatParams(bookId: String, level: Int): String {
        val inParam = JSONObject()
        try {
            inParam.put("bid", bookId)
            inParam.put("author_lable", level)
        } catch (ex: JSONException) {
        }
        return inParam.toString()
    }

    private fun followAuthor(activity: FragmentActivity) {
        // Called only after a tap found uguid non-null, but on the post-login path uguid is read
        // again when the deferred task runs. The "1" argument is passed through unchanged.
        UgcService.followAuthor(detailData.authorInfo?.uguid!!, "1", object : AuthorFollowListener{
            override fun onSuccess() {
                // runOnUiThread runs at once when already on the main thread and posts otherwise,
                // so the view work happens there whichever thread the listener uses.
                activity.runOnUiThread {
                    showFollowSuccess(activity)
                }
            }

            override fun onFailed(errorCode: Int, msg: String) {
                activity.runOnUiThread {
                    showFollowFailedToast(activity)
                }
            }

        })
    }

    /**
     * Applies the same followed styling as bindItem and disables further taps. detailData's
     * hasFollowed is not changed here, so a later bindItem styles the button from the old value.
     */
    private fun showFollowSuccess(activity: FragmentActivity) {
        val toast = ReaderToast.makeTextWithMessage(activity, "关注成功", Toast.LENGTH_SHORT)
        toast.show()

        followStatus?.text = "已关注"
        followStatus?.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.disable_content, null))
        followStatus?.background = AppCompatResources.getDrawable(activity, R.drawable.bg_book_detail_author_unfollowed)
        followStatus?.isClickable = false
        followStatus?.isEnabled = false
    }


    /**
     * Only a toast is shown; errorCode and msg are ignored and the button stays enabled, so the
     * user can tap again.
     */
    private fun showFollowFailedToast(activity: FragmentActivity) {
        val toast = ReaderToast.makeTextWithMessage(activity, "关注失败", Toast.LENGTH_SHORT)
        toast.show()
    }


}
