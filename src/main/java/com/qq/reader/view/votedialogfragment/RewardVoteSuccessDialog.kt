/*
 * Shows a bottom-anchored dialog after a reward vote, built from a Param that carries the host
 * activity, the texts, an optional background, an animation or image URL, a layout style and a
 * share switch. The init block inflates the layout and sets the window's dim, height and gravity.
 * initViews then fills the views, each one looked up through findViewCached, which keeps every
 * found view by id in viewCache. The media area holds either a PAG animation, downloaded through
 * PagDownloadUtil and observed on the activity's lifecycle, or a plain image loaded by
 * YWImageLoader. Tapping the root or the close icon dismisses the dialog, and the share button,
 * when shown, sets a result on activity and finishes it.
 */
package com.qq.reader.view.votedialogfragment

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.qq.reader.common.Init
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.pag.PagDownloadEntity
import com.qq.reader.common.pag.PagDownloadParam
import com.qq.reader.common.pag.PagDownloadUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.BaseDialog
import com.xx.reader.R
import com.xx.reader.widget.HanYiTextView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader
import kotlinx.android.extensions.LayoutContainer
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * Class RewardVoteSuccessDialog
 */
class RewardVoteSuccessDialog(private val param: Param): BaseDialog(), LayoutContainer {

    /**
     * This is the window's decor view, used as the root for view lookups. When the dialog has no
     * window it is null, and findViewCached then returns null.
     */
    override val containerView: View?
        get() = dialog.window?.decorView

    class Param(
        val activity: ComponentActivity,
        val content: String?,
        val subtitle: String?,
        val author: String?,
        val bid: String?,
        val background: Drawable?,
        val pagUrl: String?,
        val style: Int?,
        val showShare: Int?,
        val roleId: String?
    )

    /**
     * Keyed by view id, in insertion order; an entry is added only when a lookup finds a view.
     */
    private val viewCache = linkedMapOf<Int, View>()

