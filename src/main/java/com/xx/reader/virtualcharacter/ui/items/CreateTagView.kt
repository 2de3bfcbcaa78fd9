/*
 * Shows the tag section of a character-creation form: a title, an edit button, and a flex layout
 * that holds either one add button or one chip per selected tag. Both buttons open
 * CreateCharacterTagDialogFragment with this view as its listener. The chosen tags come back
 * through onTagsSelected into setTags, which replaces the stored list, fades the title and
 * rebuilds the chips. characterId, set by the caller, is passed to the dialog and attached to
 * edit-button statistics.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.create.fragment.CreateCharacterTagDialogFragment
import com.xx.reader.virtualcharacter.ui.create.model.bean.TagInfo
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.ext.findFragmentActivity
import com.ixlefen.baseutil.toDimensionInt
import kotlin.math.abs

/**
 * 创建角色-设置标签
 */
class CreateTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    HookConstraintLayout(context, attrs),
    CreateCharacterTagDialogFragment.CallBackTagListListener {

    /**
     * Null until setCharacterId is called; until then the dialog receives null and statistics
     * leave out character_id.
     */
    private var characterId: Long? = null
    private val logTag = CreateTagView::class.java.simpleName
    private val tagList = mutableListOf<TagInfo>()
    /**
     * Add-button width is the screen width minus two 16-unit margins and two 8-unit gaps, split in
     * three; if those convert to 48 and 24 px on a 1080 px screen, (1080 − 96 − 48) / 3 = 312.
     */
    private val tagWidth: Int = ((YWDeviceUtil.getScreenWidth() - 16.toDimensionInt() * 2) - 8.toDimensionInt() * 2) / 3

    private var tagTitleView: TextView? = null
    private var editTagView: TextView? = null
    private var tagFlexLayout: FlexboxLayout? = null

    init {
        inflate(context, R.layout.vc_create_tag, this)

        tagTitleView = findViewById(R.id.tag_title_tv)
        editTagView = findViewById(R.id.edit_tag_tv)
        tagFlexLayout = findViewById(R.id.tag_flex)
        editTagView?.setOnClickListener {
            showTagDialog()
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(editTagView,
            object : AppStaticButtonStat("edit_tag") {
                // Runs when the event is collected, so an id set after init is still included.
                override fun collect(data: DataSet?) {
                    super.collect(data)
                    characterId?.let {
                        data?.put("character_id", it.toString())
                    }
                }
            })
    }

    private fun fadeView(view: View?, targetAlpha: Float, duration: Long = 300L) {
        if (view == null) return
        // Skips the call when alpha is already within 0.01 of the target, so repeated setTags
        // calls don't restart the animation.
        if (abs(view.alpha - targetAlpha) <= 0.01f) return
        view.animate().alpha(targetAlpha).setDuration(duration).start()
    }

    private fun refreshTagViews() {
        // Every call rebuilds all chips from scratch out of tagList.
        tagFlexLayout?.removeAllViews()

        if (tagList.isEmpty()) {
            // 显示添加按钮
            val addTagView =
                LayoutInflater.from(context).inflate(R.layout.vc_create_item_tag, tagFlexLayout, false) as? TextView
            addTagView?.apply {
                // Only the add button gets the fixed width; tag chips keep whatever width their
                // layout gives them.
                layoutParams.width = tagWidth
                tagFlexLayout?.addView(this)
                text = "+ 添加"
                setOnClickListener {
                    showTagDialog()
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bindStatistical(this, AppStaticButtonStat("add_tag"))
            }
        } else {
            // 显示标签列表
            for (tag in tagList) {
                val tagView =
                    LayoutInflater.from(context).inflate(R.layout.vc_create_item_tag, tagFlexLayout, false) as? TextView
                tagView?.apply {
                    tagFlexLayout?.addView(this)
                    text = tag.tagName
                }
            }
        }
    }

    private fun showTagDialog() {
        // Does nothing when the context yields no FragmentActivity.
        findFragmentActivity(context)?.let {
            it.supportFragmentManager?.let { manager ->
                CreateCharacterTagDialogFragment
                    .newInstance(this, characterId?.toString(), tagList)
                    .show(manager, "CreateCharacterTagDialog")
            }
        }
    }

    override fun onTagsSelected(tagList: List<TagInfo>) {
        setTags(tagList)
    }

    /**
     * Returns the live backing list, so later setTags calls change what the caller holds.
     */
    fun getTagList(): List<TagInfo> {
        return tagList
    }

    fun setTags(list: List<TagInfo>? = null) {
        // Null or empty hides the edit button, dims the title to 0.5 and leaves only the add
        // button.
        if (list.isNullOrEmpty()) {
            editTagView?.visibility = View.GONE
            fadeView(tagTitleView, 0.5f)
            tagList.clear()
        } else {
            editTagView?.visibility = View.VISIBLE
            fadeView(tagTitleView, 0.7f)
            // Covers the case where list is tagList itself, for example from getTagList: clearing
            // first would empty both. Equal contents also skip the copy.
            if (tagList != list) {
                tagList.clear()
                tagList.addAll(list)
            }
        }
        refreshTagViews()
    }

    fun setCharacterId(characterId: Long) {
        this.characterId = characterId
    }

    fun setTagTitle(maxCount: Int) {
        tagTitleView?.text = "标签 (最多添加${maxCount}个)"
    }
}
