/*
 * Dialog fragment that shows one matched book, using a MatchCase that newInstance stores in the
 * arguments. onCreateView sizes the window and looks up the views. onViewCreated then reads the
 * arguments and calls initView, so the views exist before they are filled. initView shows the
 * cover and the title or alias, binds a statistics tag to the root view and sets two click
 * handlers. Tapping the card opens the reader for the bid found in the match's qurl, reports the
 * alias and closes the dialog; the close icon only closes it.
 */
package com.qq.reader.activity

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.tencent.rdelivery.util.Logger
import com.xx.reader.R
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.model.SearchSuggestionResponse
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

/**
 * desc： 弹框展示匹配到的书籍封面、书名和别名。
 */
class KOLClipContentDialog : BaseUbtDialogFragment() {
    private val TAG = "KOLClipContentDialog"
    private var xxRootView: ConstraintLayout? = null
    private var ivBookCover: ImageView? = null
    private var tvBookName: TextView? = null
    private var tvBookAlias: TextView? = null
    private var tvReadNow: TextView? = null
    private var ivCloseKolDialog: ImageView? = null
    private var channel = ""
    private var mMatchCase: SearchSuggestionResponse.MatchCase? = null

    /**
     * Builds the statistics JSON from the current match and channel. With org.json, putting a null
     * value removes the key, so a match with no alias produces JSON with no "kol" entry.
     */
    private fun getX5String(): String {
        val x5 = JSONObject()
        x5.put("kol", mMatchCase?.alias)
        x5.put("bid", mMatchCase?.id)
        x5.put("bidname", mMatchCase?.title)
        x5.put("qudaoid", channel)
        return x5.toString()
    }

    private fun initView() {
        mMatchCase?.apply {
            // A null id requests the cover for bid 0.
            val url = UniteCover.getMatchIconUrlByBid(id?.toLong() ?: 0L)
            YWImageLoader.loadImage(ivBookCover, url)
            // With an alias, the alias is the headline, the real title appears below it and the
            // stats tag is "kol". Without one, the title stands alone, the alias row is hidden and
            // the tag is "bid".
            if (!alias.isNullOrEmpty()) {
                tvBookName?.setText(alias)
                tvBookAlias?.visibility = View.VISIBLE
                tvBookAlias?.text = "书名：${title}"
                StatisticsBinder.bindStatistical(
                    xxRootView,
                    AppStaticButtonStat(
                        "kol",
                        getX5String()
                    )
                )
            } else {
                tvBookName?.setText(title)
                tvBookAlias?.visibility = View.GONE
                StatisticsBinder.bindStatistical(
                    xxRootView,
                    AppStaticButtonStat(
                        "bid",
                        getX5String()
                    )
                )
            }
            xxRootView?.setOnClickListener { v ->
                val qurl = qurl
                Logger.i(TAG, "qurl = $qurl")
                if (!qurl.isNullOrEmpty()) {
                    val intent = Uri.parse(qurl)
                    val bid = intent.getQueryParameter("bid")
                    val bidUrl = "unitexxreader://nativepage/client/readepage?bid=$bid"
                    try {
                        URLCenter.excuteURL(activity, bidUrl)
                    } catch (e: Exception) {
                        Logger.i(TAG, "跳转失败，${e.message}")
                    }
                }
                // The keyword is uploaded only for alias matches.
                if (!alias.isNullOrEmpty()) {
                    SearchUtil.uploadKeyword("kol", alias)
                }
                dismiss()
                EventTrackAgent.onClick(v)
            }
        }
        ivCloseKolDialog?.setOnClickListener { v ->
            /* 直接关闭弹框 */
            dismiss()
            EventTrackAgent.onClick(v)
        }
    }

    /**
     * Adds the page id and x2 fields to the statistics set gathered by the base dialog.
     */
    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "cut_page");
        dataSet?.put("x2", "1")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Gives the window a transparent background, full width and height that wraps the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.attributes?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = it
        }
        val rootView = inflater.inflate(R.layout.dialog_kol_clip_content, container, false)
        xxRootView = rootView.findViewById(R.id.xx_root_view)
        ivBookCover = rootView.findViewById(R.id.xx_iv_book_cover)
        tvBookName = rootView.findViewById(R.id.xx_tv_book_name)
        tvBookAlias = rootView.findViewById(R.id.xx_tv_book_alias)
        tvReadNow = rootView.findViewById(R.id.xx_tv_read_now)
        ivCloseKolDialog = rootView.findViewById(R.id.iv_close_kol_dialog)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast gives null for a missing or wrongly typed argument, and the dialog then
        // closes before initView touches it.
        mMatchCase =
            arguments?.getSerializable(MATCH_CASE_BOOK) as? SearchSuggestionResponse.MatchCase
        if (mMatchCase == null) {
            dismiss()
            return
        }
        // A missing or null channel becomes an empty string.
        channel = arguments?.getString(MATCH_CASE_BOOK_CHANNEL) ?: ""
        initView()
    }

    companion object {
        private const val MATCH_CASE_BOOK = "match_case_book"
        private const val MATCH_CASE_BOOK_CHANNEL = "match_case_book_channel" // 数据上报使用

        /**
         * The channel is stored as a Serializable but read back with getString in onViewCreated,
         * which works because the stored value is a String.
         */
        @JvmStatic
        fun newInstance(
            matchCase: SearchSuggestionResponse.MatchCase,
            channel: String?
        ) = KOLClipContentDialog().apply {
            arguments = Bundle().apply {
                putSerializable(MATCH_CASE_BOOK, matchCase) // 数据的关联
                putSerializable(MATCH_CASE_BOOK_CHANNEL, channel) // 数据的关联
            }
        }
    }

}
