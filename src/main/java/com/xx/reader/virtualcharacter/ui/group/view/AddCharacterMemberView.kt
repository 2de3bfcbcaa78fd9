/*
 * Keeps a list of group members and a horizontal row of item views in step. setMembers and
 * switchItem both end in rebuildViews, which redraws every entry and appends an add entry while
 * fewer than three are held. That add item is stored in members too and is stripped out on each
 * rebuild. Clicks on removable entries remove the member and rebuild the row before notifying
 * addMemberCallback.
 */
package com.xx.reader.virtualcharacter.ui.group.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.GroupMember
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader

class AddCharacterMemberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookLinearLayout(context, attrs) {

    companion object

    private val tag = AddCharacterMemberView::class.java.simpleName

    var addMemberCallback: AddMemberCallback? = null

    private val members = mutableListOf<GroupMember>()

    /**
     * Gives the characterId of the last removable (editable == 2) member, or null when there is
     * none; switchItem falls back to it when no id is passed.
     */
    private fun getLastEditableId() = members.filter { it.editable == 2 }.lastOrNull()?.characterId

    private fun addMemberView(member: GroupMember) {
        // The view is inflated without a parent, so its width, wrap-content height and right
        // margin come only from the params built below.
        val view =
            LayoutInflater.from(context).inflate(R.layout.vc_item_group_create_character, null)
        val layoutParams =
            LayoutParams(68.toDimensionInt(), LayoutParams.WRAP_CONTENT).apply { rightMargin = 12.toDimensionInt() }
        addView(view, layoutParams)

        val addNameTv = view.findViewById<TextView>(R.id.add_name_tv)
        val addAvatarIv = view.findViewById<ImageView>(R.id.add_avatar_iv)
        val deleteIv = view.findViewById<ImageView>(R.id.delete_iv)
        addNameTv.text = member.name

        // 1 marks the add entry, which shows a drawable and requests a search; 2 marks a removable
        // member with a delete icon; any other value is shown dimmed and gets no click handler.
        when (member.editable) {
            1 -> {
                YWImageLoader.loadImage(addAvatarIv, member.resId)
                deleteIv.visibility = View.GONE
                addNameTv.setTextColor(R.color.neutral_content.getColorFromRes(context))
                view.setOnClickListener { onSearchAddClick(it) }
                StatisticsBinder.bindStatistical(view, AppStaticButtonStat("add_from_search"))
            }
            2 -> {
                YWImageLoader.loadImage(addAvatarIv, member.avatar)
                deleteIv.visibility = View.VISIBLE
                addNameTv.setTextColor(R.color.neutral_content.getColorFromRes(context))
                view.setOnClickListener { onMemberDeselectClick(member, it) }
                StatisticsBinder.bindStatistical(view, AppStaticButtonStat("deselect"))
            }
            else -> {
                YWImageLoader.loadImage(addAvatarIv, member.avatar)
                deleteIv.visibility = View.GONE
                addNameTv.setTextColor(R.color.neutral_content_medium_p48.getColorFromRes(context))
            }
        }
    }

    private fun onSearchAddClick(view: View) {
        addMemberCallback?.onSearchAddRequested()
        EventTrackAgent.onClick(view)
    }

    private fun onMemberDeselectClick(character: GroupMember, view: View) {
        StatisticsBinder.trackClick(view)
        // The row is rebuilt before the callback runs, so the listener already sees the shortened
        // list.
        removeMember(character)
        addMemberCallback?.onMemberDeselected(character)
        EventTrackAgent.onClick(view)
    }

    private fun rebuildViews() {
        removeAllViews()
        members.removeAll { it.isAddItem() }
        members.forEach { addMemberView(it) }
        // With two members, for example, the row shows two entries plus the add entry; with three
        // members there is no add entry.
        if (members.size < 3) {
            // Trailing "search & add" entry
            val addItem = GroupMember(
                name = "搜索添加",
                resId = R.drawable.vc_icon_add_group_member,
                editable = 1
            )
            members.add(addItem)
            addMemberView(addItem)
        }
    }

    private fun removeMember(member: GroupMember) {
        members.remove(member)
        rebuildViews()
    }

    /**
     * Characters only: user entries are skipped, and members without a characterId are dropped.
     */
    fun getCharacterIdList() =
        members.filter { !it.isUser }.mapNotNull { it.characterId }

    fun hasTooFewCharacters() = getCharacterIdList().size < 2

    /**
     * 点击选择以后，更换选项
     */
    fun switchItem(lastId: String?, newItem: GroupMember) {
        Logger.i(
            "GroupCreate",
            "$tag switchItem lastId:$lastId newItem: ${newItem.name}"
        )
        val phantomId = lastId ?: getLastEditableId()

        if (lastId == null) {
            Logger.w(
                "GroupCreate",
                "$tag switchItem amend lastId:$phantomId"
            )
        }
        // Drops the replaced member and the add item. If phantomId is also null, every member with
        // a null characterId matches and is dropped too.
        val resultMembers = members.filter {
            !(it.characterId == phantomId || it.isAddItem())
        }
        @Suppress("UNCHECKED_CAST")
        (resultMembers as? MutableList<GroupMember>)?.add(newItem)

        setMembers(resultMembers)
    }

    fun setMembers(list: List<GroupMember>?) {
        // A null list leaves the current members and views untouched.
        if (list == null) return
        members.clear()
        members.addAll(list)
        rebuildViews()
    }
}