    init {
        initDialog(param.activity, null, R.layout.dialog_reward_vote_suc_container, 0, true)
        /**
         * With no background, the window dims behind at 0.8. With a background, the
         * FLAG_DIM_BEHIND bit is cleared by and-ing with its inverse, so flags 0x3 become 0x1 and
         * all other bits stay as they were.
         */
        dialog.window?.apply {
            if (param.background == null) {
                setDimAmount(0.8f)
            }
            else {
                attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
            // The height is taken as CommonConstant.c, and the window sits at the bottom edge.
            attributes.height = CommonConstant.c
            attributes.gravity = Gravity.BOTTOM
        }
        /**
         * This must come after initDialog and the window setup, since every lookup goes through
         * the dialog window.
         */
        initViews()
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class AuthorThanksType {
        companion object
    }

    /**
     * Returns null for a null parent, and also when the parent already has children: those are
     * removed and no PAGView is added, so initPagView stops there. If creating or adding the view
     * throws, the error is logged and whatever was created, possibly null, is returned.
     */
    private fun addPagView(parent: ViewGroup?): PAGView? {
        if (parent == null) return null
        if (parent.childCount > 0) {
            parent.removeAllViews()
            return null
        }

        var pagView: PAGView? = null
        try {
            pagView = PAGView(param.activity)
            pagView.layoutParams = ViewGroup.LayoutParams(-1, -1)
            parent.addView(pagView)
        } catch (e: Exception) {
            Logger.e("RewardVoteSuccessDialog", "PAG view add error e: ${e.message}")
        }

        return pagView
    }

    /**
     * A null or blank URL leaves the media area empty. A value starting with "pag" takes the PAG
     * path, with any Throwable logged. Anything else is loaded as an image that fills
     * imgContainer.
     */
    private fun initContent() {
        val pagUrl = param.pagUrl
        pagUrl ?: return
        if (pagUrl.isBlank()) {
            return
        }
        if (pagUrl.startsWith("pag")) {
            try {
                initPagView(pagUrl)
            }
            catch (t: Throwable) {
                Logger.e("RewardVoteSuccessDialog", "initPagView failure")
                t.printStackTrace()
            }
        }
        else {
            val image = HookImageView(param.activity)
            (findViewCached(R.id.imgContainer) as FrameLayout).addView(image, -1, -1)
            YWImageLoader.displayImageSized(image, pagUrl)
        }
    }

    private fun initPagView(pagUrl: String) {
        Logger.i("RewardVoteSuccessDialog", "initPagView | entrance", true)
        val view = addPagView(findViewCached(R.id.imgContainer) as FrameLayout?)
        if (view == null) {
            return
        }
        Logger.i("RewardVoteSuccessDialog", "initPagView | start download", true)
        val liveData = PagDownloadUtil.download(PagDownloadParam(pagUrl))
        // The observer removes itself on its first value, so only one download result is handled.
        // Being bound to the activity's lifecycle, it is called only while the activity is started
        // and is dropped once the activity is destroyed. A failed download leaves the empty
        // PAGView in place.
        liveData.observe(param.activity, object: Observer<PagDownloadEntity> {
            override fun onChanged(pagDownload: PagDownloadEntity) {
                liveData.removeObserver(this)
                Logger.i("RewardVoteSuccessDialog", "initPagView |  PagDownloadEntity $pagDownload", true)
                if (!pagDownload.isSuccess) {
                    return
                }
                view.setComposition(PAGFile.Load(pagDownload.filePath))
                view.setRepeatCount(-1)
                view.play()
            }
        })
    }

    private fun initViews() {
        initContent()

        // A null background clears the root's background as well.
        val background = param.background
        (findViewCached(R.id.clRoot) as ConstraintLayout).background = background

        (findViewCached(R.id.tvLine1) as TextView).text = buildTitleText("To", "${LoginManager.getLoginUser().userName}:", param.content ?: "")

        (findViewCached(R.id.tvLine2) as TextView).text = param.subtitle ?: ""

        (findViewCached(R.id.tvAuthor) as HanYiTextView).text = "—${param.author ?: ""}"
        // Style 1 gets a 300dp square media area; any other value, null included, gets 140dp.
        when (param.style) {
            1 -> {
                (findViewCached(R.id.imgContainer) as FrameLayout).layoutParams.width = YWCommonUtil.dpToPx(300f)
                (findViewCached(R.id.imgContainer) as FrameLayout).layoutParams.height = YWCommonUtil.dpToPx(300f)
            }
            else -> {
                (findViewCached(R.id.imgContainer) as FrameLayout).layoutParams.width = YWCommonUtil.dpToPx(140f)
                (findViewCached(R.id.imgContainer) as FrameLayout).layoutParams.height = YWCommonUtil.dpToPx(140f)
            }
        }
        // showShare 0 hides the share button. Any other value, null included, shows it only when
        // roleId is non-empty; otherwise its visibility stays as the layout sets it.
        when (param.showShare) {
            0 -> {
                // 不显示分享
                (findViewCached(R.id.reward_dialog_first_share) as TextView).visibility = View.GONE
            }
            else -> {
                // 显示分享
                if (!TextUtils.isEmpty(param.roleId)) {
                    (findViewCached(R.id.reward_dialog_first_share) as TextView).visibility = View.VISIBLE
                    (findViewCached(R.id.reward_dialog_first_share) as TextView).apply {
                        StatisticsBinder.bindStatistical(this) { set ->
                            onShareStat(set)
                        }
                        setOnClickListener { view ->
                            onShareClick(view)
                        }
                    }
                }
            }
        }

        (findViewCached(R.id.clRoot) as ConstraintLayout).setOnClickListener { view ->
            onRootClick(view)
        }
        (findViewCached(R.id.ivClose) as AppCompatImageView).setOnClickListener { view ->
            onCloseClick(view)
        }
    }

    /**
     * x5 holds the JSON from buildStatJson, for example {"bid":"123","role_id":"7"}.
     */
    private fun onShareStat(set: DataSet) {
        set.put("x5", buildStatJson(param.bid, param.roleId))
        set.put("x2", "3")
        set.put("pdid", "give_gift_role_first_window")
        set.put("did", "share")
        set.put("dt", "button")
    }

    /**
     * Sets result 18 on activity and finishes it, and then tracks the click.
     */
    private fun onShareClick(view: View) {
        activity.setResult(18)
        activity.finish()
        EventTrackAgent.onClick(view)
    }
    private fun onRootClick(view: View) {
        dismiss()
        EventTrackAgent.onClick(view)
    }
    private fun onCloseClick(view: View) {
        dismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * Only the prefix and the user name are colored. For example, "To" + "reader:" + "Thanks"
     * gives a 15-character string whose green span covers indices 0 to 9, which is "Toreader:".
     */
    fun buildTitleText(
        prefix: String,
        userName: String,
        content: String
    ): CharSequence {
        val buffer = SpannableString(prefix + userName + content)
        val senderNameLen = prefix.length + userName.length
        buffer.setSpan(
                ForegroundColorSpan(
                        ResourcesCompat.getColor(
                                Init.b.resources,
                                com.xx.pay.R.color.common_color_green300,
                                null
                        )
                ), 0, senderNameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return buffer
    }

    /**
     * If bid or roleId is null, that key is left out, because JSONObject.put with a null value
     * removes the mapping.
     */
    fun buildStatJson(bid: String?, roleId: String?): String? {
        val x5Json = JSONObject()
        try {
            x5Json.put("bid", bid)
            x5Json.put("role_id", roleId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val x5 = x5Json.toString()
        return x5
    }

    /**
     * The first request for an id searches containerView and caches the result. When the view or
     * the window is missing, the non-local return yields null and nothing is stored, so the next
     * call searches again.
     */
    fun findViewCached(resourceId: Int): View? {
        return viewCache.getOrPut(resourceId){
            containerView?.findViewById(resourceId) ?: return null
        }
    }

}
