/*
 * Stores book square drafts and a dialog timestamp in two key-value tables: topic drafts and the
 * follow-dialog time in one, comment drafts in the other. Comment drafts are saved as
 * "<millis>|<json>" under a key built from uin and topicId. The writer prunes the oldest draft
 * once the table holds more than three, and the reader strips the time prefix. Every write commits
 * immediately.
 */
package com.qq.reader.module.booksquare

import com.qq.reader.common.utils.logError
import com.qq.reader.common.utils.logInfo
import com.ixlefen.component.kvstorage.KVStorage

/**
 * 互动广场模块 自定义本地存储
 */
object BookSquareConfig : KVStorage() {

    /**
     * 存储表名
     */
    private const val TABLE_NAME_BOOK_SQUARE = "TABLE_NAME_BOOK_SQUARE"
    private const val TABLE_NAME_POST_DRAFT = "TABLE_NAME_POST_DRAFT"

    /**
     * 私有Key
     */
    private const val TOPIC_DRAFT_JSON_ = "TOPIC_DRAFT_JSON_"
    private const val POST_DRAFT_JSON_ = "POST_DRAFT_JSON_"
    private const val SHOW_TOPIC_FOLLOW_DIALOG_TIME = "SHOW_TOPIC_FOLLOW_DIALOG_TIME"
    private const val CLASSES_TAG = "BookSquareConfig"


    /**
     * 存储话题草稿
     */
    @JvmStatic
    fun setTopicDraftJsonStr(uin: String, jsonStr: String) {
        KVStorage.getEditor(TABLE_NAME_BOOK_SQUARE).putString("${TOPIC_DRAFT_JSON_}$uin", jsonStr).commit()
    }

    /**
     * 存储评论草稿
     *
     * 当保存的草稿超过3条的时候，清理掉最古早的那一条
     */
    @JvmStatic
    fun setPostDraftJsonStr(uin: String, topicId: String, jsonStr: String) {
        // The same uin_topicId key format is rebuilt in getPostDraftJsonStr and removePostDraft;
        // changing it here alone would leave existing drafts unreachable.
        val key = "${POST_DRAFT_JSON_}${uin}_$topicId"
        logInfo("setPostDraftJsonStr | key = $key", CLASSES_TAG, true)
        KVStorage.getEditor(TABLE_NAME_POST_DRAFT)
            .putString(key, "${System.currentTimeMillis()}|${jsonStr}").commit()
        //所有key
        val total = KVStorage.getSharedPreferences(TABLE_NAME_POST_DRAFT).all.keys.toList()
        // The count covers every key in the table, including other users' drafts and the one just
        // written; for example, a fourth draft makes the size 4 and triggers one removal, leaving
        // 3.
        if (total.size > 3) {
            logInfo("setPostDraftJsonStr | draft count ${total.size} exceed threshold 3", CLASSES_TAG, true)
            var markKey: String? = null
            // Starting at Long.MAX_VALUE lets any stored timestamp replace it, so the smallest one
            // wins; for example, times 100, 300, 200, 400 select the key holding 100.
            var markTime = Long.MAX_VALUE
            total.indices.forEach { index ->
                val item = KVStorage.getSharedPreferences(TABLE_NAME_POST_DRAFT).getString(total[index], "")
                val itemResult = item?.split("|")
                val timeResult = itemResult?.get(0)?.toLong()
                if (timeResult != null && timeResult < markTime) {
                    markTime = timeResult
                    markKey = total[index]
                }
            }

            //删除数据
            if (markKey != null && markKey!!.isNotEmpty()) {
                logInfo("setPostDraftJsonStr | removeKey = $markKey", CLASSES_TAG, true)
                KVStorage.getEditor(TABLE_NAME_POST_DRAFT).remove(markKey).commit()
            }
        }
    }

    /**
     * 获取评论草稿
     */
    @JvmStatic
    fun getPostDraftJsonStr(uin: String, topicId: String): String {
        return try {
            val data =
                KVStorage.getSharedPreferences(TABLE_NAME_POST_DRAFT).getString("${POST_DRAFT_JSON_}$uin${'_'}$topicId", "")
            if (data != null) {
                // If there is no '|', indexOf gives -1 and substring(0) returns the whole string;
                // a missing draft yields "" the same way.
                val markIndex: Int = data.indexOf('|')
                data.substring(markIndex + 1) ?: ""
            } else {
                ""
            }
        } catch (e: Exception) {
            e.message?.let { it.logError(CLASSES_TAG) }
            // A draft that fails to read is deleted, so later reads return "" instead of failing
            // again.
            removePostDraft(uin, topicId)
            ""
        }

    }

    /**
     * 获取话题草稿
     */
    @JvmStatic
    fun getTopicDraftJsonStr(uin: String): String {
        val data = KVStorage.getSharedPreferences(TABLE_NAME_BOOK_SQUARE).getString("${TOPIC_DRAFT_JSON_}$uin", "")
        return data ?: ""
    }


    /**
     * 移除草稿
     */
    @JvmStatic
    fun removePostDraft(uin: String, topicId: String) {
        KVStorage.getEditor(TABLE_NAME_POST_DRAFT).remove("${POST_DRAFT_JSON_}$uin${'_'}$topicId").commit()
    }

    /**
     * 移除话题草稿
     */
    @JvmStatic
    fun removeTopicDraft(uin: String) {
        KVStorage.getEditor(TABLE_NAME_BOOK_SQUARE).remove("${TOPIC_DRAFT_JSON_}$uin").commit()
    }

    /**
     * 存储关注弹框时间
     */
    @JvmStatic
    fun setShowTopicFollowDialogTime(time: Long) {
        KVStorage.getEditor(TABLE_NAME_BOOK_SQUARE).putLong(SHOW_TOPIC_FOLLOW_DIALOG_TIME, time).commit()
    }

    /**
     * 获取关注弹窗保存的时间
     */
    @JvmStatic
    fun getShowTopicFollowDialogTime(): Long {
        // Returns 0 when the time has never been stored.
        return KVStorage.getSharedPreferences(TABLE_NAME_BOOK_SQUARE).getLong(SHOW_TOPIC_FOLLOW_DIALOG_TIME, 0)
    }
}
