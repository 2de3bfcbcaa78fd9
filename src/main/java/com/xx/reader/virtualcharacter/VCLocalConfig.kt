/*
 * Keeps virtual-character settings and drafts in one key-value store named by storeName, through
 * the KVStorage helpers getEditor, save and getPreferences. Each writer puts or removes a key on
 * the editor and passes it to save. Each reader fetches the preferences and supplies a default
 * when the key is absent. Prologue, character, image-description and story drafts are strings, and
 * story drafts are keyed per logged-in user and creation id.
 */
package com.xx.reader.virtualcharacter

import android.content.SharedPreferences
import com.qq.reader.login.client.api.define.LoginManager
import com.ixlefen.component.kvstorage.KVStorage

internal object VCLocalConfig : KVStorage() {

    private val storeName = "virtual_character_config"

    // 草稿保存的 Key
    private const val KEY_CREATE_CHARACTER_DRAFT = "key_create_character_draft"


    private const val KEY_CREATE_PROLOGUE_DRAFT = "key_create_prologue_draft"

    fun savePrologueDraft(prologue: String) {
        save(getEditor(storeName).putString(KEY_CREATE_PROLOGUE_DRAFT, prologue))
    }

    fun getPrologueDraft(): String {
        val prefs: SharedPreferences = getPreferences(storeName)
        // The "" default plus the elvis keep the result non-null, so a missing draft reads as an
        // empty string.
        return prefs.getString(KEY_CREATE_PROLOGUE_DRAFT, "") ?: ""
    }

    fun clearPrologueDraft() {
        save(getEditor(storeName).remove(KEY_CREATE_PROLOGUE_DRAFT))
    }

    /**
     * Builds one key per user and creation id. For user id 42 and a null creation id the key is
     * "key_create_story_draft_42_", which is the same key an empty creation id gives, so those two
     * cases share one draft.
     */
    private fun buildStoryDraftKey(creationId: String?): String {
        return "key_create_story_draft_${LoginManager.getLoginUser().getUserId()}_${creationId ?: ""}"
    }

    fun saveStoryDraft(creationId: String?, storyJson: String) {
        save(getEditor(storeName).putString(buildStoryDraftKey(creationId), storyJson))
    }

    fun getStoryDraft(creationId: String?): String {
        val prefs: SharedPreferences = getPreferences(storeName)
        return prefs.getString(buildStoryDraftKey(creationId), "") ?: ""
    }

    fun clearStoryDraft(creationId: String?) {
        save(getEditor(storeName).remove(buildStoryDraftKey(creationId)))
    }




    fun markHandbookClicked() {
        // This object only ever writes this flag as true, so once it is set isHandbookClicked
        // keeps returning true.
        save(getEditor(storeName).putBoolean("key_is_clicked_handbook", true))
    }

    fun isHandbookClicked(): Boolean {
        val prefs: SharedPreferences = getPreferences(storeName)
        return prefs.getBoolean("key_is_clicked_handbook", false)
    }

    /**
     * Reads true until dismissFirstEditAuditPrompt stores false, and nothing in this object sets
     * it back to true.
     */
    fun isFirstEditAuditPrompt(): Boolean {
        val prefs: SharedPreferences = getPreferences(storeName)
        return prefs.getBoolean("key_is_first_edit_audit_prompt", true)
    }

    fun setInForceDreamerTime(value: Boolean?) {
        // A null value is stored as false, so isInForceDreamerTime cannot tell a null from a
        // false.
        save(getEditor(storeName).putBoolean("key_in_force_dreamer_time", value ?: false))
    }

    fun isInForceDreamerTime(): Boolean {
        val prefs: SharedPreferences = getPreferences(storeName)
        return prefs.getBoolean("key_in_force_dreamer_time", false)
    }

    fun setLastVisitVcSquare(value: Long) {
        save(getEditor(storeName).putLong("key_last_visit_vc_square", value))
    }

    fun getLastVisitVcSquare(): Long {
        val prefs: SharedPreferences = getPreferences(storeName)
        // Returns 0 if setLastVisitVcSquare has never been called.
        return prefs.getLong("key_last_visit_vc_square", 0)
    }

    fun dismissFirstEditAuditPrompt() {
        save(getEditor(storeName).putBoolean("key_is_first_edit_audit_prompt", false))
    }






    private const val KEY_SQUARE_SORT_TYPE = "key_square_sort_type"

    /**
     * 设置广场排序类型
     * @param sortType 排序类型字符串
     */
    fun setSquareSortType(sortType: String) {
        save(
            getEditor(storeName)
                .putString(KEY_SQUARE_SORT_TYPE, sortType)
        )
    }

    fun saveCharacterDraft(characterJson: String) {
        save(getEditor(storeName).putString(KEY_CREATE_CHARACTER_DRAFT, characterJson))
    }

    fun getCharacterDraft(): String {
        val prefs: SharedPreferences = getPreferences(storeName)
        return prefs.getString(KEY_CREATE_CHARACTER_DRAFT, "") ?: ""
    }

    fun clearCharacterDraft() {
        // Writes an empty string instead of removing the key, and getCharacterDraft returns "" in
        // both cases.
        save(getEditor(storeName).putString(KEY_CREATE_CHARACTER_DRAFT, ""))
    }

    // 生图描述缓存草稿
    private const val KEY_CREATE_IMAGE_DESC_DRAFT = "key_create_image_desc_draft"

    fun saveImageDescDraft(imageDesc: String) {
        save(getEditor(storeName).putString(KEY_CREATE_IMAGE_DESC_DRAFT, imageDesc))
    }

    fun getImageDescDraft(): String {
        val prefs: SharedPreferences = getPreferences(storeName)
        return prefs.getString(KEY_CREATE_IMAGE_DESC_DRAFT, "") ?: ""
    }

    fun clearImageDescDraft() {
        save(getEditor(storeName).remove(KEY_CREATE_IMAGE_DESC_DRAFT))
    }
}
