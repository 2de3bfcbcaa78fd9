/*
 * Shows the selectable TTS voices in a two-column grid, with each group of voices headed by a
 * full-width tip row, and tracks which voice is selected. setVoiceData builds the rows and the
 * span rules, and convert binds each row by its view type. Clicks go through selectPosition, which
 * asks selectListener and, if it accepts, stores the selected type and rebinds every row. The
 * onDownload callbacks change the matching bean's cur, total and downloadState in place and then
 * refresh its row, so binding reads those fields afresh each time.
 */
package com.xx.reader.ttsplay

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.pageframe.adapter.base.BaseMultiItemQuickAdapter
import com.qq.reader.pageframe.adapter.base.BaseViewHolder
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.qq.reader.wxtts.sdk.YWVoiceType
import com.xx.reader.R
import com.ixlefen.baseutil.JsonUtilKt as jsonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.ting.tts.voice.OfflineVoiceType

/**
 * recyclerView is used only to install the grid layout manager. selectListener answers whether a
 * voice may become selected; with a null listener no click ever selects.
 */
class VoiceTypeAdapter(
    recyclerView: RecyclerView,
    private val selectListener: ((XxVoiceDownloadBean) -> Boolean)?
) : BaseMultiItemQuickAdapter<XxVoiceDownloadBase, BaseViewHolder>(null) {

    companion object

    private val dataList = mutableListOf<XxVoiceDownloadBase>()
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Highlighting is decided by voice type, not by position, so a voice stays highlighted across
     * rebinds; null highlights nothing.
     */
    private var selectedVoiceType: Int? = null
    private var selectedPosition: Int? = null
    /**
     * Set once a click passes selectPosition's range and repeat checks, even when the row is a tip
     * or the listener refuses; onDownloadSuccess compares against it.
     */
    private var lastClickedPosition: Int? = null
    init {
        addItemType(0, R.layout.item_voice_type_tip)
        addItemType(1, R.layout.item_voice_type_online)
        addItemType(2, R.layout.item_voice_type_offline)
        // Two spans per row; setVoiceData later makes tip rows take both spans.
        gridLayoutManager = GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = gridLayoutManager
        setOnItemClickListener { adapter, view, position ->
            selectPosition(position)
        }
    }

    private fun bindTip(helper: BaseViewHolder, bean: XxVoiceDownloadTip) {
        helper.setText(R.id.item_voice_tip, bean.tip)
    }

    private fun bindOfflineVoice(helper: BaseViewHolder, bean: XxVoiceDownloadBean) {
        val title = helper.getView<TextView>(R.id.item_voice_name)
        val subTitle = helper.getView<TextView>(R.id.item_voice_desc)
        val kind = YWVoiceType.getVoiceKind(bean.voice.type)
        // kind 2: multi-role reading voice
        if(kind == 2) {
            title.text = YWResUtil.getString2(mContext, R.string.tts_multi_read)
            subTitle.visibility = View.VISIBLE
            subTitle.text = YWResUtil.getString2(mContext, R.string.tts_multi_read_desc)
            val filedMap = HashMap<String, String>()
            filedMap["speaker"] = bean.voice.name
            StatisticsBinder.bindStatistical(
                helper.itemView,
                AppStaticButtonStat(
                    "option",
                    jsonUtil.toJson(filedMap)
                )
            )
        } else {
            title.text = bean.voice.name
            subTitle.visibility = View.GONE

        }
        // Same selection styling as bindOnlineVoice: a primary-colored name, an outlined
        // background and a checked box.
        val isSelected = selectedVoiceType != null && bean.voice.type == selectedVoiceType
        helper.setTextColor(R.id.item_voice_name, getItemNameColor(isSelected))
        helper.getView<View?>(R.id.item_voice_root)?.background = createItemBackground(isSelected)
        helper.setChecked(R.id.item_voice_check, isSelected)
    }

    private fun bindOnlineVoice(helper: BaseViewHolder, bean: XxVoiceDownloadBean) {
        helper.setText(R.id.item_voice_name, bean.voice.name)
        val progressText = helper.getView<TextView>(R.id.item_voice_size)
        val progressBar = helper.getView<ProgressBar>(R.id.item_voice_dl_progress)
        // downloadState drives the size label and the bar. 0 and 3 show the formatted total with
        // an empty bar, and 1 shows the downloading text with a percentage. Any other value,
        // including 2 set by onDownloadSuccess, clears the label.
        when (bean.downloadState) {
            0 -> {
                progressText.text = formatSize(bean.total)
                progressBar.progress = 0
            }

            1 -> {
                progressText.text = YWResUtil.getString2(mContext, R.string.tts_res_download_ing)
                // Percentage from cur and total, capped at 100: cur 512 of total 2048 gives 51200
                // / 2048 = 25. With total 0 and cur above 0 the float quotient is infinite and is
                // capped to 100.
                progressBar.progress = ((bean.cur * 100).toFloat() / bean.total).toInt().coerceAtMost(100)
            }

            3 -> {
                progressText.text = formatSize(bean.total)
                progressBar.progress = 0
            }

            else -> {
                progressText.text = ""
                progressBar.progress = 0
            }
        }
        val isSelected = selectedVoiceType != null && bean.voice.type == selectedVoiceType
        helper.setTextColor(R.id.item_voice_name, getItemNameColor(isSelected))
        helper.getView<View?>(R.id.item_voice_root)?.background = createItemBackground(isSelected)
        helper.setChecked(R.id.item_voice_check, isSelected)
    }

    /**
     * Both states share the background color and 8dp corners; only the selected state adds a 1.5dp
     * stroke in the primary color.
     */
    private fun createItemBackground(isSelected: Boolean): GradientDrawable {
        val backgroundColor = YWResUtil.getColor(mContext, R.color.reader_basic_background)
        return if(isSelected) {
            val strokeColor = YWResUtil.getColor(mContext, R.color.primary_content)
            val strokeWidth = YWResUtil.getDimension2(mContext, R.dimen.common_dp_1_5).toInt()
            val radius = YWResUtil.getDimension2(mContext, R.dimen.common_dp_8).toInt()
            ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(backgroundColor)
                .setCornerRadius(radius)
                .setStrokeColor(strokeColor)
                .setStrokeWidth(strokeWidth)
                .build()
        } else {
            val radius = YWResUtil.getDimension2(mContext, R.dimen.common_dp_8).toInt()
            ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(backgroundColor)
                .setCornerRadius(radius)
                .build()
        }
    }

    private fun getItemNameColor(isSelected: Boolean) = if(isSelected) {
        YWResUtil.getColor(mContext, R.color.primary_content)
    } else {
        YWResUtil.getColor(mContext, R.color.neutral_content)
    }

    override fun convert(helper: BaseViewHolder, item: XxVoiceDownloadBase) {
        // Casts the item to match the holder's view type; a view type other than 0, 1 or 2 leaves
        // the row unbound.
        when (helper.itemViewType) {
            0 -> {
                bindTip(helper, item as XxVoiceDownloadTip)
            }
            1 -> {
                bindOfflineVoice(helper, item as XxVoiceDownloadBean)
            }
            2 -> {
                bindOnlineVoice(helper, item as XxVoiceDownloadBean)
            }
        }
    }

    /**
     * Rebuilds all rows from list. The group whose types YWVoiceType.isNegativeVoiceType rejects
     * comes first, and the accepted group comes second, each behind its own tip; a null or empty
     * list yields no rows. currentType becomes the highlighted voice while the stored position is
     * cleared, so the next click on any row passes selectPosition's repeat check.
     */
    fun setVoiceData(list: List<XxVoiceDownloadBean>?, currentType: Int?) {
        dataList.clear()
        selectedVoiceType = currentType
        selectedPosition = null
        if (list != null) {
            val onlineVoices = mutableListOf<XxVoiceDownloadBean>()
            val offlineVoices = mutableListOf<XxVoiceDownloadBean>()
            for (item in list) {
                if (YWVoiceType.isNegativeVoiceType(item.voice.type)) {
                    offlineVoices.add(item)
                } else {
                    onlineVoices.add(item)
                }
            }
            if (onlineVoices.isNotEmpty()) {
                dataList.add(XxVoiceDownloadTip("在线 Al 高品质朗读"))
                dataList.addAll(onlineVoices)
            }
            if (offlineVoices.isNotEmpty()) {
                dataList.add(XxVoiceDownloadTip("本地语音包，播放免流量"))
                dataList.addAll(offlineVoices)
            }
        }
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Tip rows span both columns and voice rows one; positions outside dataList fall
                // back to one span. Example: tip, voice, voice, tip, voice lays the first two
                // voices side by side on the second row.
                return if(position in 0..<dataList.size && dataList[position].isTip()) 2 else 1
            }
        }
        setNewData(dataList)
    }

    /**
     * 下载状态监听
     */
    fun onDownloadStart(voice: OfflineVoiceType) {
        var index: Int? = null
        // Updates every bean with this voice type; index keeps the last match, and only that row
        // is refreshed.
        this@VoiceTypeAdapter.data.forEachIndexed { i, item ->
            if(item is XxVoiceDownloadBean && item.voice.type == voice.type) {
                item.cur = 0
                item.downloadState = 1
                index = i
            }
        }
        index?.let {
            notifyItemChanged(it)
        }
    }

    fun onDownloadProgress(voice: OfflineVoiceType, cur: Long, total: Long) {
        var index: Int? = null
        // Same lookup as onDownloadStart; it also records the latest total, which the bar and the
        // size label then use.
        this@VoiceTypeAdapter.data.forEachIndexed { i, item ->
            if(item is XxVoiceDownloadBean && item.voice.type == voice.type) {
                item.cur = cur
                item.total = total
                item.downloadState = 1
                index = i
            }
        }
        index?.let {
            notifyItemChanged(it)
        }
    }

    fun onDownloadSuccess(voice: OfflineVoiceType) {
        var index: Int? = null
        this@VoiceTypeAdapter.data.forEachIndexed { i, item ->
            if(item is XxVoiceDownloadBean && item.voice.type == voice.type) {
                item.cur = 0
                item.downloadState = 2
                index = i
            }
        }
        index?.let {
            // If the finished voice is the row last clicked, selectPosition offers it to
            // selectListener again and selects it if accepted; otherwise the row just rebinds. The
            // re-offer passes only while selectedPosition differs from that row.
            if(lastClickedPosition == null || it != lastClickedPosition) {
                notifyItemChanged(it)
            } else {
                selectPosition(it)
            }
        }
    }

    fun onDownloadFailed(voice: OfflineVoiceType) {
        // Without a context it returns before the toast and before resetting any bean, so the row
        // stays in its downloading state.
        val context = mContext ?: return
        ReaderToast.makeTextWithMessage(
            context,
            YWResUtil.getString2(context, R.string.tts_res_download_failure),
            0
        ).show()
        var index: Int? = null
        this@VoiceTypeAdapter.data.forEachIndexed { i, item ->
            if(item is XxVoiceDownloadBean && item.voice.type == voice.type) {
                item.cur = 0
                // State 0 makes the row show its size again with an empty bar.
                item.downloadState = 0
                index = i
            }
        }
        index?.let {
            notifyItemChanged(it)
        }
    }

    private fun selectPosition(position: Int): Boolean {
        // Rejects positions outside the data and the position already selected, so clicking the
        // selected row again does nothing.
        if(position !in 0 until data.size || selectedPosition == position) {
            return false
        }
        lastClickedPosition = position
        val item = data[position]
        if (item !is XxVoiceDownloadBean) {
            return false
        }
        // A null listener or a false answer leaves the selection untouched and returns false. True
        // stores the position and type and rebinds every row, which also clears the old highlight.
        return selectListener?.invoke(item)?.also {
            if(it) {
                selectedPosition = position
                selectedVoiceType = item.voice.type
                notifyDataSetChanged()
            }
        } ?: false
    }


    /**
     * Picks the first unit the size falls below and prints one decimal: 1536 gives "1.5K" and
     * 3145728 gives "3.0M". Zero or negative sizes give an empty string.
     */
    private fun formatSize(size: Long): String {
        var result = ""
        if(size > 0) {
            if (size < 1024) {
                result = String.format("%.1f", size.toFloat()) + "B"
            } else if (size < (1024 * 1024)) {
                result = String.format("%.1f", size.toFloat() / 1024) + "K"
            } else if (size < 1024 * 1024 * 1024) {
                result = String.format("%.1f", size.toFloat() / (1024 * 1024)) + "M"
            } else {
                result = String.format("%.1f", size.toFloat() / (1024 * 1024 * 1024)) + "G"
            }
        }
        return result
    }

}
