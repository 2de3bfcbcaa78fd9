/*
 * Shows a preview of a saved chat memory. The view inflates its own layout and chooses the bottom
 * mask gradient once, in init, from the night mode current at that time. setData stores the bean,
 * clears the old adapter and count text, and then calls updatePreview. updatePreview fills in the
 * total message count and a non-scrolling list of at most the first four messages.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.virtualcharacter.ChatMemoryPreviewAdapter
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SaveMemoryBean
import com.ixlefen.baseutil.YWResUtil

class ChatMemoryPreviewView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : HookFrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ChatMemoryPreviewView"
    }

    private var rvMemoryPreview: RecyclerView? = null
    private var tvMemoryPreviewCount: TextView? = null
    private var mMemoryBean: SaveMemoryBean? = null
    /**
     * A gradient drawable is laid over the bottom of the list, and its colors match the day or
     * night background.
     */
    private var bottom_mask: View? = null

    init {
        inflate(context, R.layout.vc_role_chat_memory_preview_layout, this)
        initView()
    }

    private fun initView() {
        rvMemoryPreview = findViewById<RecyclerView?>(R.id.rv_memory_preview)
        tvMemoryPreviewCount = findViewById<TextView?>(R.id.tv_memory_preview_count)
        bottom_mask = findViewById(R.id.view_memory_bottom_mask)
        // Night mode is checked only here, so a view created before the mode changes keeps the old
        // mask.
        if (NightModeUtil.isDarkMode()) {
            bottom_mask?.background = YWResUtil.getDrawable2(context, R.drawable.bg_transparent_04004c_vertical)
        } else {
            bottom_mask?.background = YWResUtil.getDrawable2(context, R.drawable.bg_transparent_f8f5ff_vertical)
        }
    }

    /**
     * Returns early, leaving the cleared state from setData, when there is no bean or the list
     * view was not found in the layout.
     */
    private fun updatePreview() {
        // 检查必要条件
        if (mMemoryBean == null || rvMemoryPreview == null) {
            Logger.i(TAG, "mMemoryBean == null || rvMemoryPreview == null return")
            return
        }

        // 获取消息列表
        val messages = mMemoryBean!!.messages
        // Null messages leave the preview empty, as cleared by setData.
        if (messages != null) {
            // The count uses the full list size even though at most four messages are displayed.
            val totalMessages = messages.size
            // 更新顶部消息计数文本
            if (tvMemoryPreviewCount != null) {
                tvMemoryPreviewCount?.text = "共${totalMessages}条"
            }

            // 设置RecyclerView的布局管理器和适配器
            rvMemoryPreview?.layoutManager = object : LinearLayoutManager(context) {
                // Vertical scrolling is turned off for the list, so it lays out its rows without
                // scrolling them itself.
                override fun canScrollVertically(): Boolean = false
            }
            // 最多展示前 4 条
            var mList = messages
            // For example, with 7 messages the count reads 7, and a new list holding indices 0 to
            // 3 is passed to the adapter; with 4 or fewer, the original list is used as is.
            if (messages.size > 4) {
                mList = ArrayList()
                for (i in 0 until 4) {
                    mList.add(messages[i])
                }
            }
            val adapter = ChatMemoryPreviewAdapter(context, mList)
            rvMemoryPreview?.adapter = adapter

        }


    }

    /**
     * Clearing the adapter and count before updatePreview means a null bean or null messages
     * leaves an empty preview instead of the previous memory.
     */
    fun setData(bean: SaveMemoryBean?, totalMessages: Int = 4) {
        mMemoryBean = bean
        rvMemoryPreview?.adapter = null
        tvMemoryPreviewCount?.text = ""
        updatePreview()
    }

    /**
     * The shorter constructors pass 0 as the style attribute, and a null attribute set as well, to
     * the primary constructor, so init runs the same way for each.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)
}
