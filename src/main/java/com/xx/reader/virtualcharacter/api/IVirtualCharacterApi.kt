/*
 * Declares the virtual-character feature's entry points as an ARouter IProvider, so callers can
 * get an implementation through ARouter's provider lookup. The methods open screens or dialogs
 * from an Activity or Context the caller supplies. Other methods start operations whose results
 * arrive through ICommonCallback, IInitChatRoomCallback, IMemoryDetailCallback or
 * IInspirationSelectCallback. Nearly every parameter is nullable, so implementations must handle
 * null ids and activities.
 */
package com.xx.reader.virtualcharacter.api

import android.app.Activity
import android.app.Dialog
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider
import com.xx.reader.virtualcharacter.bean.Choice
import com.xx.reader.virtualcharacter.bean.IslandAgreementBean
import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean

interface IVirtualCharacterApi  : IProvider {
    fun isVirtualCharacterEnabled(): Boolean

    fun openVirtualCharacterHome(activity: Activity?)

    fun openCharacterEditor(
        activity: Activity?,
        characterId: String?,
        creationId: Long?,
        useLessRepeat: Boolean?,
        sayLatestStartPos: Long?,
        pickUpTurnId: String?,
        choices: List<Choice>?,
        callback: IChangeWordCallback?,
    )

    fun startSetMyImage(activity: Activity, fromType: Int, originRoomId: Int?, originPos: Int, originPath: String?,)

    /**
     * Unlike most methods here, both the room id and the callback are non-null.
     */
    fun loadMemoryDetail(roomId: String, callback: IMemoryDetailCallback)

    fun openCreateRoom(
        activity: Activity?,
        roomId: String?,
        customStoryPos: Long?,
        lastTurnPos: Boolean?,
        preMessage: String?,
        npcStoryPos: Long?,
        choices: List<Choice>?,
        content: String?,
    )

    /**
     * preMessages is typed as ArrayList, so callers must pass that concrete type rather than any
     * List. Its items are the same MemoryItem type that ChatMemoryPreviewAdapter displays.
     */
    fun openChatRoom(
        context: Context?,
        originType: String?,
        sources: List<XxChatCharacterBean>?,
        initType: Int,
        roomId: String?,
        initSelectIndex: Int?,
        preMessages: ArrayList<UploadMemoryBean.MemoryItem>?,
    )

    /**
     * Returns a nullable Dialog, so callers must handle a null result; the callback reports the
     * outcome separately.
     */
    fun createIslandAgreementDialog(
        activity: Activity?,
        bean: IslandAgreementBean?,
        callback: ICommonCallback?,
    ): Dialog?

    fun submitFeedback(content: String?, callback: ICommonCallback?)

    /**
     * The callback is non-null and has only onSuccess, so no failure reaches the caller through
     * it.
     */
    fun selectInspiration(
        activity: Activity?,
        content: String?,
        pair: String?,
        callback: IInspirationSelectCallback,
    )

    fun openChangeWordDialog(
        characterId: String?,
        creationId: Long?,
        useLessRepeat: Boolean?,
        sayLatestStartPos: Long?,
        choices: List<Choice>?,
        callback: IChangeWordCallback?,
    )

    fun openCharacterShare(
        activity: Activity?,
        roomId: String?,
        from: String?,
        pos: Int?,
    )

    fun initChatRoom(activity: Activity?, roomId: String?, callback: IInitChatRoomCallback?)


    fun updateCharacterInfo(roomId: String?, content: String?, callback: ICommonCallback?)

    fun clearChatRoom(roomId: String?)

    fun deleteChatMemories(id: Long?, eventCode: String?, retry: List<Long>?)

    fun showCharacterDetail(activity: FragmentActivity?, characterId: String?, imRoomId: String?, feedbackType: Int?, aiMsgId: String?)

    fun reviewCharacter(roomId: String?, callback: ICommonCallback?)

    fun startCreateStory(activity: Activity, pageId: Int, title: String?, from: String?)
}
